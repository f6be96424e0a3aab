/*
 * Orders File objects so that directories come before regular files; any other pair is ordered by
 * name, ignoring case.
 */
package br.com.fentanix.libraries.ionmodules.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File file1, File file2) {
		// This checks reference identity only. Two distinct File objects for the same name fall
		// through and get 0 from the name comparison.
		if(file1 == file2) {
            return 0;
        }
        if(file1.isDirectory() && file2.isFile()) {
            // Directory before file
            return -1;
        }
        if(file1.isFile() && file2.isDirectory()) {
            // File after directory
            return 1;
        }
        // Alphabetic order otherwise
        return file1.getName().compareToIgnoreCase(file2.getName());
	}

}
