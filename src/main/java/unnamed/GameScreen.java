/*
 * Runs a per-frame state machine for the canvas: update advances the current state and render
 * draws for the same state value, so both switch on the shared state field. Startup goes from the
 * default state (app properties, texts) through an animated frame sequence, a publisher image and
 * a splash image, then spreads loading over one step per update call before handing over to the
 * menu. Menu and game callbacks such as startScene, beginLoad, startGame and resetGame change
 * state so the next update routes to the menu or the game world. saveData and loadData write and
 * read the same fields in the same order in the first record of a record store. loadData stages
 * some values on this object until a loading step copies them into the game world.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseCanvas {
    // === SCREEN STATES ===
    private static final int DEFAULT_STATE             =  0;
    /**
     * Traced through update, startup visits 0, 7, 8, 12, 1, 2 and then 3, so the numbers do not
     * follow the order of play.
     */
    private static final int INIT_STATE                =  1;
    private static final int LOADING_STATE             =  2;
    private static final int MENU_STATE                =  3;
    private static final int MENU_SCROLL_STATE         =  4;
    private static final int GAME_STATE                =  5;
    private static final int LEVEL_SCROLL_STATE        =  6;
    private static final int INIT_RESOURCES_STATE      =  7;
    private static final int LOGO_STATE                =  8;
    private static final int LOADING_GAME_STATE        =  9;
    private static final int SCROLL_TO_BONUS_STATE     = 10;
    private static final int BONUS_GAME_STATE          = 11;
    private static final int SHOW_LOGO_STATE           = 12;

    // === LOAD TYPES ===
    private static final int LOAD_RESET    = 0;   // new game
    private static final int LOAD_RESTORE  = 1;   // restore saved game



    public GameScreen(AppHost host) {
        super(host);
        // The first update call therefore reads app properties and loads texts before anything is
        // shown.
        this.state = DEFAULT_STATE;
    }

	/**
	 * Each case returns at once, so at most one state's work runs per call; delta is only added to
	 * stateTimer by the timed states.
	 */
	public void update(final long delta) {
		switch (this.state) {
		case SHOW_LOGO_STATE:
			// The first call after entering this state only loads the image and returns, so timing
			// starts on the next call; if loading fails the image stays null and the load is
			// retried every call, so the state never times out.
			if (this.splashImage == null) {
				try {
					this.splashImage = Image.createImage("/logos/alawar.png");
				} catch (Exception e) {
					Log.info("Error loading publisher logo: " + e.toString());
				}
				return;
			}
			this.stateTimer += delta;
			// Leaves once more than stageTime has built up, dropping the image so INIT_STATE loads
			// its own splash.
			if (this.stateTimer > GameConstants.stageTime) {
				this.stateTimer = 0;
				this.state = INIT_STATE;
				this.splashImage = null;
			}
			return;
		case DEFAULT_STATE:
			// getAppProperty returns null for an absent property, so these fields can be null.
			this.siteUrl = this.host.midlet.getAppProperty("SiteURL");
			noSmsText = this.host.midlet.getAppProperty("No-SMS");
			friendText = this.host.midlet.getAppProperty("Friend-Text");
			Initializer.init();
			// The frame sequence plays first; LOGO_STATE then jumps to nextState, which here is
			// the publisher logo.
			this.state = INIT_RESOURCES_STATE;
			this.nextState = SHOW_LOGO_STATE;
			this.subState = 0;
			try {
				// A failed text load is only logged; render later reads TextLoader.texts by index
				// and depends on it.
				TextLoader.load("/lang/ru.lng");
			} catch (final Exception e) {
				Log.error("Error loading lng : " + e);
			}
			this.hasSaveData = false;
			return;
		case INIT_STATE:
			// Same load-then-wait pattern as the publisher logo, leading to the loading steps.
			if (this.splashImage == null) {
				try {
					this.splashImage = Image.createImage("/splash.png");
				} catch (Exception e) {
					Log.info("Error loading splash: " + e.toString());
				}
				return;
			}

			this.stateTimer += delta;
			if (this.stateTimer > GameConstants.stageTime) {
				this.stateTimer = 0;
				this.state = LOADING_STATE;
				this.splashImage = null;
			}
			return;
		case LOADING_STATE:
			// one loading step per frame
			switch (this.subState) {
			// Each case runs on its own update call and subState grows after the switch, so steps
			// 0 to 6 take at least seven calls and the eighth reaches the menu.
			case 0:
				this.splashImage = null;
				// The splash reference is dropped first so the collection can reclaim it before
				// the board and renderer are allocated.
				System.gc();
				this.boardReady = true;
				this.isGame = true;
				// Zeroed here; loadData in step 3 overwrites them when a record exists.
				this.highScores = new int[10];
				for (int i = 0; i < 10; i++) {
					this.highScores[i] = 0;
				}
				currentLevel = 0;
				this.selectedIndex = -1;
				break;
			case 1:
				this.board = new Board(GameConstants.boardWidth, GameConstants.boardHeight, GameConstants.boardCellSize);
				break;
			case 2:
				this.renderer = new Renderer();
				this.renderer.addLayer(1);
				this.renderer.addLayer(2);
				this.renderer.setLayer(1);
				// The game world must exist before step 3, because loadData writes sceneTime,
				// ammo, ticks and board arrays straight into it.
				this.game = new GameWorld(this, this.host);
				break;
			case 3:
				loadData();
				break;
			case 4:
				// Only after loadData read a full record; the values it staged on this object are
				// copied in now. levelFlags must hold at least as many entries as savedFlags.
				if (this.hasSaveData) {
					this.game.level = this.level;
					this.game.score = this.score;
					this.game.frenzy = this.frenzy;
					for (int i = 0; i < savedFlags.length; i++) {
						GameWorld.levelFlags[i] = savedFlags[i];
					}
					savedFlags = null;
					this.game.savedValue = this.savedValue;
					this.game.isGame = this.isGame;
					Log.info("is Game = " + this.isGame);
				}

				this.menu = new MenuScreen(this, this.host, this.game);
				break;
			case 5:
				// Decrementing cancels the increment below, so subState stays at 5 until the game
				// world reports it is done.
				if (!this.game.isDone()) {
					this.subState--;
				}
				break;
			case 6:
				this.menu.tick(30);
				break;
			// Any subState past 6 ends loading.
			default:
				this.state = MENU_STATE;
				break;
			}
			this.subState++;
			return;
		case MENU_STATE:
			this.menu.update(delta);
			return;
		case MENU_SCROLL_STATE:
			// Applies the page and item stored by startScene, then returns to normal menu updates.
			this.menu.scroll(this.pendingPage, this.pendingItem);
			this.state = MENU_STATE;
			return;
		case INIT_RESOURCES_STATE:
			// Frames are built on the first call, then timing starts on the next; render pairs
			// frame k with frame k + 4.
			if (this.splashFrames == null) {
				final FrameLoader loader = new FrameLoader();
				loader.add(0);
				loader.add(1);

				loader.add(2);
				loader.add(3);
				loader.add(4);
				loader.add(5);
				loader.add(6);
				loader.add(7);

				this.splashFrames = loader.build();
				return;
			}
			// splashIndex is reset so LOGO_STATE starts from the first overlay pair.
			this.stateTimer += delta;
			if (this.stateTimer > GameConstants.stageTime) {
				this.stateTimer = 0;
				this.splashIndex = 0;
				this.state = LOGO_STATE;
			}
			return;
		case LOGO_STATE:
			this.stateTimer += delta;
			// Each splashTime step advances splashIndex; reaching 4 ends the sequence.
			if (this.stateTimer > GameConstants.splashTime) {
				this.stateTimer = 0;
				this.splashIndex++;
				if (this.splashIndex == 4) {
					// Releasing and nulling every frame makes render's null checks skip them and
					// lets the memory be reclaimed.
					for (int i = 0; i < this.splashFrames.length; i++) {
						this.splashFrames[i].release();
						this.splashFrames[i] = null;
					}
					this.splashFrames = null;
					System.gc();
					this.stateTimer = 0;
					this.splashIndex = 0;
					// nextState was set in DEFAULT_STATE, so this goes to the publisher logo.
					this.state = this.nextState;
					return;
				}
			}
			return;
		case LOADING_GAME_STATE:
			Log.info("STATE_LOADING");
			// Switched before the branch, so every path below ends in GAME_STATE unless the called
			// method changes it.
			this.state = GAME_STATE;
			// Restores only when onHide has set pendingLoad and the mode is LOAD_RESTORE;
			// pendingLoad is cleared on this path only.
			if (this.pendingLoad && this.loadMode == LOAD_RESTORE) {
				this.game.restoreGame();
				this.pendingLoad = false;
				return;
			}
			if (this.loadMode == LOAD_RESET) {
				this.game.startNewGame();
				return;
			}
			// Any other mode, or LOAD_RESTORE with no pending load, enters the level.
			this.game.enterLevel();
			return;
		case GAME_STATE:
			this.game.update(delta);
			return;
		case LEVEL_SCROLL_STATE:
		case SCROLL_TO_BONUS_STATE:
		case BONUS_GAME_STATE:
			return;
		default:
			return;
		}
	}

	/**
	 * Draws for the same state update uses; 208 is the square screen size used throughout and 104
	 * its centre.
	 */
	public void render(final Graphics g) {
		switch (this.state) {
		case SHOW_LOGO_STATE:
		case INIT_STATE:
			// Nothing is drawn until update has loaded the image.
			if (this.splashImage != null) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 208, 208);

				// The image is centred on the 208x208 screen.
				g.drawImage(this.splashImage, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		case DEFAULT_STATE:
			// The image is drawn once and dropped; later calls clear to black using the clip size.
			if (this.splashImage != null) {
				g.drawImage(this.splashImage, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
				this.splashImage = null;
			} else {
				g.setColor(0);
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			}
			return;
		case LOADING_STATE:
			// Draws nothing; only releases the splash reference, as loading step 0 also does.
			this.splashImage = null;
			return;
		case INIT_RESOURCES_STATE:
			g.setClip(0, 0, 208, 208);
			g.setColor(0);
			g.fillRect(0, 0, 208, 208);

			if (this.splashFrames != null) {
				// >> binds looser than -, so this is (208 - h) / 2 - 1: the frame's bottom sits one
				// pixel above the centred frame 0. For h = 100, the bottom edge is at 53 and frame
				// 0's top is at 54.
				this.splashFrames[4].draw(g, 104, (208 - this.splashFrames[0].height >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
				this.splashFrames[0].draw(g, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		case LOGO_STATE:
			g.setClip(0, 0, 208, 208);
			g.setColor(0);
			g.fillRect(0, 0, 208, 208);

			if (this.splashFrames != null) {
				this.splashFrames[4].draw(g, 104, (208 - this.splashFrames[0].height >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
				this.splashFrames[0].draw(g, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
				// splashIndex 0, 1 and 2 overlay pairs (5, 1), (6, 2) and (7, 3) on the base pair
				// (4, 0); at 3 only the base pair shows.
				if (this.splashIndex < 3) {
					this.splashFrames[4 + this.splashIndex + 1].draw(g, 104, (208 - this.splashFrames[0].height >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
					this.splashFrames[0 + this.splashIndex + 1].draw(g, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
				}
			} else if (this.splashImage != null) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 208, 208);

				g.drawImage(this.splashImage, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		case LOADING_GAME_STATE:
			g.setColor(0);
			g.fillRect(0, 0, 208, 208);

			// The menu background is drawn only when the menu has loaded it.
			if (MenuScreen.background != null) {
				g.drawImage(MenuScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

			// Frames the screen from three tiles split into halves: the top half of wallTop along
			// the top edge and its bottom half along the bottom, the halves of wallSide down each
			// side, and the four quarters of corner in the corners.
			if (GameWorld.wallTop != null && GameWorld.corner != null && GameWorld.wallSide != null) {
				g.setClip(0, 0, 208, 208);
				// Steps by tile width; a last tile running past 208 is cut by the clip.
				for (int i = 0; i < 208; i += GameWorld.wallTop.getWidth()) {
					ImageUtil.drawRegion(g, GameWorld.wallTop, 0, 0, GameWorld.wallTop.getWidth(), GameWorld.wallTop.getHeight() >> 1, i, 0);
					ImageUtil.drawRegion(g, GameWorld.wallTop, 0, GameWorld.wallTop.getHeight() >> 1, GameWorld.wallTop.getWidth(), GameWorld.wallTop.getHeight() >> 1, i, 208
							- (GameWorld.wallTop.getHeight() >> 1));
				}

				for (int i = 0; i < 208; i += GameWorld.wallSide.getHeight()) {
					ImageUtil.drawRegion(g, GameWorld.wallSide, 0, 0, GameWorld.wallSide.getWidth() >> 1, GameWorld.wallSide.getHeight(), 0, i);
					ImageUtil.drawRegion(g, GameWorld.wallSide, GameWorld.wallSide.getWidth() >> 1, 0, GameWorld.wallSide.getWidth() >> 1, GameWorld.wallSide.getHeight(), 208
							- (GameWorld.wallSide.getWidth() >> 1), i);
				}

				ImageUtil.drawRegion(g, GameWorld.corner, 0, 0, GameWorld.corner.getWidth() >> 1, GameWorld.corner.getHeight() >> 1, 0, 0);
				ImageUtil.drawRegion(g, GameWorld.corner, GameWorld.corner.getWidth() >> 1, 0, GameWorld.corner.getWidth() >> 1, GameWorld.corner.getHeight() >> 1, 208
						- (GameWorld.corner.getWidth() >> 1), 0);
				// The lower corners use wallTop's half-height, so they meet the bottom strip; for
				// a 16-pixel wallTop both sit at y 200.
				ImageUtil.drawRegion(g, GameWorld.corner, 0, GameWorld.corner.getHeight() >> 1, GameWorld.corner.getWidth() >> 1, GameWorld.corner.getHeight() >> 1, 0, 208
						- (GameWorld.wallTop.getHeight() >> 1));
				ImageUtil.drawRegion(g, GameWorld.corner, GameWorld.corner.getWidth() >> 1, GameWorld.corner.getHeight() >> 1, GameWorld.corner.getWidth() >> 1, GameWorld.corner
						.getHeight() >> 1, 208 - (GameWorld.corner.getWidth() >> 1), 208 - (GameWorld.wallTop.getHeight() >> 1));
			}
			this.renderer.setLayer(1);
			// Text 10 is centred horizontally with its bottom at the screen middle.
			this.renderer.drawText(g, TextLoader.texts[10], 104, 104, Graphics.HCENTER | Graphics.BOTTOM);
			return;
		case MENU_STATE:
			// menu stays null until loading step 4.
			if (this.menu != null) {
				this.menu.render(g);
			}

			return;
		case GAME_STATE:
			this.game.render(g);
			return;
		case MENU_SCROLL_STATE:
		case LEVEL_SCROLL_STATE:
		case SCROLL_TO_BONUS_STATE:
		case BONUS_GAME_STATE:
			return;
		default:
			return;
		}
	}

	/**
	 * Writes two booleans, level, score, frenzy, one byte per level flag, five ints, three bytes
	 * per board cell and ten high scores; loadData must read the same sequence.
	 */
	public void saveData() {
		Log.info("saving data");
		try {
			// Passing true creates the store when it does not exist.
			final RecordStore rs = RecordStore.openRecordStore("MontezumaStorage", true);
			if (rs != null) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				final DataOutputStream dos = new DataOutputStream(baos);

				dos.writeBoolean(this.boardReady);
				// the second boolean says whether there is a game to continue
				dos.writeBoolean(this.game.isGame);

				// Progress comes from the game world, not from the copies staged on this object.
				dos.writeInt(this.game.level);
				dos.writeInt(this.game.score);
				dos.writeInt(this.game.frenzy);

				// loadData reads back savedFlags.length bytes (16), so the layout only lines up
				// when levelFlags also has 16 entries.
				for (int i = 0; i < GameWorld.levelFlags.length; i++) {
					dos.writeByte(GameWorld.levelFlags[i]);
				}

				dos.writeInt(this.game.savedValue);

				dos.writeInt(this.game.sceneTime);

				dos.writeInt(this.game.ammo);

				dos.writeInt(this.game.ticks);
				dos.writeInt(GameWorld.moveCount);

				// Columns outer, rows inner, while the arrays are indexed [y][x]; loadData uses
				// the same order.
				for (int x = 0; x < GameConstants.boardWidth; x++) {
					for (int y = 0; y < GameConstants.boardHeight; y++) {
						dos.writeByte(GameWorld.grid[y][x]);
						dos.writeByte(GameWorld.marks[y][x]);
						dos.writeByte(GameWorld.flags[y][x]);
					}
				}

				for (int i = 0; i < 10; i++) {
					dos.writeInt(this.highScores[i]);
				}

				final byte[] data = baos.toByteArray();

				// The first add to an empty store creates record ID 1, which the else branch and
				// loadData address directly.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}

				baos.close();
				dos.close();
				rs.closeRecordStore();

				Log.info("data saved");
			}
		} catch (Exception e) {
			Log.error("saveGameData() : " + e);
		}
	}

	/**
	 * Reads record 1 in saveData's order; level, score, frenzy, flags and savedValue are staged
	 * here for loading step 4, while the rest goes straight into the game world, which must
	 * already exist.
	 */
	public void loadData() {
		Log.info("loading data");
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("MontezumaStorage", true);
			// With no record the store is closed and hasSaveData keeps its earlier value.
			if ((rs != null) && (rs.getNumRecords() > 0)) {
				final byte[] data = rs.getRecord(1);
				final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				this.boardReady = dis.readBoolean();
				this.isGame = dis.readBoolean();

				this.level = dis.readInt();
				this.score = dis.readInt();
				this.frenzy = dis.readInt();

				Log.info("level " + this.level + ", score " + this.score + ", frenzy " + this.frenzy);
				for (int i = 0; i < savedFlags.length; i++) {
					savedFlags[i] = dis.readByte();
				}

				this.savedValue = dis.readInt();

				this.game.sceneTime = dis.readInt();

				this.game.ammo = dis.readInt();

				this.game.ticks = dis.readInt();
				GameWorld.moveCount = dis.readInt();

				for (int x = 0; x < GameConstants.boardWidth; x++) {
					for (int y = 0; y < GameConstants.boardHeight; y++) {
						GameWorld.grid[y][x] = dis.readByte();
						GameWorld.marks[y][x] = dis.readByte();
						GameWorld.flags[y][x] = dis.readByte();
					}
				}

				for (int i = 0; i < 10; i++) {
					this.highScores[i] = dis.readInt();
				}

				rs.closeRecordStore();

				Log.info("data loaded");
				// Set only after every read succeeds, so a short record leaves it false and step 4
				// skips the copy, though fields already read keep their new values.
				this.hasSaveData = true;
			} else if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			Log.error("loadGameData() : " + e);
			// a record that fails part-way still leaves the store open
			try {
				// If opening failed, rs is null and the resulting exception is swallowed by the
				// inner catch.
				rs.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	public AppHost getMidlet() {
		return this.host;
	}

	/**
	 * Deferred: the next update applies the page and item through MENU_SCROLL_STATE.
	 */
	public void startScene(final int page, final int item) {
		this.state = MENU_SCROLL_STATE;
		this.pendingPage = page;
		this.pendingItem = item;
	}

	/**
	 * Frees the menu's cached image before the level begins and goes straight to GAME_STATE,
	 * bypassing LOADING_GAME_STATE.
	 */
	public void startGame(final int level) {
		MenuScreen.cachedImage = null;
		System.gc();
		this.state = GAME_STATE;
		this.game.beginLevel(level);
	}

	/**
	 * Clears progress and saves it, so a later load finds isGame false, then returns to menu page
	 * 5.
	 */
	public void resetGame() {
		this.game.level = 0;
		this.game.extraTime = 0;
		this.game.score = 0;
		this.game.isGame = false;
		saveData();
		startScene(5, 0);
	}

	/**
	 * Pauses the board, sends an ended game back to menu page 29, and always sets pendingLoad so a
	 * later LOAD_RESTORE restores the game.
	 */
	public void onHide() {
		if (this.boardReady) {
			this.board.pause();
		}
		if (this.state == GAME_STATE && this.game.isEnded()) {
			startScene(29, 0);
		}
		this.pendingLoad = true;
	}

	public void onResume() {
		// The board resumes only in the menu or game state; elsewhere it stays paused.
		if ((this.state == MENU_STATE || this.state == GAME_STATE) && this.boardReady) {
			this.board.resume();
		}
	}

	/**
	 * Mode 0 starts a new game, 1 restores when a load is pending, and any other value enters the
	 * level.
	 */
	public void beginLoad(final int mode, final int p2) {
		this.state = LOADING_GAME_STATE;
		this.loadMode = mode;
	}

	public void beginLoadFlag(final boolean flag) {
		this.loadMode = flag ? LOAD_RESTORE : LOAD_RESET;
		this.state = LOADING_GAME_STATE;
	}

	public void resetLoadMode() {
		this.loadMode = LOAD_RESET;
		// Also zeroes lives in the game world.
		this.game.lives = 0;
	}

	public void stopBoard() {
		// The board calls are guarded by boardReady.
		if (this.boardReady) {
			this.board.stop();
			this.board.setMode(0);
			this.board.setTarget(0, -1);
		}
	}

	public void endGame() {
		stopBoard();
		this.menu.tick(0);
	}

	/**
	 * Public, so callers outside this class also switch states; update and render both read it.
	 */
	public int state;
	/**
	 * Current loading step in LOADING_STATE.
	 */
	private int subState;
	private int nextState;
	/**
	 * Adds up delta within a timed state and is reset to 0 on each transition.
	 */
	private int stateTimer = 0;

	public boolean pendingLoad = false;

	/**
	 * Guards every board call in onHide, onResume and stopBoard; set in loading step 0 and
	 * overwritten by loadData.
	 */
	public boolean boardReady;
	public boolean isGame;

	private int pendingPage;

	private int pendingItem;

	/**
	 * Staged by loadData until loading step 4 copies them into the game world.
	 */
	public int level;
	public int score;
	public int frenzy;
	public int lives;

	public int currentLevel;
	public int selectedIndex;

	/**
	 * Ten entries, created in loading step 0 and saved after the board cells.
	 */
	public int[] highScores;

	private int splashIndex = 0;

	/**
	 * LOAD_RESET or LOAD_RESTORE from beginLoadFlag, or any mode passed to beginLoad.
	 */
	private int loadMode;

	public boolean hasSaveData;

	private int savedValue;

	public int bonusTimer;
	/**
	 * Its length, 16, fixes how many flag bytes loadData reads.
	 */
	public static byte[] savedFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public Image splashImage;
	/**
	 * Eight frames during the startup sequence, null before and after it.
	 */
	private Frame[] splashFrames;
	public String siteUrl;
	public static String noSmsText = "";
	public static String friendText;

	public GameWorld game;
	public Board board;
	public Renderer renderer;
	private MenuScreen menu;
}
