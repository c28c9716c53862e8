/*
 * Button built on CLabel that paints a background for its pressed state, then lets CLabel draw on
 * top. When pressed it uses the selected bitmap; failing that, the normal bitmap shrunk by
 * downScale; failing that, a colour rectangle.
 */
package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telmera.libcgame.util.CMath;

/** 按钮控件 */
public class CButton extends CLabel {
	protected Bitmap bmpNormal;
	protected Bitmap bmpSelected;
	/** 按下时的缩放比例 */
	public float downScale = 0.9f;
	/** 当无普通样式图片资源替代时，使用此纯色绘制矩形替代之 */
	public int colorNormal = 0x7F7F7F7F;
	/** 按下效果的颜色 */
	public int colorDown = 0x7F7FFFFF;

	/** Bitmap 按钮（普通、选中两状态） */
	public CButton(Bitmap normal, Bitmap select) {
		// normal must be non-null, because its size sets the button size.
		super("", normal.getWidth(), normal.getHeight());
		setProcessAction(true);// 处理Action
		bmpNormal = normal;
		bmpSelected = select;
	}

	/** ColorButton 颜色矩形填充按钮 */
	public CButton(String text, float width, float height) {
		super(text, width, height);
		setProcessAction(true);// 处理Action
	}

	/** 正常状态图片 */
	public final Bitmap getNormalBmp() {
		return bmpNormal;
	}

	/** 设置正常态图片 */
	public final void setNormalBmp(Bitmap bitmap) {
		bmpNormal = bitmap;
	}

	/** 选中状态图片 */
	public final Bitmap getSelectBmp() {
		return bmpSelected;
	}

	/** 设置选中态图片 */
	public final void setSelectedBmp(Bitmap bitmap) {
		bmpSelected = bitmap;
	}

	@Override
	protected void drawSelf(Canvas c) {
		initDraw();
		// Reset every frame; it becomes downScale only when the normal bitmap is drawn shrunk.
		actionScale = 1;
		if (!isPress) // 普通态
		{
			if (bmpNormal != null) {
				c.drawBitmap(bmpNormal, null, rectF, paint);
			} else {
				paint.setColor(colorNormal); // 默认色
				c.drawRect(rectF, paint);
			}
		} else // 按下态
		{
			if (bmpSelected != null) {
				c.drawBitmap(bmpSelected, null, rectF, paint);
			} else if (bmpNormal != null) {
				// Shrinks rectF in place, so the pressed bitmap is drawn smaller, around the
				// centre.
				CMath.ScaleRectF(rectF, downScale); // 按钮缩放
				actionScale = downScale;
				c.drawBitmap(bmpNormal, null, rectF, paint);
			} else {
				paint.setColor(colorDown); // 默认色
				c.drawRect(rectF, paint);
			}
		}
		super.drawSelf(c); // actionScale必须在绘图前设置
	}
}
