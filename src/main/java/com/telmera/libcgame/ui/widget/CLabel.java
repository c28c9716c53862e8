package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.telmera.libcgame.CDirector;

/**
 * Component that draw a text and auto multi-row when text's width great than the widget's width.
 * <p/>
 * A CLabel object can be create in two ways.<br/>
 * By a background bitmap, or by the text and the widget's width and height.<br/>
 * The background bitmap is drawn by the super class CPic, the text is drawn over it.
 */
public class CLabel extends CPic
{
    /*--CONSTANTS--*/
    //Default text color
    public static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    //Default font size
    public static final float DEFAULT_TEXT_SIZE = 20f;

    /*--MEMBERS--*/
    public float textCenterX = 0.5f; //center position of the text
    public float textCenterY = 0.5f;
    protected String text; //real text
    protected int bgColor = Color.TRANSPARENT; //background color of the text rect
    protected float sidePadding = 0.0f; //padding between text and the rect

    //Aligns of text
    //can be Alignment.ALIGN_NORMAL, Alignment.ALIGN_CENTER, Alignment.ALIGN_OPPOSITE
    protected Layout.Alignment alignmentX = Layout.Alignment.ALIGN_CENTER;
    //can be Alignment.ALIGN_NORMAL (top), Alignment.ALIGN_CENTER, Alignment.ALIGN_OPPOSITE (bottom)
    protected Layout.Alignment alignmentY = Layout.Alignment.ALIGN_CENTER;

    protected TextPaint textPaint = null; //instance use for draw text
    /**
     * Starts true so the first refresh() builds the layout before layout.getWidth() is read.
     * Setters that change text measurement set it.
     */
    protected boolean needRefresh = true; //status control the draw layout
    protected boolean clipText = true; //if clip text draw in dst rect
    /**
     * Rebuilt by refresh() when needRefresh is set or when the widget's whole-pixel width differs
     * from the layout's width.
     */
    private StaticLayout layout = null; //Layout instance for draw text

    /*--METHODS--*/
    /**
     * Construct a clabel by a background bitmap.
     *
     * @param bmp Background bitmap of the clabel.
     */
    public CLabel(Bitmap bmp)
    {
        super(bmp);
        setProcessAction(false);
        // Starts empty, not null, so setText() can call equals() on it.
        text = "";

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        textPaint.setTextSize(DEFAULT_TEXT_SIZE);

        textPaint.setTypeface(CDirector.cache.getTypeface());

        refresh();
    }

    /**
     * Construct a clabel by size.
     *
     * @param text   Text to show.
     * @param width  Width of the wiget.
     * @param height Height of the widget.
     */
    public CLabel(String text, float width, float height)
    {
        super(width, height);
        setProcessAction(false);
        this.text = text;

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        textPaint.setTextSize(DEFAULT_TEXT_SIZE);

        textPaint.setTypeface(CDirector.cache.getTypeface());

        refresh();
    }

    /**
     * Uses the canvas size, 480 x 854, as the upper bounds and no lower bounds.
     */
    public final void autoSetSize()
    {
        autoSetSize(0f, 0f, CDirector.CANVAS_WIDTH, CDirector.CANVAS_HEIGHT);
    }

    /**
     * Sizes the widget to fit the text on one line plus padding, then clamps it. A bound of 0 or
     * less is not applied. Height is measured after wrapping at the clamped width. E.g. text 300
     * wide, padding 10, maxW 200: w = 200 and lines wrap at 180.
     */
    public void autoSetSize(float minW, float minH, float maxW, float maxH)
    {
        if (text != null)
        {
            float w = StaticLayout.getDesiredWidth(text, textPaint) + sidePadding * 2;
            if (minW > 0f && w < minW) w = minW;
            if (maxW > 0f && w > maxW) w = maxW;

            float h = new StaticLayout(text, textPaint, (int) (w - sidePadding * 2), alignmentX, 1.0f, 0.0f, false).getHeight() + sidePadding * 2;
            if (minH > 0f && h < minH) h = minH;
            if (maxH > 0f && h > maxH) h = maxH;
            setSize(w, h);
        }
    }

    /**
     * Set background color of text.
     *
     * @param color Background color, 0 to draw no background.
     */
    public void setBgColor(int color)
    {
        bgColor = color;
    }

    /**
     * Returns the text content of the label.
     *
     * @return The content of the label.
     */
    public final String getText()
    {
        return text;
    }

    /**
     * Set the text content of the label.
     *
     * @param text The pointer to the new whole content to show.
     */
    public void setText(String text)
    {
        // Unchanged text skips the layout rebuild.
        if (!this.text.equals(text))
        {
            needRefresh = true;
            this.text = text;
            refresh();
        }
    }

    /**
     * Set text center position.
     *
     * @param x Percent between [0, 1]
     * @param y Percent between [0, 1]
     */
    public void setTextCenter(float x, float y)
    {
        // Read only at draw time. 0.5 centres the text along that axis.
        textCenterX = x;
        textCenterY = y;
    }

