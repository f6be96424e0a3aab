/*
 * Holds a FileFilter that accepts directories, and accepts files whose names end with a configured
 * extension, compared without regard to case.
 */
package br.com.fentanix.libraries.ionmodules.utils;

import java.io.File;
import java.io.FileFilter;

public class FileUtils {
	
	public FileUtils(){}
	
	static class FileFilterExtension implements FileFilter {
		
		private String[] extensions;
		
		public FileFilterExtension() {}
		
		@Override
		public boolean accept(File file) {
			
			// Anything that is not a regular file starts out accepted, including directories and
			// paths that do not exist.
			boolean ok = !file.isFile(); // Dir is ok
			
			if (file.isFile()) {
				// With a null or empty extension list, every regular file is accepted.
				if (this.extensions!=null && this.extensions.length>0) {
					for (String extension : this.extensions) {
						if (file.getName().toLowerCase().endsWith(extension.toLowerCase())) {
							ok = true;
							break;
						}
					}
				} else {
					ok = true;
				}
			}
			
			// A hidden entry is rejected after every other check, so hidden directories and
			// matching hidden files are both excluded.
			if (file.isHidden()) ok = false;
			
			return ok;
		}

	}
}
