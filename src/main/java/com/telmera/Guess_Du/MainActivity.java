/*
 * Runs the game in one activity: onCreate installs a CDirector wrapping a new Game as the content
 * view, and later lifecycle and key events are forwarded to CDirector.director.
 */
package com.telmera.Guess_Du;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.telmera.Guess_Du.game.Game;
import com.telmera.libcgame.CDirector;

public final class MainActivity extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(new CDirector(this, new Game()));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		CDirector.director.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		CDirector.director.onBackGround();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		CDirector.director.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// super.onKeyDown is skipped, so the director's return value alone decides whether the key
		// counts as handled.
		return CDirector.director.onKeyDown(event);
	}
}
