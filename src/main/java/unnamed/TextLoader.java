/*
 * Splits the resource at line feeds and drops carriage returns, so either line ending works; a
 * last line without a line feed is kept unless it is empty. The result replaces the static table
 * that screens index by text id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads a UTF-8 language resource, one text a line.
 */
public final class TextLoader {
	public static String[] texts;

	public static void load(final String path) throws IOException {
		final InputStreamReader reader = new InputStreamReader(TextLoader.class.getResourceAsStream(path), "UTF-8");
		final Vector lines = new Vector();
		final StringBuffer line = new StringBuffer();
		int c;
		while ((c = reader.read()) != -1) {
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			} else if (c != '\r') {
				line.append((char) c);
			}
		}
		reader.close();
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		texts = new String[lines.size()];
		lines.copyInto(texts);
	}
}
