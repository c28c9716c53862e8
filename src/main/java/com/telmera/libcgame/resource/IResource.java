package com.telmera.libcgame.resource;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

/**
 * 抽象的资源接口
 */
public interface IResource {
	/**
	 * 判断文件是否存在
	 * 
	 * @param file
	 * @return
	 */
	public boolean isFileExist(String file);

	/**
	 * 列出当前文件夹下的全部文件
	 * 
	 * @param path
	 * @return
	 */
	public String[] list(String path);

	/**
	 * 抽象的图片加载接口
	 * 
	 * @param imgFile
	 * @return
	 */
	public Bitmap loadBitmap(String imgFile);

	/**
	 * 抽象的文本加载接口
	 * 
	 * @param textFile
	 * @return
	 */
	public String loadText(String textFile);

	/**
	 * 抽象的音乐加载接口
	 * 
	 * @param sndFile
	 * @return
	 */
	public MediaPlayer loadMusic(String sndFile);

	/**
	 * 抽象的GIF动画加载接口
	 * 
	 * @param gifFile
	 * @return
	 */
	public GifHelper.GifFrame[] loadGif(String gifFile);

	/**
	 * BMFont加载接口
	 * 
	 * @param fntFile
	 * @return
	 */
	public CBMFont loadBMFont(String fntFile);

}
