package com.veltazo.file;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFileFilter;
import com.veltazo.archive.FileUtils;

public class NameContainsEntryFilter implements SmbFileFilter {

	final String query;
	
	public NameContainsEntryFilter(String query){
		this.query = query.toLowerCase();
    }

	@Override
	public boolean accept(SmbFile target) throws SmbException {
		if(target.isHidden()){
			return false;
		}
		
		// Only when isFile() holds must getName() be a book-archive or image name. Matching against the
		// lower-cased query is case-insensitive.
		if(target.isFile()) {
    		if(!FileUtils.isBookArchiveName(target.getName())
    				&& !FileUtils.isImageName(target.getName())) {
    			return false;
    		}
    	}
    	
    	if(target.getName().toLowerCase().contains(query)){
        	return true;
        } 
    	
    	return false;
	}

}
