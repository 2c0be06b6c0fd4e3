package com.veltazo.file;

import org.apache.a.a.a.g;
import org.apache.a.a.a.j;

public class FtpFolderFilter implements j {

	@Override
	public boolean a(g entry) {
		// The result follows b() directly. A null entry throws here.
		if(entry.b()) {
			return true;
		} else {
			return false;
		}		
	}

}
