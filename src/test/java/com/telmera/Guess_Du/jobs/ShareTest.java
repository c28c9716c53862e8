package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.view.ShareView;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.Guess_Du.weibo.WeiboActivity;
import com.telmera.Guess_Du.wxapi.WXEntryActivity;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J20: "求助" in the single game shares the item; the app's answer reaches ShareView. */
abstract class ShareTest extends PhoneTest {
    /** Shares the item (a song or a picture: GIFs are not shared) through the button at x. */
    protected void share(String item, int x, String tag, Class<?> answeredBy) {
        knownPhone();
        store("Package_1_Playing", item);
        toMenu();
        toSingleGame();
        phone.tap(425, 377);
        assertTrue(phone.waitForView(ShareView.class, 3));
        phone.waitFor(1);
        phone.tap(x, 724);
        assertTrue(phone.waitUntil(() -> ShadowToast.showedToast("发送成功"), 10));
        assertTrue(logged("activity " + answeredBy.getName()));
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith("share ")));
        assertTrue(ShadowLog.getLogsForTag("UMGameAgent").stream().anyMatch(l -> l.msg.equals("onEvent ShareHelp")));
        phone.back();
        assertTrue(phone.waitForView(SingleGameView.class, 3));
    }
}
