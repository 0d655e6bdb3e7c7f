/*
 * Runs the match rules on static tables that Initializer.init must have made. beginLevel fills the
 * board and scatters treasures; update, called each frame, takes the pending key, counts the timer
 * down and moves the cursor or hands FIRE to fire, which swaps, clears runs and refills until the
 * board is still. Cursor and pick live on the screen's Board. Losing the last life or clearing the
 * last level ends the game, and then any key leads to page 29.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The swap-and-match game: gems 1 to 5 on the board, runs of three or more vanish and take the
 * treasures under them, and the last treasure taken clears the level before the time runs out.
 */
public final class GameWorld implements Runnable {
	// where the board is drawn
	private static final int BOARD_X = 16;
	private static final int BOARD_Y = 24;

	public static Image wallTop;
	public static Image wallSide;
	public static Image corner;

	/**
	 * All indexed [y][x]: grid holds gem kinds 1 to 5, with 0 only while a cleared cell waits for
	 * refill; marks flags cells in runs; flags marks treasures.
	 */
	public static byte[][] grid;
	public static byte[][] marks;
	public static byte[][] flags;
	public static byte[] levelFlags;
	public static int moveCount;

	public int level;
	public int score;
	public int frenzy;
	public int lives = 3;
	public int extraTime;
	public int sceneTime;
	public int ticks;
	public int ammo;
	public int savedValue;
	public boolean isGame;

	private final GameScreen screen;
	private final Random random = new Random();
	private Image gems;
	/**
	 * Volatile so that isDone sees the write made on the loading thread.
	 */
	private volatile boolean done;
	private boolean ended;

	public GameWorld(final GameScreen screen, final AppHost host) {
		this.screen = screen;
		// The images load on their own thread so the loading screen keeps running.
		new Thread(this).start();
	}

	public void run() {
		try {
			wallTop = Image.createImage("/wall_top.png");
			wallSide = Image.createImage("/wall_side.png");
			corner = Image.createImage("/corner.png");
			this.gems = Image.createImage("/gems.png");
		} catch (Exception e) {
			Log.error("Error loading game images: " + e);
		}
		this.done = true;
	}

	public boolean isDone() {
		return this.done;
	}

	public boolean isEnded() {
		return this.ended;
	}

	public void startNewGame() {
		this.score = 0;
		this.lives = 3;
		beginLevel(0);
	}

	public void enterLevel() {
		beginLevel(this.level);
	}

	public void beginLevel(final int level) {
		this.level = level;
		levelFlags[level] = 1;
		for (int y = 0; y < GameConstants.boardHeight; y++) {
			for (int x = 0; x < GameConstants.boardWidth; x++) {
				// no run of three is ready-made
				byte gem;
				// Only the cells to the left and above are set so far; redrawing while the two
				// before in a row or column share the pick rules out at most two kinds of five, so
				// the loop ends.
				do {
					gem = (byte) (1 + this.random.nextInt(5));
				} while ((x > 1 && grid[y][x - 1] == gem && grid[y][x - 2] == gem) || (y > 1 && grid[y - 1][x] == gem && grid[y - 2][x] == gem));
				grid[y][x] = gem;
				marks[y][x] = 0;
				flags[y][x] = 0;
			}
		}
		// Places 3 + level treasures on distinct cells, retrying taken ones: 3 on level 0 and 18
		// on level 15, well under the 64 cells.
		for (int i = 0; i < 3 + level; ) {
			final int cell = this.random.nextInt(GameConstants.boardWidth * GameConstants.boardHeight);
			if (flags[cell / GameConstants.boardWidth][cell % GameConstants.boardWidth] == 0) {
				flags[cell / GameConstants.boardWidth][cell % GameConstants.boardWidth] = 1;
				i++;
			}
		}
		// the time left over from the last level is added once
		this.sceneTime = (90 - 3 * level) * 1000 + this.extraTime;
		// For example, level 2 gives (90 - 6) * 1000 = 84000 ms plus any carried time; clearing
		// extraTime limits a later retry to the base time.
		this.extraTime = 0;
		this.frenzy = 0;
		restoreGame();
	}

