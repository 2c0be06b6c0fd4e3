package com.veltazo.file;

import app.stream.bc;
import app.stream.bd;
import com.veltazo.archive.FileUtils;

/**
* filter for book archives.
*/
public class SmbImageFilter implements bd {

	@Override
	public boolean a(bc target) {
    	if(target.w()) {
    		return false;
    	}
    	
    	// Both v() and a book-archive name are required, so image names alone are rejected.
    	if(!target.v()){
    		return false;
    	}
    	
    	if(FileUtils.isBookArchiveName(target.j())){
    		return true;
    	}
    	
    	return false;
	}
}
