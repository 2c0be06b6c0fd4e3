package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import org.apache.a.a.a.g;
import org.apache.a.a.a.j;

/**
* filter for compressed files.
*/
public class FtpImageFilter implements j {

    @Override
    public boolean a(g entry) {
    	if(entry==null) {
    		return false;
    	}
    	
    	String fileName = entry.d();
    	
    	// Dot-prefixed names and entries where b() holds are rejected before the compressed-name
    	// check.
    	if(fileName.startsWith(".")) {
    		return false;
    	}
    	
    	if(entry.b()) {
    		return false;
    	}
    	
    	if(FileUtils.isCompressedName(fileName)){
    		return true;
    	}

    	return false;
    }

}
