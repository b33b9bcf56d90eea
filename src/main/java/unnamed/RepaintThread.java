/*
 * Thread that repaints the whole canvas about every 200 milliseconds while it is running and the
 * canvas is shown, and ends once the canvas is hidden; exceptions are printed and the loop
 * continues.
 */
package unnamed;

final class RepaintThread extends Thread {
	private boolean running;
	private ImageAnimation canvas;

	private RepaintThread(ImageAnimation canvas) {
		this.canvas = canvas;
		running = false;
	}

	public final boolean isRunning() {
		return running;
	}

	public final void run() {
		while (running && canvas.isShown())
			try {
				canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
				Thread.sleep(200L);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

	}

	public final void start() {
		running = true;
		super.start();
	}

	RepaintThread(ImageAnimation canvas, RepaintThread threadReference) {
		this(canvas);
	}
}
