package app.userdata;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

/**
 * The qids of the questions that the user has answered wrong or left out.
 */
public class MissedQuestions implements Serializable {
	private final TreeSet<String> qids = new TreeSet<String>();

	public Set<String> getQids() {
		return qids;
	}
}
