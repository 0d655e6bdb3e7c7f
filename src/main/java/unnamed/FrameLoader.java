/*
 * Collects ids with add, then build makes one Frame per id in the same order; a resource that
 * fails to load is logged and replaced by a 1 by 1 image, so the array has no null entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the frames /logo/N.png in the order their ids were added.
 */
public final class FrameLoader {
	private final Vector ids = new Vector();

	public void add(final int id) {
		this.ids.addElement(new Integer(id));
	}

	public Frame[] build() {
		final Frame[] frames = new Frame[this.ids.size()];
		for (int i = 0; i < frames.length; i++) {
			Image image;
			try {
				image = Image.createImage("/logo/" + this.ids.elementAt(i) + ".png");
			} catch (Exception e) {
				// the caller has no try, so a missing frame becomes a blank one
				Log.error("Error loading frame " + this.ids.elementAt(i) + ": " + e);
				image = Image.createImage(1, 1);
			}
			frames[i] = new Frame(image);
		}
		return frames;
	}
}
