package com.veltazo.file;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFileFilter;

public class BookFileTimeFilter implements SmbFileFilter {

	long size;

    public BookFileTimeFilter(long size) {
        this.size = size;
    }
    
	@Override
	public boolean accept(SmbFile target) throws SmbException {
		// Accepts only targets whose length() equals the given value exactly.
		if(target.length() == size){
        	return true;
        }
        
        return false;
	}

}
