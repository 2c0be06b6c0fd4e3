package com.veltazo.file;

import app.stream.bc;
import app.stream.bd;
import com.veltazo.archive.FileUtils;

/**
* filter for images.
*/
public class BookFileImageFilter implements bd {

	@Override
	public boolean a(bc target) {
		if(target.w()) {
    		return false;
    	}
    	
    	if(!target.v()){
    		return false;
    	}
    	
    	// After the w() and v() checks, only image names pass.
    	if(FileUtils.isImageName(target.j())) {
        	return true;
        } else {
        	return false;
        }
	}

}
