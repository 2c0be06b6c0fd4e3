/*
 * Filters an FTP listing by a case-insensitive substring of the name. It rejects dot-prefixed
 * entries and any entry without user read permission, and regular files must also have a
 * compressed or image name.
 */
package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class NameContainsFilter implements FTPFileFilter {

    final String query;
    
    public NameContainsFilter(String query){
        this.query = query.toLowerCase();
    }

    @Override
    public boolean accept(FTPFile entry) {
    	// getName is called here with no null check, so a null entry throws.
    	if(entry.getName().startsWith(".")){
    		return false;
    	}
    	
    	if(entry.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION)==false) {
			return false;
		}
    	
		// The extension check applies only when isFile() holds. The query was already lower-cased in
		// the constructor.
		if(entry.isFile()) {
    		if(!FileUtils.isCompressedName(entry.getName())
    				&& !FileUtils.isImageName(entry.getName())) {
    			return false;
    		}
		}
    	
    	// E.g. query "Vol" was stored as "vol" and matches a name like "my_VOL2" once that name is
    	// lower-cased.
    	if(entry.getName().toLowerCase().contains(query)){
        	return true;
        } else {
        	return false;
        }
    }
}
