/*
 * Follows the menu music through the media players Robolectric creates, which a create listener
 * collects. The newest player must start, and a new player appears when a track ends. Home pauses
 * the current player and resume starts it again. The volume keys move the music stream one step
 * from 5. Finally, reflection adds an entry to the music manager's exclusion list, and a pick run
 * on its own thread must end within 3 s and leave nothing playing.
 */
package com.telmera.Guess_Du.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.telmera.Guess_Du.game.BgmManager;
import com.telmera.Guess_Du.game.Game;
import com.telmera.libcgame.CDirector;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J22: menu music plays and moves on, pauses in the background, the volume keys set its volume; no track to pick ends the pick. */
public class MusicTest extends PhoneTest {
    @Test
    public void musicPlaysPausesAndFollowsVolumeKeys() throws Exception {
        // The list is filled by the create listener and read by the polling conditions, so a
        // copy-on-write list lets the two run on different threads.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        knownPhone();
        toMenu();
        assertTrue(Game.bgmManager.isPlaying());
        assertTrue(phone.waitUntil(() -> !players.isEmpty()
                && shadowOf(players.get(players.size() - 1)).getState() == State.STARTED, 3));
        // A player count above this one marks the player of the next track.
        int before = players.size();
        // each track lasts 3 s here; at its end the next one starts
        assertTrue(phone.waitUntil(() -> players.size() > before, 8));
        // The newest player, which plays the second track, is the one used for the pause and
        // resume checks.
        MediaPlayer now = players.get(players.size() - 1);
        assertTrue(phone.waitUntil(() -> shadowOf(now).getState() == State.STARTED, 3));

        phone.home();
        assertEquals(State.PAUSED, shadowOf(now).getState());
        phone.resume();
        assertEquals(State.STARTED, shadowOf(now).getState());

        AudioManager audio = (AudioManager) CDirector.activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Starting at 5 lets one step down give 4 and one step up return to 5.
        int volume = 5;
        phone.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        phone.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // with no other track to pick (the only music package excluded), the next pick ends
        Field excluded = BgmManager.class.getDeclaredField("excludedList");
        excluded.setAccessible(true);
        ((List<int[]>) excluded.get(Game.bgmManager)).add(new int[] {1, -1});
        // The pick runs on a daemon thread that is joined for up to 3 s, so a pick that never ends
        // fails the assertion instead of hanging the run.
        Thread pick = new Thread(Game.bgmManager::start);
        pick.setDaemon(true);
        pick.start();
        pick.join(3000);
        assertFalse("the pick must end", pick.isAlive());
        assertFalse(Game.bgmManager.isPlaying());
    }
}
