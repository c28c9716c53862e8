/*
 * Implements IResource over plain files. Each path goes through getFullPath: a path with a leading
 * "/" is used as it is, and any other path is joined to the app's internal files directory.
 * Bitmaps and BMFonts are kept in CDirector.cache, text and music are decoded on each call, and
 * streams come from getIS and are decoded by ResourceDecoder. The SD card state and root path are
 * recorded once at construction and are not used by the file operations here.
 */
package com.telmera.libcgame.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.util.CMessageBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SD卡文件资源
 */
public final class SDResource implements IResource {

	/**
	 * 是否有SD卡
	 */
	private boolean hasSD;
	/**
	 * SDCard的根绝对路径
	 */
	private String sdRootPath;
	/**
	 * 应用程序文件目录的绝对路径
	 */
	private String dataPath;

	/**
	 * 是否有SD卡
	 * 
	 * @return
	 */
	public final boolean hasSD() {
		return hasSD;
	}

	/**
	 * 获取SDCard的根绝对路径，格式类似于"/sdcard/"或"/mnt/sdcard/"
	 * 
	 * @return
	 */
	public final String getSdRootPath() {
		return sdRootPath;
	}

	/**
	 * 获取应用程序文件目录的绝对路径，格式类似于"/data/data/package.name/files/"
	 * 
	 * @return
	 */
	public final String getDataPath() {
		return dataPath;
	}

	/**
	 * 根据上下文环境，构造文件管理器，自动对文件目录进行初始化
	 * 
	 * @param context
	 */
	public SDResource(Context context) {
		// 判断有没有SD卡
		hasSD = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// 取得SD卡所在位置
		sdRootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/";
		// 获取应用程序工作路径
		dataPath = context.getFilesDir().getAbsolutePath();
		// 将应用程序的文件目录创建出来
		new File(dataPath).mkdirs();
		// The slash is added after mkdirs so that getFullPath can simply concatenate: "save/a.txt"
		// becomes dataPath + "save/a.txt".
		dataPath = dataPath + "/";
	}

	@Override
	public boolean isFileExist(String file) {
		file = getFullPath(file);
		return new File(file).exists();
	}

	@Override
	public String[] list(String path) {
		path = getFullPath(path);
		File file = new File(path);
		// File.list gives null when the resolved path is not a directory or cannot be read.
		return file.list();
	}

	@Override
	public Bitmap loadBitmap(String file) {
		file = getFullPath(file);
		// The cache key is the resolved path, so "a.png" and dataPath + "a.png" share one cached
		// bitmap.
		Bitmap bmp = CDirector.cache.getBitmap(file);
		if (bmp == null) {
			bmp = ResourceDecoder.DecodeBitmap(this.getIS(file));
			CDirector.cache.putBitmap(file, bmp);
		}
		return bmp;
	}

	@Override
	public String loadText(String file) {
		// getIS resolves the path again, which changes nothing because a resolved path already
		// starts with "/".
		return ResourceDecoder.DecodeText(this.getIS(getFullPath(file)));
	}

	@Override
	public MediaPlayer loadMusic(String file) {
		return ResourceDecoder.DecodeMusic(getFullPath(file));
	}

	@Override
	public GifHelper.GifFrame[] loadGif(String file) {
		// The path is passed unresolved, since getIS resolves it itself.
		return ResourceDecoder.DecodeGif(this.getIS(file));
	}

	@Override
	public CBMFont loadBMFont(String path) {
		// Unlike bitmaps, fonts are cached under the path as given, so a relative path and its
		// absolute form are cached separately; CBMFont is passed this resource for its own reads.
		CBMFont bmFont = CDirector.cache.getBMFont(path);
		if (bmFont == null) {
			bmFont = new CBMFont(path, this);
			CDirector.cache.putBMFont(path, bmFont);
		}
		return bmFont;
	}

	/**
	 * 获取文件输入流
	 * 
	 * @param filePath
	 * @return
	 */
	public final InputStream getIS(String filePath) {
		// On failure, the error is reported and null is returned, which the decoders then receive.
		FileInputStream fis = null;
		filePath = getFullPath(filePath);
		try {
			fis = new FileInputStream(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			CMessageBox.show("无法打开文件：\"" + filePath + "\"", "错误");
			CDirector.onGameException(e, true);
		}
		return fis;
	}

	/**
	 * 创建文件
	 * 
	 * @param filePath
	 * @return
	 */
	public File createFile(String filePath) {
		// An existing file is returned untouched and a missing one is created empty; parent
		// directories are not created, so a missing parent causes an IOException and a null
		// return.
		filePath = getFullPath(filePath);
		File file = null;
		try {
			file = new File(filePath);
			if (file != null && !file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 * @return 是否删除成功
	 */
	public boolean deleteFile(String filePath) {
		boolean bool = false;

		filePath = getFullPath(filePath);
		File file = new File(filePath);
		// Directories and missing paths are never deleted and give false.
		if (file != null && file.exists() && !file.isDirectory()) {
			bool = file.delete();
		}
		return bool;
	}

	/**
	 * 移动文件
	 * 
	 * @param filePath
	 * @param newFilePath
	 * @return 是否移动成功
	 */
	public boolean moveFile(String filePath, String newFilePath) {
		boolean bool = false;

		filePath = getFullPath(filePath);
		newFilePath = getFullPath(newFilePath);
		File file = new File(filePath);
		if (file != null && file.exists()) {
			File newFile = new File(newFilePath);
			// renameTo reports failure as false, for example when the target is on another
			// filesystem.
			bool = file.renameTo(newFile);
		}
		return bool;
	}

	/**
	 * 向文件写入字串
	 * 
	 * @param filePath
	 * @param s
	 */
	public void writeFile(String filePath, String s) {
		filePath = getFullPath(filePath);
		File file = new File(filePath);
		this.writeFile(file, s);
	}

	/**
	 * 向文件写入字串
	 * 
	 * @param file
	 * @param s
	 */
	public void writeFile(File file, String s) {
		try {
			// Existing contents are overwritten; write errors are only logged, and the stream is
			// closed either way.
			try (FileOutputStream fout = new FileOutputStream(file)) {
				fout.write(s.getBytes("UTF-8"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取真实路径
	 * 
	 * @param file
	 * @return
	 */
	public String getFullPath(String file) {
		// Any path not starting with "/" counts as relative, including "./x", which becomes
		// dataPath + "./x".
		return (!file.startsWith("/")) ? dataPath + file : file;
	}
}
