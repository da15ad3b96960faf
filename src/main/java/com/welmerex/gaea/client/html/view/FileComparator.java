package com.welmerex.gaea.client.html.view;

import java.io.File;
import java.util.Comparator;

/**
 * Orders saved handwriting glyphs by the number in their names (1.png, 2.png, ... 10.png); names
 * without a number come after them, in name order.
 */
final class FileComparator implements Comparator {
	final HandImage owner;

	FileComparator(HandImage owner) {
		this.owner = owner;
	}

	private static int numberOf(File file) {
		String name = file.getName();
		int dot = name.indexOf('.');
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		try {
			return Integer.parseInt(name);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public int compare(Object a, Object b) {
		File f1 = (File) a;
		File f2 = (File) b;
		int n1 = numberOf(f1);
		int n2 = numberOf(f2);
		if (n1 >= 0 && n2 >= 0) {
			return n1 < n2 ? -1 : (n1 == n2 ? 0 : 1);
		}
		if (n1 >= 0) {
			return -1;
		}
		if (n2 >= 0) {
			return 1;
		}
		return f1.getName().compareTo(f2.getName());
	}
}
