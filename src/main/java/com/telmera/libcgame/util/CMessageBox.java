/*
 * Shows a message, text-entry or single-choice dialog and blocks the calling thread until the user
 * answers, then returns the answer. Each show method fills the static builder and result fields;
 * showDialog starts a DialogThread that runs its own Looper and shows the dialog while the caller
 * sleeps until exitFlag is set. Every button and cancel listener stores a result and calls
 * endDialog, which dismisses the dialog, stops that Looper and wakes the caller. All state is
 * static and shared, so calls must not overlap.
 */
package com.telmera.libcgame.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telmera.Guess_Du.R;
import com.telmera.libcgame.CDirector;

/**
 * 阻塞调用线程直至用户作出选择的对话框工具类
 */
public class CMessageBox {
	public static enum MsgStyle {
		/**
		 * Enum constants are singletons, so setMsg changes a style's labels for every later dialog
		 * using it.
		 */
		OK, OK_CANCEL, OK_MID_CANCEL;
		public String ok = "确定";
		public String mid = "";
		public String cancel = "取消";

		public MsgStyle setMsg(String ok, String mid, String cancel) {
			this.ok = ok;
			this.mid = mid;
			this.cancel = cancel;
			return this;
		}
	}

	public static enum MsgResults {
		OK, MID, CANCEL
	}

	private static Handler handler; 
	private static boolean exitFlag;
	private static Thread thread;
	private static AlertDialog.Builder builder;
	private static AlertDialog dialog;
	private static MsgStyle style;
	private static MsgResults ret;
	private static boolean isEditView = false;
	private static EditText editText = null;
	
	public static MsgResults show(String msg, String title) {
		return show(msg, title, MsgStyle.OK); 
	}
	
	public static MsgResults show(String msg, String title, MsgStyle type) {
		style = type; 
		builder = new AlertDialog.Builder(CDirector.activity).setTitle(title)
				.setMessage(msg).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Back or outside cancel counts as OK for a one-button dialog and as
						// CANCEL otherwise.
						ret = style == MsgStyle.OK ? MsgResults.OK : MsgResults.CANCEL;
						endDialog();
					}
				}).setPositiveButton(type.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ret = MsgResults.OK;
						endDialog();
					}
				});
		
		if (type == MsgStyle.OK_CANCEL) {
			builder.setNegativeButton(type.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ret = MsgResults.CANCEL;
					endDialog();
				}
			});
		} else if (type == MsgStyle.OK_MID_CANCEL) {
			builder.setNeutralButton(type.mid, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ret = MsgResults.MID;
					endDialog();
				}
			});
			builder.setNegativeButton(type.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ret = MsgResults.CANCEL;
					endDialog();
				}
			});
		}
		showDialog();
		// ret is read only after showDialog returns, once a listener has set it.
		return ret;
	}
	
	public static String text;
	public static String showEdit(String title) {
		return showEdit(title, "");
	}
	
	public static String showEdit(String title, String val) {
		// Makes DialogThread inflate the text field; endDialog resets it.
		isEditView = true;
		text = val;
		style = MsgStyle.OK_CANCEL;
		builder = new AlertDialog.Builder(CDirector.activity).setTitle(title)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						text = null;
						endDialog();
					}
				}).setNegativeButton(style.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						text = null;
						endDialog();
					}
				}).setPositiveButton(style.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK returns the edited text, while both cancel paths set text to null.
						text = editText.getText().toString();
						endDialog();
					}
				});
		
		showDialog();
		return text;
	}
	
	public static int itemSelect;
	public static int showList(String[] items, int item, String title) {
		// itemSelect starts at the preselected index and follows each tap, so the positive button
		// returns the last tapped item; cancel gives -1.
		itemSelect = item;
		builder = new AlertDialog.Builder(CDirector.activity).setTitle(title)
				.setSingleChoiceItems(items, item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						itemSelect = which;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						itemSelect = -1;
			    		endDialog();
					}
				}).setPositiveButton("选择", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
			    		endDialog();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						itemSelect = -1;
			    		endDialog();
					}
				});
		showDialog();
		return itemSelect;
	}
	
	private static void showDialog() {
		thread = Thread.currentThread();
		exitFlag = false;
		new DialogThread().start();
		// endDialog interrupts this thread, so the sleep ends early instead of waiting out the
		// second.
		while (!exitFlag) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
	}

	private static class DialogThread extends Thread {
		public void run() {
			// The Handler and dialog created on this thread need its own Looper.
			Looper.prepare();
			if (isEditView) {
				View view = LayoutInflater.from(CDirector.activity).inflate(R.layout.text_dialog, null);
				editText = (EditText) view.findViewById(R.id.text_dialog_edit);
				editText.setText(text);
				builder.setView(view);
			}
			handler = new CHandler();
			dialog = builder.create();
			dialog.show();
			try {
				// Runs until CHandler throws; the catch swallows it so the thread ends.
				Looper.loop();
			} catch (RuntimeException e) {}
		}
	
		private static class CHandler extends Handler {
			public void handleMessage(Message mesg) {
				// Any message breaks Looper.loop by throwing; endDialog sends one.
				throw new RuntimeException();
			}
		};
	};
	
	private static void endDialog() {
		// Order: dismiss, post the message that ends the dialog thread's loop, reset edit state
		// for the next call, then set exitFlag and interrupt the waiting caller.
		dialog.dismiss();
		Message m = handler.obtainMessage();
		handler.sendMessage(m);
		isEditView = false;
		editText = null;
		exitFlag = true;
		thread.interrupt();
	}
}
