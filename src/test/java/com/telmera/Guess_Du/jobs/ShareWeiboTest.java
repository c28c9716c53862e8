/*
 * Shares item 1001, a song, to Weibo with the button at x 85.
 */
package com.telmera.Guess_Du.jobs;

import com.telmera.Guess_Du.weibo.WeiboActivity;

import org.junit.Test;

public class ShareWeiboTest extends ShareTest {
    @Test
    public void songSharedToWeibo() {
        share("1001", 85, "WeiboShareSDK", WeiboActivity.class);
    }
}
