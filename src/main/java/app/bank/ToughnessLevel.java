/*
 * Pairs a level id from the bank file with its display name.
 */
package app.bank;

/**
 * A difficulty level.
 */
public class ToughnessLevel {
	final int id;
	final String name;

	ToughnessLevel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
