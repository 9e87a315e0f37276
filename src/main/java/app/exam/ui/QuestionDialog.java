/*
 * Non-modal dialog that opens on a CONTINUETEST event and writes the user's ticks, text and mark
 * into that event's TestAttempt. Navigation goes through the TestRunPanel as a navigator over its
 * sorted table, so Next and Previous follow the visible row order. Each edit is stored in the
 * attempt, then the shared TestObservable is set again so the panel refreshes.
 */
package app.exam.ui;

import app.bank.Question;
import app.exam.StateChangeEvent;
import app.exam.StateChangeListener;
import app.exam.TestObservable;
import app.exam.UiFactory;
import app.userdata.TestAttempt;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Shows the questions of the panel's attempt one at a time, in the order of the panel's table.
 * The panel writes the time left into its title.
 */
public class QuestionDialog extends JDialog implements StateChangeListener, ActionListener {
	final TestRunPanel panel;
	final TestObservable model;
	final JEditorPane statement = new JEditorPane();
	final JPanel answerPanel = new JPanel(new GridLayout(0, 1));
	final JCheckBox markBox = new JCheckBox("Mark");
	final JButton previousButton = UiFactory.button("Previous");
	final JButton nextButton = UiFactory.button("Next");
	TestAttempt attempt;
	Question question;

	public QuestionDialog(JFrame owner, TestRunPanel panel, TestObservable model) {
		super(owner, false);
		this.panel = panel;
		this.model = model;
		statement.setEditable(false);
		markBox.addActionListener(this);
		previousButton.addActionListener(this);
		nextButton.addActionListener(this);
		JPanel bp = new JPanel();
		bp.add(markBox);
		bp.add(previousButton);
		bp.add(nextButton);
		add(UiFactory.scroll(statement));
		JPanel south = new JPanel(new BorderLayout());
		south.add(answerPanel);
		south.add(bp, BorderLayout.SOUTH);
		add(south, BorderLayout.SOUTH);
		setSize(600, 400);
		setLocationRelativeTo(owner);
	}

	public void stateChanged(StateChangeEvent e) {
		if (e.getKind() != StateChangeEvent.EventKind.CONTINUETEST)
			return;
		// The event's model is the attempt to start or resume.
		attempt = (TestAttempt) e.getModel();
		// the panel shows the attempt as started or resumed
		model.set(attempt);
		// The panel reaches this dialog through the field, for instance to write the time left
		// into the title.
		panel.dialog = this;
		setTitle(attempt.getName());
		// Reopens at the saved question: the stored model row gives the Question, getIndex finds
		// its row in the current table order, and setCurrentIndex moves there and returns it.
		display(panel.setCurrentIndex(panel.getIndex(attempt.get(attempt.getCurrentquestion()))));
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == nextButton) {
			display((Question) panel.getNext());
		} else if (e.getSource() == previousButton) {
			display((Question) panel.getPrevious());
		} else if (e.getSource() == markBox) {
			attempt.setMarked(question.getQid(), markBox.isSelected());
			changed();
		} else {
			// one of the options was ticked or cleared
			boolean[] ticked = new boolean[answerPanel.getComponentCount()];
			// Boxes are read in option order, so the stored array lines up with the question's
			// right options.
			for (int i = 0; i < ticked.length; i++)
				ticked[i] = ((JCheckBox) answerPanel.getComponent(i)).isSelected();
			attempt.setUserresponse(question.getQid(), ticked);
			changed();
		}
	}

	/**
	 * Refreshes the panel, and keeps the navigator on this question should a sorted table have
	 * moved it.
	 */
	private void changed() {
		model.set(attempt);
		panel.setCurrentIndex(panel.getIndex(question));
	}

	private void display(Question q) {
		question = q;
		// Stores the model row, not the view row, so a resume after re-sorting still reopens this
		// question.
		attempt.setCurrentquestion(panel.sortedModel.toModelRow(panel.getCurrentIndex()));
		// Once the attempt is evaluated, every input is disabled so a finished attempt can only be
		// viewed.
		boolean open = !attempt.isFinished();
		statement.setContentType(q.isHTML() ? "text/html" : "text/plain");
		statement.setText(q.getProblemstatement());
		markBox.setSelected(attempt.isMarked(q.getQid()));
		markBox.setEnabled(open);
		answerPanel.removeAll();
		Object response = attempt.getUserresponse(q.getQid());
		// A non-null answer means a fill-in question, shown as one text field; otherwise there is
		// one check box per option, ticked from the stored boolean array.
		if (q.getAnswer() != null) {
			final JTextField field = new JTextField(response == null ? "" : (String) response);
			field.setEditable(open);
			// Each insert or removal stores the whole field text, so the attempt always holds what
			// the field shows.
			field.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}

				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}

				public void changedUpdate(DocumentEvent e) {
					attempt.setUserresponse(question.getQid(), field.getText());
					changed();
				}
			});
			answerPanel.add(field);
		} else {
			for (int i = 0; i < q.getOptions().length; i++) {
				JCheckBox box = new JCheckBox(q.getOptions()[i], response != null && ((boolean[]) response)[i]);
				box.setEnabled(open);
				box.addActionListener(this);
				answerPanel.add(box);
			}
		}
		// Needed because the children were swapped after layout.
		answerPanel.revalidate();
		answerPanel.repaint();
		previousButton.setEnabled(panel.hasPrevious());
		nextButton.setEnabled(panel.hasNext());
	}
}
