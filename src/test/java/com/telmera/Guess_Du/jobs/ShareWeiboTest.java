package com.telmera.Guess_Du.jobs;

import com.telmera.Guess_Du.weibo.WeiboActivity;

import org.junit.Test;

public class ShareWeiboTest extends ShareTest {
    @Test
    public void helpSharedToWeibo() {
        share(85, "WeiboShareSDK", WeiboActivity.class);
    }
}
