package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class FtpImageFilter implements FTPFileFilter {

	@Override
	public boolean accept(FTPFile entry) {
		// isFile() must hold, and then only image names pass. Dot-prefixed names are not excluded.
		if(entry.isFile() == false){
			return false;
		}
		
    	if(FileUtils.isImageName(entry.getName())){
    		return true;
    	} else {
        	return false;
        }
	}

}
