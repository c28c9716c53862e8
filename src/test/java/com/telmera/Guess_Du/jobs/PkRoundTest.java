package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.Guess_Du.game.view.gameview.PkResultView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;

/** J14, J15 and J18: a round against the robots, with shield, attack and skip, won, then the result. */
public class PkRoundTest extends PhoneTest {
    private int amount(int prop) {
        return Game.propManager.getProp(prop).getAmount().getValue();
    }

    private PkGameView pk() {
        return (PkGameView) CDirector.getTopView();
    }

    private User me() {
        return Game.client.getUsers()[Game.client.getLocalUser().getSlotID()];
    }

    @Test
    public void roundWithPropsWonThenResult() {
        knownPhone();
        store("NickName", "测试玩家");
        toMenu();
        toPkRoom();
        assertTrue(phone.waitUntil(() -> Game.client.getLocalUser().getState() == User.UserState.BUSY, 10));
        int songs = pk().getMediaList().length;
        assertEquals(4, songs); // the mp3 items of the shipped package
        phone.waitFor(4); // 3-2-1
        long time = pk().getRemainingTime();

        enter(answer());
        assertTrue(phone.waitUntil(() -> me().getFinishCount() == 1, 3)); // echoed by the server
        assertTrue(pk().getRemainingTime() < time);

        // a robot attacks: the options turn to "?", the shield brings them back
        assertTrue(phone.waitUntil(() -> me().getBeAttackedTime() > 0, 12));
        phone.waitFor(0.5);
        assertTrue(options().stream().allMatch(b -> b.getText().equals("?")));
        int shields = amount(Game.PROP_SHIELD);
        phone.tap(425, 395);
        assertTrue(phone.waitUntil(() -> me().getBeAttackedTime() == 0, 3));
        phone.waitFor(0.5);
        assertTrue(options().stream().noneMatch(b -> b.getText().equals("?")));
        assertEquals(shields - 1, amount(Game.PROP_SHIELD));

        // attack: sent, echoed, costs one, the others are dizzy
        int attacks = amount(Game.PROP_ATTACK);
        phone.tap(425, 317);
        assertTrue(phone.waitUntil(() -> amount(Game.PROP_ATTACK) == attacks - 1, 3));
        for (User user : Game.client.getUsers()) {
            assertTrue(user == me() || user.getBeAttackedTime() > 0);
        }

        // skip: costs one and moves on to another song, which stays to be answered later
        int skips = amount(Game.PROP_SKIP);
        String skipped = answer();
        phone.tap(425, 472);
        assertTrue(phone.waitUntil(() -> !answer().equals(skipped), 3));
        assertEquals(skips - 1, amount(Game.PROP_SKIP));
        assertEquals(1, me().getFinishCount());

        for (int done = 1; done < songs; done++) {
            phone.waitFor(1);
            enter(answer());
            int now = done + 1;
            assertTrue(phone.waitUntil(() -> me().getFinishCount() == now, 3));
        }
        assertTrue(phone.waitForView(PkResultView.class, 5));
        assertEquals(10, CDirector.config.getInt(Game.KEY_REPUTATION, 0));
        phone.waitFor(2);
        phone.tap(240, 741); // Next: first the rank reward
        assertTrue(phone.waitForView(PropRewardDialog.class, 3));
        phone.waitFor(1);
        phone.tap(240, 544); // OK: a new room
        assertTrue(phone.waitForView(PkGameView.class, 3));
        assertTrue(phone.waitUntil(() -> Game.client.getLocalUser().getState() == User.UserState.BUSY, 15));

        // the next round, won again; Back on the result gives the reward, then leaves for the menu
        phone.waitFor(4);
        for (int done = 0; done < songs; done++) {
            enter(answer());
            int now = done + 1;
            assertTrue(phone.waitUntil(() -> me().getFinishCount() == now, 3));
            phone.waitFor(1);
        }
        assertTrue(phone.waitForView(PkResultView.class, 5));
        assertEquals(20, CDirector.config.getInt(Game.KEY_REPUTATION, 0));
        phone.waitFor(1);
        phone.back();
        assertTrue(phone.waitForView(PropRewardDialog.class, 3));
        phone.waitFor(1);
        phone.tap(240, 544);
        assertTrue(phone.waitForView(MenuView.class, 3));
        assertEquals(User.UserState.OFFLINE, Game.client.getLocalUser().getState());
    }
}
