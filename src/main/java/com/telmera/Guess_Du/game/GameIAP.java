/*
 * Runs a two-step in-app purchase through SDKFace. btext is called first with the item's ID, a
 * charge text and a price, and only its success starts bwork for the returned point ID and order
 * number. A WaitingView is pushed before the first request, and each of the six callback endings
 * pops it only while it is still the top view. Success reports the payment to UMGameAgent and
 * hands the caller the item's index. Every failure or timeout shows a toast and records an
 * "IapFail" event whose Step value names the stage where it stopped.
 */
package com.telmera.Guess_Du.game;

import android.util.Log;

import com.telmera.Guess_Du.game.view.WaitingView;
import com.telmera.libcgame.CDirector;
import com.qdq.SDKCallback;
import com.qdq.SDKFace;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class GameIAP {
	
	public interface IapSuccess {
		public void onIapSuccess(int iapId);
	}
	
	/**
	 * Linear search of Game.IAP_ID that returns the first matching index, or -1 when the ID is
	 * absent.
	 */
	static int getIndexByID(int id) {
		for( int i =0 ; i < Game.IAP_ID.length; i++ )
			if( Game.IAP_ID[i] == id )
				return i;
		return -1;
	}
	
	/**
	 * iapIndex indexes the parallel arrays Game.IAP_ID and Game.IAP_YUAN, so it must be in range
	 * for both. The method returns at once, and the result arrives later through iapSuccess.
	 */
	public static void startIAP(int iapIndex, final IapSuccess iapSuccess) {
		if(iapSuccess==null)
			throw new RuntimeException("[GameIap] iapSuccess callback should not be null!");
		
		CDirector.pushView( new WaitingView( CDirector.getTopView(), "正在购买..." ) );
		SDKFace.btext( Game.IAP_ID[iapIndex], "10101", "发送短信，信息费"+ Game.IAP_YUAN[iapIndex]+ "元", new SDKCallback( CDirector.activity, 30000 ) {
			@Override
			public void onSuccess(int pointId, String orderNo, String msg) {
				SDKFace.bwork(pointId, orderNo, new SDKCallback( CDirector.activity, 30000 ){
					@Override
					public void onSuccess(int pointId, String orderNo, String msg) {
						// The index is recovered from the point ID the SDK reports, not from
						// iapIndex.
						int idx = getIndexByID( pointId );
						UMGameAgent.pay( Game.IAP_YUAN[idx], 0, 21 );
						// The type check keeps a view pushed over the waiting view from being
						// popped in its place.
						if( CDirector.getTopView() instanceof WaitingView )
							CDirector.popView();
						iapSuccess.onIapSuccess( idx );
					}

					@Override
					public void onFail(int errorNo, int pointId, String orderNo, String msg) {
						if( CDirector.getTopView() instanceof WaitingView )
							CDirector.popView();
						CDirector.makeToast( "购买失败！" );
						
						// Only this ending skips the analytics event when the carrier is Unknown;
						// the log line below is written either way.
						if( Game.getCarrier() != Game.Carrier.Unknown )	{
							HashMap<String, String> params = new HashMap<String, String>();
							params.put( "Step", "购买失败" );
							params.put( "Carrier", Game.getCarrier().getName() );
							params.put( "ErrorCode", Integer.toString( errorNo ) );
							UMGameAgent.onEvent( CDirector.activity, "IapFail", params );
						}
						
						Log.e("cjs", "购买失败！ERROR#" + errorNo + " MSG：" + msg );
					}

					@Override
					public void onTimeout() {
						if( CDirector.getTopView() instanceof WaitingView )
							CDirector.popView();
						CDirector.makeToast( "购买超时！" );
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put( "Step", "购买超时" );
						params.put( "Carrier", Game.getCarrier().getName() );
						UMGameAgent.onEvent( CDirector.activity, "IapFail", params );
					}
				});
			}

			@Override
			public void onFail(int errorNo, int pointId, String orderNo, String msg) {
				if( CDirector.getTopView() instanceof WaitingView )
					CDirector.popView();
				CDirector.makeToast( "请求错误！" );
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put( "Step", "请求错误" );
				params.put( "Carrier", Game.getCarrier().getName() );
				params.put( "ErrorCode", Integer.toString( errorNo ) );
				UMGameAgent.onEvent( CDirector.activity, "IapFail", params );
				
				Log.e("cjs", "获取资费提示内容错误！ERROR#" + errorNo + " MSG:" + msg );
			}

			@Override
			public void onTimeout() {
				if( CDirector.getTopView() instanceof WaitingView )
					CDirector.popView();
				CDirector.makeToast( "请求超时！" );
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put( "Step", "请求超时" );
				params.put( "Carrier", Game.getCarrier().getName() );
				UMGameAgent.onEvent( CDirector.activity, "IapFail", params );
			}
		});
	}
	
}
