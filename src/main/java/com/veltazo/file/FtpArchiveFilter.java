package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

/**
* filter for compressed files.
*/
public class FtpArchiveFilter implements FTPFileFilter {

    @Override
    public boolean accept(FTPFile entry) {
    	if(entry==null) {
    		return false;
    	}
    	
    	String fileName = entry.getName();
    	
    	// Dot-prefixed names and entries where isDirectory() holds are rejected before the
    	// compressed-name check.
    	if(fileName.startsWith(".")) {
    		return false;
    	}
    	
    	if(entry.isDirectory()) {
    		return false;
    	}
    	
    	if(FileUtils.isCompressedName(fileName)){
    		return true;
    	}

    	return false;
    }

}
