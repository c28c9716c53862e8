package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.common.MsgDialog;

import org.junit.Test;

/** J19: an event list the server can't give ends in the error dialog. */
public class EventErrorTest extends PhoneTest {
    @Test
    public void listThatCannotBeFetched() {
        knownPhone();
        toMenu();
        phone.web.stop();
        phone.tap(240, 563);
        assertTrue(phone.waitForView(MsgDialog.class, 15));
        assertTrue(logged("dialog 获取活动内容出错！"));
    }
}
