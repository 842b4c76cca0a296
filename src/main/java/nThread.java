/** Runs GCanvas.loadRes() once, on its own thread, while the canvas shows the loading bar. */
class nThread extends Thread {
	private boolean started;

	final void load() {
		// The flag turns later calls into no-ops, since a second Thread.start() throws
		// IllegalThreadStateException.
		if (!started) {
			started = true;
			start();
		}
	}
	public void run() {
		GCanvas.loadRes();
	}
}
