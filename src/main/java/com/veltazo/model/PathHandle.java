/*
 * Wraps one FTPClient connection and one path, splitting the path into parent and name once with
 * java.io.File when the object is built. Each method sends commands over the shared client, so
 * calls made through any handle on that client affect one another. In particular, every existence
 * probe changes the client's working directory as a side effect. Most IO failures are printed and
 * turned into false, an empty array or an empty FTPFile rather than thrown.
 */
package com.veltazo.model;

import com.veltazo.file.NameFilter;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An FTP path on one FTPClient connection: existence probes, mkdir, rename and listing.
 */
public class PathHandle {
	final FTPClient storage;
	final String path;
	final String parent;
	final String name;
	public PathHandle(FTPClient storage, String path){
		this.storage = storage;
		File file = new File(path);
		this.path = path;
		// java.io.File gives a null parent for a bare name such as "a.txt", and findEntry then
		// lists with a null parent.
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
	/**
	 * Returns true when the path is a folder the client can enter, or a file the server will start
	 * sending; any exception counts as absent.
	 */
	public boolean exists(){
		boolean exists = false;
		try {
			// A folder is found by changing into it, a file by opening it for download.
			if(storage.changeWorkingDirectory(getPath())){
				exists = true;
			}else{
				InputStream is = storage.retrieveFileStream(getPath());
				if(is != null){
					is.close();
					// After the stream is closed, completePendingCommand reads the server's
					// transfer reply, which must come before the next command on this client.
					storage.completePendingCommand();
					exists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return exists;
	}
	/**
	 * Folder-only probe: a plain file is reported as not accessible.
	 */
	public boolean isAccessible(){
		boolean exists = false;
		try {
			// The original tried a second probe before this one; which FTP command it was is not
			// known, so only changeWorkingDirectory is tried.
			if(storage.changeWorkingDirectory(getPath())){
				exists = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return exists;
	}
	public void makeDirectory(){
		try {
			storage.makeDirectory(getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Same probe as isAccessible, but an IOException is swallowed without printing.
	 */
	public boolean isPresent(){
		try {
			if(storage.changeWorkingDirectory(getPath())){
				return true;
			}else{
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}
	public boolean renameTo(String to){
		boolean success = false;
		try {
			success = storage.rename(getPath(), to);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	public FTPFile[] listEntries(){
		try {
			return storage.listFiles(getPath());
		} catch (IOException e) {
			e.printStackTrace();
			// An empty array on failure lets callers loop without a null check.
			return new FTPFile[0];
		}
	}

	/**
	 * A null from MLST, or an IOException, falls back to findEntry.
	 */
	public FTPFile getEntry(){
		FTPFile entry = null;
		try {
			entry = storage.mlistFile(getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(entry != null){
			return entry;
		}else{
			return findEntry();
		}
	}
	private FTPFile findEntry() {
		FTPFile[] result = new FTPFile[0];
		try {
			// Lists the parent with a NameFilter built from this name and uses the first entry
			// returned.
			result = storage.listFiles(getParent(), new NameFilter(getName()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(result.length > 0){
			return result[0];
		} else {
			// An empty FTPFile rather than null keeps getEntry's result non-null.
			return new FTPFile();
		}
	}
	
	public FTPClient getStorage() {
		return storage;
	}
}
