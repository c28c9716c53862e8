/*
 * A SurfaceView that holds the game's global state in static fields and runs it on four CThread
 * loops: input dispatch, schedule update, action update and drawing. Screens are CView objects on
 * a stack, and only the top one is drawn and receives input. Touch and key events are copied on
 * the calling thread into a concurrent queue and handed to the top view on the input thread. The
 * constructor must run first: it requires an IGameApp, builds the managers and calls gameInit,
 * while the loops are created in surfaceCreated and stopped in surfaceDestroyed.
 */
package com.telmera.libcgame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.telmera.libcgame.action.CActionManager;
import com.telmera.libcgame.resource.AssetsResource;
import com.telmera.libcgame.resource.CCache;
import com.telmera.libcgame.resource.CSound;
import com.telmera.libcgame.resource.SDResource;
import com.telmera.libcgame.schedule.CScheduleManager;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.util.CConfig;
import com.telmera.libcgame.util.CThread;

import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class CDirector extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Shows a short toast for what == 1, taking the text from obj; other codes are ignored. The
     * constructor builds it with the no-argument Handler, so messages run on the looper of the
     * thread that built the CDirector.
     */
    public static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 显示toast
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    public final static String getLibVersion() {
        return "1.1.0";
    }

    public static final float SCREEN_FPS = 60f;
    public static final float CANVAS_WIDTH = 480f;
    public static final float CANVAS_HEIGHT = 854f;

    /**
     * Surface size in pixels, set in surfaceChanged and used as the bitmap size in captureScreen.
     */
    public static int originWidth;
    public static int originHeight;

    /**
     * Set by the constructor; if several instances are built, the last one wins.
     */
    public static Activity activity = null;
    public static CDirector director = null;

    /**
     * When true, drawCancas adds a line with the draw rate and, in parentheses, the schedule and
     * action rates.
     */
    public static boolean showFPS = false;

    public static AssetsResource assets = null;
    public static SDResource sdResource = null;

    public static CActionManager action = null;
    public static CScheduleManager schedule = null;
    public static CSound sound = null;
    public static CConfig config = null;
    public static CCache cache = null;

    /**
     * Set once in the constructor and used by init, ExitGame and the lifecycle methods.
     */
    private static IGameApp iGameApp;
    private static IGameException iGameException;

    /**
     * The constructor resets this callback to null, so register it after constructing the
     * CDirector.
     */
    public static void setIGameException(IGameException iGameException) {
        CDirector.iGameException = iGameException;
    }

    /**
     * Passes the error to the registered callback if there is one, then, when terminate is set,
     * exits the process with status 1 whether or not a callback exists.
     */
    public static void onGameException(Throwable t, boolean terminate) {
        if (iGameException != null) {
            iGameException.onGameExceptipon(t, terminate);
        }
        if (terminate) {
            System.exit(1);
        }
    }

    /**
     * Made anew in each surfaceCreated; the getters below return null before the first surface
     * exists.
     */
    private static CThread thInput;
    private static CThread thSchedule;
    private static CThread thAction;
    private static CThread thDraw;

    public static CThread getThInput() {
        return thInput;
    }

    public static CThread getThSchedule() {
        return thSchedule;
    }

    public static CThread getThAction() {
        return thAction;
    }

    public static CThread getThDraw() {
        return thDraw;
    }

    private static SurfaceHolder sfh;

    private static AudioManager audio;

    private static Handler myHandler;

    /**
     * The top entry is the active screen: it is drawn, receives input and has its size refreshed
     * on surface changes.
     */
    private static Stack<CView> viewStack = new Stack<CView>();

    /**
     * Holds MotionEvent and KeyEvent copies from onTouchEvent and onKeyDown until dispatchInput
     * drains them on the input thread.
     */
    private static ConcurrentLinkedQueue<Object> eventList = new ConcurrentLinkedQueue<Object>();

    /**
     * Pauses the current top before pushing, then creates and enters the new view; the old one
     * stays paused underneath until popView resumes it.
     */
    public static final void pushView(CView v) {
        if (!viewStack.isEmpty()) {
            getTopView().pause();
        }

        viewStack.push(v);

        v.create();
        v.enter();
    }

    /**
     * Unlike pushView, the current top is not paused; the new view is flagged with
     * setPauseAndResumeOwner(true) before create and enter.
     */
    public static final void pushViewWithoutPause(CView v) {
        viewStack.push(v);

        v.setPauseAndResumeOwner(true);
        v.create();
        v.enter();
    }

    /**
     * Swaps only the top entry, and only when its close() returns true; otherwise newView is
     * neither pushed nor created. Views below are not paused or resumed.
     */
    public static final void replaceView(CView newView) {
        if (!viewStack.isEmpty() && getTopView().close()) {
            viewStack.set(viewStack.size() - 1, newView);

            newView.create();
            newView.enter();
        }
    }

    /**
     * A top that refuses close() stays, leaving the size unchanged; the loops below rely on that
     * to stop.
     */
    public static final void popView() {
        if (!viewStack.isEmpty() && getTopView().close()) {
            viewStack.pop();

            if (!viewStack.isEmpty()) {
                getTopView().resume();
            }
        }
    }

    /**
     * Closes and pops the top, then closes the next view and puts newView in its place, so [A, B,
     * C] becomes [A, newView]. When the pop empties the stack, newView is not added.
     */
    public static final void popAndReplaceView(CView newView) {
        if (!viewStack.isEmpty() && getTopView().close()) {
            viewStack.pop();

            if (!viewStack.isEmpty()) {
                replaceView(newView);
            }
        }
    }

    /**
     * Negative counts are ignored, and 0 pops every view. Popping stops at a view that refuses to
     * close.
     */
    public static final void popViewToCount(int viewCount) {
        if (viewCount >= 0) {
            // Example: five views and viewCount 2 give three pops, leaving the bottom two.
            while (viewStack.size() > viewCount) {
                int size = viewStack.size();
                popView();
                // popView returns quietly on refusal, so an unchanged size is the only sign to
                // stop; without this check the loop would never end.
                if (viewStack.size() == size) break;
            }
        }
    }

    /**
     * A null view is ignored. A view that is not on the stack causes every view to be popped.
     * Popping stops at a view that refuses to close.
     */
    public static final void popViewTo(CView view) {
        if (null != view) {
            // Compares by identity; the target itself stays on top.
            while (!viewStack.isEmpty() && getTopView() != view) {
                int size = viewStack.size();
                popView();
                if (viewStack.size() == size) break;
            }
        }
    }

    /**
     * Compares exact classes, so a subclass of viewType does not stop the popping. A view that
     * refuses to close does.
     */
    public static final void popViewTo(Class<? extends CView> viewType) {
        // A null viewType matches no view, so every view is popped.
        while (!viewStack.isEmpty() && getTopView().getClass() != viewType) {
            int size = viewStack.size();
            popView();
            if (viewStack.size() == size) break;
        }
    }

    public static final CView getTopView() {
        return viewStack.isEmpty() ? null : viewStack.peek();
    }

    /**
     * prev_count 0 gives the top and 1 the view under it; with size 3 and prev_count 1 the index
     * is 1. Counting past the bottom returns null.
     */
    public static final CView getPrevView(int prev_count) {
        int idx = viewStack.size() - 1 - prev_count;
        return idx < 0 ? null : viewStack.get(idx);
    }

    public static final CView getPrevView(CView view, int prev_count) {
        // Found with equals; counting then goes down from its position, so a view at index 2 with
        // prev_count 3 gives -1 and null.
        int idx = viewStack.indexOf(view);
        if (idx != -1) {
            if ((idx -= prev_count) >= 0) {
                return viewStack.get(idx);
            }
        }
        return null;
    }

    /**
     * Returns the live stack itself, so changes made through it bypass the pause, close and resume
     * calls of the methods above.
     */
    public static final Stack<CView> getViewStack() {
        return viewStack;
    }

    /**
     * Renders the top view onto an opaque black bitmap of the surface size, without the FPS text.
     * It needs surfaceChanged to have run and a view on the stack.
     */
    public final static Bitmap captureScreen() {
        Bitmap bmp = Bitmap.createBitmap(originWidth, originHeight, Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawARGB(0xFF, 0x00, 0x00, 0x00);
        getTopView().onDraw(bmpCanvas);
        return bmp;
    }

    /**
     * 获取软件版本号
     */
    public static int getVersionCode() {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 获取软件版本
     */
    public static String getVersionName() {
        // Stays empty when the package lookup fails.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * 发送一个toast的Message
     */
    public static void makeToast(String toast) {
        // Can be called from any thread, since MyHandler shows the toast on its looper; it needs
        // the constructor to have set myHandler.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = toast;
        myHandler.sendMessage(msg);
    }

    /**
     * 网络是否连通
     */
    public static boolean isNetworkConnected() {
        // True only when an active network exists, reports isConnected and is in state CONNECTED;
        // any exception, including one from an unset activity, yields false.
        try {
            ConnectivityManager cm = (ConnectivityManager) activity
                    .getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 退出游戏.
     */
    public static final void ExitGame() {
        // Asks all four loops to stop before the game saves and exits, then finishes the activity.
        // It needs surfaceCreated to have run, since the threads are made there.
        thSchedule.terminate();
        thAction.terminate();
        thInput.terminate();
        thDraw.terminate();

        iGameApp.gameSave();
        iGameApp.gameExit();

        activity.finish();
    }

    public CDirector(Context context) {
        // Casts the context to Activity and passes no IGameApp, so it reaches the RuntimeException
        // in the main constructor.
        this((Activity) context, null);
    }

    /**
     * The statics and toast handler are set first, then the IGameApp is checked and the surface
     * callbacks are registered; init runs last so that gameInit finds every manager already built.
     */
    public CDirector(Activity activity, IGameApp iGameApp) {
        super(activity);

        CDirector.activity = activity;
        director = this;

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        myHandler = new MyHandler();

        if (iGameApp != null) {
            CDirector.iGameApp = iGameApp;
        } else {
            throw new RuntimeException("GameAppInterface should be set!");
        }
        iGameException = null;

        sfh = this.getHolder();
        sfh.addCallback(this);
        sfh.setKeepScreenOn(true);
        sfh.setFormat(PixelFormat.RGBA_8888);

        // Lets the view take focus so that it can receive key events.
        this.setFocusable(true);

        init(activity);
    }

    /**
     * White text paint for the FPS line; its size is set each frame from the top view's scale.
     */
    private static Paint fpsPt = new Paint();

    /**
     * Builds resources and managers before calling gameInit, so the game can use assets, action,
     * schedule, sound, config and cache during its init.
     */
    private static final void init(Context context) {
        fpsPt.setARGB(255, 255, 255, 255);

        assets = new AssetsResource(context);
        sdResource = new SDResource(context);

        action = new CActionManager();
        schedule = new CScheduleManager();
        sound = new CSound();
        config = new CConfig();
        cache = new CCache();

        iGameApp.gameInit();
    }

    /**
     * Drawing is done by drawCancas() on the draw thread.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Left empty so the normal view drawing paints nothing; every frame comes from drawCancas
     * through the SurfaceHolder.
     */
    @Override
    public void draw(Canvas canvas) {

    }

    /**
     * Runs once per pass of the draw loop: lock the surface canvas, clear it to black, draw the
     * top view and, if enabled, the FPS line, then post. A null canvas, as when no surface is
     * available, skips the frame; an IllegalArgumentException is printed and the frame dropped.
     */
    public void drawCancas() {
        Canvas canvas;
        try {
            canvas = sfh.lockCanvas();
            if (canvas != null) {
                canvas.drawARGB(0xFF, 0x00, 0x00, 0x00);

                // Read once: the input thread may pop the last view at any time.
                CView top = getTopView();
                if (top != null) {
                    top.onDraw(canvas);
                }

                if (showFPS && top != null) {
                    // The text size scales with the view, so scaleToStd 1.5 gives 30. The line
                    // sits at the bottom-left of the view's screen rectangle.
                    fpsPt.setTextSize(20 * top.scaleToStd);
                    canvas.drawText("FPS : " + thDraw.fps + "(" + thSchedule.fps + "," + thAction.fps + ")", top.screenLeft,
                            top.screenTop + top.screenHeight, fpsPt);
                }

                sfh.unlockCanvasAndPost(canvas);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works on a copy because the framework reuses the original after this returns;
        // dispatchInput recycles the copy. The point is mapped through the top view's inverse
        // matrix into that view's coordinates before queuing.
        event = MotionEvent.obtain(event);
        float[] p = new float[] { event.getX(), event.getY() };
        getTopView().viewMatrixInv.mapPoints(p);
        event.setLocation(p[0], p[1]);
        eventList.offer(event);
        return true;
    }

    /**
     * Takes only the event, so it is not the View key callback and runs only when called. Volume
     * keys change the music stream volume here with UI and sound; every other key is copied and
     * queued for the top view.
     */
    public boolean onKeyDown(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                eventList.offer(new KeyEvent(event));
                break;
        }
        return true;
    }

    /**
     * Resumes the top view, then sound, then the game; onBackGround pauses in the same order.
     */
    public void onResume() {
        if (getTopView() != null) {
            getTopView().resume();
        }
        sound.onResume();

        iGameApp.gameResume();
    }

    public void onBackGround() {
        if (getTopView() != null) {
            getTopView().pause();
        }
        sound.onPause();

        iGameApp.gamePause();
    }

    /**
     * Calls gameDestroy, then ends the whole process.
     */
    public void onDestroy() {
        iGameApp.gameDestroy();
        System.exit(0);
    }

    /**
     * Drains the queue on the input thread and hands each event to whichever view is on top at
     * that moment; touch copies are recycled after use.
     */
    public void dispatchInput() {
        while (eventList.size() > 0) {
            Object m = eventList.poll();

            if (m instanceof MotionEvent) {
                getTopView().onTouch((MotionEvent) m);
                ((MotionEvent) m).recycle();
            } else if (m instanceof KeyEvent) {
                getTopView().onKeyDown((KeyEvent) m);
            }
        }
    }
    /**
     * Only the top view learns the new size through setScreen; views below keep their previous
     * setup.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        sfh = holder;
        originWidth = width;
        originHeight = height;
        if (getTopView() != null) {
            getTopView().setScreen();
        }
    }
    /**
     * Each surface gets four new loops, and each loop passes its elapsed time to its job. Input,
     * schedule and action run at maximum priority, while drawing keeps its inherited priority.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        thInput = new CThread("thInput") {
            protected void doJob(float etime) {
                dispatchInput();
            }
        };
        thInput.setPriority(Thread.MAX_PRIORITY);

        thSchedule = new CThread("thSchedule") {
            protected void doJob(float etime) {
                schedule.update(etime);
            }
        };
        thSchedule.setPriority(Thread.MAX_PRIORITY);

        thAction = new CThread("thAction") {
            protected void doJob(float etime) {
                action.update(etime);
            }
        };
        thAction.setPriority(Thread.MAX_PRIORITY);

        thDraw = new CThread("thDraw") {
            protected void doJob(float etime) {
                drawCancas();
            }
        };

        thInput.start();
        thSchedule.start();
        thAction.start();
        thDraw.start();
    }
    /**
     * Stops all four loops; surfaceCreated makes new ones for the next surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        thDraw.terminate();
        thAction.terminate();
        thSchedule.terminate();
        thInput.terminate();
    }


}
