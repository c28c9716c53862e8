package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.util.Base64;

import com.telmera.Guess_Du.Device;
import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.Guess_Du.game.view.GiftView;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.Guess_Du.game.view.SelectPkgView;
import com.telmera.Guess_Du.game.view.store.BuyItemView;
import com.telmera.Guess_Du.game.view.store.PayConfirmDialog;
import com.telmera.Guess_Du.game.view.store.StoreView;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.Guess_Du.game.view.store.FirstPayDialog;
import com.telmera.Guess_Du.game.view.gameview.GameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CWidget;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
        tapInto(240, 356, SelectPkgView.class);
        tapInto(240, 653, SingleGameView.class);
    }

    /** Taps, waits for that view to come on top, and lets it settle. */
    protected void tapInto(float x, float y, Class<?> view) {
        phone.tap(x, y);
        assertTrue(phone.waitForView(view, 3));
        phone.waitFor(1);
    }

    /** On the package list: Download, then OK on its dialog. */
    protected void startDownload() {
        phone.tap(240, 476);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        phone.tap(154, 514);
    }

    protected void toStore() {
        tapInto(405, 779, StoreView.class);
    }

    /** From the menu: the store, then its first-pay button. */
    protected void firstPayFromStore() {
        toStore();
        tapInto(385, 81, FirstPayDialog.class);
    }

    /** Store, the Hint prop, its first tier, confirm. */
    protected void buyFirstTier() {
        toStore();
        tapInto(102, 277, BuyItemView.class);
        tapInto(397, 291, PayConfirmDialog.class);
        phone.tap(240, 610);
        assertTrue(phone.waitUntil(() -> !(CDirector.getTopView() instanceof PayConfirmDialog), 3));
    }

    /** The option buttons of the game on top, in the order of the grid. */
    protected List<CButton> options() {
        List<CButton> out = new ArrayList<>();
        for (CObject o : CDirector.getTopView().rootLayer.getChildByTag(GameView.TAG_LAYER_OPTION).getChildList()) {
            out.add((CButton) o);
        }
        return out;
    }

    protected CButton blank(int i) {
        return (CButton) ((CWidget) CDirector.getTopView().rootLayer.getChildByTag(GameView.TAG_LAYER_BLANK)).getChildByIndex(i);
    }

    /** Taps the visible option that holds each character of the text, in turn (shown or hidden by an attack). */
    protected void enter(String text) {
        for (char c : text.toCharArray()) {
            CButton option = options().stream().filter(b -> b.isVisible() && String.valueOf(c).equals(b.getUserData()))
                    .findFirst().orElseThrow(() -> new AssertionError("no option " + c));
            phone.tap(option.getCenterX(), option.getCenterY());
        }
    }

    /** The colour a label's text is drawn in. */
    protected static int textColor(CLabel label) {
        try {
            Field paint = CLabel.class.getDeclaredField("textPaint");
            paint.setAccessible(true);
            return ((Paint) paint.get(label)).getColor();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The answer of the item the game on top is asking. */
    protected static String answer() {
        try {
            Field answer = GameView.class.getDeclaredField("answer");
            answer.setAccessible(true);
            return (String) answer.get(CDirector.getTopView());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From the menu into a PK room, as a player who has a nickname. */
    protected void toPkRoom() {
        phone.tap(240, 460);
        assertTrue(phone.waitForView(MsgDialog.class, 3));
        phone.tap(324, 514); // no: play with the packages that are here
        assertTrue(phone.waitForView(PkGameView.class, 10));
        assertTrue(phone.waitUntil(() -> Game.client.getLocalUser().getState() == User.UserState.READY, 5));
    }

    protected String playingAnswer() {
        return Game.nowPackage.getPlayingMedia().getAnswer();
    }

    protected boolean logged(String line) {
        synchronized (phone.log) {
            return phone.log.contains(line);
        }
    }
}
