package com.veltazo.file;

import com.veltazo.archive.FileUtils;
import org.apache.a.a.a.g;
import org.apache.a.a.a.j;

public class FtpFileFilter2 implements j {

	@Override
	public boolean a(g entry) {
		// c() must hold, and then only image names pass. Dot-prefixed names are not excluded.
		if(entry.c() == false){
			return false;
		}
		
    	if(FileUtils.isImageName(entry.d())){
    		return true;
    	} else {
        	return false;
        }
	}

}
