package com.veltazo.file;

import org.apache.a.a.a.g;
import org.apache.a.a.a.j;

public class NameFilter implements j {

    String name;
    
    public NameFilter(String name){
        this.name = name;
    }

    @Override
    public boolean a(g entry) {
        // This is an exact, case-sensitive match on d(). A null name throws.
        if(name.equals(entry.d())) {
        	return true;
        } else {
        	return false;
        }
    }
}
