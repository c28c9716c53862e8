/*
 * Static helpers for games: bounded random numbers, decimal digits, distance, overlap tests
 * between circles, rectangles and segments, and scaling a RectF about its center. The circle and
 * segment tests take edges as left, top, right, bottom with top less than bottom, while
 * TestRectAndRect takes centers and sizes. TestSegmentAndRect first classifies each endpoint with
 * getCode's region bits and only then solves the line through lineXToY or lineYToX.
 */
package com.telmera.libcgame.util;

import android.graphics.RectF;

import java.util.Random;

/**
 * 数学与碰撞检测相关的工具方法。
 */
public final class CMath {
	/** 随机数据 **/
	private static Random random = new Random();

	/**
	 * 在a,b之间随机选择一个浮点数
	 */
	public final static float GetRandomF(float a, float b) {
		// nextFloat lies in [0, 1), so the result lies in [a, b); a = 2, b = 6 and a draw of 0.5
		// give 4.
		float result = random.nextFloat();
		result *= b - a;
		result += a;
		return result;
	}

	/**
	 * 在a,b之间随机选择一个整数
	 */
	public final static int GetRandomI(int a, int b) {
		// Both ends are inclusive: a = 3, b = 5 gives nextInt(3) in 0..2, shifted to 3..5.
		return random.nextInt(b - a + 1) + a;
	}
	
	public final static int GetDigitCount(int n) {
		int ret = 0;
		// Division truncates toward zero, so -1234 also takes four steps; 0 gives 0.
		while (n != 0) {
			n /= 10;
			ret++;
		}
		return ret;
	}
	
	public final static int GetDigit(int n, int index) {
		if (index <= 0) {
			throw new RuntimeException("GetNumberDigit() Error : index = " + index);
		}
	    // Index 1 is the ones digit: 1234 with index 3 is divided twice to 12, giving 2; abs makes
	    // -12 % 10 give 2 as well.
	    for (int i = 1; i < index; i++) {
	    	n /= 10;
	    }
	    return Math.abs(n % 10);
	}
	
	/**
	 * 获取两点之间的距离
	 */
	public final static float GetDistance(float x1, float y1, float x2, float y2) {
		return (float)Math.hypot(x1 - x2, y1 - y2);
	}

	/**
	 * 检测圆(cx,cy,cr)与圆(ox,oy,or)是否相交
	 */
	public final static boolean TestCircleAndCircle(float cx, float cy, float cr,
			float ox, float oy, float or) {
		return GetDistance(cx, cy, ox, oy) <= Math.abs(cr + or);
	}

	/**
	 * 检测圆(cx,cy,cr)与矩形(left,top,right,bottom)是否相交
	 */
	public final static boolean TestCircleAndRect(float cx, float cy, float cr,
			float left, float top, float right, float bottom) {
		// Clamping the center into the rectangle gives its nearest point, the center itself when
		// inside: center (0,0), radius 5, left 3, right 10, top -2, bottom 2 clamps to (3,0),
		// distance 3, so true.
		float x = cx < left ? left : cx;
		x = x > right ? right : x;
		float y = cy < top ? top : cy;
		y = y > bottom ? bottom : y;
		return GetDistance(x, y, cx, cy) <= Math.abs(cr);
	}

	/**
	 * 检测矩形(posxA, posyA, widthA,heightA)与矩形(posxB,posyB,widthB,heightB)是否相交
	 */
	public final static boolean TestRectAndRect(float posxA, float posyA,
			float widthA, float heightA, float posxB, float posyB,
			float widthB, float heightB) {
		// Centers are moved to top-left corners. Shared edges count as no overlap: widths 2 at
		// center x 0 and 2 give x1 = -1, x2 = 1, and x1 + widthA = 1 <= x2, so false.
		float x1 = posxA - widthA / 2;
		float y1 = posyA - heightA / 2;
		float x2 = posxB - widthB / 2;
		float y2 = posyB - heightB / 2;
		return !(((x1 >= x2) && (x1 >= x2 + widthB))
				|| ((x1 <= x2) && (x1 + widthA <= x2))
				|| ((y1 >= y2) && (y1 >= y2 + heightB)) || ((y1 <= y2) && (y1
				+ heightA <= y2)));
	}

