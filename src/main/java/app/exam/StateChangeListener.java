/*
 * Receives StateChangeEvents that a BaseTestPanel fires, as QuestionDialog does.
 */
package app.exam;

public interface StateChangeListener {
	void stateChanged(StateChangeEvent e);
}
