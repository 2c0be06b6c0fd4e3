/*
 * Accepts a local File only when it is not hidden, is a regular file, and FileUtils.isImageName
 * accepts its name.
 */
package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import java.io.File;
import java.io.FileFilter;

/**
* FileFilter for the image.
*/
public class ImageFileFilter implements FileFilter {

    @Override
    public boolean accept(File target) {
    	if(target.isHidden()) {
    		return false;
    	}
    	
    	if(!target.isFile()){
    		return false;
    	}

    	if(FileUtils.isImageName(target.getName())) {
        	return true;
        } else {
        	return false;
        }
    }
}