	/**
	 * 检测线段(p_x1, p_y1, p_x2, p_y2) 矩形(left, top, right, bottom)是否相交
	 */
	public final static boolean TestSegmentAndRect(float p_x1, float p_y1,
			float p_x2, float p_y2, float r_left, float r_top, float r_right,
			float r_bottom) {
		// 1、points in rect
		int cp1 = getCode(p_x1, p_y1, r_left, r_right, r_top, r_bottom);
		if (cp1 == 0) {
			// intersect
			return true;
		}
		int cp2 = getCode(p_x2, p_y2, r_left, r_right, r_top, r_bottom);
		if (cp2 == 0) {
			// intersect
			return true;
		}
		// 2、both points outside the same side
		if ((cp1 & cp2) != 0) {
			// nonintersect
			return false;
		}
		// 3、test the edges on the sides where the first point lies
		float A, B, C;
		// A x + B y + C = 0 is the line through both endpoints; putting in (p_x1, p_y1) gives 0.
		A = p_y2 - p_y1;
		B = p_x1 - p_x2;
		C = -p_x1 * p_y2 + p_y1 * p_x2;
		float tempx1, tempx2, tempy1, tempy2;
		// 和直线左边相交
		if ((cp1 & BIT_LEFT) != 0) {
			tempy1 = lineXToY(A, B, C, r_left);
			if (tempy1 >= r_top && tempy1 <= r_bottom) {
				return true;
			}
		}
		// intersect with the right edge
		if ((cp1 & BIT_RIGHT) != 0) {
			tempy2 = lineXToY(A, B, C, r_right);
			if (tempy2 >= r_top && tempy2 <= r_bottom) {
				return true;
			}
		}
		// intersect with the top edge
		if ((cp1 & BIT_UP) != 0) {
			tempx1 = lineYToX(A, B, C, r_top);
			if (tempx1 >= r_left && tempx1 <= r_right) {
				return true;
			}
		}
		// intersect with the bottom edge
		if ((cp1 & BIT_DOWN) != 0) {
			tempx2 = lineYToX(A, B, C, r_bottom);
			if (tempx2 >= r_left && tempx2 <= r_right) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测点(p_x, p_y)与矩形(r_left, r_right,r_top,r_bottom)的相交区域
	 * @return 返回 [0000XXXX]
	 */
	private final static int getCode(float p_x, float p_y, float r_left,
			float r_right, float r_top, float r_bottom) {
		int ret = 0;
		if (p_x < r_left) {
			ret |= BIT_LEFT;
		}
		if (p_x > r_right) {
			ret |= BIT_RIGHT;
		}
		if (p_y < r_top) {
			ret |= BIT_UP;
		}
		if (p_y > r_bottom) {
			ret |= BIT_DOWN;
		}
		return ret;
	}

	private final static float lineXToY(float A, float B, float C,
			float r_coord) {
		// Solves the line for y at a given x; when B is 0 both endpoints share an x, and 0 is
		// returned.
		return B != 0 ? (-A * r_coord - C) / B : 0;
	}

	private final static float lineYToX(float A, float B, float C,
			float r_coord) {
		return A != 0 ? (-B * r_coord - C) / A : 0;
	}

	/**
	 * One bit per outside region, ORed together: a point above and left of the rectangle gets
	 * 0x000A.
	 */
	private final static int BIT_LEFT = 0x0002;
	private final static int BIT_RIGHT = 0x0001;
	private final static int BIT_UP = 0x0008;
	private final static int BIT_DOWN = 0x0004;
	
	/**
	 * 缩放一个矩形框体
	 * @param r 矩形
	 * @param s 放大系数
	 */
	public final static void ScaleRectF(RectF r, float s) {
		float cx = r.centerX();
		float cy = r.centerY();
		// hw and hh are the full scaled sizes: rect 0, 0, 10, 20 with s = 2 becomes -5, -10, 15,
		// 30.
		float hw = r.width() * s;
		float hh = r.height() * s;
		r.set(cx - hw / 2, cy - hh / 2, hw / 2 + cx, hh / 2 + cy);
	}
}
