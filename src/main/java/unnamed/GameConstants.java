/*
 * Adds no members of its own; constants read through it, such as stageTime, come from its
 * supertypes.
 */
package unnamed;

public final class GameConstants extends Base {
}
