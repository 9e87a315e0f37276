package app.userdata;

/**
 * A user's note on a question.
 */
public class Note {
	private final String title, value;

	public Note(String title, String value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
