/*
 * Checks the PK room in two parts: first a GameEventHandler fed events directly, then a whole
 * session driven through the phone with connect, a full room, going idle, a seat's info, change
 * room and exit. The two helpers read live state on every call, the room id from the top view's
 * label and the local user's state from the client, so the waitUntil lambdas see the game's
 * updates. The session steps build on each other: change room is judged against the id saved
 * before it, and each idle tap against the state left by the step before.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.Client;
import com.telmera.Guess_Du.game.client.GameEvent;
import com.telmera.Guess_Du.game.client.GameEventHandler;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.view.MenuView;
import com.telmera.Guess_Du.game.view.WaitingView;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.Guess_Du.game.view.gameview.PkUserInfoDialog;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.widget.CLabel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J13 and J17: the server's events in order, connect, a room of four, idle and ready, player info, change room, exit. */
public class PkRoomTest extends PhoneTest {
    /**
     * Only meaningful while the top view is a PkGameView with its top bar showing, since both
     * lookups go by tag through that view's root layer.
     */
    private String roomId() {
        return ((CLabel) CDirector.getTopView().rootLayer.getChildByTag(PkGameView.TAG_PIC_TOPBAR)
                .getChildByTag(PkGameView.TAG_LBL_ROOM_ID)).getText();
    }

    private User.UserState state() {
        return Game.client.getLocalUser().getState();
    }

    @Test
    public void roomIdleReadyInfoChangeAndExit() throws JSONException {
        // the server's events run in msgIndex order, past a second copy of one that has run
        GameEventHandler handler = new GameEventHandler(new Client());
        List<Integer> ran = new ArrayList<>();
        // Index 1 is offered twice and before 0, so the handler must hold 1 until 0 has run and
        // drop the repeat, giving the run order 0, 1, 2 with each index once.
        for (int index : new int[] {1, 1, 0, 2}) {
            handler.offer(new GameEvent(new JSONObject().put("msgIndex", index)) {
                @Override
                public void doEvent() {
                    ran.add(getIndex());
                }
            });
        }
        // An exact three-item list, so a second run of index 1 would make this fail.
        assertEquals(List.of(0, 1, 2), ran);

        knownPhone();
        store("NickName", "测试玩家");
        toMenu();
        toPkRoom();
        assertTrue(logged("dialog 正在连接...") || logged("view " + WaitingView.class.getName()));
        // Every slot returned by getUsers() must hold a user, which is how a filled room shows
        // here.
        for (User user : Game.client.getUsers()) {
            assertNotNull(user);
        }
        String room = roomId();
        // The first id is kept so the change-room wait can tell the new room from the old one.
        assertNotEquals("", room);

        phone.tap(240, 752); // idle
        assertTrue(phone.waitUntil(() -> state() == User.UserState.IDLE, 3));

        phone.tap(179, 150); // the second seat
        assertTrue(phone.waitForView(PkUserInfoDialog.class, 3));
        phone.back();
        assertTrue(phone.waitForView(PkGameView.class, 3));

        phone.tap(120, 752); // change room
        // Both parts are needed: the id must differ from the saved one and must not be empty, so a
        // label cleared between rooms does not count as a change.
        assertTrue(phone.waitUntil(() -> !roomId().equals(room) && !roomId().isEmpty(), 5));
        // After the change the local user is READY again, so the next idle tap is a real change of
        // state.
        assertTrue(phone.waitUntil(() -> state() == User.UserState.READY, 3));
        phone.tap(240, 752); // idle again
        assertTrue(phone.waitUntil(() -> state() == User.UserState.IDLE, 3));

        phone.tap(360, 752); // exit
        assertTrue(phone.waitForView(MenuView.class, 3));
        // Read once, without polling, right after the menu shows.
        assertEquals(User.UserState.OFFLINE, state());
    }
}
