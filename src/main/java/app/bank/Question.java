package app.bank;

/**
 * A multiple choice question with its options and which of them are right, or a fill-in
 * question with its answer.
 */
public class Question {
	String qid, problemstatement, answer;
	boolean html;
	int toughness;
	String[] options;
	boolean[] rightOptions;

	public String getQid() {
		return qid;
	}

	public boolean isHTML() {
		return html;
	}

	public String getProblemstatement() {
		return problemstatement;
	}

	public int getToughness() {
		return toughness;
	}

	public String[] getOptions() {
		return options;
	}

	public boolean[] getRightOptions() {
		return rightOptions;
	}

	/**
	 * The answer of a fill-in question; null for multiple choice.
	 */
	public String getAnswer() {
		return answer;
	}
}
