/*
 * Boots the MIDlet once in a headless emulator with in-memory record stores and drives the live
 * GameScreen through key events, waiting for its loop to act. The tests share that screen and the
 * static tables, so each starts by backing out to the main menu. Some write grid and flag cells
 * directly to make moves predictable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the MIDlet once in MicroEmulator's headless mode and plays it through its keys.
 */
public class GameTest {
	private static final int MENU = 3;
	private static final int GAME = 5;

	private static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.AppHost" });
		// Polls up to 400 times at 50 ms, about 20 s, until the menu shows.
		for (int i = 0; i < 400 && (screen == null || screen.state != MENU); i++) {
			Thread.sleep(50);
			if (AppHost.midlet != null) {
				screen = (GameScreen) Display.getDisplay(AppHost.midlet).getCurrent();
			}
		}
	}

	// Every test starts on the main menu's first row.
	@Before
	public void toMainMenu() throws Exception {
		// One -7 leaves a game, and another takes any menu page back to the main page.
		if (screen.state == GAME) {
			press(-7);
		}
		press(-7);
		screen.selectedIndex = 0;
	}

	private static void press(final int key) throws Exception {
		// Negative values go as raw key codes; others are game actions turned into the device's
		// key code.
		screen.keyPressed(key < 0 ? key : screen.getKeyCode(key));
		// The loop clears key when it takes it, so this waits until the press is taken, then gives
		// it some frames to act.
		while (screen.key != 0) {
			Thread.sleep(10);
		}
		Thread.sleep(150);
		// whatever the key led to must draw
		screen.render(Image.createImage(208, 208).getGraphics());
	}

	private static void newGame() throws Exception {
		press(Canvas.FIRE);
		assertEquals(GAME, screen.state);
		// a board with no run: neighbours in a row differ by 1, in a column by 2 (mod 5)
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				// For example, row 0 reads 1 2 3 4 5 1 2 3 and column 0 reads 1 3 5 2 4 1 3 5.
				GameWorld.grid[y][x] = (byte) (1 + (x + 2 * y) % 5);
				GameWorld.flags[y][x] = 0;
			}
		}
	}

	// Row 0 becomes 1 1 1 when the gem at 2,1 moves up, taking the treasure under 1,0.
	private static void scoringSwap() throws Exception {
		GameWorld.grid[0][1] = 1;
		GameWorld.grid[1][2] = 1;
		GameWorld.flags[0][1] = 1;
		// From the cursor at 0,0, two RIGHTs reach 2,0, FIRE picks it, DOWN goes to 2,1 and FIRE
		// swaps the two.
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
	}

	/**
	 * Five DOWNs stop at the last row, so the index plus one is the row count.
	 */
	private static int rowsOfMainMenu() throws Exception {
		for (int i = 0; i < 5; i++) {
			press(Canvas.DOWN);
		}
		final int rows = screen.selectedIndex + 1;
		screen.selectedIndex = 0;
		return rows;
	}

	@Test
	public void startsIntoTheMenuWithTextsAndImages() {
		assertEquals(MENU, screen.state);
		assertEquals(11, TextLoader.texts.length);
		assertTrue(GameWorld.corner != null && MenuScreen.cachedImage != null);
	}

	@Test
	public void newGameFromTheMenuStartsLevelOne() throws Exception {
		newGame();
		assertEquals(0, screen.game.level);
		assertEquals(0, screen.game.score);
		assertEquals(3, screen.game.lives);
		press(Canvas.DOWN);
		assertEquals(1, screen.board.targetY);
	}

	@Test
	public void continueIsOfferedOnlyWhileAGameIsLeft() throws Exception {
		newGame();
		screen.game.score = 40;
		press(-7);
		assertEquals(5, rowsOfMainMenu());
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(GAME, screen.state);
		assertEquals(40, screen.game.score);
	}

	@Test
	public void levelsPageStartsTheChosenLevelAmongThoseReached() throws Exception {
		GameWorld.levelFlags[1] = 1;
		GameWorld.levelFlags[2] = 0;
		// Levels is the third row when continue is shown and the second row without it.
		screen.selectedIndex = screen.game.isGame ? 2 : 1;
		press(Canvas.FIRE);
		press(Canvas.RIGHT);
		// Because levelFlags[2] is 0, the second RIGHT is refused, leaving index 1.
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals(GAME, screen.state);
		assertEquals(1, screen.game.level);
	}

	@Test
	public void swapThatMakesARunScoresAndTakesTheTreasure() throws Exception {
		newGame();
		// A second treasure keeps the level going after the first is taken.
		GameWorld.flags[7][7] = 1;
		final int moves = GameWorld.moveCount;
		scoringSwap();
		// At least 30: three gems in round 1, more if the refill cascades.
		assertTrue(screen.game.score >= 30);
		assertEquals(0, GameWorld.flags[0][1]);
		assertEquals(moves + 1, GameWorld.moveCount);
		assertEquals(0, screen.game.level);
	}

	@Test
	public void swapThatMakesNoRunIsUndone() throws Exception {
		newGame();
		// Swapping the 1 and the 2 at 0,0 and 1,0 makes no run, so both go back.
		press(Canvas.FIRE);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals(1, GameWorld.grid[0][0]);
		assertEquals(2, GameWorld.grid[0][1]);
		assertEquals(0, screen.game.score);
	}

	@Test
	public void takingTheLastTreasureOpensTheNextLevel() throws Exception {
		newGame();
		scoringSwap();
		assertEquals(GAME, screen.state);
		assertEquals(1, screen.game.level);
		assertEquals(1, GameWorld.levelFlags[1]);
	}

	@Test
	public void timeOutRetriesTheLevelThenEndsTheGame() throws Exception {
		newGame();
		screen.game.lives = 2;
		screen.game.score = 5000;
		// With 1 ms left, the time runs out on the next frame: the first timeout retries with a
		// life spent, and the second ends the game.
		screen.game.sceneTime = 1;
		Thread.sleep(300);
		assertEquals(GAME, screen.state);
		assertEquals(1, screen.game.lives);
		assertTrue(screen.game.sceneTime > 1000);
		screen.game.sceneTime = 1;
		Thread.sleep(300);
		assertTrue(screen.game.isEnded());
		assertEquals(5000, screen.highScores[0]);
		press(Canvas.FIRE);
		assertEquals(MENU, screen.state);
		press(-7);
		assertEquals(4, rowsOfMainMenu());
	}

	@Test
	public void saveAndLoadKeepTheProgress() {
		screen.game.level = 3;
		screen.game.score = 456;
		screen.game.frenzy = 2;
		GameWorld.levelFlags[3] = 1;
		GameWorld.grid[2][5] = 4;
		screen.highScores[9] = 99;
		// The load fills the screen's own fields, so those are checked rather than the game's.
		screen.saveData();
		GameWorld.grid[2][5] = 1;
		screen.highScores[9] = 0;
		screen.loadData();
		assertEquals(3, screen.level);
		assertEquals(456, screen.score);
		assertEquals(2, screen.frenzy);
		assertEquals(1, GameScreen.savedFlags[3]);
		assertEquals(4, GameWorld.grid[2][5]);
		assertEquals(99, screen.highScores[9]);
	}

	@Test
	public void continueAfterAHideRestoresTheBoard() throws Exception {
		newGame();
		GameWorld.grid[7][7] = 5;
		screen.hideNotify();
		final int time = screen.game.sceneTime;
		Thread.sleep(200);
		assertEquals(time, screen.game.sceneTime);
		screen.showNotify();
		press(-7);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(GAME, screen.state);
		assertEquals(5, GameWorld.grid[7][7]);
		assertEquals(1, GameWorld.grid[0][0]);
	}

	@Test
	public void resetRemovesContinueAndSavesIt() throws Exception {
		newGame();
		press(-7);
		// Three DOWNs reach the reset row, text id 3, when continue is shown.
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(4, rowsOfMainMenu());
		screen.loadData();
		assertFalse(screen.isGame);
		assertEquals(0, screen.score);
	}
}
