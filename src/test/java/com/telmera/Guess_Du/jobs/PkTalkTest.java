/*
 * Sends a preset talk line from the PK room and checks that it comes back as a toast that carries
 * both the nickname and the line. The talk prop count must stay the same. The player goes idle
 * first so that no round is running while the talk view is open.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.Guess_Du.game.view.gameview.TalkSelectView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.widget.CLabel;

import org.junit.Test;

/** J16: a talk line is sent free, comes back from the server and shows with the nickname. */
public class PkTalkTest extends PhoneTest {
    /**
     * Returns the first child label of the talk toast, or an empty string while no toast is up, so
     * the wait below can poll before the echo arrives.
     */
    private String talk() {
        CObject toast = CDirector.getTopView().rootLayer.getChildByTag(PkGameView.TAG_TALK_TOAST);
        return toast == null ? "" : ((CLabel) toast.getChildList().get(0)).getText();
    }

    @Test
    public void talkLineShownAndSpoken() {
        knownPhone();
        store("NickName", "测试玩家");
        toMenu();
        toPkRoom();
        phone.tap(240, 752); // idle, so the round waits
        phone.waitFor(1);
        phone.tap(60, 258);
        assertTrue(phone.waitForView(TalkSelectView.class, 3));
        phone.waitFor(1);
        // Taken before sending, so the closing equality shows the line cost nothing.
        int talks = Game.propManager.getProp(Game.PROP_TALK).getAmount().getValue();
        phone.tap(240, 196); // 大家好！
        assertTrue(phone.waitForView(PkGameView.class, 3));
        assertTrue(phone.waitUntil(() -> talk().contains("测试玩家") && talk().contains("大家好！"), 3));
        assertEquals(talks, (int) Game.propManager.getProp(Game.PROP_TALK).getAmount().getValue());
    }
}
