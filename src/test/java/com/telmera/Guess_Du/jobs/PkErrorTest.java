/*
 * Launches the app with a telephony shadow that reports an empty device id and no subscriber id,
 * walks through the first screens to the menu, and tries to enter PK mode. It then checks that the
 * gate answers with its failure dialog while the menu stays just below the top view. Each tap
 * waits first for the expected view, since a tap made before that view is up would land on the
 * previous screen.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.view.GiftView;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.Guess_Du.game.view.NickNameDialog;
import com.telmera.Guess_Du.game.view.store.FirstPayDialog;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J13: a phone with no SIM and no device id gets the gate's failing code, and the menu shows it. */
public class PkErrorTest extends PhoneTest {
    @Test
    public void gateRefusesAPhoneWithoutIdentity() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Both identity sources are set before phone.launch(), so the app never sees any other
        // values for them.
        shadowOf(tm).setDeviceId("");
        shadowOf(tm).setSubscriberId(null);
        phone.launch();
        assertTrue(phone.waitForView(GiftView.class, 20)); // no device id to match: a new player
        phone.waitFor(1);
        phone.tap(240, 726);
        phone.waitFor(1);
        phone.tap(240, 544);
        assertTrue(phone.waitForView(FirstPayDialog.class, 5));
        phone.waitFor(1);
        phone.tap(422, 213);
        assertTrue(phone.waitForView(MenuView.class, 3));
        phone.tap(240, 460);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        phone.tap(324, 514);
        assertTrue(phone.waitForView(NickNameDialog.class, 5));
        phone.waitFor(1);
        phone.tap(329, 561);
        // The check polls the log for the dialog's exact message text, up to the given limit,
        // rather than for a dialog class.
        assertTrue(phone.waitUntil(() -> logged("dialog PK模式需要获取手机信息\n请检查相关设置"), 10));
        // The view returned by getPrevView(1) must still be the menu, so refusing PK leaves the
        // player on the menu.
        assertTrue(CDirector.getPrevView(1) instanceof MenuView);
    }
}
