/*
 * Plays item 1001 of package 1 in the single game. It checks that the song starts, enters a wrong
 * answer and clears it, then spends the one hint and the one exclude. Finally it enters the
 * remaining right characters and lands on the result view with the pass saved. A create listener
 * on ShadowMediaPlayer collects every player made, and the count taken before toSingleGame
 * separates the game's players from earlier ones. All blank and option checks compare against the
 * five characters of the known answer, so order matters: the hint locks one blank, and only the
 * unlocked blanks are filled at the end.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.SelectPkgView;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.Guess_Du.game.view.gameview.SingleResultView;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J5 and J8: start the shipped package, hear the song, fill the answer, hint, exclude, win. */
public class SingleGameTest extends PhoneTest {
    @Test
    public void musicItemWrongThenHintExcludeAndRight() {
        // A copy-on-write list, so a player created while the stream below iterates cannot break
        // the iteration.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        knownPhone();
        store("Package_1_Playing", "1001");
        toMenu();
        // Players made before the game view do not count; only subList(before, size) is checked.
        int before = players.size();
        toSingleGame();
        assertEquals(1, CDirector.config.getInt(Game.KEY_PLAYING_PACKAGE, -1));
        assertEquals("春天的故事", playingAnswer());
        // the song plays by itself (3 s long here, it may have ended already)
        assertTrue(players.subList(before, players.size()).stream().anyMatch(p ->
                shadowOf(p).getState() == State.STARTED || shadowOf(p).getState() == State.PLAYBACK_COMPLETED));

        // a wrong full answer turns the blanks red; a tapped blank gives its character back
        String wrong = options().stream().map(b -> b.getText()).filter(t -> !"春天的故事".contains(t))
                .limit(5).reduce("", String::concat);
        // The wrong entry is up to five option texts, none of which occurs in the answer.
        enter(wrong);
        assertTrue(CDirector.getTopView() instanceof SingleGameView);
        // 0xFFFF0000 is opaque red in ARGB, so the first blank shows the answer as wrong.
        assertEquals(0xFFFF0000, textColor(blank(0)));
        // Tapping each of the five blanks gives its character back, so afterwards every option is
        // visible again.
        for (int i = 0; i < 5; i++) {
            phone.tap(blank(i).getCenterX(), blank(i).getCenterY());
        }
        assertTrue(options().stream().allMatch(b -> b.isVisible()));

        // hint: one right character locked, one hint spent
        phone.tap(55, 350);
        // The hint count falling to 0 assumes the player held exactly one hint.
        assertTrue(phone.waitUntil(() -> Game.propManager.getProp(Game.PROP_HINT).getAmount().getValue() == 0, 3));
        int locked = 0;
        for (int i = 0; i < 5; i++) {
            // A blank locked by the hint is disabled and must hold the answer's character at the
            // same index.
            if (!blank(i).isEnabled()) {
                locked++;
                assertEquals("春天的故事".substring(i, i + 1), blank(i).getText());
            }
        }
        assertEquals(1, locked);

        // exclude: the wrong options go
        phone.tap(55, 435);
        assertTrue(phone.waitUntil(() -> Game.propManager.getProp(Game.PROP_EXCLUDE).getAmount().getValue() == 0, 3));
        phone.waitFor(0.5);
        // Any option still visible must be a character of the answer.
        assertFalse(options().stream().anyMatch(b -> b.isVisible() && !"春天的故事".contains(b.getText())));

        StringBuilder rest = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Only enabled blanks are filled, so with one blank locked the entry is the other four
            // characters in answer order.
            if (blank(i).isEnabled()) rest.append("春天的故事".charAt(i));
        }
        enter(rest.toString());
        assertTrue(phone.waitForView(SingleResultView.class, 3));
        // The pass is stored under the same key form that ResultRewardTest seeds with store.
        assertTrue(CDirector.config.getBoolean("Music_1:1001_Passed", false));
        phone.waitFor(1);
        phone.tap(240, 623); // Back to the list
        assertTrue(phone.waitForView(SelectPkgView.class, 3));
    }
}
