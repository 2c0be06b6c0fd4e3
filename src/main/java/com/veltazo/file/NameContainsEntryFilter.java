package com.veltazo.file;

import app.stream.bc;
import app.stream.bd;
import com.veltazo.archive.FileUtils;

public class NameContainsEntryFilter implements bd {

	final String query;
	
	public NameContainsEntryFilter(String query){
		this.query = query.toLowerCase();
    }

	@Override
	public boolean a(bc target) {
		if(target.w()){
			return false;
		}
		
		// Only when v() holds must j() be a book-archive or image name. Matching against the
		// lower-cased query is case-insensitive.
		if(target.v()) {
    		if(!FileUtils.isBookArchiveName(target.j())
    				&& !FileUtils.isImageName(target.j())) {
    			return false;
    		}
    	}
    	
    	if(target.j().toLowerCase().contains(query)){
        	return true;
        } 
    	
    	return false;
	}

}
