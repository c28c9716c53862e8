/*
 * Launches with the network off and checks that nothing online happened: no gift view, no fetched
 * date, no downloaded package index, the shipped package at version 1 and no events. The event
 * entry on the menu then answers with the network-unavailable dialog.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.view.GiftView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

import java.io.File;

/** J2 and J3 offline: nothing is fetched, no gift without a date, online play is refused. */
public class OfflineLaunchTest extends PhoneTest {
    @Test
    public void offlineLaunchFetchesNothing() {
        phone.setOnline(false);
        toMenu();
        assertFalse(CDirector.getTopView() instanceof GiftView);
        assertFalse(Game.giftManager.isFetchedNowDate());
        assertFalse(new File(CDirector.sdResource.getDataPath() + "json/PackageIndex.json").exists());
        assertEquals(1, Game.packageManager.getVersion());
        assertEquals(0, Game.eventCount);

        phone.tap(240, 563);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        assertTrue(logged("dialog 当前网络不可用！"));
    }
}
