package app.exam;

/**
 * Walks through the questions of a test in the order that they are listed.
 */
public interface QuestionNavigator {
	Object getNext();

	Object getPrevious();

	boolean hasNext();

	boolean hasPrevious();

	Object get(int index);

	Object setCurrentIndex(int index);

	int getIndex(Object question);

	int getCount();

	Object getCurrentObject();

	int getCurrentIndex();
}
