/*
 * Runs a game loop on a full-screen Canvas. Each pass updates with the milliseconds since the last
 * pass, repaints, waits for the paint and sleeps 30 ms, until the thread is interrupted. Paint,
 * hide and show events go to render, onHide and onResume, and key presses are left in key for the
 * update to take.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas whose own thread updates and repaints it about every 30 ms.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
	protected AppHost host;
	// Last key pressed, as its game action where it has one; the reader sets it back to 0.
	public int key;

	public BaseCanvas(final AppHost host) {
		this.host = host;
		setFullScreenMode(true);
	}

	public abstract void update(long delta);

	public abstract void render(Graphics g);

	public abstract void onHide();

	public abstract void onResume();

	public void run() {
		long last = System.currentTimeMillis();
		while (true) {
			final long now = System.currentTimeMillis();
			update(now - last);
			last = now;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(final Graphics g) {
		render(g);
	}

	protected void hideNotify() {
		onHide();
	}

	protected void showNotify() {
		onResume();
	}

	protected void keyPressed(final int keyCode) {
		final int action = getGameAction(keyCode);
		this.key = action != 0 ? action : keyCode;
	}
}
