package unnamed;

import java.util.Hashtable;

/**
 * A text table opened by TextDraw.openDb: its records by key.
 */
public class DataFile {
	Hashtable rows = new Hashtable();

	public void close() {
		rows.clear();
	}
}
