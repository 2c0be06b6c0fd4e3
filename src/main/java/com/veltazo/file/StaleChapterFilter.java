/*
 * Selects entries whose names start with ch_ and whose age exceeds the given days. The age comes
 * from the sibling with the same name minus the prefix, or from the entry itself when that sibling
 * does not exist.
 */
package com.veltazo.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;

/**
*This class scans the chapter folders outdated
*/
public class StaleChapterFilter implements FileFilter {

	int days;
	
	public StaleChapterFilter(int days){
		this.days = days;
    }

    @Override
    public boolean accept(File target) {
    	String fileName = target.getName();
    	
        if(!fileName.startsWith("ch_")){
      	  return false;
        }
        
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days * -1);
        
        // folder of the same name without the ch_ prefix
        File parentDir = new File(target.getParent() +"/"+ fileName.substring(3));
        
        // E.g. ch_abc is judged by abc's time when abc exists, and by its own time otherwise.
        if(parentDir.exists()){
	        if(parentDir.lastModified() < c.getTimeInMillis()){
	      	  return true;
	        }
        } else {
        	if(target.lastModified() < c.getTimeInMillis()){
        		return true;
        	}
        }

        return false;
    }
}
