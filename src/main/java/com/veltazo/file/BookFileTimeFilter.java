package com.veltazo.file;

import app.stream.bc;
import app.stream.bd;

public class BookFileTimeFilter implements bd {

	long size;

    public BookFileTimeFilter(long size) {
        this.size = size;
    }
    
	@Override
	public boolean a(bc target) {
		// Accepts only targets whose D() equals the given value exactly.
		if(target.D() == size){
        	return true;
        }
        
        return false;
	}

}
