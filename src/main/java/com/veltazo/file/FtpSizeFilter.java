package com.veltazo.file;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class FtpSizeFilter implements FTPFileFilter {

	long size;

    public FtpSizeFilter(long size) {
        this.size = size;
    }
    
    @Override
    public boolean accept(FTPFile entry) {
        // Accepts only entries whose getSize() equals the given value exactly.
        if(entry.getSize() == size){
        	return true;
        }
        
        return false;
    }

}
