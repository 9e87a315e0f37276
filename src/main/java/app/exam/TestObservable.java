package app.exam;

import java.util.Observable;

/**
 * Holds one value and tells its observers each time it is set.
 */
public class TestObservable extends Observable {
	private Object value;

	public Object get() {
		return value;
	}

	public void set(Object value) {
		this.value = value;
		setChanged();
		notifyObservers();
	}
}
