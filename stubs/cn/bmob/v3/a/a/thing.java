// Stand-in for an internal of the Bmob SDK that com.bmob.a.thing calls: the size of a directory.
package cn.bmob.v3.a.a;

import java.io.File;

public class thing {
	/** The sum of the sizes of the files under dir, recursively (a plain file: its own size). */
	public static long Code(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return dir.length();
		long size = 0;
		for (File f : files) size += Code(f);
		return size;
	}
}
