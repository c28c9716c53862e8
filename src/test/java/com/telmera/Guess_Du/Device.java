/*
 * Simulates a phone for Robolectric runs of the game. It starts the local WebServer and
 * GameServer, routes the app's connections through an in-process SOCKS 5 relay, fixes the phone's
 * identity and network state, and traps System.exit. A test calls launch, then drives the app with
 * tap, drag, key, type and similar calls, each of which spins the main looper through turn. turn
 * logs new toasts, top views, dialogs and started activities, and runs the activities the app
 * starts. stop ends the game threads, the servers and the relay, and undoes the process-wide
 * settings made by the constructor.
 */
package com.telmera.Guess_Du;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.view.CView;

import org.robolectric.Robolectric;
import standin.GameServer;
import standin.WebServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The phone under Robolectric: identity, network, the 480 x 854 surface, the main looper, the
 * activities the app starts, media, touches and keys, and a log of what the user would see.
 * Nothing of the game is done here.
 */
public class Device {
    /**
     * Screen size in pixels; launch reports it to the director, and the screen holder draws into a
     * bitmap of this size.
     */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 854;

    /** Thrown in place of ending the process. */
    public static class ExitTrapped extends SecurityException {
        /**
         * The status code passed to System.exit.
         */
        public final int status;

        ExitTrapped(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /**
     * Set when the app calls System.exit, and Phone stops running script lines once it is
     * non-null. It is volatile because checkExit runs on whichever thread called exit.
     */
    public volatile Integer exitStatus = null;
    /**
     * Every printed line in order, guarded by its own lock because the relay's network thread
     * prints too.
     */
    public final List<String> log = new ArrayList<String>();
    public ActivityController<MainActivity> controller;
    /**
     * Activities running on this device, including MainActivity; turn removes and destroys the
     * ones that are finishing.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Count of toasts already reported, so only a change in the count is logged, together with the
     * latest toast's text.
     */
    private int toastsSeen = 0;
    /**
     * Wall-clock time of the previous turn, or 0 before the first one.
     */
    private long lastTurn = 0;
    /**
     * Last top view and last dialog reported, so each is logged only when it changes.
     */
    private Object lastTop = null;
    private Object lastDialog = null;

    public WebServer web;
    public GameServer game;

    /** The phone's 480 x 854 display, drawn by the game's draw thread. */
    private final SurfaceHolder screen = new SurfaceHolder() {
        // lockCanvas wraps this same bitmap every time, so drawing accumulates across frames and
        // posting needs no work.
        private final Bitmap pixels = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        private final Rect frame = new Rect(0, 0, WIDTH, HEIGHT);

        // The director is handed the surface directly in launch, so callbacks registered here are
        // never invoked.
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(pixels); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return frame; }
        // No real Surface exists, so code that asks for one gets null.
        @Override public Surface getSurface() { return null; }
    };
    /** The phone's network: a SOCKS 5 relay that every connection of the app goes through. */
    private ServerSocket network;
    /**
     * Every open client socket and outbound socket, so going offline can cut them all at once. The
     * set is concurrent because line threads add and remove sockets while setOnline iterates over
     * it.
     */
    private final Set<Socket> lines = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because line threads read it when they connect.
     */
    private volatile boolean online = true;

    /**
     * Accepts relay connections until stop closes the server socket. Each line runs on its own
     * daemon thread, so a hung line does not keep the JVM alive.
     */
    private void acceptLines() {
        while (!network.isClosed()) {
            try {
                Socket in = network.accept();
                lines.add(in);
                Thread line = new Thread(() -> carry(in), "network line");
                line.setDaemon(true);
                line.start();
            } catch (IOException e) {
                // An accept that fails because the socket was closed is expected and is not
                // logged.
                if (!network.isClosed()) print("network: " + e);
            }
        }
    }

