/*
 * Plays random background music track after track. start picks a music track from
 * Game.packageManager, loads it from assets or from the SD resource depending on its package,
 * hands the player to CDirector.sound, and listens for completion to start the next one.
 * lastPlayed both marks playback as active and is the track the next pick avoids; stop clears it.
 */
package com.telmera.Guess_Du.game;

import android.media.MediaPlayer;

import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.libcgame.CDirector;

import java.util.ArrayList;

public class BgmManager implements MediaPlayer.OnCompletionListener
{
	protected MediaInfo lastPlayed = null;
	/**
	 * Each entry is {package ID, media ID}, and a media ID of -1 excludes the whole package, so
	 * {3, -1} bars every track of package 3 while {3, 7} bars only track 7.
	 */
	protected ArrayList<int[]> excludedList = new ArrayList<int[]>();
	
	public BgmManager()
	{
	}
	
	public void start()
	{
		lastPlayed = getRandomMusic();
		// Without any music to pick nothing plays, and isPlaying() stays false.
		if (lastPlayed == null) return;
		MediaPlayer mp;
		if (lastPlayed.getPackage().isInternal())
			mp = CDirector.assets.loadMusic(lastPlayed.getFilePath());
		else
			mp = CDirector.sdResource.loadMusic(lastPlayed.getFilePath());
		// Each finished track calls start() again, so music keeps cycling until stop().
		mp.setOnCompletionListener(this);
		mp.setVolume(0.5f, 0.5f);
		CDirector.sound.replaceBgm(mp);
	}
	
	public void stop()
	{
		CDirector.sound.popBgm();
		lastPlayed = null;
	}
	
	public final boolean isPlaying()
	{
		return lastPlayed != null;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		start();
	}
	
	protected MediaInfo getRandomMusic()
	{
		MediaInfo randomMedia = null;
		// The retries below end only if another track qualifies. Without one, the last track
		// plays again, or nothing when it does not qualify either.
		if (!hasOtherMusic())
			return lastPlayed != null && !isExcluded(lastPlayed) ? lastPlayed : null;
		// hasOtherMusic() guarantees that a match exists. When getRandomPackage() returns null,
		// randomMedia keeps the last rejected draw and simply fails again.
		while (true)
		{
			MediaPackage randomPackage = Game.packageManager.getRandomPackage();
			if (randomPackage != null)
				randomMedia = randomPackage.getRandomMedia();
			
			if (isOtherMusic(randomMedia))
				break;
		}
		return randomMedia;
	}
	
	protected boolean isOtherMusic(MediaInfo media)
	{
		return media != null && // 不能为空
				media != lastPlayed && // 不能重复
				(media.getMediaType() == MediaInfo.MediaType.MUSIC) && // 只能是音乐
				!isExcluded(media); // 不能是excluded音乐
	}
	
	protected boolean hasOtherMusic()
	{
		for (MediaPackage mediaPackage : Game.packageManager.getPackageList())
			for (MediaInfo media : mediaPackage.getMusicList())
				if (isOtherMusic(media))
					return true;
		return false;
	}
	
	protected boolean isExcluded(MediaInfo media)
	{
		boolean find = false;
		for (int[] temp : excludedList)
		{
			if (temp[0] == media.getPackage().getID() &&
					(temp[1] == -1 || temp[1] == media.getID()))
			{
				find = true;
				break;
			}
		}
		return find;
	}
}
