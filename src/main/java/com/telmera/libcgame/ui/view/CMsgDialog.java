/*
 * Provides an abstract message dialog configured through chained setters that each return the
 * dialog; a subclass builds the visible content in onCreate and calls onBtnYesClick or
 * onBtnNoClick when its buttons are pressed. show pushes the dialog and returns at once. showModel
 * pushes it and blocks the calling thread until one of the two button handlers clears exitFlag and
 * stores a DialogResult. Both handlers pop the dialog first, then run the optional callback.
 */
package com.telmera.libcgame.ui.view;

import android.graphics.Bitmap;

import com.telmera.libcgame.CDirector;

public abstract class CMsgDialog extends CView {
	/** 设置消息文字 */
	protected String strMessage = null;
	/** 设置消息图片 */
	protected Bitmap bmpMessage = null;
	/** 标题 图片 */
	protected Bitmap bmpTitle = null;
	/** 标题 文字 */
	protected String strTitle = null;
	/** Yes 文字 */
	protected String strYes = null;
	/** No 文字 */
	protected String strNo = null;
	/** Yes 按钮点击事件 */
	protected IDialogBtnClick btnYesClick = null;
	/** No 按钮点击事件 */
	protected IDialogBtnClick btnNoClick = null;

	/**
	 * When false, onBackKeyPressed ignores the back key entirely.
	 */
	private boolean backEnabled = true;

	/** 返回枚举 */
	public static enum DialogResult {
		YES, NO
	};

	/** 按钮点击事件接口 */
	public interface IDialogBtnClick {
		public void onClick();
	};

	/**
	 * 消息框
	 */
	public CMsgDialog() {
		// The owner is whatever view is on top when the dialog is built, so CView.onDraw paints
		// that view beneath the dialog.
		super(CDirector.getTopView());
	}

	/***** set msg *****/
	/** 设置消息图片 */
	public final CMsgDialog setMessage(Bitmap bitmap) {
		bmpMessage = bitmap;
		return this;
	}

	/** 设置消息文本 */
	public final CMsgDialog setMessage(String message) {
		this.strMessage = message;
		return this;
	}

	/***** set title *****/
	/** 设置标题图片 */
	public final CMsgDialog setTitle(Bitmap bitmap) {
		bmpTitle = bitmap;
		return this;
	}

	/** 设置标题文本 */
	public final CMsgDialog setTitle(String title) {
		this.strTitle = title;
		return this;
	}

	/***** set button : YES *****/
	/** 添加Ok按钮(默认"确定") */
	public final CMsgDialog addYesButton() {
		// The label comes from getDefaultYes, which a subclass may override.
		return this.addYesButton(getDefaultYes());
	}

	/** 添加Ok按钮---指定Title */
	public final CMsgDialog addYesButton(String title) {
		strYes = title;
		return this;
	}

	/** Ok点击事件 */
	public final CMsgDialog setOnYesClick(IDialogBtnClick click) {
		btnYesClick = click;
		return this;
	}

	/***** set button : NO *****/
	/** 添加No按钮(默认“取消”) */
	public final CMsgDialog addNoButton() {
		return this.addNoButton(getDefaultNo());
	}

	/** 添加No按钮---指定title */
	public final CMsgDialog addNoButton(String title) {
		strNo = title;
		return this;
	}

	/** No点击事件 */
	public final CMsgDialog setOnNoClick(IDialogBtnClick click) {
		btnNoClick = click;
		return this;
	}

	/** 可否用返回键关闭 */
	public final CMsgDialog setBackEnabled(boolean enabled) {
		backEnabled = enabled;
		return this;
	}

	/**
	 * Non-blocking; exitFlag stays false here, so the button handlers only pop the dialog and run
	 * callbacks, and result is not written.
	 */
	public void show() {
		CDirector.pushViewWithoutPause(this);
	}

	/**
	 * exitFlag is true only while a showModel call is waiting; both fields are volatile because
	 * the waiting loop may run on a different thread from the one that clicks.
	 */
	private volatile boolean exitFlag = false;
	private volatile DialogResult result = null;

	/** 显示模态对话框 */
	public DialogResult showModel() {
		// Set before the push so that a click handled immediately after pushing still records a
		// result.
		exitFlag = true;
		CDirector.pushView(this);
		// On the input thread the loop keeps calling dispatchInput itself, so clicks can still
		// reach the dialog while this call blocks.
		if (Thread.currentThread() == CDirector.getThInput()) {
			while (exitFlag) {
				try {
					CDirector.director.dispatchInput();
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		} else if (Thread.currentThread() == CDirector.getThDraw()) {
			// On the draw thread the loop keeps drawing the canvas, so the dialog stays on screen
			// while this call blocks.
			while (exitFlag) {
				try {
					CDirector.director.drawCancas();
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		} else {
			// Any other thread simply polls the flag every 10 ms.
			while (exitFlag) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Back acts as No when a No button was added (strNo non-null), otherwise as Yes; a dialog with
	 * only addYesButton therefore closes with YES.
	 */
	protected void onBackKeyPressed() {
		if (backEnabled) {
			if (strNo != null) {
				onBtnNoClick();
			} else {
				onBtnYesClick();
			}
		}
	}

	@Override
	protected abstract void onCreate();

	/**
	 * The dialog is popped before the result is recorded; result is written only when a showModel
	 * wait is active, and the callback runs after the flag is cleared.
	 */
	protected void onBtnYesClick() {
		end();
		if (exitFlag) {
			result = DialogResult.YES;
			exitFlag = false;
		}
		if (btnYesClick != null) {
			btnYesClick.onClick();
		}
	}

	protected void onBtnNoClick() {
		end();
		if (exitFlag) {
			result = DialogResult.NO;
			exitFlag = false;
		}
		if (btnNoClick != null) {
			btnNoClick.onClick();
		}
	}

	/**
	 * Both button handlers call this before touching the result.
	 */
	protected void end() {
		CDirector.popView();
	}

	/**
	 * Overridable default strings; getDefaultYes and getDefaultNo feed the no-argument
	 * addYesButton and addNoButton.
	 */
	protected String getDefaultTitle() {
		return "提示";
	}

	protected String getDefaultYes() {
		return "确定";
	}

	protected String getDefaultNo() {
		return "取消";
	}
}
