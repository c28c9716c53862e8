/*
 * Single Robolectric test that boots the game on a Device and replays a text script against it,
 * one command per line. Without a script it waits up to 20 seconds for the menu and saves a shot
 * named menu. Device.stop runs in finally, so the servers, the relay and the process-wide settings
 * are released even when a line throws.
 */
package com.telmera.Guess_Du;

import com.telmera.Guess_Du.game.view.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: runs the game on the phone, driven by the script named by -Dscript (see README).
 * Without a script it waits for the menu and takes one shot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    @Test
    public void run() throws Exception {
        Device phone = new Device();
        try {
            phone.launch();
            String script = System.getProperty("script");
            if (script == null || script.isEmpty()) {
                phone.waitForView(MenuView.class, 20);
                phone.waitFor(1);
                phone.shot("menu");
                return;
            }
            List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
            for (String raw : lines) {
                String line = raw.trim();
                // Blank lines and lines starting with # are skipped, and once the app has called
                // exit the rest of the script is ignored.
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (phone.exitStatus != null) break;
                phone.print("> " + line);
                // The first word is the command and the rest is its argument: "tap 240 400" gives
                // arg "240 400" and n {"240", "400"}, while "type" keeps spaces inside its text.
                String[] a = line.split("\\s+", 2);
                String arg = a.length > 1 ? a[1] : "";
                String[] n = arg.split("\\s+");
                switch (a[0]) {
                    // A malformed number throws and ends the run, and the finally block still
                    // stops the device.
                    case "wait": phone.waitFor(Double.parseDouble(arg)); break;
                    case "tap": phone.tap(Float.parseFloat(n[0]), Float.parseFloat(n[1])); break;
                    case "drag": phone.drag(Float.parseFloat(n[0]), Float.parseFloat(n[1]),
                            Float.parseFloat(n[2]), Float.parseFloat(n[3])); break;
                    case "back": phone.back(); break;
                    case "key": phone.key(Integer.parseInt(arg)); break;
                    case "home": phone.home(); break;
                    case "resume": phone.resume(); break;
                    case "type": phone.type(arg); break;
                    case "shot": phone.shot(arg); break;
                    case "offline": phone.setOnline(false); break;
                    case "online": phone.setOnline(true); break;
                    // Unknown commands are logged, and the script goes on with the next line.
                    default: phone.print("unknown line: " + line);
                }
            }
        } finally {
            phone.stop();
        }
    }
}
