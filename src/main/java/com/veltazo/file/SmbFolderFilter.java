package com.veltazo.file;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFileFilter;

public class SmbFolderFilter implements SmbFileFilter {

	@Override
	public boolean accept(SmbFile target) throws SmbException {
		// isHidden() rejects first. After that, an entry passes only when isDirectory() holds.
		if(target.isHidden()){
			return false;
		}
		
		if(target.isDirectory()){
			return true;
		}
		
		return false;
	}

}
