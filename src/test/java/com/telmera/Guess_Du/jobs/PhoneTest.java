package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.telmera.Guess_Du.Device;
import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.GiftView;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.Guess_Du.game.view.SelectPkgView;
import com.telmera.Guess_Du.game.view.store.BuyItemView;
import com.telmera.Guess_Du.game.view.store.PayConfirmDialog;
import com.telmera.Guess_Du.game.view.store.StoreView;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.Guess_Du.game.view.store.FirstPayDialog;
import com.telmera.libcgame.CDirector;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A job's test: the game launched on the phone, one class a process. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PhoneTest {
    protected Device phone;

    @Before
    public void boot() {
        phone = new Device();
    }

    @After
    public void shutDown() {
        phone.stop();
    }

    /** Stores a setting as the game does, before it starts. */
    protected void store(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSetting", Context.MODE_PRIVATE).edit()
                .putString(enc(key), enc(value)).commit();
    }

    protected static String enc(String s) {
        return Base64.encodeToString(s.getBytes(), 3);
    }

    /** A phone that has run the game before and had this week's gifts. */
    protected void knownPhone() {
        store("DeviceID", "860000000000001");
        store("LoginYear", "9999");
        store("LoginWeek", "99");
        store("LoginDay", "9");
    }

    /** Launches and waits until the menu is on top with its welcome dialogs closed. */
    protected void toMenu() {
        phone.launch();
        assertTrue("menu", phone.waitUntil(() -> CDirector.getTopView() instanceof MenuView
                || CDirector.getTopView() instanceof GiftView
                || CDirector.getTopView() instanceof FirstPayDialog, 20));
        phone.waitUntil(() -> Game.updateManager != null && !Game.updateManager.isInUpdate(), 10);
        phone.waitFor(1);
        if (CDirector.getTopView() instanceof FirstPayDialog) {
            phone.tap(422, 213);
        }
        assertTrue(phone.waitForView(MenuView.class, 5) || CDirector.getTopView() instanceof GiftView);
    }

    /** From the menu into the single game of the shipped package. */
    protected void toSingleGame() {
        phone.tap(240, 356);
        assertTrue(phone.waitForView(SelectPkgView.class, 3));
        phone.waitFor(1);
        phone.tap(240, 653);
        assertTrue(phone.waitForView(SingleGameView.class, 3));
        phone.waitFor(1);
    }

/** Store, the Hint prop, its first tier, confirm. */
    protected void buyFirstTier() {
        phone.tap(405, 779);
        assertTrue(phone.waitForView(StoreView.class, 3));
        phone.waitFor(1);
        phone.tap(102, 277);
        assertTrue(phone.waitForView(BuyItemView.class, 3));
        phone.waitFor(1);
        phone.tap(397, 291);
        assertTrue(phone.waitForView(PayConfirmDialog.class, 3));
        phone.waitFor(1);
        phone.tap(240, 610);
        assertTrue(phone.waitUntil(() -> !(CDirector.getTopView() instanceof PayConfirmDialog), 3));
    }

    protected boolean logged(String line) {
        synchronized (phone.log) {
            return phone.log.contains(line);
        }
    }
}
