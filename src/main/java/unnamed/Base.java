/*
 * Fixed timings in milliseconds and the board's size: 8 by 8 cells of 22 pixels each.
 */
package unnamed;

/**
 * Timings and board sizes that GameConstants hands on.
 */
public abstract class Base {
	// ms each splash stage waits
	public static final int stageTime = 1500;
	// ms per logo frame step
	public static final int splashTime = 250;
	public static final int boardWidth = 8;
	public static final int boardHeight = 8;
	public static final int boardCellSize = 22;
}
