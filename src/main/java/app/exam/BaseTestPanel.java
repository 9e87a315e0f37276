package app.exam;

import java.util.ArrayList;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * A panel that observes its model and tells its StateChangeListeners what happens in it.
 */
public abstract class BaseTestPanel extends JPanel implements Observer {
	private final ArrayList<StateChangeListener> listeners = new ArrayList<StateChangeListener>();

	public void addStateChangeListener(StateChangeListener l) {
		listeners.add(l);
	}

	protected void fireStateChange(StateChangeEvent e) {
		for (StateChangeListener l : listeners)
			l.stateChanged(e);
	}
}
