package com.veltazo.file;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFileFilter;
import com.veltazo.archive.FileUtils;

/**
* filter for book archives.
*/
public class SmbArchiveFilter implements SmbFileFilter {

	@Override
	public boolean accept(SmbFile target) throws SmbException {
    	if(target.isHidden()) {
    		return false;
    	}
    	
    	// Both isFile() and a book-archive name are required, so image names alone are rejected.
    	if(!target.isFile()){
    		return false;
    	}
    	
    	if(FileUtils.isBookArchiveName(target.getName())){
    		return true;
    	}
    	
    	return false;
	}
}
