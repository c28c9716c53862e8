package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;

/**
 * Component is the base of all widget.<br/>
 * <p/>
 * It adds an index, an enabled state with an optional disable image, user data,
 * and touch handling with the callbacks onDown(), onMove(), onUp(), onLeave()
 * and onClick().
 */
public abstract class CWidget extends CObject {
    /*--CONSTANTS--*/
    //Default click sound effect
    protected static final String DEFAULT_CLICK_SFX = "UI_Click";

    /*--MEMBERS--*/
    private int index = -1;             //index of the widget
    private boolean isEnabled = true;   //is active
    private boolean autoRefreshData = true;     //call onRefreshData() on every draw
    private Object userData = null;     //pointer for user use
    /**
     * When false, touchSelf() ignores touches: no callbacks, no press state, never swallowed.
     */
    private boolean processAction = true;   //can perform action when user touch its position

    protected boolean isPress = false;  //is currently pressed
    protected Bitmap bmpDisable = null; //image drawn when the widget is disabled
    /**
     * Subclasses set this in drawSelf() so the text drawn by CLabel follows the background scale.
     */
    protected float actionScale = 1.0f; //scale factor when perform action in touch
    protected String clickSfx = DEFAULT_CLICK_SFX; //key down sound

    /*--METHODS--*/
    /**
     * Construct of CWidget.
     *
     * @param width  Width of the cwidget.
     * @param height Height of the cwidget.
     */
    public CWidget(float width, float height) {
        super(width, height);
    }

    public CWidget getChildByIndex(int index) {
        // Only direct children that are CWidget are searched. The first match wins, and null is
        // returned if none match.
        for (CObject obj : getChildList()) {
            if (obj instanceof CWidget)//Only get CWidget
            {
                CWidget widget = (CWidget) obj;
                if (widget.index == index) {
                    return widget;
                }
            }
        }

        return null;
    }

    public void removeChildByIndex(int index) {
        removeChild(getChildByIndex(index));
    }

    /**
     * Set index of current widget for fast access in some situation.
     *
     * @param index Index to set.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Get current index of the component.
     *
     * @return Index of the wiget
     */
    public final int getIndex() {
        return index;
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Set current status of the wiget: disable or enable.
     *
     * @param enable true to enable, false to disable.
     */
    public void setEnabled(boolean enable) {
        isEnabled = enable;
    }

    /**
     * Set if onRefreshData() is called every time the widget draws.
     *
     * @param auto If to refresh data automatically
     */
    public final void setAutoRefreshData(boolean auto) {
        autoRefreshData = auto;
    }

    /**
     * Set the user data pointer which can be any user defined
     * type of pointer.
     *
     * @param data Can be any type of pointer.
     */
    public final void setUserData(Object data) {
        userData = data;
    }

    public final Object getUserData() {
        return userData;
    }

    /**
     * Set the sound effect played on click.
     *
     * @param sfx Name of the sound effect.
     */
    public final void setClickSfx(String sfx) {
        clickSfx = sfx;
    }

    /**
     * Set image to display when the widget is disabled.
     *
     * @param bmp Widget disable image.
     */
    public final void setDisableBmp(Bitmap bmp) {
        bmpDisable = bmp;
    }

    /**
     * Set if the component automatic perform action when user
     * touch it.
     *
     * @param process If to perform action
     */
    public final void setProcessAction(boolean process) {
        processAction = process;
    }

    /**
     * Get scale factor current uses, default is 1.0.<br/>
     * Scale factor may be selectScale, downScale or other set in drawSelf() of subclasses.
     *
     * @return If nothing has been perform, scale is 1.0
     */
    public final float getActionScale() {
        return actionScale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (autoRefreshData) {
            // Runs before the visibility check, so hidden widgets still refresh their data.
            onRefreshData();
        }

        if (isVisible())
            super.onDraw(canvas);
    }

    @Override
    protected boolean preDrawSelf(Canvas canvas) {
        // Only a disabled widget with a disable image takes this path. A disabled one without it
        // returns true like an enabled one.
        if (!isEnabled && bmpDisable != null) {
            drawDisable(canvas);
            return false;
        } else
            return true;
    }

    @Override
    public boolean onTouch(MotionEvent event, boolean swallowed) {
        // Disabled widgets return false without passing the event on to CObject.onTouch().
        if (!isEnabled)
            return false;

        return super.onTouch(event, swallowed);
    }

    /**
     * Process action in when touch event happen in.
     *
     * @param event from user
     * @return true if touched the widget and the touch action has been swallowed
     */
    @Override
    public boolean touchSelf(MotionEvent event) {
        if (!processAction)
            return false;

        boolean swallowed = false;
        float x = event.getX(), y = event.getY();
        if (inside(x, y)) {
            swallowed = true;

            // Only down, move and up are handled. Other actions inside, such as cancel, are
            // swallowed with no callback.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // onDown() runs before isPress is set, so it sees the previous state.
                    onDown();
                    isPress = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    onMove();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touchUp(event);
                    break;
                }
            }
        } else {
            // A touch outside clears the press state here and in child widgets, so a later release
            // fires no click.
            lostFocus();
        }

        return swallowed;
    }

    /**
     * Called when a touch lands outside the widget; clears the pressed state here and in child widgets.
     */
    public void lostFocus() {
        // onLeave() runs only for a widget that was pressed.
        if (isPress) {
            onLeave();
            isPress = false;
            // Scale is reset so the widget does not stay drawn at press size.
            actionScale = 1.0f;
        }

        // Recurses through all descendant widgets, pressed or not.
        for (CObject obj : childList) {
            if (obj instanceof CWidget)//Only get CWidget
            {
                ((CWidget) obj).lostFocus();
            }
        }
    }

    /**
     * <li>Called when a touch goes down on the component, virtual for child class to override.</li>
     */
    public void onDown() {
    }

    /**
     * <li>Called when a touch moves on the component, virtual for child class to override.</li>
     */
    public void onMove() {
    }

    /**
     * <li>Called when touch action on a component is end, virtual for child class to override.</li>
     */
    public void onUp() {
    }

    /**
     * <li>Called when a pressed component loses the focus, virtual for child class to override.</li>
     */
    public void onLeave() {
    }

    /**
     * <li>The last action in touch event, virtual for child class to override.</li>
     */
    public void onClick() {
    }

    protected void onRefreshData() {
    }

    protected void drawDisable(Canvas canvas) {
        initDraw();
        canvas.drawBitmap(bmpDisable, null, rectF, paint);
    }

    protected void touchUp(MotionEvent event) {
        onUp();

        // A click needs a press that began inside this widget. The sound plays before onClick().
        if (isPress) {
            isPress = false;
            CDirector.sound.playSfx(clickSfx);
            onClick();
        } else {
            isPress = false;
        }
    }
}
