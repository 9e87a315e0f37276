package app.userdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * The results of the tests taken, one entry a test.
 */
public class ProgressReport implements Serializable {
	private final ArrayList<Object[]> entries = new ArrayList<Object[]>();

	/**
	 * A score of -1 means the test is left out of the report.
	 */
	public void addScore(Date finished, Map sectionwise, int score) {
		entries.add(new Object[] { finished, sectionwise, score });
	}

	public ArrayList<Object[]> getEntries() {
		return entries;
	}
}
