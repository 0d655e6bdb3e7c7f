/*
 * Starts the game on first start: records itself in midlet, shows a GameScreen and runs that
 * screen's loop on its own thread; pausing and destroying change nothing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts.
 */
public final class AppHost extends MIDlet {
	public static AppHost midlet;

	private GameScreen screen;

	protected void startApp() {
		// startApp runs again after every pause; the screen and its loop are made once.
		if (this.screen == null) {
			midlet = this;
			this.screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(this.screen);
			new Thread(this.screen).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
	}
}
