/*
 * Static helpers that turn input streams, file paths and asset descriptors into Bitmaps, UTF-8
 * text, prepared MediaPlayers and GIF frames. A failed decode is printed, shown with CMessageBox,
 * passed to CDirector.onGameException with true, and then the method returns what it holds by
 * then, often null. On success, DecodeBitmap and DecodeText close the stream they were given. GIF
 * parsing is handed to GifHelper.
 */
package com.telmera.libcgame.resource;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.util.CMessageBox;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 资源解析器，可进行图片、音频资源的解析
 */
public class ResourceDecoder {

	/**
	 * 解析图片流
	 * 
	 * @param is
	 * @return
	 */
	public static final Bitmap DecodeBitmap(InputStream is) {
		// The one-argument form always asks for purgeable, input-shareable decoding.
		return ResourceDecoder.DecodeBitmap(is, true);
	}

	public static final Bitmap DecodeBitmap(InputStream is, boolean purgeable) {
		Bitmap ret = null;
		BitmapFactory.Options options = null;
		try {
			options = new BitmapFactory.Options();
			// On platform versions that honor these flags, the system may reclaim the pixel memory
			// and decode it again from the shared input when needed.
			options.inPurgeable = purgeable;
			options.inInputShareable = purgeable;
			ret = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CMessageBox.show("解析图片时内存不足！", "错误");
			CDirector.onGameException(e, true);
		} catch (Exception e) {
			e.printStackTrace();
			CMessageBox.show("解析图片错误！", "错误");
			CDirector.onGameException(e, true);
		}
		return ret;
	}

	/**
	 * 解析文本流
	 * 
	 * @param is
	 * @return
	 */
	public static final String DecodeText(InputStream is) {
		// 字符串
		String ret = null;
		try {
			// 获取数据量
			int size = is.available();
			// 从流中读取内容
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// 转换为字符串
			ret = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			CMessageBox.show("解析文本错误！", "错误");
			CDirector.onGameException(e, true);
		}
		// 返回解析
		return ret;
	}

	/**
	 * 解析音乐文件
	 * 
	 * @param filePath
	 * @return
	 */
	public static final MediaPlayer DecodeMusic(String filePath) {
		MediaPlayer player = null;
		try {
			player = new MediaPlayer();
			FileInputStream fis = new FileInputStream(filePath);
			// The player is given the raw descriptor; the stream is closed only after prepare has
			// run. If prepare throws, the player is still returned but unprepared.
			player.setDataSource(fis.getFD());
			player.prepare();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			CMessageBox.show("解析音乐文件错误", "错误");
			CDirector.onGameException(e, true);
		}
		return player;
	}

	/**
	 * 解析音乐文件
	 * 
	 * @param afd
	 * @return
	 */
	public static final MediaPlayer DecodeMusic(AssetFileDescriptor afd) {
		MediaPlayer player = null;
		try {
			player = new MediaPlayer();
			// The offset and length pick out this asset's slice of the shared package file; afd is
			// not closed here.
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			CMessageBox.show("解析音乐文件错误", "错误");
			CDirector.onGameException(e, true);
		}
		return player;
	}

	/**
	 * 解析GIF图片
	 * 
	 * @param is
	 * @return
	 */
	public static GifHelper.GifFrame[] DecodeGif(InputStream is) {
		GifHelper.GifFrame[] frames = null;
		GifHelper gifHelper = new GifHelper();
		// STATUS_OK means the GIF was read; anything else returns null.
		if (gifHelper.read(is) == GifHelper.STATUS_OK) {
			frames = gifHelper.getFrames();
		}
		return frames;
	}

	/**
	 * 判断是否是GIF
	 * 
	 * @param is
	 * @return
	 */
	public static boolean IsGif(InputStream is) {
		// A new GifHelper is made for each check, so no parse state is shared between calls.
		GifHelper gifHelper = new GifHelper();
		return gifHelper.isGif(is);
	}
}
