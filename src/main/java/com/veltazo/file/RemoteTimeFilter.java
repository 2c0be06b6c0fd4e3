package com.veltazo.file;

import org.apache.a.a.a.g;
import org.apache.a.a.a.j;

public class RemoteTimeFilter implements j {

	long size;

    public RemoteTimeFilter(long size) {
        this.size = size;
    }
    
    @Override
    public boolean a(g entry) {
        // Accepts only entries whose e() equals the given value exactly.
        if(entry.e() == size){
        	return true;
        }
        
        return false;
    }

}