	public void restoreGame() {
		this.ended = false;
		this.isGame = true;
		final Board board = this.screen.board;
		board.stopped = false;
		board.paused = false;
		board.setTarget(0, 0);
		board.setMode(0);
	}

	public void update(final long delta) {
		// Taken and cleared even when it is ignored, so each press acts at most once.
		final int key = this.screen.key;
		this.screen.key = 0;
		if (this.ended) {
			if (key != 0) {
				this.screen.endGame();
				this.screen.startScene(29, 0);
			}
			return;
		}
		// Checked before the pause test, so the raw code -7 saves and leaves even while paused.
		if (key == -7) {
			this.screen.saveData();
			this.screen.endGame();
			this.screen.startScene(5, 0);
			return;
		}
		final Board board = this.screen.board;
		if (board.paused || board.stopped) {
			return;
		}
		this.ticks += delta;
		this.sceneTime -= delta;
		// A timeout spends a life: lives 2 drops to 1 and beginLoad(2, 0) is called, while 1 drops
		// to 0 and the game ends.
		if (this.sceneTime <= 0) {
			this.sceneTime = 0;
			if (--this.lives > 0) {
				this.screen.beginLoad(2, 0);
			} else {
				gameOver();
			}
			return;
		}
		int x = board.targetX;
		int y = board.targetY;
		switch (key) {
		case Canvas.UP:
			y--;
			break;
		case Canvas.DOWN:
			y++;
			break;
		case Canvas.LEFT:
			x--;
			break;
		case Canvas.RIGHT:
			x++;
			break;
		case Canvas.FIRE:
			fire(board);
			return;
		default:
			return;
		}
		if (x >= 0 && y >= 0 && x < board.width && y < board.height) {
			board.setTarget(x, y);
		}
	}

	/**
	 * The first FIRE picks the cursor cell; the second tests the cursor against the pick.
	 */
	private void fire(final Board board) {
		if (board.mode == 0) {
			board.setMode(1);
			return;
		}
		final int px = board.pickX;
		final int py = board.pickY;
		// Clearing the pick first means no pick is left after any outcome. The test is the squared
		// distance: pick 2,1 and cursor 2,0 give 0 + 1 = 1, a diagonal gives 2 and the same cell
		// 0.
		board.setMode(0);
		// only a neighbour of the picked gem swaps with it; anything else drops the pick
		if ((px - board.targetX) * (px - board.targetX) + (py - board.targetY) * (py - board.targetY) != 1) {
			return;
		}
		swap(px, py, board.targetX, board.targetY);
		this.frenzy = 0;
		// Round n scores 10 * n per cleared cell and repeats while the refill makes runs; for
		// example, three gems in round 1 give 30 and four in round 2 give 80.
		while (markRuns()) {
			this.frenzy++;
			int count = 0;
			for (int y = 0; y < board.height; y++) {
				for (int x = 0; x < board.width; x++) {
					if (marks[y][x] != 0) {
						count++;
						marks[y][x] = 0;
						flags[y][x] = 0;
						grid[y][x] = 0;
					}
				}
			}
			this.score += count * 10 * this.frenzy;
			fall(board);
		}
		if (this.frenzy == 0) {
			// a swap that makes no run is undone
			swap(px, py, board.targetX, board.targetY);
			return;
		}
		moveCount++;
		for (int y = 0; y < board.height; y++) {
			for (int x = 0; x < board.width; x++) {
				if (flags[y][x] != 0) {
					return;
				}
			}
		}
		// the last treasure is taken: the time left goes on to the next level
		if (this.level + 1 == levelFlags.length) {
			gameOver();
			return;
		}
		this.extraTime = this.sceneTime;
		levelFlags[this.level + 1] = 1;
		this.screen.startGame(this.level + 1);
		// saved once the next level has begun, so that the record holds it
		this.screen.saveData();
	}

	private void swap(final int x1, final int y1, final int x2, final int y2) {
		final byte gem = grid[y1][x1];
		grid[y1][x1] = grid[y2][x2];
		grid[y2][x2] = gem;
	}

