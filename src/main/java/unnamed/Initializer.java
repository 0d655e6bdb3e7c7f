/*
 * Allocates the static tables GameWorld plays on, sized from GameConstants, with room for sixteen
 * levels; a second call drops the old board and the progress.
 */
package unnamed;

public final class Initializer {
	// Makes the tables that loadData fills and the game plays on.
	public static void init() {
		GameWorld.grid = new byte[GameConstants.boardHeight][GameConstants.boardWidth];
		GameWorld.marks = new byte[GameConstants.boardHeight][GameConstants.boardWidth];
		GameWorld.flags = new byte[GameConstants.boardHeight][GameConstants.boardWidth];
		GameWorld.levelFlags = new byte[16];
		// the first level is always open
		GameWorld.levelFlags[0] = 1;
	}
}
