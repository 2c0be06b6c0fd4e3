/*
 * Accepts FTP entries whose names do not start with a dot. Directories also need user read
 * permission, while files pass with no permission or name check.
 */
package com.veltazo.file;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class FtpFileFilter implements FTPFileFilter {

	@Override
	public boolean accept(FTPFile entry) {
		// A null entry is rejected before getName() is called.
		if(entry==null) {
			return false;
		}
		
		if(entry.getName().startsWith(".")){
			return false;
		}
		
		if(entry.isDirectory()) {
			if(entry.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION)==false) {
				return false;
			}
		}

		return true;
	}

}
