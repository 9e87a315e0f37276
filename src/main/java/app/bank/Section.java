package app.bank;

import java.util.Arrays;
import java.util.List;

/**
 * An exam objective and the qids of its questions.
 */
public class Section {
	final String name;
	final List<String> qids;

	Section(String name, String[] qids) {
		this.name = name;
		this.qids = Arrays.asList(qids);
	}

	public String getName() {
		return name;
	}
}
