/*
 * Accepts visible regular files whose name passes either FileUtils.isArchiveName or
 * FileUtils.isImageName. The archive test runs first, and either test is enough.
 */
package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import java.io.File;
import java.io.FileFilter;

/**
* FileFilter for archives and images.
*/
public class MediaFileFilter implements FileFilter {

    @Override
    public boolean accept(File target) {
    	if(target.isHidden()) {
    		return false;
    	}
    	
    	if(!target.isFile()){
    		return false;
    	}
    	
    	if(FileUtils.isArchiveName(target.getName())){
    		return true;
    	}
    	
    	if(FileUtils.isImageName(target.getName())) {
    		return true;
    	}

    	return false;
    }
}
