/*
 * Waits one second on its own thread, then requests orientation 0 from the activity; an
 * interrupted sleep only prints a trace.
 */
package unnamed;

import xc.yi.XiyouActivity;

public final class OrientationThread extends Thread {

	final XiyouActivity activity;

	public OrientationThread(XiyouActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		this.activity.setRequestedOrientation(0);
	}

}
