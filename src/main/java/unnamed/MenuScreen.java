/*
 * Drives the menu pages on the shared screen. scroll switches the page and starts the slide.
 * update takes the pending key to move the selection, change the chosen level or act on FIRE. tick
 * moves the slide and rebuilds the rows. The selection and the chosen level live on the
 * GameScreen, so they outlast page changes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu pages: 5 main, 6 levels and 29 game over. A page slides in from the right.
 */
public final class MenuScreen {
	/**
	 * Null if loading failed; then no cached image is made and no background is drawn.
	 */
	public static Image background;
	// the background drawn once; startGame frees it and tick makes it again
	public static Image cachedImage;

	private final GameScreen screen;
	private final GameWorld game;
	private TileBar bar;
	private int page;
	// text ids of the rows of the page
	private int[] rows;
	// how far right of its place the page still lies
	private int slide;

	public MenuScreen(final GameScreen screen, final AppHost host, final GameWorld game) {
		this.screen = screen;
		this.game = game;
		try {
			background = Image.createImage("/menu.png");
			this.bar = new TileBar(game, Image.createImage("/bar/left.png"), Image.createImage("/bar/right.png"), Image.createImage("/bar/left_end.png"), Image
					.createImage("/bar/right_end.png"), Image.createImage("/bar/tile.png"), Image.createImage("/bar/shadow.png"), Image.createImage("/bar/badge.png"));
		} catch (Exception e) {
			Log.error("Error loading menu: " + e);
		}
		scroll(5, 0);
	}

	public void scroll(final int page, final int item) {
		this.page = page;
		this.screen.selectedIndex = item;
		// One screen width; tick takes off one pixel per ms, so the slide lasts about 0.2 s.
		this.slide = 208;
		// tick(0) builds the rows and clamps the selection without moving the page.
		tick(0);
	}

	public void tick(final long ms) {
		this.slide = (int) Math.max(0, this.slide - ms);
		if (cachedImage == null && background != null) {
			cachedImage = Image.createImage(208, 208);
			cachedImage.getGraphics().drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		// continue is offered only while there is a game to continue
		if (this.page == 5) {
			this.rows = this.game.isGame ? new int[] { 0, 1, 2, 3, 4 } : new int[] { 0, 2, 3, 4 };
		} else {
			this.rows = this.page == 6 ? new int[] { 5 } : new int[0];
		}
		// Clamps only downward; with no rows, as on page 29, the index becomes -1.
		if (this.screen.selectedIndex >= this.rows.length) {
			this.screen.selectedIndex = this.rows.length - 1;
		}
	}

	public void update(final long delta) {
		final int key = this.screen.key;
		this.screen.key = 0;
		// One action per key; -7 on the main page does nothing.
		if (key == Canvas.UP && this.screen.selectedIndex > 0) {
			this.screen.selectedIndex--;
		} else if (key == Canvas.DOWN && this.screen.selectedIndex < this.rows.length - 1) {
			this.screen.selectedIndex++;
		} else if (key == -7 && this.page != 5) {
			scroll(5, 0);
		} else if (key == Canvas.LEFT && this.page == 6 && this.screen.currentLevel > 0) {
			this.screen.currentLevel--;
		} else if (key == Canvas.RIGHT && this.page == 6 && this.screen.currentLevel + 1 < GameWorld.levelFlags.length
				&& GameWorld.levelFlags[this.screen.currentLevel + 1] != 0) {
			// levels are reached in turn, so the reached ones lie side by side
			this.screen.currentLevel++;
		} else if (key == Canvas.FIRE) {
			fire();
		}
		tick(delta);
	}

	/**
	 * On page 5 the selected row's text id picks the action, so with continue hidden (rows 0, 2,
	 * 3, 4) the second row opens the levels page.
	 */
	private void fire() {
		if (this.page == 6) {
			this.screen.startGame(this.screen.currentLevel);
		} else if (this.page == 29) {
			scroll(5, 0);
		} else if (this.rows[this.screen.selectedIndex] == 0) {
			this.screen.beginLoadFlag(false);
		} else if (this.rows[this.screen.selectedIndex] == 1) {
			this.screen.beginLoadFlag(true);
		} else if (this.rows[this.screen.selectedIndex] == 2) {
			this.screen.startScene(6, 0);
		} else if (this.rows[this.screen.selectedIndex] == 3) {
			this.screen.resetGame();
		} else {
			this.screen.saveData();
			this.screen.getMidlet().notifyDestroyed();
		}
	}

	public void render(final Graphics g) {
		g.setClip(0, 0, 208, 208);
		if (cachedImage != null) {
			g.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		final Renderer renderer = this.screen.renderer;
		// The text follows the slide, starting a screen width to the right and settling centred at
		// 104.
		final int x = this.slide + 104;
		renderer.setLayer(1);
		for (int i = 0; i < this.rows.length; i++) {
			// Rows are 30 pixels apart from y = 50, so a fifth row starts at 170.
			final int y = 50 + i * 30;
			this.bar.drawRow(g, this.slide + 15, y, i == this.screen.selectedIndex);
			final String label = TextLoader.texts[this.rows[i]];
			renderer.drawText(g, this.page == 6 ? label + " " + (this.screen.currentLevel + 1) : label, x, y + 3, Graphics.TOP | Graphics.HCENTER);
		}
		// Page 29 adds the final score and the ten high scores, 14 pixels apart from y = 62.
		if (this.page == 29) {
			renderer.drawText(g, TextLoader.texts[8], x, 10, Graphics.TOP | Graphics.HCENTER);
			renderer.drawText(g, TextLoader.texts[6] + " " + this.game.score, x, 26, Graphics.TOP | Graphics.HCENTER);
			renderer.setLayer(2);
			renderer.drawText(g, TextLoader.texts[9], x, 46, Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < 10; i++) {
				renderer.drawText(g, (i + 1) + ". " + this.screen.highScores[i], x, 62 + i * 14, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}
}
