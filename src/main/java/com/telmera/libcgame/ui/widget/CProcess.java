package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Component draw a process bar.
 */
public class CProcess extends CLabel
{
    /*--DATA TYPE--*/
    //Direction of the process from start to end
    public enum Direction
    {
        LeftToRight, //from left to right
        RightToLeft, //from right to left
        BottomToTop, //from bottom to top
        TopToBottom, //from top to bottom
    }

    /*--MEMBERS--*/
    private Direction direction = Direction.LeftToRight;
    protected float maxValue = 100.0f;
    /**
     * Starts at maxValue, so a new bar draws full.
     */
    protected float value = maxValue;

    protected float realRangeMin = 0.0f;
    protected float realRangeMax = 1.0f;

    private Bitmap bmpBack; //background bitmap
    private Bitmap bmpFore; //foreground bitmap

    public int colorBack = Color.BLACK; //background color
    public int colorFore = 0xFF7FFFFF; //forward color

    /*--METHODS--*/
    /**
     * Construct a progress bar by size.
     *
     * @param width  Width of this widget.
     * @param height Height of this widget.
     */
    public CProcess(float width, float height)
    {
        super("", width, height);

        setProcessAction(false);
    }

    /**
     * Construct a progress bar by a background bitmap and a
     * forward bitmap.
     *
     * @param bmpBack back image
     * @param bmpFore fore image
     */
    public CProcess(Bitmap bmpBack, Bitmap bmpFore)
    {
        super("", bmpBack.getWidth(), bmpBack.getHeight());
        this.bmpBack = bmpBack;
        this.bmpFore = bmpFore;

        setProcessAction(false);
    }

    /**
     * Set direction of the progress bar.
     *
     * @param d The type to set.
     * @see Direction
     */
    public final void setDirection(Direction d)
    {
        direction = d;
    }

    /**
     * Set value, clamped to [0, maxValue].
     */
    public final void setValue(float value)
    {
        // With maxValue 100, -5 gives 0 and 150 gives 100.
        if (value < 0) value = 0;
        this.value = value > maxValue ? maxValue : value;
    }

    public final void setMaxValue(float value)
    {
        maxValue = value;

        // Re-clamps the current value into the new range. Lowering max from 100 to 50 with value
        // 80 leaves 50.
        if (this.value < 0) this.value = 0;
        if (this.value > value) this.value = value;
    }

    public final float getValue()
    {
        return value;
    }

    public final float getMaxValue()
    {
        return maxValue;
    }

    /**
     * Get background image.
     *
     * @return May be null.
     */
    public final Bitmap getBackBmp()
    {
        return bmpBack;
    }

    /**
     * Get forward image.
     *
     * @return May be null.
     */
    public final Bitmap getForeBmp()
    {
        return bmpFore;
    }

    @Override
    protected void drawSelf(Canvas canvas)
    {
        initDraw();

        //绘制进度条底背景
        if (bmpBack != null)
        {
            canvas.drawBitmap(bmpBack, null, rectF, paint);
        }
        else
        {
            // Without a back bitmap, only an outline in colorBack is drawn.
            paint.setColor(colorBack);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rectF, paint);
        }

        //绘制进度条前景
        if (bmpFore != null)
        {
            // With a fore bitmap, the fill area uses that bitmap's own pixel size, centred on the
            // widget, not the widget rect. Half sizes use integer division, so a 201-wide bitmap
            // gives a 200-wide rect.
            rectF.set(getCenterX() - bmpFore.getWidth() / 2, getCenterY() - bmpFore.getHeight() / 2,
                    getCenterX() + bmpFore.getWidth() / 2, getCenterY() + bmpFore.getHeight() / 2);
            rectF.offset(getOffsetX(), getOffsetY());
        }

        // value / maxValue is the filled fraction, and the edge at the start of the direction
        // stays put. E.g. 30 of 100 LeftToRight keeps the left edge and 0.3 of the width.
        switch (direction)
        {
            case LeftToRight:
            {
                rectF.right = rectF.left + value / maxValue * rectF.width();
                break;
            }
            case RightToLeft:
            {
                rectF.left = rectF.right - value / maxValue * rectF.width();
                break;
            }
            case BottomToTop:
            {
                rectF.top = rectF.bottom - value / maxValue * rectF.height();
                break;
            }
            case TopToBottom:
            {
                rectF.bottom = rectF.top + value / maxValue * rectF.height();
                break;
            }
        }

        if (bmpFore != null)
        {
            // The source rect is cut by the same fraction, so the fore bitmap is cropped, not
            // squeezed. 25 of 100 on a 200-wide bitmap maps source pixels 0..50 into a 50-wide
            // target.
            Rect rect = new Rect(0, 0, bmpFore.getWidth(), bmpFore.getHeight());
            switch (direction)
            {
                case LeftToRight:
                {
                    rect.right = (int) (rect.left + value / maxValue * rect.width());
                    break;
                }
                case RightToLeft:
                {
                    rect.left = (int) (rect.right - value / maxValue * rect.width());
                    break;
                }
                case BottomToTop:
                {
                    rect.top = (int) (rect.bottom - value / maxValue * rect.height());
                    break;
                }
                case TopToBottom:
                {
                    rect.bottom = (int) (rect.top + value / maxValue * rect.height());
                    break;
                }
            }
            canvas.drawBitmap(bmpFore, rect, rectF, paint);
        }
        else
        {
            paint.setColor(colorFore);
            // FILL is set again here because the background branch may have left STROKE.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF, paint);
        }

        // Text is drawn last, over the bar.
        super.drawSelf(canvas);
    }
}
