package com.veltazo.file;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFileFilter;
import com.veltazo.archive.FileUtils;

/**
* filter for images.
*/
public class SmbImageFilter implements SmbFileFilter {

	@Override
	public boolean accept(SmbFile target) throws SmbException {
		if(target.isHidden()) {
    		return false;
    	}
    	
    	if(!target.isFile()){
    		return false;
    	}
    	
    	// After the isHidden() and isFile() checks, only image names pass.
    	if(FileUtils.isImageName(target.getName())) {
        	return true;
        } else {
        	return false;
        }
	}

}
