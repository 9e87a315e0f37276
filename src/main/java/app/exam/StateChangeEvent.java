/*
 * Carries an event kind and the model object it concerns from a BaseTestPanel to its listeners.
 */
package app.exam;

import java.util.EventObject;

public class StateChangeEvent extends EventObject {
	public enum EventKind {
		CONTINUETEST, MODEL_UPDATED
	}

	private final EventKind kind;
	private final Object model;

	public StateChangeEvent(EventKind kind, ModelTopic topic, Object source, Object oldValue,
			Object newValue, Object model) {
		super(source);
		this.kind = kind;
		this.model = model;
	}

	public EventKind getKind() {
		return kind;
	}

	public Object getModel() {
		return model;
	}
}
