package com.veltazo.file;

import app.stream.bc;
import app.stream.bd;

public class SmbFolderFilter implements bd {

	@Override
	public boolean a(bc target) {
		// w() rejects first. After that, an entry passes only when u() holds.
		if(target.w()){
			return false;
		}
		
		if(target.u()){
			return true;
		}
		
		return false;
	}

}
