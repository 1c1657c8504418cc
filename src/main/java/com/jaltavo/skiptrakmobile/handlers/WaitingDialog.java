package com.jaltavo.skiptrakmobile.handlers;

import android.content.Context;
import android.content.DialogInterface;

import taimoor.sultani.sweetalert2.Sweetalert;

/**
 * Runnable that shows a confirm/cancel dialog. The caller polls isFinished, then reads isConfirmed.
 * Both flags are volatile because they are written from the dialog's listeners and read by
 * the polling thread.
 */
public class WaitingDialog implements Runnable {
	private volatile boolean finished;
	private volatile boolean confirmed;
	private String message;
	private String confirmText;
	private String cancelText;
	private Context context;

	
	public WaitingDialog(String message, String confirmText,String cancelText, Context context) {
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.message = message;
		this.finished = false;
		this.confirmed = false;
		this.context = context;
	}
	/**
	 * Creating the dialog touches UI, so run this on the UI thread.
	 */
	public void run() {
		Sweetalert alert = new Sweetalert(context, Sweetalert.NORMAL_TYPE)
		.setTitleText(message)
		.setConfirmText(confirmText)
		.setCancelText(cancelText)
		.showCancelButton(true)
		.showConfirmButton(true)
		
		.setConfirmClickListener(new Sweetalert.OnSweetClickListener() {
			
			@Override
			public void onClick(Sweetalert sDialog) {
				confirmed = true;
				finished = true;
				sDialog.dismissWithAnimation();
			}
		})
		
		.setCancelClickListener(new Sweetalert.OnSweetClickListener() {
			
			@Override
			public void onClick(Sweetalert sDialog) {
				confirmed = false;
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
	public boolean isConfirmed() {
		return confirmed;
	}
}
