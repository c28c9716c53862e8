/*
 * Label that renders its text as glyph bitmaps from a CBMFont, each scaled so its height equals
 * the paint's text size. Characters without a bitmap advance by the font's space width. The
 * string's scaled width is cached in totalWidth by refresh whenever needRefresh is set, and it
 * drives both centring in drawSelf and autoSetSize. The colour, bold and typeface setters do
 * nothing, because glyphs come from bitmaps.
 */
package com.telmera.libcgame.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.telmera.libcgame.resource.CBMFont;

/** 位图字体标签控件 */
public class CBMFontLabel extends CLabel {

	/**
	 * When null, nothing is drawn and totalWidth is 0.
	 */
	private CBMFont font;
	/** 填入 Text 自动计算的总宽度 */
	private float totalWidth = 0;

	/**
	 * 位图字体 标签控件
	 */
	public CBMFontLabel(String text, float width, float height) {
		super(text, width, height);
		// Clipping to the padded rectangle is off unless a caller turns clipText on.
		this.clipText = false;
	}

	/** 以图片创建 */
	public CBMFontLabel(Bitmap bitmap) {
		super(bitmap);
		this.clipText = false;
	}

	/** 设置位图字体, 若 null 则 不显示 */
	public final void setBMFont(CBMFont font) {
		this.font = font;
		// Setting needRefresh makes refresh recompute totalWidth for the new font.
		needRefresh = true;
		this.refresh();
	}

	/** 获取位图字体 */
	public final CBMFont getBMFont() {
		return font;
	}

	/** 已废弃, 设置文字颜色 */
	@Deprecated
	public void setTextColor(int color) {
	}

	/** 已废弃, 设置字体是否粗体 */
	@Deprecated
	public void setTextBold(boolean isBold) {
	}

	/** 已废弃, 设置字体样式 */
	@Deprecated
	public void setTypeface(Typeface typeface) {
	}

	/** 根据字体与字数自动计算Size并设定(若有限制Min/Max值则使用Min/Max值设定之) */
	@Override
	public void autoSetSize(float minWidth, float minHeight, float maxWidth,
			float maxHeight) {
		// Example: totalWidth 100 and sidePadding 4 give width 108; a minWidth of 120 raises it to
		// 120. Limits of 0 or less are ignored, and the max check runs after the min check, so max
		// wins.
		float width = totalWidth + sidePadding * 2;
		float height = textPaint.getTextSize() + sidePadding * 2;

		if (minWidth > 0 && width < minWidth) {
			width = minWidth;
		}
		if (maxWidth > 0 && width > maxWidth) {
			width = maxWidth;
		}

		if (minHeight > 0 && height < minHeight) {
			height = minHeight;
		}
		if (maxHeight > 0 && height > maxHeight) {
			height = maxHeight;
		}
		this.setSize(width, height);
	}

	/** 获取文字总宽度 */
	public final float getTotalWidth() {
		return totalWidth;
	}

	/**
	 * totalWidth stays stale until needRefresh is set and refresh runs.
	 */
	protected void refresh() {
		if (this.needRefresh) {
			// 重新计算宽度
			totalWidth = calcTextWidth();
			this.needRefresh = false;
		}
	}

	protected void drawSelf(Canvas c) {
		super.drawSelf(c);
		if (font != null && this.text.length() > 0) {
			initDraw();

			// Shrinks the draw rectangle by the padding on every side before placing glyphs.
			rectF.set(rectF.left + sidePadding, rectF.top + sidePadding,
					rectF.right - sidePadding, rectF.bottom - sidePadding);
			if (clipText) {
				c.save(); // clip --------------------------
				c.clipRect(rectF);
			}
			float textSize = textPaint.getTextSize();
			// 文字绘制
			float cx = rectF.left + rectF.width() * textCenterX - totalWidth
					/ 2; // 默认中间
			// cx is the left edge that centres totalWidth on the point textCenterX of the way
			// across; e.g. left 0, width 200, textCenterX 0.5 and totalWidth 80 give cx 60. cy is
			// the top of the glyph row, and textCenterY shifts it by (textCenterY - 0.5) of the
			// height.
			float cy = 0;
			switch (alignmentY) {
			case ALIGN_CENTER: // 中间对齐
				cy = rectF.centerY() + (textCenterY - 0.5f) * rectF.height()
						- textSize / 2;
				break;
			case ALIGN_NORMAL: // 顶部对齐
				cy = rectF.top + (textCenterY - 0.5f) * rectF.height();
				break;
			case ALIGN_OPPOSITE: // 底部对齐
				cy = rectF.bottom + (textCenterY - 0.5f) * rectF.height()
						- textSize;
				break;
			}
			// A single rectangle is reused for every glyph.
			RectF rectFChar = new RectF();
			float w;
			switch (alignmentX) {
			// Left alignment resets cx and then falls through into the same left-to-right loop as
			// centring.
			case ALIGN_NORMAL: // 左对齐
				cx = rectF.left + (textCenterX - 0.5f) * rectF.width();
			case ALIGN_CENTER: // 中间对齐
				for (int i = 0; i < text.length(); i++) {
					Bitmap b = font.getBitmap(text.charAt(i));
					if (b != null) {
						// Example: a font height of 32 and a text size of 24 give scale 0.75, so a
						// 20-pixel glyph takes 15 units.
						w = b.getWidth() * (textSize / font.getFontHeight());
						rectFChar.set(cx, cy, cx + w, cy + textSize);
						c.drawBitmap(b, null, rectFChar, paint);
					} else {
						w = font.getSpaceWidth()
								* (textSize / font.getFontHeight());
					}
					cx += w;
				}
				break;
			case ALIGN_OPPOSITE: // 右对齐
				// Right alignment starts at the right edge and lays glyphs out backwards, so the
				// last character ends at cx.
				cx = rectF.right + (textCenterX - 0.5f) * rectF.width();
				for (int i = text.length() - 1; i >= 0; i--) {
					Bitmap b = font.getBitmap(text.charAt(i));
					if (b != null) {
						w = b.getWidth() * (textSize / font.getFontHeight());
						rectFChar.set(cx - w, cy, cx, cy + textSize);
						c.drawBitmap(b, null, rectFChar, paint);
					} else {
						w = font.getSpaceWidth()
								* (textSize / font.getFontHeight());
					}
					cx -= w;
				}
				break;
			}
			if (clipText) {
				c.restore(); // restore ----
			}
		}
	}

	/** 计算文字总宽度 */
	private float calcTextWidth() {
		if (font == null) {
			return 0;
		}
		// Uses the same scale and space fallback as drawSelf, so the cached width matches the
		// drawn advance.
		float scale = textPaint.getTextSize() / font.getFontHeight();
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			Bitmap bAscii = font.getBitmap(ch);
			if (bAscii != null) {
				width += bAscii.getWidth() * scale;
			} else {
				width += font.getSpaceWidth() * scale;
			}
		}
		return width;
	}
}
