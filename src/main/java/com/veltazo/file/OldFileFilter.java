/*
 * Accepts files last modified before a cutoff of now minus the given days; the cutoff is computed
 * again on each accept call.
 */
package com.veltazo.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;

/**
* FileFilter for detect older files than a given time.
*/
public class OldFileFilter implements FileFilter {

	int days;
	
	public OldFileFilter(int days){
		this.days = days;
    }

    @Override
    public boolean accept(File target) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days * -1);

        // The test is strictly earlier; a missing file reports 0 and passes.
        if(target.lastModified() < c.getTimeInMillis()){
      	  return true;
        }

        return false;
    }
}
