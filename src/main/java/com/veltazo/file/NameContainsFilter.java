package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import org.apache.a.a.a.g;
import org.apache.a.a.a.j;

public class NameContainsFilter implements j {

    final String query;
    
    public NameContainsFilter(String query){
        this.query = query.toLowerCase();
    }

    @Override
    public boolean a(g entry) {
    	// Dot-prefixed names are dropped before any other check.
    	if(entry.d().startsWith(".")){
    		return false;
    	}
    	
    	if(entry.a(0, 0)==false) {
			return false;
		}
    	
		// The extension check applies only when c() holds. The query was already lower-cased in
		// the constructor.
		if(entry.c()) {
    		if(!FileUtils.isCompressedName(entry.d())
    				&& !FileUtils.isImageName(entry.d())) {
    			return false;
    		}
		}
    	
    	if(entry.d().toLowerCase().contains(query)){
        	return true;
        } else {
        	return false;
        }
    }
}
