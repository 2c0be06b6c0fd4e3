package com.veltazo.file;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class FtpFolderFilter implements FTPFileFilter {

	@Override
	public boolean accept(FTPFile entry) {
		// The result follows isDirectory() directly. A null entry throws here.
		if(entry.isDirectory()) {
			return true;
		} else {
			return false;
		}		
	}

}
