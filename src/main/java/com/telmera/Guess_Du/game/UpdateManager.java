/*
 * Runs network checks on one background thread. When a connection exists, it refreshes the theme
 * package index if the server's version is newer, reloads Game.eventCount, and fetches the server
 * date for Game.giftManager. startCheck launches the thread only when none is running, and run
 * clears the reference when it finishes so that a later call can start another.
 */
package com.telmera.Guess_Du.game;

import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.download.CFileDownloader;

import java.io.IOException;

public final class UpdateManager implements Runnable {
	
	/**
	 * Stays false after a failed version query or download, so the next check tries the index
	 * again.
	 */
	private boolean indexUpdated = false;
	public final boolean isIndexUpdated() { return indexUpdated; }
	
	private volatile boolean isNewIndexDownloaded = false;
	public final boolean isNewIndexDownloaded() { return isNewIndexDownloaded; }
	
	private Thread updateThread = null;
	public final boolean isInUpdate() { return updateThread != null; }
	
	public final void startCheck() {
		if( updateThread == null ) {
			updateThread = new Thread( this );
			updateThread.start();
		}
	}
	
	public void checkUpdate() {
		if( CDirector.isNetworkConnected() )	{
			if( !indexUpdated ) checkIndexUpdate();
			
			checkEventCount();
			
			Game.giftManager.fetchNowDate();
		}
	}
	
	@Override
	public void run() {
		checkUpdate();
		
		updateThread = null;
		// This runs on the background thread, so the menu's pause and resume are called from here
		// rather than from the UI thread.
		if( CDirector.getTopView() instanceof MenuView ) {
			CDirector.getTopView().pause();
			CDirector.getTopView().resume();
		}
	}
	
	/** 检查是否有新的主题包索引 */
	private final void checkIndexUpdate() {

		int newVer = 0;
		try {
			newVer = Game.web_FetchIndexVersion();
		} catch (IOException e) { return; } catch( NumberFormatException e ) { return; }
		
		// Only a strictly higher server version starts the download; an equal or lower one marks
		// the index current.
		if( newVer > Game.packageManager.getVersion() ) {
			isNewIndexDownloaded = false;
			new CFileDownloader( Game.web_GetWebHost() + "download/PackageIndex.json", CDirector.sdResource.getDataPath() + "json/" ) {
				@Override
				protected void onError(String errContent) {
					CDirector.makeToast( "主题包信息更新失败，请检查网络！" );
					// Setting the done flag here ends the wait below, while indexUpdated stays
					// false.
					isNewIndexDownloaded = true;
				}
				@Override
				protected void onFinish() {
					isNewIndexDownloaded = true;
					indexUpdated = true;
				}
			}.start();
			// Blocks this background thread, polling every 50 ms; the flag is volatile, so the
			// downloader thread's write is seen here.
			while( isNewIndexDownloaded == false )	{
				try {
					Thread.sleep( 50 );
				} catch (InterruptedException e) { }
			}
		} else {
			indexUpdated = true;
		}
	}
	
	/** Check the event counts. */
	private final void checkEventCount() {
		try {
			// On a failed query or parse, the previous Game.eventCount is kept.
			Game.eventCount = Game.web_QueryEventCount();
		} catch (IOException e) { } catch (NumberFormatException e) { }
	}
	
}
