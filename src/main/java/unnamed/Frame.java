/*
 * Wraps one image with its height for layout; draw hands the image to Graphics.drawImage, and
 * release drops this object's reference to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image of the logo animation.
 */
public final class Frame {
	private Image image;
	public int height;

	public Frame(final Image image) {
		this.image = image;
		this.height = image.getHeight();
	}

	public void draw(final Graphics g, final int x, final int y, final int anchor) {
		g.drawImage(this.image, x, y, anchor);
	}

	public void release() {
		this.image = null;
	}
}
