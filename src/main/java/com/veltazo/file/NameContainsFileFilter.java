/*
 * Accepts visible local entries whose lower-cased name contains the query. Regular files must also
 * have an archive or image name, while directories skip that check.
 */
package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import java.io.File;
import java.io.FileFilter;

/**
* FileFilter for detect files contains query keyword.
*/
public class NameContainsFileFilter implements FileFilter {

	final String query;
	
	public NameContainsFileFilter(String query){
		this.query = query.toLowerCase();
    }

    @Override
    public boolean accept(File target) {
    	if(target.isHidden()){
			return false;
		}
    	
    	if(target.isFile()) {
    		if(!FileUtils.isArchiveName(target.getName())
    				&& !FileUtils.isImageName(target.getName())) {
    			return false;
    		}
    	}
    	
    	// An empty query matches every name that reaches this line.
    	if(target.getName().toLowerCase().contains(query)){
        	return true;
        } else {
        	return false;
        }
    }
}
