package com.veltazo.model;

import com.veltazo.file.NameFilter;

import org.apache.a.a.a.c_2;
import org.apache.a.a.a.g;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PathHandle {
	final c_2 storage;
	final String path;
	final String parent;
	final String name;
	public PathHandle(c_2 storage, String path){
		this.storage = storage;
		File file = new File(path);
		this.path = path;
		parent = file.getParent();
		name = file.getName();
	}
	public String getPath() {
		return path;
	}
	public String getParent() {
		return parent;
	}
	public String getName() {
		return name;
	}
	public boolean exists(){
		boolean exists = false;
		try {
			if(storage.C(getPath())){
				exists = true;
			}else{
				InputStream is = storage.p(getPath());
				if(is != null){
					is.close();
					storage.h();
					exists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return exists;
	}
	public boolean isAccessible(){
		boolean exists = false;
		try {
			if(storage.o(getPath())){
				exists = true;
			}else{
				if(storage.C(getPath())){
					exists = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return exists;
	}
	public void delete(){
		try {
			storage.w(getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	public boolean isPresent(){
		try {
			if(storage.o(getPath())){
				return true;
			}else{
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}
	public boolean moveTo(String to){
		boolean success = false;
		try {
			success = storage.f(getPath(), to);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	public g[] listEntries(){
		return storage.y(getPath());
	}

	public g getEntry(){
		g entry = storage.t(getPath());
		if(entry != null){
			return entry;
		}else{
			return findEntry();
		}
	}
	private g findEntry() {
		g[] result = storage.b(getParent(), new NameFilter(getName()));
		if(result.length > 0){
			return result[0];
		} else {
			return new g();
		}
	}
	
	public c_2 getStorage() {
		return storage;
	}
}
