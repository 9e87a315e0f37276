/*
 * Drives a TestRunPanel over banks/sample.xml with user data in a temporary folder, checking
 * labels, table rows, sorting, tooltips, the question dialog and what finishing saves. start joins
 * the bank, store, shared TestObservable, panel and QuestionDialog as the application does, then
 * sets a fresh six-question attempt. Calls that show a confirmation JOptionPane run on another
 * thread while answer finds the pane and sets its value, after which the test joins that thread.
 */
package app.exam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.bank.ExamBank;
import app.bank.Question;
import app.exam.TestObservable;
import app.userdata.LeitnerData;
import app.userdata.ProgressReport;
import app.userdata.TestAttempt;
import app.userdata.UserDataStore;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestRunPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ExamBank bank;
	File userdata;
	TestObservable model;
	TestAttempt attempt;
	QuestionDialog dialog;

	/** Joins the parts as TestRunPanel.main does. */
	TestRunPanel start() throws Exception {
		bank = ExamBank.load(new File("banks/sample.xml"));
		// Kept across calls within one test, so a second start reads the files the first attempt
		// saved.
		if (userdata == null)
			userdata = tmp.newFolder();
		TestRunPanel panel = new TestRunPanel(bank, new UserDataStore(userdata));
		model = new TestObservable();
		model.addObserver(panel);
		dialog = new QuestionDialog(new JFrame(), panel, model);
		panel.addStateChangeListener(dialog);
		attempt = new TestAttempt(bank);
		// The panel, added as an observer just before, is told about the new attempt.
		model.set(attempt);
		return panel;
	}

	/** Answers the JOptionPane that shows next. */
	static void answer(final int option) throws Exception {
		// Polls up to 200 times with 50 ms pauses, about 10 seconds, for a showing JDialog whose
		// first content component is a JOptionPane.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					final JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					// let the dialog finish showing first: when shown, it resets its value
					Thread.sleep(200);
					// Setting the value on the event thread closes the pane, and the blocked call
					// returns this option.
					SwingUtilities.invokeAndWait(() -> pane.setValue(option));
					return;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no JOptionPane showed");
	}

	@Test
	public void showsAnAttemptOfTheSampleBank() throws Exception {
		userdata = tmp.newFolder();
		try (FileOutputStream out = new FileOutputStream(new File(userdata, "notes.properties"))) {
			// Gives q2 a note titled Tip, which the last column shows as title:text.
			out.write("q2=Tip:integer division".getBytes("UTF-8"));
		}
		TestRunPanel panel = start();
		assertEquals("Java Basics Practice Test", panel.nameLabel.getText());
		assertEquals("Not Started", panel.statusLabel.getText());
		assertEquals("6", panel.totalQuestionsLabel.getText());
		assertEquals("6", panel.answeredCountLabel.getText());
		assertEquals("600 Seconds (10 Mins.)", panel.totalTimeLabel.getText());
		// The second tab stays disabled until a test is finished.
		assertFalse(panel.tabs.isEnabledAt(1));
		assertEquals(8, panel.questionTable.getColumnCount());
		// Row 1 is q2, with its section, level name, HTML statement and note in the last four
		// columns.
		assertEquals(Arrays.asList(2, 11, 21, 32, "Language Fundamentals", "Easy",
				"<html><body>What does <code>10 / 4</code> give when both operands are <b>int</b>?</body></html>",
				"Tip:integer division"), row(panel, 1));
		// q6 is in no section, so it shows as Miscellaneous; with no note its cell is empty.
		assertEquals(Arrays.asList(6, 11, 21, 32, "Miscellaneous", "Tough",
				"Which of these compile as a Java identifier?", ""), row(panel, 5));
	}

	static java.util.List<Object> row(TestRunPanel panel, int row) {
		Object[] values = new Object[8];
		for (int col = 0; col < 8; col++)
			values[col] = panel.questionTable.getValueAt(row, col);
		return Arrays.asList(values);
	}

	@Test
	public void finishingScoresAndSavesTheUsersData() throws Exception {
		TestRunPanel panel = start();
		// Three of six come out right, giving 50 percent: q3's padded upper-case text matches,
		// while q2 and q6 are wrong and q4 is left empty.
		attempt.setUserresponse("q1", new boolean[] { true, false, true, false });
		attempt.setUserresponse("q2", new boolean[] { true, false, false });
		attempt.setUserresponse("q3", "  STATIC ");
		attempt.setUserresponse("q5", "map");
		attempt.setUserresponse("q6", new boolean[] { true, false, false });
		// YES keeps this attempt in the progress report.
		finish(panel, JOptionPane.YES_OPTION);
		assertEquals("Failed 50%", panel.statusLabel.getText());
		assertEquals("3", panel.answeredCountLabel.getText());
		assertTrue(panel.tabs.isEnabledAt(1));
		assertEquals(30, panel.questionTable.getValueAt(0, 3));
		assertEquals(31, panel.questionTable.getValueAt(1, 3));

		// a second attempt, answered right where the first was wrong and left out of the report
		TestRunPanel second = start();
		attempt.setUserresponse("q2", new boolean[] { false, true, false });
		// NO stores the entry with a score of -1.
		finish(second, JOptionPane.NO_OPTION);

		UserDataStore store = new UserDataStore(userdata);
		// Missed qids build up over both attempts, and all six were missed at least once.
		assertEquals(new TreeSet<String>(Arrays.asList("q1", "q2", "q3", "q4", "q5", "q6")),
				store.getMissedQuestions().getQids());
		LeitnerData ld = store.getLeitnerData();
		// q1, right and then missed, is back at level 1; q2, missed and then right, rose to 2; q4,
		// missed twice, has a count of 2.
		assertEquals(1, ld.getLeitnerLevel("q1"));
		assertEquals(2, ld.getLeitnerLevel("q2"));
		assertEquals(1, ld.getMissedCount("q2"));
		assertEquals(2, ld.getMissedCount("q4"));
		ProgressReport pr = store.getProgressReport();
		assertEquals(2, pr.getEntries().size());
		// The first entry keeps the 50 score and the sectionwise map, in which 2 right of 3 shows
		// as 66.
		assertEquals(50, pr.getEntries().get(0)[2]);
		assertEquals("{Language Fundamentals=66, Collections=50, Miscellaneous=0}",
				((Map) pr.getEntries().get(0)[1]).toString());
		assertEquals(-1, pr.getEntries().get(1)[2]);
	}

	/** Runs finishTest, answering the question whether to include the test in the report. */
	static void finish(final TestRunPanel panel, int include) throws Exception {
		// finishTest waits on the include question, so it runs off the test thread while answer
		// replies.
		Thread t = new Thread(() -> panel.finishTest());
		t.start();
		answer(include);
		t.join(10000);
	}

	static void clickHeader(TestRunPanel panel, int col) {
		JTableHeader header = panel.questionTable.getTableHeader();
		Rectangle r = header.getHeaderRect(col);
		// A synthetic click two pixels inside the column's header rectangle reaches the header's
		// mouse listeners, which sort by that column.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
	}

	@Test
	public void sortingReordersTheRowsAndTheNavigatorFollows() throws Exception {
		TestRunPanel panel = start();
		// Column 5 holds the level names; equal names keep bank order, giving qids 1, 2, 5 and
		// then 3, 4, 6.
		clickHeader(panel, 5);
		assertEquals(Arrays.asList(1, 2, 5, 3, 4, 6), column(panel, 0));
		// Navigator indices are view rows: 0 is q1, and next walks the sorted order to q2 and then
		// q5, selecting row 2.
		assertEquals("q1", ((Question) panel.setCurrentIndex(0)).getQid());
		assertEquals("q2", ((Question) panel.getNext()).getQid());
		assertEquals("q5", ((Question) panel.getNext()).getQid());
		assertEquals(2, panel.questionTable.getSelectedRow());
		// attempt.get(2) is q3 in bank order, and it sits at view row 3.
		assertEquals(3, panel.getIndex(attempt.get(2)));
		// Negating the comparison keeps equal rows in bank order, so the result is 3, 4, 6, 1, 2,
		// 5 rather than a plain reverse.
		clickHeader(panel, 5);
		assertEquals(Arrays.asList(3, 4, 6, 1, 2, 5), column(panel, 0));
	}

	@Test
	public void theTooltipShowsTheStatementOfTheRowUnderTheMouseOnceSorted() throws Exception {
		TestRunPanel panel = start();
		clickHeader(panel, 5);
		// View row 3 is q3 after sorting, so the tooltip must come from the model row behind it,
		// not from q4 at bank row 3.
		Rectangle r = panel.questionTable.getCellRect(3, 6, true);
		String tip = panel.questionTable.getToolTipText(new MouseEvent(panel.questionTable,
				MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
		assertEquals("Which keyword makes a field shared by all instances of a class?", tip);
	}

	@Test
	public void theQuestionDialogWalksTheAttemptAndShowsTheTimeLeft() throws Exception {
		TestRunPanel panel = start();
		panel.continueTest();
		// With the timer stopped, the countdown advances only by the manual ticks below.
		panel.timer.stop();
		assertEquals("In Progress", panel.statusLabel.getText());
		assertTrue(dialog.isShowing());
		assertSame(dialog, panel.dialog);
		assertEquals("q1", dialog.question.getQid());
		// Two ticks take 600 seconds to 598, shown after the test name as 00:09:58.
		panel.tickListener.actionPerformed(null);
		panel.tickListener.actionPerformed(null);
		assertEquals("Java Basics Practice Test   Time Left - 00:09:58", dialog.getTitle());

		((JCheckBox) dialog.answerPanel.getComponent(0)).doClick();
		// Ticking q1's first option and marking it changes row 0 and drops the count to 5.
		dialog.markBox.doClick();
		assertEquals(Arrays.asList(1, 10, 20, 32), row(panel, 0).subList(0, 4));
		assertEquals("5", panel.answeredCountLabel.getText());

		// After sorting, two Next clicks go from q1 to q2 to q5; pause and resume reopen q5
		// because display saved its model row.
		clickHeader(panel, 5);
		dialog.nextButton.doClick();
		dialog.nextButton.doClick();
		assertEquals("q5", dialog.question.getQid());
		panel.pauseTest();
		panel.continueTest();
		panel.timer.stop();
		assertEquals("q5", dialog.question.getQid());

		// Once finished, the attempt reopens at q5, a fill-in question whose text field can no
		// longer be edited.
		finish(panel, JOptionPane.NO_OPTION);
		panel.continueTest();
		assertEquals("q5", dialog.question.getQid());
		assertFalse(((JTextField) dialog.answerPanel.getComponent(0)).isEditable());
	}

	@Test
	public void enterOnARowOpensThatQuestion() throws Exception {
		final TestRunPanel panel = start();
		panel.questionTable.setRowSelectionInterval(2, 2);
		final KeyEvent enter = new KeyEvent(panel.questionTable, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_ENTER, '\n');
		// consumed when pressed, the table's own binding does not move the selection first
		final KeyListener[] listeners = panel.questionTable.getKeyListeners();
		// Calls the last key listener directly; it asks a question, answered YES, and then opens
		// row 2, which is q3 in bank order.
		Thread t = new Thread(() -> listeners[listeners.length - 1].keyPressed(enter));
		t.start();
		answer(JOptionPane.YES_OPTION);
		t.join(10000);
		panel.timer.stop();
		assertTrue(enter.isConsumed());
		assertEquals("q3", dialog.question.getQid());
	}

	static java.util.List<Object> column(TestRunPanel panel, int col) {
		Object[] values = new Object[panel.questionTable.getRowCount()];
		for (int row = 0; row < values.length; row++)
			values[row] = panel.questionTable.getValueAt(row, col);
		return Arrays.asList(values);
	}
}
