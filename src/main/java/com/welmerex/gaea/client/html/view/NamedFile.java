/*
 * Orders files by name with String.compareTo, which is case-sensitive: B.txt sorts before a.txt
 * because 'B' is 66 and 'a' is 97. Results are reduced to -1, 0 or 1.
 */
package com.welmerex.gaea.client.html.view;

import java.io.File;

public class NamedFile implements Comparable {
	
	private File file;

	public NamedFile(File file) {
		this.file = file;
	}
	
	public File getFile(){
		return this.file;
	}

	@Override
	public int compareTo(Object another) {
		assert(another instanceof NamedFile);
		NamedFile other = (NamedFile)another;
		String file1 = this.file.getName();
		String file2 = other.getFile().getName();
		if (file1.compareTo(file2) > 0){
			return 1;
		}
		if (file1.compareTo(file2) < 0){
			return -1;
		}
		return 0;
	}
}
