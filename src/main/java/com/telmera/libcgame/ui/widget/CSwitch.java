package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.util.CMath;

/**
 * Component use for control a BOOL value.
 * <p/>
 * The switch toggles its state when it is clicked, function onClick() will
 * be called when state changed. By Func isSwitchOn() and setSwitchOn(),
 * you can get and reset it status.
 * <p/>
 * In order to display the switch more fancy, two different bitmaps should
 * be made. Switch will use the OFF bitmap most of the time, and when its
 * status is ON, switch will display the ON bitmap.
 * <p/>
 * If developer did not take any bitmap in construct function, switch will
 * draw it's rect region and control that color it should display in such
 * way.
 */
public class CSwitch extends CLabel
{
    /*--MEMBERS--*/
    public float downScale = 0.9f; //scale when press down
    public float onScale = 1.1f; //scale when switch state ON

    //default colors
    //off normal color
    public int colorOff = 0x7F7F7F7F;
    //when mouse down
    public int colorDown = 0x7F4FAFAF;
    //ON color
    public int colorOn = 0x7F7FFFFF;

    protected boolean switchOn = false; //component status

    protected Bitmap bmpOff; //OFF image
    protected Bitmap bmpOn; //ON image

    protected Bitmap bmpOnCover; //ON cover image

    public CSwitch(Bitmap bmpOff, Bitmap bmpOn)
    {
        // bmpOff must not be null. It gives the widget size.
        super("", bmpOff.getWidth(), bmpOff.getHeight());
        setProcessAction(true);

        this.bmpOff = bmpOff;
        this.bmpOn = bmpOn;
    }

    /**
     * Construct a CSwitch instance.
     *
     * @param text   Text to be show in this switch button
     * @param width  width of this button
     * @param height height of this button
     */
    public CSwitch(String text, float width, float height)
    {
        super(text, width, height);
        setProcessAction(true);
    }

    /**
     * Get current switch status.
     *
     * @return true when is ON, else false.
     */
    public final boolean isSwitchOn()
    {
        return switchOn;
    }

    /**
     * Set current switch status.
     *
     * @param s current switch status to be set.
     */
    public final void setSwitchOn(boolean s)
    {
        switchOn = s;
        // onClick() runs even when the state is unchanged.
        onClick();
    }

    /**
     * Set the cover image drawn over the switch when ON.
     *
     * @param bmpOnCover Pointer of the bitmap to use to draw at top of ON image
     */
    public void setOnCover(Bitmap bmpOnCover)
    {
        this.bmpOnCover = bmpOnCover;
    }

    /**
     * Get state OFF image pointer.
     *
     * @return Bitmap instance pointer.
     */
    public Bitmap getOffBmp()
    {
        return bmpOff;
    }

    /**
     * Get ON state image pointer.
     *
     * @return Bitmap instance pointer.
     */
    public Bitmap getOnBmp()
    {
        return bmpOn;
    }

    @Override
    protected void drawSelf(Canvas canvas)
    {
        initDraw();
        // Reset each frame, then set to match the background scale, so CLabel scales the text
        // alike.
        actionScale = 1.0f;

        if (bmpOff != null)
        {
            if (switchOn)
            {
                if (!isPress)
                {
                    if (bmpOn != null)
                    {
                        canvas.drawBitmap(bmpOn, null, rectF, paint);
                    }
                    else
                    {
                        // With no ON image, the OFF image is drawn enlarged by onScale.
                        CMath.ScaleRectF(rectF, onScale);
                        actionScale = onScale;
                        canvas.drawBitmap(bmpOff, null, rectF, paint);
                    }
                }
                else
                {
                    // Pressed while ON uses downScale instead of onScale, so the press shows as a
                    // shrink.
                    CMath.ScaleRectF(rectF, downScale);
                    actionScale = downScale;
                    if (bmpOn != null)
                    {
                        canvas.drawBitmap(bmpOn, null, rectF, paint);
                    }
                    else
                    {
                        canvas.drawBitmap(bmpOff, null, rectF, paint);
                    }
                }

                // The cover uses the same rect as the ON image, including any scaling. It is drawn
                // only when an OFF image exists.
                if (bmpOnCover != null)
                {
                    canvas.drawBitmap(bmpOnCover, null, rectF, paint);
                }
            }
            else//switch is OFF
            {
                if (!isPress)
                {
                    canvas.drawBitmap(bmpOff, null, rectF, paint);
                }
                else//OFF and pressed
                {
                    CMath.ScaleRectF(rectF, downScale);
                    actionScale = downScale;
                    canvas.drawBitmap(bmpOff, null, rectF, paint);
                }
            }
        }
        else
        {
            // Colour mode: ON wins over pressed, and the rect is never scaled.
            if (switchOn)
            {
                paint.setColor(colorOn);
            }
            else if (isPress)
            {
                paint.setColor(colorDown);
            }
            else
            {
                paint.setColor(colorOff);
            }

            canvas.drawRect(rectF, paint);
        }

        super.drawSelf(canvas);
    }

    @Override
    protected void touchUp(MotionEvent event)
    {
        onUp();

        // Only a press that began on this switch toggles it.
        if (isPress)
        {
            isPress = false;
            CDirector.sound.playSfx(clickSfx);    //按键声效
            // State flips before onClick(), so the callback reads the new state.
            switchOn = !switchOn;
            onClick();
        }
        else
        {
            isPress = false;
        }
    }
}
