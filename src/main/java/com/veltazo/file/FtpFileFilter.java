package com.veltazo.file;

import org.apache.a.a.a.g;
import org.apache.a.a.a.j;

public class FtpFileFilter implements j {

	@Override
	public boolean a(g entry) {
		// A null entry is rejected before d() is called.
		if(entry==null) {
			return false;
		}
		
		if(entry.d().startsWith(".")){
			return false;
		}
		
		if(entry.b()) {
			if(entry.a(0, 0)==false) {
				return false;
			}
		}

		return true;
	}

}
