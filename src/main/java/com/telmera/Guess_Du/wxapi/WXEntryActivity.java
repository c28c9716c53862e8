/*
 * Receives Weixin's answer to a share: onCreate passes the launch intent to Weixin.handleIntent
 * with itself as handler and finishes at once. onResp maps the error code to one WeixinResponse
 * callback, and any code other than auth denied, user cancel or OK goes to onFail; onReq ignores
 * incoming requests.
 */
package com.telmera.Guess_Du.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Weixin.handleIntent(getIntent(),this);
		finish();
	}
	
	@Override
	public void onReq(BaseReq req) {
	}
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Weixin.weixinResponse.onAuthDenied();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Weixin.weixinResponse.onCancel();
				break;
			case BaseResp.ErrCode.ERR_OK:
				Weixin.weixinResponse.onSuccess();
				break;
			default:
				Weixin.weixinResponse.onFail();
				break;
      }
	}
}
