package com.bribetor.icity.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileHelper {

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void recursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					recursionDeleteFile(child);
				}
			}
		}
		file.delete();
	}
}
