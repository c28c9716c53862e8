/*
 * Plays short sound effects through one SoundPool looked up by string key, and background music as
 * a stack of MediaPlayer objects. Only the top of the stack is ever started by this class: pushing
 * pauses the old top, and popping stops and releases the top, then restarts the new top. The
 * soundSwitch flag gates both kinds of sound, and toggling it starts or pauses the top player.
 * onPause and onResume pass app lifecycle events to both the music stack and the pool.
 */
package com.telmera.libcgame.resource;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.telmera.libcgame.CDirector;

import java.util.HashMap;
import java.util.Stack;

/**
 * 音效/音乐管理器
 */
public final class CSound {

	/**
	 * Passed to SoundPool as maxStreams, so at most 10 effects sound at the same time.
	 */
	private static final int MAX_STREAMS = 10;

	/**
	 * Starts on; every play, push, pop, pause and resume checks it before starting or pausing a
	 * player.
	 */
	private boolean soundSwitch = true;

	/**
	 * SoundPool
	 */
	private SoundPool soundPool;
	/**
	 * SoundPool的词汇表，将名字对应到soundId
	 */
	private HashMap<String, Integer> sfxMap;
	/**
	 * 背景音乐堆栈
	 */
	private Stack<MediaPlayer> bgmStack;

	/**
	 * 构造函数
	 */
	public CSound() {
		// Effects play on the music stream type; 0 is the srcQuality argument.
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		sfxMap = new HashMap<String, Integer>();
		bgmStack = new Stack<MediaPlayer>();
	}

	/**
	 * 获取音效开关
	 */
	public final boolean getSoundSwitch() {
		return this.soundSwitch;
	}

	/**
	 * 设置音效开关
	 * 
	 * @param value
	 */
	public final void setSoundSwitch(boolean value) {
		// The XOR makes only a real change touch the player: true to false pauses the top, while
		// false to false leaves it alone.
		if ((bgmStack.size() > 0) && (this.soundSwitch ^ value)) {
			if (value) {
				bgmStack.peek().start();
			} else {
				bgmStack.peek().pause();
			}
		}
		this.soundSwitch = value;
	}

	/**
	 * 从assets加载音效
	 * 
	 * @param key
	 * @param sfxFile
	 * 
	 */
	public void loadSfx(String key, String sfxFile) {

		// SoundPool loads asynchronously, so the id is stored at once, but playing it before
		// loading ends may give no sound; 1 is the load priority.
		sfxMap.put(key, soundPool.load(CDirector.assets.getAssetFD(sfxFile), 1));
	}

	/**
	 * 卸载音效
	 * 
	 * @param key
	 */
	public void unload(String key) {
		// An unknown key does nothing; a known key is dropped from the map before the pool frees
		// its sample.
		Integer id = sfxMap.get(key);
		if (id != null) {
			sfxMap.remove(key);
			soundPool.unload(id);
		}
	}

	/**
	 * 播放音效
	 * 
	 * @param key
	 * @return 播放流的ID
	 */
	public int playSfx(String key) {
		if (soundSwitch) {
			Integer id = sfxMap.get(key);
			if (id != null) {
				// Full left and right volume, priority 1, loop 0 (play once) and rate 1 (normal
				// speed); the returned stream id is 0 when the switch is off or the key is
				// unknown.
				return soundPool.play(id, 1, 1, 1, 0, 1);
			}
		}
		return 0;
	}

	/**
	 * 压入音乐
	 * 
	 * @param bgm
	 */
	public void pushBgm(MediaPlayer bgm) {
		// The old top is paused so that only the new top plays; IllegalStateException is ignored
		// so that a player in a bad state does not block the push.
		if (soundSwitch && bgmStack.size() > 0) {
			try {
				bgmStack.peek().pause();
			} catch (IllegalStateException e) {
			}
		}
		// Pushed even while sound is off, so setSoundSwitch(true) or resumeBgm can start it later.
		bgmStack.push(bgm);
		if (soundSwitch) {
			try {
				bgm.start();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * 替换音乐
	 * 
	 * @param bgm
	 */
	public void replaceBgm(MediaPlayer bgm) {
		// With stack [A, B], replacing with C stops and releases B, then pushBgm pauses A and
		// starts C, which leaves [A, C].
		if (bgmStack.size() > 0) {
			MediaPlayer media = bgmStack.peek();
			bgmStack.pop();
			try {
				media.stop();
				media.release();
			} catch (IllegalStateException e) {
			}
		}
		pushBgm(bgm);
	}

	/**
	 * 弹出背景音乐
	 * 
	 */
	public void popBgm() {
		if (bgmStack.size() <= 0) {
			return;
		}
		MediaPlayer media = bgmStack.peek();
		try {
			media.stop();
			media.release();
		} catch (IllegalStateException e) {
		}
		// The pop runs even if stop or release threw, so a broken player never stays on top.
		bgmStack.pop();
		if (soundSwitch && bgmStack.size() > 0) {
			media = bgmStack.peek();
			try {
				// The uncovered music restarts from the start, not from where it was paused.
				media.seekTo(0);
				media.start();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * 音乐是否正在播放
	 * 
	 * @return
	 */
	public boolean isBgmPlaying() {
		// Reports the top player's own state whatever the switch says, and false when the stack is
		// empty.
		boolean bool = false;
		if (bgmStack.size() > 0) {
			MediaPlayer media = bgmStack.peek();
			bool = media.isPlaying();
		}
		return bool;
	}

	/**
	 * 暂停背景音乐
	 * 
	 */
	public void pauseBgm() {
		if (soundSwitch && bgmStack.size() > 0) {
			try {
				bgmStack.peek().pause();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * 继续播放背景音乐
	 * 
	 */
	public void resumeBgm() {
		if (soundSwitch && bgmStack.size() > 0) {
			try {
				bgmStack.peek().start();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * 声音管理器响应pause事件
	 * 
	 */
	public void onPause() {
		pauseBgm();
		// Every playing stream is paused, whatever its id; autoResume resumes just those.
		soundPool.autoPause();
	}

	/**
	 * 声音管理器响应resume事件
	 * 
	 */
	public void onResume() {
		resumeBgm();
		soundPool.autoResume();
	}
}