	// Marks every cell in a run of three or more in a row or column.
	private boolean markRuns() {
		// Only sets marks, which fire clears. Overlapping runs, such as an L or a run of four seen
		// from two starts, mark shared cells once, so each cell scores once.
		boolean found = false;
		for (int y = 0; y < GameConstants.boardHeight; y++) {
			for (int x = 0; x < GameConstants.boardWidth; x++) {
				final byte gem = grid[y][x];
				if (x + 2 < GameConstants.boardWidth && grid[y][x + 1] == gem && grid[y][x + 2] == gem) {
					marks[y][x] = marks[y][x + 1] = marks[y][x + 2] = 1;
					found = true;
				}
				if (y + 2 < GameConstants.boardHeight && grid[y + 1][x] == gem && grid[y + 2][x] == gem) {
					marks[y][x] = marks[y + 1][x] = marks[y + 2][x] = 1;
					found = true;
				}
			}
		}
		return found;
	}

	// Gems fall into the emptied cells and new ones fill each column from the top; treasures stay.
	private void fall(final Board board) {
		// A write index climbs from the bottom, copying gems down in order; for example, 5, 0, 3,
		// 0 from top to bottom becomes new, new, 5, 3.
		for (int x = 0; x < board.width; x++) {
			int to = board.height - 1;
			for (int y = board.height - 1; y >= 0; y--) {
				if (grid[y][x] != 0) {
					grid[to--][x] = grid[y][x];
				}
			}
			while (to >= 0) {
				grid[to--][x] = (byte) (1 + this.random.nextInt(5));
			}
		}
	}

	private void gameOver() {
		// the score takes its place among the high scores, highest first
		final int[] scores = this.screen.highScores;
		// Insertion into a descending list: the score enters only if it beats the last entry, and
		// it goes below entries equal to it; for example, 50 into a tail of 90, 60, 40 gives 90,
		// 60, 50.
		int i = scores.length - 1;
		if (this.score > scores[i]) {
			for (; i > 0 && scores[i - 1] < this.score; i--) {
				scores[i] = scores[i - 1];
			}
			scores[i] = this.score;
		}
		this.isGame = false;
		this.screen.resetLoadMode();
		this.screen.saveData();
		this.screen.stopBoard();
		this.ended = true;
	}

	public void render(final Graphics g) {
		final Board board = this.screen.board;
		final Renderer renderer = this.screen.renderer;
		g.setClip(0, 0, 208, 208);
		g.setColor(0x202040);
		g.fillRect(0, 0, 208, 208);
		renderer.setLayer(1);
		renderer.drawText(g, TextLoader.texts[5] + " " + (this.level + 1), 4, 4, Graphics.TOP | Graphics.LEFT);
		renderer.drawText(g, TextLoader.texts[6] + " " + this.score, 104, 4, Graphics.TOP | Graphics.HCENTER);
		renderer.drawText(g, TextLoader.texts[7] + " " + this.sceneTime / 1000, 204, 4, Graphics.TOP | Graphics.RIGHT);
		final int size = board.cellSize;
		for (int y = 0; y < board.height; y++) {
			for (int x = 0; x < board.width; x++) {
				// a treasure shows as a gold frame around its gem
				if (flags[y][x] != 0) {
					g.setColor(0xffc000);
					g.fillRect(BOARD_X + x * size, BOARD_Y + y * size, size, size);
				}
				if (grid[y][x] != 0 && this.gems != null) {
					// Gem kinds sit side by side as square frames as tall as the strip, so kind k
					// is cut at x = (k - 1) * height and then centred; for example, 16-pixel gems
					// get a 3-pixel margin in 22-pixel cells.
					final int gem = this.gems.getHeight();
					ImageUtil.drawRegion(g, this.gems, (grid[y][x] - 1) * gem, 0, gem, gem, BOARD_X + x * size + (size - gem) / 2, BOARD_Y + y * size + (size - gem) / 2);
				}
			}
		}
		if (board.targetY >= 0) {
			g.setColor(0xffffff);
			g.drawRect(BOARD_X + board.targetX * size, BOARD_Y + board.targetY * size, size - 1, size - 1);
		}
		if (board.mode == 1) {
			g.setColor(0xff0000);
			g.drawRect(BOARD_X + board.pickX * size + 1, BOARD_Y + board.pickY * size + 1, size - 3, size - 3);
		}
		if (this.ended) {
			renderer.drawText(g, TextLoader.texts[8], 104, 104, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
