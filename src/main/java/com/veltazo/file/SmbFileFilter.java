package com.veltazo.file;

import app.stream.bc;
import app.stream.bd;

public class SmbFileFilter implements bd {

	@Override
	public boolean a(bc target) {
		if(target.w()){
			return false;
		}
		
		// When u() holds, t() must also hold. Everything else not rejected by w() passes.
		if(target.u()) {
    		if(!target.t()){
    			return false;
    		}
		}
		
		return true;
	}

}
