/*
 * Wraps the MIDP 2.0 Graphics.drawRegion so that callers can copy a rectangle of an image without
 * passing a transform or an anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageUtil {
	// Draws the region untransformed with its top left corner at x, y.
	public static void drawRegion(final Graphics g, final Image image, final int sx, final int sy, final int w, final int h, final int x, final int y) {
		g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
