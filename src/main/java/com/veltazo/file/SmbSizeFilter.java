package com.veltazo.file;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFileFilter;

public class SmbSizeFilter implements SmbFileFilter {

	long size;

    public SmbSizeFilter(long size) {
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
