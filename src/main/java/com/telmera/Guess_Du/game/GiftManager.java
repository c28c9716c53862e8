/*
 * Tracks a daily login gift against a date taken from a web server's HTTP Date header rather than
 * the device clock. fetchNowDate must succeed before the other queries: isTodayGift returns false
 * until then, and the getters read the calendar it stores. The last claim is saved in
 * CDirector.config as year, week of year and day of week, together with a count that restarts each
 * new week. receivedTodayGift writes those values and logs an analytics event.
 */
package com.telmera.Guess_Du.game;

import com.telmera.libcgame.CDirector;
import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class GiftManager {
	
	/**
	 * Stays null until a fetch succeeds; weeks start on Monday.
	 */
	private Calendar calendar = null;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public final void fetchNowDate() {
		// Any exception is swallowed and leaves calendar unchanged, so a failed fetch can simply
		// be tried again.
		try {
			URL url = new URL( "http://www.baidu.com" );
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Short connect and read limits keep this blocking call brief; UpdateManager calls it
			// from its background thread.
			con.setConnectTimeout( 2000 );
			con.setReadTimeout( 2000 );
			con.connect();
			long timeMillis = con.getDate();
			con.disconnect();
			// getDate gives 0 when the response has no Date header, and in that case the held
			// calendar is kept.
			if( timeMillis != 0 ) {
				Date date = new Date( timeMillis );
				Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.setFirstDayOfWeek( Calendar.MONDAY );
				nowCalendar.setTime( date );
				calendar = nowCalendar;
			}
			
		} catch( IOException e ) {
			
		} catch (Exception e) {
			
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public final boolean isFetchedNowDate() {
		return calendar != null;
	}
	
	public final boolean isTodayGift() {
		if( isFetchedNowDate() == false )
			return false;
		
		int lastYear = CDirector.config.getInt( Game.KEY_LOGIN_YEAR, 0 );
		int lastWeek = CDirector.config.getInt( Game.KEY_LOGIN_WEEK, 0 );
		int lastDay = CDirector.config.getInt( Game.KEY_LOGIN_DAY, 0 );
	
		// True when any stored field is lower than today's. For example, stored week 10 day 3
		// against today's week 10 day 4 gives 3 < 4, so the gift is due; after claiming on day 4,
		// a second call gives false. With nothing stored, the year defaults to 0, so the result is
		// true.
		return ( lastYear < getYear() || lastWeek < getWeekOfYear() || lastDay < getDayOfWeek() );
	}
	
	/**
	 * Reads the calendar without checking it, so a successful fetchNowDate must come first.
	 */
	public final int queryLoginDayCount() {
		int lastYear = CDirector.config.getInt( Game.KEY_LOGIN_YEAR, 0 );
		int lastWeek = CDirector.config.getInt( Game.KEY_LOGIN_WEEK, 0 );
		if( lastYear >= getYear() && lastWeek >= getWeekOfYear() ) {
			// Already logged in this week: return the stored count.
			return CDirector.config.getInt( Game.KEY_LOGIN_COUNT, 0 );
		} else {
			// Not logged in this week or this year yet.
			return 0;
		}
	}
	
	public final void receivedTodayGift() {
		// Example: stored week 10 with count 2 gives 3 when the gift is claimed again in week 10,
		// but gives 1 in week 11, because the count restarts from 0.
		int loginCount = queryLoginDayCount();
		loginCount ++;
		
		CDirector.config.putInt( Game.KEY_LOGIN_YEAR, getYear() );
		CDirector.config.putInt( Game.KEY_LOGIN_WEEK, getWeekOfYear() );
		CDirector.config.putInt( Game.KEY_LOGIN_DAY, getDayOfWeek() );
		CDirector.config.putInt( Game.KEY_LOGIN_COUNT, loginCount );
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put( "Week:Day", getWeekOfYear() + ":" + getDayOfWeek() );
		params.put( "LoginCount", Integer.toString( loginCount ) );
		UMGameAgent.onEvent( CDirector.activity, Game.UM_EVENT_LOGIN_REWARD, params );
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * The year that WEEK_OF_YEAR belongs to, so a late-December week 1 counts in the next year and
	 * (year, week, day) only grows from day to day.
	 */
	public final int getYear() { return calendar.getWeekYear(); }
	
	public final int getWeekOfYear() { return calendar.get( Calendar.WEEK_OF_YEAR ); }

	/**
	 * Converts Calendar's Sunday-first numbering to 1 for Monday through 7 for Sunday. SUNDAY (1)
	 * becomes 7, MONDAY (2) becomes 1 and SATURDAY (7) becomes 6.
	 */
	public final int getDayOfWeek() {
		int day = calendar.get( Calendar.DAY_OF_WEEK );
		if( day == Calendar.SUNDAY )
			day = 7;
		else
			day --;
		return day;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Deprecated
	public final void moveOn() {
		// Advances only the held calendar by one day and leaves stored data alone. Under the
		// default lenient Calendar, a DAY_OF_YEAR past the year's end rolls into the next year.
		int day = calendar.get( Calendar.DAY_OF_YEAR );
		calendar.set( Calendar.DAY_OF_YEAR, day + 1 );
	}
	
}
