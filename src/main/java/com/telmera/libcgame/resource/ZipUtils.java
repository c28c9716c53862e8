/*
 * Extracts every entry of a ZIP archive under a destination directory, recreating its folder
 * structure, and streams each file through one shared 8 KB buffer.
 */
package com.telmera.libcgame.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIP解压工具
 */
public final class ZipUtils {

	/**
	 * 解压zip文件中的全部内容
	 *
	 * @param zipPath zip文件路径
	 * @param destDir 解压目录，结尾不带"/"
	 */
	public static void upZipFile(String zipPath, String destDir) throws IOException {
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names keep their own subfolders, so "a/b.txt" lands in destDir/a/b.txt.
				File target = new File(destDir + "/" + entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created here as well, since an archive need not list
				// directory entries before their files.
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry);
						OutputStream out = new FileOutputStream(target)) {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				}
			}
		}
	}
}
