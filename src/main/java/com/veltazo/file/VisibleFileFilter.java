/*
 * Accepts every non-hidden entry except directories that cannot be read; regular files pass with
 * no further check.
 */
package com.veltazo.file;

import java.io.File;
import java.io.FileFilter;

public class VisibleFileFilter implements FileFilter {

	@Override
	public boolean accept(File target) {
		if(target.isHidden()){
			return false;
		}
		
		if(target.isDirectory()) {
    		if(!target.canRead()){
    			return false;
    		}
		}
		
		return true;
	}

}