    /**
     * One connection: stand-ins on this machine are reached at their own port, outside hosts at
     * the web stand-in's. Offline, the connection fails as unreachable.
     */
    private void carry(Socket in) {
        // A direct socket bypasses the default proxy selector; without it the outbound connection
        // would loop back into this relay.
        Socket out = new Socket(Proxy.NO_PROXY);
        try {
            DataInputStream request = new DataInputStream(in.getInputStream());
            OutputStream reply = in.getOutputStream();
            // SOCKS 5 greeting: a version byte, then a count and a list of auth methods, which are
            // skipped; the reply selects no authentication.
            request.readUnsignedByte();
            request.skipNBytes(request.readUnsignedByte());
            reply.write(new byte[] {5, 0});
            // Request header: version, command, reserved byte, address type; every request is
            // handled as a connect.
            byte[] head = request.readNBytes(4);
            // Address type 3 is a length-prefixed host name, 4 is a 16-byte IPv6 address, and
            // anything else is a 4-byte IPv4 address.
            byte[] address = request.readNBytes(head[3] == 3 ? request.readUnsignedByte() : head[3] == 4 ? 16 : 4);
            int port = request.readUnsignedShort();
            // A host name is never resolved, so named hosts always go to the web server.
            InetAddress host = head[3] == 3 ? null : InetAddress.getByAddress(address);
            // Registered before connecting, so setOnline(false) can cut it too.
            lines.add(out);
            try {
                if (!online) throw new IOException("offline");
                // Loopback targets keep their port, so the app reaches the game server at its own
                // port; any other address, including every host name, goes to the web server's
                // port.
                out.connect(host != null && host.isLoopbackAddress() ? new InetSocketAddress(host, port)
                        : new InetSocketAddress(InetAddress.getLoopbackAddress(), web.getPort()));
            } catch (IOException e) {
                // SOCKS reply codes: 5 means connection refused and 3 means network unreachable,
                // followed by an empty IPv4 bound address.
                reply.write(new byte[] {5, (byte) (online ? 5 : 3), 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            reply.write(new byte[] {5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
            // This thread copies client to server and a second daemon thread copies server to
            // client; either copy ending closes both sockets.
            Thread back = new Thread(() -> pump(out, in), "network line back");
            back.setDaemon(true);
            back.start();
            pump(in, out);
        } catch (IOException e) {
            // the line is gone
        } finally {
            close(in);
            close(out);
        }
    }

    private void pump(Socket from, Socket to) {
        try {
            // Blocks until the source reaches end of stream or fails, for example when setOnline
            // closes it.
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // cut
        } finally {
            close(from);
            close(to);
        }
    }

    /**
     * Close errors are ignored, and the socket leaves lines either way.
     */
    private void close(Socket s) {
        lines.remove(s);
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public Device() {
        // Ports come from the app's manifest meta-data: the web server listens on web_host's port
        // and the game server on game_port, so the app's own addresses point at them.
        Application app = RuntimeEnvironment.getApplication();
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            web = new WebServer(Uri.parse(meta.getString("web_host")).getPort(), new File("stubs/web")).start();
            game = new GameServer(meta.getInt("game_port"), new File("stubs/web/packages"), new File("src/main/assets")).start();
            // Port 0 lets the system choose a free loopback port, with a backlog of 16.
            network = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(this::acceptLines, "network");
            accept.setDaemon(true);
            accept.start();
            Proxy relay = new Proxy(Proxy.Type.SOCKS, network.getLocalSocketAddress());
            // Process-wide: every URI opened in this JVM is sent through the relay, which is why
            // stop resets the selector.
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return List.of(relay);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        } catch (IOException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("stand-in servers: " + e, e);
        }
        // The phone-state permission and fixed identifiers give code that reads the device and
        // subscriber IDs stable values.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("460001234567890");
        setOnline(true);
        dalvik.system.CloseGuard.setEnabled(false); // the engine keeps its asset descriptors open
        // Every media source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Every permission check passes; only exit is intercepted, recording the status and
        // throwing ExitTrapped so the test process keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                print("exit " + status);
                throw new ExitTrapped(status);
            }
        });
    }

    /** Turns the network on or off; off, the open connections are cut. */
    public void setOnline(boolean online) {
        // Closing the lines makes their copies fail and end; while offline, new connections get
        // the unreachable reply.
        this.online = online;
        if (!online) {
            for (Socket line : lines) close(line);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online, the app sees a connected Wi-Fi network; offline, it sees no active network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Launches MainActivity and gives it its surface. */
    public void launch() {
        try {
            // If the app exits during start-up, this returns before the surface is attached, and
            // exitStatus records the exit.
            controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
            activities.add(controller);
        } catch (ExitTrapped e) {
            return;
        }
        CDirector director = CDirector.director;
        // The director is given the surface and its size directly, then one turn runs the work
        // posted to the main looper.
        director.surfaceCreated(screen);
        director.surfaceChanged(screen, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        turn();
    }

    public void stop() {
        // The four game threads are ended only if the draw thread was created.
        if (CDirector.getThDraw() != null) {
            CDirector.getThDraw().terminate();
            CDirector.getThAction().terminate();
            CDirector.getThSchedule().terminate();
            CDirector.getThInput().terminate();
        }
        // Undoes the process-wide settings made in the constructor.
        System.setSecurityManager(null);
        web.stop();
        game.stop();
        ProxySelector.setDefault(null);
        try {
            network.close();
        } catch (IOException e) {
            print("network: " + e);
        }
    }

    public void print(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[phone] " + line);
    }

    /** One turn of the main looper, and what the user would see of it. */
    public void turn() {
        // the main looper's clock follows real time
        long now = System.currentTimeMillis();
        // Idles 0 ms on the first turn; a turn 15 ms after the previous one advances the looper's
        // clock by 15 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastTurn == 0 ? 0 : now - lastTurn));
        lastTurn = now;
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only the newest toast's text is printed, even if several toasts appeared since the last
        // turn.
        if (toastsSeen < toasts.size()) {
            print("toast " + ShadowToast.getTextOfLatestToast());
            toastsSeen = toasts.size();
        }
        CView top = CDirector.getTopView();
        if (top != null && top != lastTop) {
            lastTop = top;
            print("view " + top.getClass().getName());
            // Message dialogs drawn by the game have no Android dialog, so their text is read from
            // the strMessage field by reflection.
            if (top instanceof CMsgDialog && field(top, "strMessage") != null) {
                print("dialog " + field(top, "strMessage"));
            }
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            if (dialog instanceof AlertDialog) {
                print("dialog " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        Intent intent;
        // Robolectric only records the intents of started activities, so each one is built and run
        // here.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        // a finishing activity is paused, stopped and destroyed
        for (Iterator<ActivityController<?>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<?> running = it.next();
            if (running.get().isFinishing()) {
                it.remove();
                try {
                    running.pause().stop().destroy();
                } catch (ExitTrapped e) {
                    // An exit during teardown ends this turn; the remaining activities are checked
                    // on the next one.
                    return;
                }
            }
        }
    }

    private void startActivity(Intent intent) {
        try {
            // An explicit intent names its class; an implicit one is resolved through the package
            // manager.
            String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (cls == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                cls = info == null ? null : info.activityInfo.name;
            }
            if (cls == null) {
                print("no activity for " + intent);
                return;
            }
            print("activity " + cls);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(cls);
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).create();
            if (started.get().isFinishing()) {
                started.destroy(); // finished in onCreate
            } else {
                // Kept in activities so turn can destroy it once it finishes.
                activities.add(started.start().postCreate(null).resume().visible());
            }
        } catch (ClassNotFoundException e) {
            print("no activity class " + e.getMessage());
        }
    }

    /**
     * Reads a possibly private field, searching superclasses as well; returns null when the field
     * is absent or unreadable.
     */
    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /** Keeps the phone running for the given seconds. */
    public void waitFor(double seconds) {
        // A condition that never holds makes waitUntil keep turning for the full time.
        waitUntil(() -> false, seconds);
    }

    /** Runs the phone until the condition holds; false after the timeout. */
    public boolean waitUntil(BooleanSupplier condition, double timeoutSeconds) {
        // Turns about every 10 ms. The condition is checked once more at the deadline, so a
        // last-moment change still counts, and an interrupt returns false at once.
        long end = System.currentTimeMillis() + (long) (timeoutSeconds * 1000);
        while (System.currentTimeMillis() < end) {
            turn();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public boolean waitForView(Class<?> type, double timeoutSeconds) {
        return waitUntil(() -> type.isInstance(CDirector.getTopView()), timeoutSeconds);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events go straight to the director's onTouchEvent, not through a view, and are recycled
        // after delivery.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        CDirector.director.onTouchEvent(e);
        e.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Looper turns run during the pauses, so whatever the tap triggered is logged before the
        // call returns.
        waitFor(0.1);
        touch(MotionEvent.ACTION_UP, x, y);
        waitFor(0.2);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // Ten evenly spaced moves 30 ms apart: dragging from (0,0) to (100,50), the fifth move
        // lands at (50,25).
        for (int i = 1; i <= 10; i++) {
            waitFor(0.03);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        waitFor(0.2);
    }

    public void key(int code) {
        KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        // Only the down event is sent, straight to MainActivity's onKeyDown.
        controller.get().onKeyDown(code, e);
        waitFor(0.2);
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    public void home() {
        controller.pause();
        turn();
    }

    public void resume() {
        controller.resume();
        turn();
    }

    /** Waits a few seconds at most for the text dialog, fills it and confirms it. */
    public boolean type(String text) {
        if (!waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5)) {
            print("no text dialog open");
            return false;
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();
        // The changes are posted to the dialog's own handler, or to the main one if the window has
        // none yet, so they run on the main looper during the wait below.
        Handler handler = decor.getHandler() != null ? decor.getHandler() : new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Expects the text dialog's layout with text_dialog_edit; the positive button then
            // submits the text.
            EditText edit = decor.findViewById(R.id.text_dialog_edit);
            edit.setText(text);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        waitFor(0.5);
        return true;
    }

    /** Saves what the screen shows as target/shots/NAME.png. */
    public File shot(String name) {
        // The image comes from the director's capture, not from the screen holder's bitmap.
        Bitmap bmp = CDirector.captureScreen();
        // The path is relative to the working directory and the folder is created if missing; a
        // failed write is logged, and the path is returned either way.
        File file = new File("target/shots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            print("shot failed: " + e);
        }
        print("shot " + file.getPath());
        return file;
    }
}
