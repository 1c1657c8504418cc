/*
 * Adds nothing to Thread's default run(), which does nothing when no Runnable target was given.
 */
package com.jaltavo.skiptrakmobile.thread;

public class InsertDefaultSettings extends Thread {

	@Override
	public void run() {
		super.run();
	}
}
