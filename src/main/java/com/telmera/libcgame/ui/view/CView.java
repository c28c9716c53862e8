/*
 * Base view driven by CDirector: it owns a root layer and a fixed-width canvas coordinate system,
 * plus the matrix that maps canvas units to device pixels. The lifecycle runs create once, then
 * enter, pause and resume, then close, and each step calls an empty onXxx hook for subclasses.
 * Drawing is recursive: an uncreated view draws the view before it, and a created view draws its
 * owner first, then applies its own matrix and draws its root layer. Touches go to the root layer,
 * and the back key goes to onBackKeyPressed.
 */
package com.telmera.libcgame.ui.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.util.SizeF;

public class CView {
	/** 父View(可无) */
	protected CView owner = null;
	/** 根Layer */
	public CLayer rootLayer;

	/** View的画布起点(左侧X) */
	public float canvasLeft;
	/** View的画布起点(顶部Y) */
	public float canvasTop;
	/** View的画布宽度 */
	public float canvasWidth;
	/** View的画布高度 */
	public float canvasHeight;

	/** 当前View将会显示屏幕范围定义范围 */
	public float screenLeft;
	/**
	 * Together with screenLeft these give, in canvas units, the part of the canvas the device
	 * actually shows; setScreenFixedWidth bottom-aligns it, so screenTop can be negative.
	 */
	public float screenTop;
	public float screenWidth;
	public float screenHeight;

	/** 根据设备宽度与标准宽度计算的缩放比率 */
	public float scaleToStd;
	/** 画布变化到屏幕的矩阵及其逆矩阵, 由setScreenFixedWidth生成 */
	public Matrix viewMatrix = new Matrix();
	public Matrix viewMatrixInv = new Matrix();

	/** 是否已经创建(onCreate是否被调用过了) */
	protected boolean created = false;
	/** 是否暂停运行 */
	protected boolean paused = true;
	/** 是否Owner暂停则暂停，Owner运行则运行 */
	protected boolean pauseAndResumeOwner = false;

	/** 无参数 Constructor */
	public CView() {
		// A null owner means nothing is drawn beneath this view and pause or resume linking has no
		// effect.
		this(null);
	}

	/** 参数为父View的Constructor */
	public CView(CView view) {
		owner = view;
		// setScreen is overridable and is called from the constructor, so a subclass override runs
		// before that subclass's own field initializers.
		setScreen();
		rootLayer = new CLayer(this);
		rootLayer.setOwnerView(this);
	}

	/** 当前View是否已经创建 */
	public final boolean isCreated() {
		return created;
	}

	/** 当前View是否暂停 */
	public final boolean isPaused() {
		return paused;
	}

	/** 是否跟父View暂停关闭联动 */
	public final boolean isPauseAndResumeOwner() {
		return pauseAndResumeOwner;
	}

	/** 是否跟随父View暂停开始运行 */
	public final void setPauseAndResumeOwner(boolean enabled) {
		pauseAndResumeOwner = enabled;
	}

	/** 获取父View */
	public final CView getOwnerView() {
		return owner;
	}

	/** 绘图(父View先绘图) */
	public void onDraw(Canvas c) {
		// Until onCreate has run, the director's previous view is drawn instead; that view applies
		// the same rule if it is also uncreated.
		if (!created) { // 未创建时, 绘制前一个View
			CView vp = CDirector.getPrevView(this, 1);
			if (vp != null) {
				vp.onDraw(c);
			}
		} else {
			// Recursing through owners paints the bottom-most view first, and each level sets its
			// own matrix before drawing its layer.
			if (owner != null) { // 由最底部的View开始绘图
				owner.onDraw(c);
			}
			// setMatrix replaces rather than concatenates, so an owner's matrix does not compound
			// with this view's.
			c.setMatrix(viewMatrix); // 使用新的画布映射矩阵替代原矩阵
			rootLayer.onDraw(c);
		}
	}

	/** 输入 */
	public boolean onTouch(MotionEvent e) {
		return rootLayer.onTouch(e, false);
	}

	/** Key事件 KeyDown */
	public final void onKeyDown(KeyEvent e) {
		// Keys other than back are ignored.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) // Back键
		{
			onBackKeyPressed();
		}
	}

	/** 触发View创建 */
	public void create() {
		// The guard makes onCreate run at most once; paused starts true and becomes false only
		// here.
		if (!created) {
			onCreate();
			created = true;
			paused = false;
		}
	}

	/** 触发View进入显示 */
	public void enter() {
		// The root layer is entered before the onEnter hook runs.
		rootLayer.enter();
		onEnter();
	}

	/** 触发View暂停 */
	public void pause() {
		// With linking on, the owner is paused even when this view is already paused, and the
		// owner may in turn propagate to its own owner.
		if (pauseAndResumeOwner && owner != null) {
			owner.pause();
		}
		if (!paused) {
			paused = true;
			onPause();
		}
	}

	/** 触发View恢复运行 */
	public void resume() {
		if (pauseAndResumeOwner && owner != null) {
			owner.resume();
		}
		if (paused) {
			paused = false;
			onResume();
		}
	}

