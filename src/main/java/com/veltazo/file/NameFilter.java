package com.veltazo.file;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class NameFilter implements FTPFileFilter {

    String name;
    
    public NameFilter(String name){
        this.name = name;
    }

    @Override
    public boolean accept(FTPFile entry) {
        // This is an exact, case-sensitive match on getName(). A null name throws.
        if(name.equals(entry.getName())) {
        	return true;
        } else {
        	return false;
        }
    }
}
