package com.jaltavo.skiptrakmobile.handlers;

import android.content.Context;
import android.content.DialogInterface;

import taimoor.sultani.sweetalert2.Sweetalert;

/**
 * Runnable that shows a confirm/cancel dialog. The caller polls isFinished, then reads getDialog.
 * Both flags are volatile because they are written from the dialog's listeners and read by
 * the polling thread.
 */
public class WaitingDialog implements Runnable {
	private volatile boolean finished;
	private volatile boolean dialog;
	private String message;
	private String button1;
	private String button2;
	private Context context;

	
	public WaitingDialog(String message, String button1,String button2, Context context) {
		this.button1 = button1;
		this.button2 = button2;
		this.message = message;
		this.finished = false;
		this.dialog = false;
		this.context = context;
	}
	/**
	 * Creating the dialog touches UI, so run this on the UI thread.
	 */
	public void run() {
		Sweetalert alert = new Sweetalert(context, Sweetalert.NORMAL_TYPE)
		.setTitleText(message)
		.setConfirmText(button1)
		.setCancelText(button2)
		.showCancelButton(true)
		.showConfirmButton(true)
		
		.setConfirmClickListener(new Sweetalert.OnSweetClickListener() {
			
			@Override
			public void onClick(Sweetalert sDialog) {
				dialog = true;
				finished = true;
				sDialog.dismissWithAnimation();
			}
		})
		
		.setCancelClickListener(new Sweetalert.OnSweetClickListener() {
			
			@Override
			public void onClick(Sweetalert sDialog) {
				dialog = false;
				finished = true;
				sDialog.dismissWithAnimation();
			}
		});
		// The back key or a touch outside closes it without a button: that answer is a no.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				finished = true;
			}
		});
		alert.show();
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * True only if the confirm button was pressed; it is meaningful only once isFinished returns
	 * true.
	 */
	public boolean getDialog() {
		return dialog;
	}
}
