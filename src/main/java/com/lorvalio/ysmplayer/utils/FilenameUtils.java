package com.lorvalio.ysmplayer.utils;

/**
 * 文件名工具 (同 commons-io FilenameUtils 的语义)
 */
public class FilenameUtils {

	private static int indexOfLastSeparator(String filename) {
		return Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
	}

	/**
	 * 路径部分, 含结尾分隔符: "/a/b/c.txt" -> "/a/b/", "c.txt" -> ""
	 */
	public static String getFullPath(String filename) {
		if (filename == null) {
			return null;
		}
		return filename.substring(0, indexOfLastSeparator(filename) + 1);
	}

	/**
	 * 去掉路径和扩展名的文件名: "/a/b/c.txt" -> "c"
	 */
	public static String getBaseName(String filename) {
		if (filename == null) {
			return null;
		}
		String name = filename.substring(indexOfLastSeparator(filename) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