	/** 关闭View */
	public boolean close() {
		// After the hook, actions and schedules registered for this view are removed; this base
		// version always reports true.
		onClose();
		CDirector.action.clearViewAction(this); // 删除Action
		CDirector.schedule.removeViewSchedule(this); // 删除Schedule
		return true;
	}

	/** 事件, 创建时 */
	protected void onCreate() {
	};

	/** 事件, 进入显示 */
	protected void onEnter() {
	};

	/** 事件, 暂停 */
	protected void onPause() {
	};

	/** 事件, 恢复 */
	protected void onResume() {
	};

	/** 事件, 关闭 */
	protected void onClose() {
	};

	/** 事件, 按下Back键 */
	protected void onBackKeyPressed() {
	};

	/* --------------------------------------------------------------------- */
	/** 设置画布大小,画布从0点开始, 宽480, 高可自适应 */
	public void setScreen() {
		setScreenFixedWidth(CDirector.CANVAS_WIDTH, CDirector.CANVAS_HEIGHT);
	}

	/**
	 * 设置一固定宽度画布, width为固定宽度, responseHeight为画布高度, 屏幕区域按设备高宽比底部对齐
	 */
	protected final void setScreenFixedWidth(float width, float responseHeight) {
		// Example: canvas 480x800 on a 720x1280 device gives scale 1.5, height 853.3 and top
		// -53.3, so the extra 53.3 units appear above the canvas.
		float scale = CDirector.originWidth / width;
		float height = CDirector.originHeight / scale;
		float top = responseHeight - height;
		screenLeft = 0;
		screenTop = top;
		screenWidth = width;
		screenHeight = height;

		canvasLeft = screenLeft;
		canvasTop = 0;
		canvasWidth = screenWidth;
		canvasHeight = responseHeight;
		// 矩阵生成
		viewMatrix.reset();
		// Translating first maps screenTop to pixel row 0, then scaling converts units to pixels;
		// with the example above, canvas y 800 lands on (800+53.3)*1.5 = 1280.
		viewMatrix.postTranslate(-screenLeft, -screenTop);
		viewMatrix.postScale(scale, scale);
		// 逆矩阵Invert
		viewMatrix.invert(viewMatrixInv);
		// 标准化缩放计算
		scaleToStd = screenWidth / width;
	}

	/** 复制画布(矩阵） */
	public void copyScreen(CView view) {
		canvasLeft = view.canvasLeft;
		canvasTop = view.canvasTop;
		canvasWidth = view.canvasWidth;
		canvasHeight = view.canvasHeight;

		screenLeft = view.screenLeft;
		screenTop = view.screenTop;
		screenWidth = view.screenWidth;
		screenHeight = view.screenHeight;

		scaleToStd = view.scaleToStd;

		// The matrices are shared by reference, not copied, so a later setScreenFixedWidth on
		// either view resets both.
		viewMatrix = view.viewMatrix;
		viewMatrixInv = view.viewMatrixInv;
	}

	/** ScreenRect右点 X */
	public final float getScreenRight() {
		return this.screenLeft + this.screenWidth;
	}

	/** ScreenRect底点 Y */
	public final float getScreenBottom() {
		return this.screenTop + this.screenHeight;
	}

	/** 屏幕中心 X */
	public final float getScreenCenterX() {
		return screenLeft + screenWidth / 2;
	}

	/** 屏幕中心 Y */
	public final float getScreenCenterY() {
		return screenTop + screenHeight / 2;
	}

	/** 画布定义 到 屏幕坐标 (定点转换) */
	public final PointF canvasScaleToScreen(PointF p) {
		PointF r = new PointF();
		// Linear remap: the offset from the canvas origin is scaled by the screen/canvas ratio and
		// shifted to the screen origin; the other three converters follow the same pattern.
		r.x = (p.x - canvasLeft) / canvasWidth * screenWidth + screenLeft;
		r.y = (p.y - canvasTop) / canvasHeight * screenHeight + screenTop;
		return r;
	}

	/** 画布定义 到 屏幕坐标 (尺寸转换) */
	public final SizeF canvasScaleToScreen(SizeF s) {
		SizeF r = new SizeF();
		r.width = s.width / canvasWidth * screenWidth;
		r.height = s.height / canvasHeight * screenHeight;
		return r;
	}

	/** 屏幕坐标 到 画布定义 (定点转换) */
	public final PointF screenScaleToCanvas(PointF p) {
		PointF r = new PointF();
		r.x = (p.x - screenLeft) / screenWidth * canvasWidth + canvasLeft;
		r.y = (p.y - screenTop) / screenHeight * canvasHeight + canvasTop;
		return r;
	}

	/** 屏幕坐标 到 画布定义 (尺寸转换) */
	public final SizeF screenScaleToCanvas(SizeF s) {
		SizeF r = new SizeF();
		r.width = s.width / screenWidth * canvasWidth;
		r.height = s.height / screenHeight * canvasHeight;
		return r;
	}
}
