package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Component use for draw a bitmap in it's rect.
 */
public class CPic extends CWidget
{
    /*--MEMBERS--*/
    protected Bitmap bitmap; //real bitmap use for draw in it's rect(when null, do nothing)

    /*--METHODS--*/
    /**
     * Construct a pic by a real bitmap.
     *
     * @param bmp Real bitmap of the pic.
     */
    public CPic(Bitmap bmp)
    {
        // bmp must not be null. The widget takes the bitmap's pixel size.
        super(bmp.getWidth(), bmp.getHeight());
        bitmap = bmp;

        setProcessAction(false);
    }

    /**
     * Construct a pic by size.
     *
     * @param width  Width of the widget.
     * @param height Height of the widget.
     */
    public CPic(float width, float height)
    {
        super(width, height);

        setProcessAction(false);
    }

    /**
     * Set bitmap instance to show.
     *
     * @param bmp Pointer of the Bitmap instance(CAN be null).
     */
    public final void setBitmap(Bitmap bmp)
    {
        bitmap = bmp;
    }

    /**
     * Get real bitmap use to draw.
     *
     * @return Pointer of the bitmap, may be null.
     */
    public final Bitmap getBitmap()
    {
        return bitmap;
    }

    @Override
    protected void drawSelf(Canvas canvas)
    {
        initDraw();

        if (bitmap != null)
        {
            // The whole bitmap is stretched into rectF. A null bitmap draws nothing.
            canvas.drawBitmap(bitmap, null, rectF, paint);
        }
    }
}
