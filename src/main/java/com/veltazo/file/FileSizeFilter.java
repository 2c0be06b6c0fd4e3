/*
 * Accepts a File whose length in bytes equals the constructor's size; a missing file reports
 * length 0.
 */
package com.veltazo.file;

import java.io.File;
import java.io.FileFilter;

public class FileSizeFilter implements FileFilter {

	long size;

    public FileSizeFilter(long size) {
        this.size = size;
    }
    
    @Override
    public boolean accept(File target) {
        if(target.length() == size){
        	return true;
        }
        
        return false;
    }

}
