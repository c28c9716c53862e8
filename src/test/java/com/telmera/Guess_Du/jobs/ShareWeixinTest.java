/*
 * Shares item 1004, a picture, to WeChat with the button at x 365.
 */
package com.telmera.Guess_Du.jobs;

import com.telmera.Guess_Du.wxapi.WXEntryActivity;

import org.junit.Test;

public class ShareWeixinTest extends ShareTest {
    @Test
    public void pictureSharedToWeChatMoments() {
        share("1004", 365, "WXAPI", WXEntryActivity.class);
    }
}
