package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.weibo.WeiboActivity;
import com.telmera.Guess_Du.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J20: a share app's answer that starts a process of its own, where the game never ran, is taken and closed. */
public class ShareAnswerTest extends PhoneTest {
    @Test
    public void answerInAProcessOfItsOwn() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WeiboActivity.class).create().get().isFinishing());
    }
}
