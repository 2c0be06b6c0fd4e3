package com.veltazo.file;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;

public class SmbFileFilter implements jcifs.smb.SmbFileFilter {

	@Override
	public boolean accept(SmbFile target) throws SmbException {
		if(target.isHidden()){
			return false;
		}
		
		// When isDirectory() holds, canRead() must also hold. Everything else not rejected by isHidden()
		// passes.
		if(target.isDirectory()) {
    		if(!target.canRead()){
    			return false;
    		}
		}
		
		return true;
	}

}
