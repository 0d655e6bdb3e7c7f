/*
 * Sends info lines to standard output and errors to standard error.
 */
package unnamed;

public final class Log {
	public static void info(final String text) {
		System.out.println(text);
	}

	public static void error(final String text) {
		System.err.println(text);
	}
}
