/*
 * Keeps one small system font per style: addLayer makes it, setLayer selects it by the same style,
 * and drawText uses the selected one.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws white text; a layer id is a Font style (1 bold, 2 italic).
 */
public final class Renderer {
	private final Font[] fonts = new Font[8];
	private Font font;

	public void addLayer(final int style) {
		this.fonts[style] = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
	}

	public void setLayer(final int style) {
		this.font = this.fonts[style];
	}

	public void drawText(final Graphics g, final String text, final int x, final int y, final int anchor) {
		g.setFont(this.font);
		g.setColor(0xffffff);
		g.drawString(text, x, y, anchor);
	}
}
