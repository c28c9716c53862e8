/*
 * Takes package 1 from its last unanswered item to cleared, then works through the package list.
 * Settings stored before launch mark items 1001 to 1006 passed and 1007 as playing, so one answer
 * clears the package and awards 3 unlock keys. The keys then unlock package 2 after its download,
 * and package 1 is replayed, which resets its stored passes. With no keys left, package 3's unlock
 * leads to the payment dialog. Each tap waits for the expected view first, since a tap lands on
 * whatever view is on top.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.view.SelectPkgView;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.Guess_Du.game.view.gameview.SingleResultView;
import com.telmera.Guess_Du.game.view.store.PayConfirmDialog;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J9, J5 and J7: the last item clears the package (+3 keys), it can be replayed, keys unlock the next. */
public class ClearPackageTest extends PhoneTest {
    /**
     * Current amount of the unlock-key prop from the prop manager; it reads 3 after the clear and
     * 0 after package 2 is unlocked.
     */
    private int keys() {
        return Game.propManager.getProp(Game.PROP_UNLOCK).getAmount().getValue();
    }

    /**
     * Starts a download and waits up to 20 s for a toast that is newer than the count taken
     * beforehand and reads the unzip-success text. Comparing counts keeps a toast left by an
     * earlier download from satisfying the wait.
     */
    private void download() {
        startDownload();
        int seen = ShadowToast.shownToastCount();
        assertTrue(phone.waitUntil(() -> ShadowToast.shownToastCount() > seen
                && ShadowToast.getTextOfLatestToast().equals("解压文件成功！"), 20));
        phone.waitFor(1);
    }

    @Test
    public void clearReplayAndUnlock() {
        knownPhone();
        // Six stored passes; with 1007 stored as playing, the single answer entered below is the
        // one that clears the package.
        for (int id = 1001; id <= 1006; id++) {
            store("Music_1:" + id + "_Passed", "true");
        }
        store("Package_1_Playing", "1007");
        toMenu();
        // loading the package again counts its stored passes once
        Game.packageManager.getPackage(1).load();
        assertEquals(6, Game.packageManager.getPackage(1).getMediaPassCount());
        toSingleGame();
        enter(playingAnswer());
        assertTrue(phone.waitForView(SingleResultView.class, 3));
        assertTrue(Game.nowPackage.hasPassed());
        phone.waitFor(1);
        phone.tap(240, 483); // Next: nothing left
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        // Going from 3 here to 0 after one unlock of three keys shows that the clear gave exactly
        // three.
        assertEquals(3, keys());
        phone.tap(240, 514);
        assertTrue(phone.waitForView(SelectPkgView.class, 3));
        phone.waitFor(1);

        // the list moves on to the next package: three keys unlock it once it is downloaded
        download();
        assertTrue(Game.packageManager.getPackage(2).isLocked());
        phone.tap(240, 653);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        assertTrue(logged("dialog 该主题包还未解锁\n使用3个【解锁钥匙】解锁？"));
        phone.tap(154, 514);
        // The unlock is confirmed by polling the package's locked state for up to 3 s, not by
        // waiting for a view.
        assertTrue(phone.waitUntil(() -> !Game.packageManager.getPackage(2).isLocked(), 3));
        assertEquals(0, keys());
        phone.waitFor(3);

        // replay the cleared package
        phone.drag(100, 400, 250, 400);
        phone.waitFor(2.5);
        phone.tap(240, 653);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        phone.tap(154, 514);
        assertTrue(phone.waitForView(SingleGameView.class, 3));
        // The default of true makes a missing key fail too, so this passes only when the replay
        // has stored false for item 1001.
        assertFalse(CDirector.config.getBoolean("Music_1:1001_Passed", true));
        phone.back();
        assertTrue(phone.waitForView(SelectPkgView.class, 3));
        phone.waitFor(1);

        // without keys, the unlock goes to the purchase
        for (int step = 0; step < 2; step++) {
            // Each drag to the left moves the carousel on by one package and allows 2.5 s for it
            // to settle before the next one.
            phone.drag(400, 400, 250, 400);
            phone.waitFor(2.5);
        }
        download();
        phone.tap(240, 653);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        phone.tap(154, 514);
        // With 0 keys, the same OK on the unlock dialog opens the payment confirmation instead,
        // and package 3 stays locked.
        assertTrue(phone.waitForView(PayConfirmDialog.class, 3));
        assertTrue(Game.packageManager.getPackage(3).isLocked());
    }
}