    /**
     * Set the alignment of the text in label in horizontal.
     *
     * @param align Text align type in horizontal: ALIGN_NORMAL / ALIGN_CENTER / ALIGN_OPPOSITE
     */
    public void setTextAlignX(Layout.Alignment align)
    {
        alignmentX = align;
        needRefresh = true;
        refresh();
    }

    /**
     * Set the alignment of the text in label in vertical.
     *
     * @param align Text align type in vertical: ALIGN_NORMAL (top) / ALIGN_CENTER / ALIGN_OPPOSITE (bottom)
     */
    public void setTextAlignY(Layout.Alignment align)
    {
        // Vertical alignment is applied in drawSelf() and is not stored in the layout, so no
        // rebuild is needed.
        alignmentY = align;
    }

    /**
     * Set the font size of the text in label.
     *
     * @param ts The font size(default value is 20.0f).
     */
    public void setTextSize(float ts)
    {
        textPaint.setTextSize(ts);
        needRefresh = true;
        refresh();
    }

    /**
     * Set the color of text(Black default).
     *
     * @param color The color of text.
     */
    public void setTextColor(int color)
    {
        // Colour does not change line breaks, so needRefresh is left as it is.
        textPaint.setColor(color);
        refresh();
    }

    public void setTextBold(boolean fakeBold)
    {
        textPaint.setFakeBoldText(fakeBold);
        needRefresh = true;
        refresh();
    }

    /**
     * Set padding between text and the label's rect.
     *
     * @param padding Padding on every side.
     */
    public void setSidePadding(float padding)
    {
        sidePadding = padding;
        needRefresh = true;
        refresh();
    }

    /**
     * If set to clipping, the text that can not be fit in the label size would not be paint.
     *
     * @param value true to clip the text.
     */
    public void setClipText(boolean value)
    {
        // Applied only while drawing. The layout is unaffected.
        clipText = value;
    }

    public void setTypeface(Typeface typeface)
    {
        textPaint.setTypeface(typeface);
        needRefresh = true;
        refresh();
    }

    @Override
    protected void refresh()
    {
        super.refresh();

        // needRefresh is tested first, so layout is not read before it exists.
        if (needRefresh || (int) getWidth() != layout.getWidth())
        {
            // Lines wrap at the widget width less padding on both sides. E.g. width 200 and
            // padding 10 wrap at 180.
            layout = new StaticLayout(text, textPaint, (int) (getWidth() - sidePadding * 2), alignmentX, 1.0f, 0.0f, false);
            needRefresh = false;
        }
    }

    @Override
    protected void drawSelf(Canvas canvas)
    {
        super.drawSelf(canvas);

        if (bgColor != Color.TRANSPARENT)
        {
            paint.setColor(bgColor);
            // Background alpha is scaled by the widget alpha. Colour alpha 200 at widget alpha 128
            // gives 100.
            paint.setAlpha((int) (paint.getAlpha() * getAlpha() / 255));
            canvas.drawRect(rectF, paint);
        }

        // Returns before canvas.save(), so no restore is owed.
        if (text == null || text.length() <= 0) return;

        initDraw();

        // Padding comes off every side. Text is placed, clipped and scaled within this inner rect.
        rectF.set(rectF.left + sidePadding, rectF.top + sidePadding, rectF.right - sidePadding, rectF.bottom - sidePadding);

        canvas.save();
        if (clipText)
        {
            canvas.clipRect(rectF);
        }

        // Subclasses set actionScale before calling here. The text therefore shrinks or grows with
        // the pressed or selected background, about the same centre.
        if (actionScale != 1.0f)
        {
            canvas.scale(actionScale, actionScale, rectF.centerX(), rectF.centerY());
        }

        if (layout != null)
        {
            // The layout's centre lands at textCenterX of the inner width. E.g. left 10, inner
            // width 180, centre 0.5, layout width 180 gives 10 + 90 - 90 = 10. Alignment inside
            // the layout is left to StaticLayout.
            float textOffsetX = rectF.left + rectF.width() * textCenterX - layout.getWidth() / 2,
                    textOffsetY = 0.0f;
            switch (alignmentY)
            {
                case ALIGN_CENTER:
                {
                    textOffsetY = rectF.top + rectF.height() * textCenterY - layout.getHeight() / 2;
                    break;
                }
                // Top edge sits on the rect top when textCenterY is 0.5. Other values shift it by
                // (textCenterY - 0.5) of the height.
                case ALIGN_NORMAL:
                {
                    textOffsetY = rectF.top + rectF.height() * (textCenterY - 0.5f);
                    break;
                }
                // Bottom edge sits on the rect bottom at textCenterY 0.5, shifted the same way.
                case ALIGN_OPPOSITE:
                {
                    textOffsetY = rectF.bottom - layout.getHeight() + rectF.height() * (textCenterY - 0.5f);
                    break;
                }
            }
            canvas.translate(textOffsetX, textOffsetY);
            // Text alpha follows the widget alpha, replacing the alpha of the text colour.
            layout.getPaint().setAlpha((int) getAlpha());
            layout.draw(canvas);
        }

        canvas.restore();
    }
}
