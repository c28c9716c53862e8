package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.util.CMath;

/**
 * Component made a group of Radio Box more easier.
 * <p/>
 * In order to control a group of Radio-Box more easier, it has been
 * made that you should add all Radio Box to one father component.<br/>
 * Father component can use to be control data source.
 * <p/>
 * User CAN control Radio-Box draw by set background image, or just
 * let it draw a colored rect. User can also set the wish color in
 * normal, down or select state.
 * <p/>
 * When a select option is changed the Radio-Box's function callback
 * onClick() will be called.<br/>
 * When Radio-Box all be set to new select value, User can call the
 * static function CRadio.getSelect(CObject fatherObject) to get current
 * select Radio-Box which shows what user select last.
 */
public class CRadio extends CLabel
{
    /*--MEMBERS--*/
    public float downScale = 0.9f; //scale when press
    public float selectScale = 1.1f; //scale of wiget when selected

    //默认的显示背景颜色，如果有背景图则无效
    public int colorNormal = 0x7F7F7F7F;
    public int colorDown = 0x7F4FAFAF;
    public int colorSelect = 0x7F7FFFFF;

    protected Bitmap bmpNormal; //image for normal state
    protected Bitmap bmpSelect; //image for select state

    protected boolean selected = false; //is in selected status

    public CRadio(int index, Bitmap bmpNormal, Bitmap bmpSelect)
    {
        // bmpNormal must not be null. It gives the widget size.
        super("", bmpNormal.getWidth(), bmpNormal.getHeight());
        setProcessAction(true);

        setIndex(index);
        this.bmpNormal = bmpNormal;
        this.bmpSelect = bmpSelect;
    }

    public CRadio(int index, String text, float width, float height)
    {
        super(text, width, height);
        setProcessAction(true);

        setIndex(index);
    }

    /**
     * Get pointer to the normal state bitmap.
     *
     * @return Pointer of the Bitmap instance.
     */
    public final Bitmap getNormalBmp()
    {
        return bmpNormal;
    }

    /**
     * Get pointer to the select state bitmap.
     *
     * @return Pointer of the Bitmap instance.
     */
    public final Bitmap getSelectBmp()
    {
        return bmpSelect;
    }

    /**
     * Check is the Radio Box is in select state.
     *
     * @return true when is in select status, false else.
     */
    public final boolean isSelected()
    {
        return selected;
    }

    /**
     * Set Radio Box status.
     *
     * @param father  father component to do this affect
     * @param selIndx Index of the select Radio Box, you should
     *                remember the index as you want.
     */
    public static void setSelect(CObject father, int selIndx)
    {
        // Marks every CRadio child whose index matches as selected and clears the rest. Other
        // children are skipped. onClick() runs on each match, even one already selected. Duplicate
        // indexes select all of them, and no match leaves none selected.
        for (CObject object : father.getChildList())
        {
            if (object instanceof CRadio)
            {
                CRadio radio = (CRadio) object;
                if (radio.getIndex() == selIndx)
                {
                    radio.selected = true;
                    radio.onClick();
                }
                else
                {
                    radio.selected = false;
                }
            }
        }
    }

    /**
     * Get current select Radio Box.
     *
     * @param father Father object need to check.
     * @return Pointer of the select Radio Box, or NULL when nothing is in select state.
     */
    public static CRadio getSelect(CObject father)
    {
        // Returns the first selected radio in child order, or null.
        for (CObject object : father.getChildList())
        {
            if (object instanceof CRadio && ((CRadio) object).selected)
            {
                return (CRadio) object;
            }
        }

        return null;
    }

    @Override
    protected void drawSelf(Canvas canvas)
    {
        initDraw();
        // Reset each frame, then set to the scale used for the background, so CLabel scales the
        // text the same way.
        actionScale = 1.0f;

        if (bmpNormal != null)
        {
            // Selected wins over pressed, so a selected radio shows no press feedback.
            if (selected)
            {
                if (bmpSelect != null)
                {
                    canvas.drawBitmap(bmpSelect, null, rectF, paint);
                }
                else//没有就缩放图片
                {
                    // With no select image, the normal image is drawn enlarged by selectScale
                    // instead.
                    CMath.ScaleRectF(rectF, selectScale);
                    actionScale = selectScale;
                    canvas.drawBitmap(bmpNormal, null, rectF, paint);
                }
            }
            else//not selected
            {
                if (isPress)
                {
                    CMath.ScaleRectF(rectF, downScale);
                    actionScale = downScale;
                    canvas.drawBitmap(bmpNormal, null, rectF, paint);
                }
                else//neither selected nor pressed
                {
                    canvas.drawBitmap(bmpNormal, null, rectF, paint);
                }
            }
        }
        else//不使用图片背景时，采用颜色方块代替
        {
            // Colour mode draws the rect unscaled. Selected again wins over pressed.
            if (selected)
            {
                paint.setColor(colorSelect);
            }
            else if (isPress)
            {
                paint.setColor(colorDown);
            }
            else
            {
                paint.setColor(colorNormal);
            }

            canvas.drawRect(rectF, paint);
        }

        super.drawSelf(canvas);
    }

    @Override
    protected void touchUp(MotionEvent event)
    {
        onUp();

        // A click counts only if the press began on this radio. isPress is set on ACTION_DOWN
        // inside it and cleared when a touch lands outside.
        if (isPress)
        {
            isPress = false;
            CDirector.sound.playSfx(clickSfx);    //按键声效
            // Selection goes through the parent so the other radios in the same group are cleared.
            setSelect(parent, getIndex()); //选中自己，激活功能函数
        }
        else
        {
            isPress = false;
        }
    }
}
