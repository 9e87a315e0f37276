/*
 * Keeps per-qid counts in two maps; a qid never stored reads as level 1 with zero misses, so
 * callers need no setup.
 */
package app.userdata;

import java.io.Serializable;
import java.util.HashMap;

/**
 * For each question its Leitner level, starting at 1, and how often it was missed.
 */
public class LeitnerData implements Serializable {
	private final HashMap<String, Integer> levels = new HashMap<String, Integer>();
	private final HashMap<String, Integer> missedCounts = new HashMap<String, Integer>();

	public int getLeitnerLevel(String qid) {
		Integer level = levels.get(qid);
		return level == null ? 1 : level;
	}

	public int getMissedCount(String qid) {
		Integer count = missedCounts.get(qid);
		return count == null ? 0 : count;
	}

	public void resetLeitnerLevel(String qid) {
		levels.put(qid, 1);
	}

	public void increaseLeitnerLevel(String qid) {
		// Goes through the defaulting getter, so a first call on a new qid stores 2.
		levels.put(qid, getLeitnerLevel(qid) + 1);
	}

	public void incrementMissedCount(String qid) {
		missedCounts.put(qid, getMissedCount(qid) + 1);
	}
}
