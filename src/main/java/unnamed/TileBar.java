/*
 * Draws one menu row from the images it holds: a shadow, eight middle tiles, and either plain end
 * caps or, when highlighted, a badge and the left halves of two highlighted caps. getHeight
 * reports the row height from the left cap image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileBar
{
	public Image left;
	public Image right;
	public Image leftEnd;
	public Image rightEnd;
	public Image tile;
	public Image shadow;
	public Image badge;

	public TileBar(final GameWorld game, final Image left, final Image right, final Image leftEnd, final Image rightEnd, final Image tile, final Image shadow, final Image badge)
	{
		super();
		this.left = left;
		this.right = right;
		this.leftEnd = leftEnd;
		this.rightEnd = rightEnd;
		this.tile = tile;
		this.shadow = shadow;
		this.badge = badge;
	}

	public void drawRow(final Graphics g, final int x, final int y, final boolean highlighted)
	{
        // The row starts 13 pixels right of x.
        final int barX = x + 13;
        // The shadow is always centred on x = 104, whatever x is passed.
        g.drawImage(this.shadow, 104, y + 9, Graphics.TOP | Graphics.HCENTER);

		if (!highlighted)
		{
			g.drawImage(this.left, barX, y, Graphics.TOP | Graphics.LEFT);
		}
		final int tileX = barX + this.left.getWidth();
		for (int i = 0; i < 8; ++i)
		{
			g.drawImage(this.tile, tileX + this.tile.getWidth() * i, y, Graphics.TOP | Graphics.LEFT);
		}

		if (!highlighted)
		{
			// Placed at tileX plus nine tile widths minus 12; with 10-pixel tiles and tileX 30
			// that is 108, just before the eight tiles end at 110.
			g.drawImage(this.right, tileX + this.tile.getWidth() * 9 - 12, y, Graphics.TOP | Graphics.LEFT);
		}
		if (highlighted)
		{
			g.drawImage(this.badge, 101, y - 5, Graphics.TOP | Graphics.HCENTER);
			// tileX minus the left cap's width equals barX, so the highlighted cap takes the plain
			// left cap's place.
			ImageUtil.drawRegion(g, this.leftEnd, 0, 0, this.leftEnd.getWidth() >> 1, this.leftEnd.getHeight(), tileX - this.left.getWidth(), y);
			ImageUtil.drawRegion(g, this.rightEnd, 0, 0, this.rightEnd.getWidth() >> 1, this.rightEnd.getHeight(), tileX + this.tile.getWidth() * 9 - 12, y);
		}
	}

	public int getHeight()
	{
		return this.left.getHeight();
	}
}
