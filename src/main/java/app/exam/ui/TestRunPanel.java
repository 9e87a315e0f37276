/*
 * Shows one test attempt in a Swing panel: header labels for name, status, counts and times, a
 * sortable table of its questions, and a performance chart tab. The panel observes a
 * TestObservable, and update stores the attempt before refreshDisplay redraws everything from it.
 * Continue starts or resumes the test by firing a CONTINUETEST state change that carries the
 * attempt, and then starts a one-second Swing Timer whose ticker counts down the attempt's seconds
 * and rewrites the dialog title. Finishing evaluates the attempt, saves missed questions, Leitner
 * data and the progress report through the store, then posts an encrypted result from a background
 * thread. As a QuestionNavigator it walks questions in table view order through currentRow,
 * mapping each view row through sortedModel to a model row and then to a qid in the attempt.
 */
package app.exam.ui;

import app.util.CryptoUtil;
import app.util.ResultSubmitter;
import app.userdata.LeitnerData;
import app.userdata.MissedQuestions;
import app.userdata.Note;
import app.userdata.ProgressReport;
import app.userdata.TestAttempt;
import app.userdata.UserDataStore;
import app.exam.BaseTableModel;
import app.exam.BaseTestPanel;
import app.exam.ModelTopic;
import app.exam.ProgressReportPanel;
import app.exam.QuestionNavigator;
import app.exam.QuestionTable;
import app.exam.SortedTableModel;
import app.exam.StateChangeEvent;
import app.exam.TestObservable;
import app.exam.UiFactory;
import app.bank.BankMetaData;
import app.bank.ExamBank;
import app.bank.Question;
import app.bank.Section;
import app.bank.ToughnessLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class TestRunPanel extends BaseTestPanel implements ActionListener,
		QuestionNavigator {
	final JLabel nameLabel = UiFactory.label("");
	final JLabel statusLabel = UiFactory.label("");
	final JLabel answeredCountLabel = UiFactory.label("");
	final JLabel totalQuestionsLabel = UiFactory.label("");
	final JLabel timeTakenLabel = UiFactory.label("");
	final JLabel totalTimeLabel = UiFactory.label("");
	final JLabel startTimeLabel = UiFactory.label("");
	final JLabel finishTimeLabel = UiFactory.label("");

	/**
	 * Shows sortedModel rather than tableModel directly, so its row indexes are view indexes that
	 * must pass through sortedModel.toModelRow before indexing the attempt's qids.
	 */
	final QuestionTable questionTable;
	final JScrollPane tableScroll;
	final JButton continueButton = UiFactory.button("Continue Test");
	final JButton pauseButton = UiFactory.button("Pause Test");
	final JButton evaluateButton = UiFactory.button("Evaluate Test");

	/**
	 * Non-null exactly while a countdown is running; pauseTest and finishTest stop it and set it
	 * to null, and pauseTest, continueTest and updateDialogTitle all read null as "not running".
	 */
	public volatile Timer timer;
	final QuestionTableModel tableModel;
	final SortedTableModel sortedModel;

	/**
	 * One ticker instance is shared by every Timer that continueTest creates, so restarting after
	 * a pause keeps counting down the same attempt.
	 */
	final ActionListener tickListener = new CountdownTicker();

	// The dialog whose title shows the remaining time.
	public volatile JDialog dialog;

	final ExamBank exam;
	final UserDataStore store;
	/**
	 * Maps a question's toughness value to its level, and is read by column 5 of the table model.
	 */
	final HashMap<Integer, ToughnessLevel> toughnessById;

	// The image for correctly answered question
	final ImageIcon rightIcon;

	// The image for incorrectly answered question
	final ImageIcon wrongIcon;

	// The image for marked or attempted questions
	final ImageIcon tickIcon;

	// The tabbed pane in which test results and details are shown.
	final JTabbedPane tabs = new JTabbedPane();

	final ProgressReportPanel progressChart = new ProgressReportPanel();
	/**
	 * Keyed by question id, so a qid taken from attempt.getQids() looks up the Question that the
	 * navigator methods return.
	 */
	final Map<String, Question> questionsById;
	StatusIconRenderer statusRenderer = new StatusIconRenderer();
	JLabel questionsRemainingLabel = UiFactory.label("<html><b>Questions Remaining</b></html>");
	JLabel timeRemainingLabel = UiFactory.label("<html><b>Time Remaining</b></html>");
	private TestAttempt attempt;
	SimpleDateFormat df = new SimpleDateFormat("dd MMM yy HH:mm");
	/**
	 * pendingRow holds a model row index, with -1 meaning none, while currentRow holds a view row
	 * index in the sorted table.
	 */
	int pendingRow = -1;	//the row the user selected for viewing.
	int currentRow = 0;		//the row within the results table the user is viewing.
	
	public TestRunPanel(ExamBank exam, final UserDataStore store) {
		continueButton.addActionListener(this);
		pauseButton.addActionListener(this);
		evaluateButton.addActionListener(this);
		this.exam = exam;
		this.store = store;
		// Both maps are taken once at construction, so questions or levels the bank adds later are
		// not seen by this panel.
		this.questionsById = (Map<String, Question>)exam.getQuestions().get();
		this.toughnessById = (HashMap<Integer, ToughnessLevel>)exam.getToughnessLevels().get();

		rightIcon = UiFactory.icon("rtick.gif");
		wrongIcon = UiFactory.icon("wtick.gif");
		tickIcon = UiFactory.icon("tick.gif");
		tableModel = new QuestionTableModel();
		sortedModel = new SortedTableModel(tableModel);
		
		// Overrides the tooltip so that hovering over column 6, the problem statement, shows the
		// whole statement text that a narrow cell would cut off; every other column shows no
		// tooltip.
		questionTable = new QuestionTable(sortedModel) {
			@Override
			public String getToolTipText(MouseEvent e) {
				java.awt.Point p = e.getPoint();
				int view_rowIndex = questionTable.rowAtPoint(p);
				int view_colIndex = questionTable.columnAtPoint(p);
				
				if(view_colIndex == 6){
					return (String)questionTable.getValueAt(view_rowIndex, 6);
				}
				return null;
			}
		};
		
	    tableScroll = UiFactory.scroll(questionTable);
		buildLayout();
	}

	private void buildLayout() {
		this.setBackground(Color.white);
		this.setLayout(new BorderLayout());
		JPanel p = buildInfoPanel();
		p.setBackground(Color.white);

		this.add(p, BorderLayout.NORTH);
		questionTable.setBackground(Color.white);
		questionTable.setAutoCreateColumnsFromModel(true);
			
		// Auto resize is switched off so that the preferred widths from setColumnWidths are kept
		// and the wide table scrolls horizontally instead of being squeezed.
		questionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		sortedModel.attachHeader(questionTable.getTableHeader());
		
		questionTable.setBackground(Color.white);
		// Must run after the model is attached, because it reaches columns 0 to 7 by index in the
		// column model.
		setColumnWidths();
		tableScroll.getViewport().setBackground(Color.white);

		// add the buttons
		JPanel bp = new JPanel();
		bp.add(continueButton);
		bp.add(pauseButton);
		bp.add(evaluateButton);
		bp.setBackground(Color.white);

		tabs.add("Test Details", tableScroll);

		JPanel chartPanel = new JPanel();
		chartPanel.setBackground(Color.white);
		chartPanel.setLayout(new BorderLayout());
		chartPanel.add(UiFactory.scroll(progressChart));
		chartPanel
				.add(
						UiFactory.label("<HTML><BODY><center><b>Exam Objective wise Progress Report</b></center>This chart shows your strong and weak areas. To score well in the real exam, you must study for all the exam objectives.</BODY></HTML>"),
						BorderLayout.SOUTH);

		tabs.add("Performance Report", chartPanel);

		this.add(tabs);
		this.add(bp, BorderLayout.SOUTH);

		// A double click on a row opens that question through onRowActivated.
		questionTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					onRowActivated();
			}
		});
		// Enter does the same as a double click, and the event is consumed so that the table's own
		// Enter binding does not also move the selection to the next row.
		questionTable.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt) {
				if(evt.getKeyChar()=='\n'){
					onRowActivated();
					evt.consume();
				}
			}			
		});
		
		configureRenderers();		
	}

		
	private void configureRenderers(){
		// Columns are looked up by header text, so these names must match columnNames in
		// QuestionTableModel; these three columns hold the Integer codes that StatusIconRenderer
		// turns into icons.
		questionTable.getColumn("Answered Correct").setCellRenderer(statusRenderer);
		questionTable.getColumn("Marked").setCellRenderer(statusRenderer);
		questionTable.getColumn("Attempted").setCellRenderer(statusRenderer);
	}
	
	/**
	 * Builds a four-row grid of caption and value pairs, with the captions in columns 0 and 3 and
	 * the values in columns 1 and 4. Row 0 alone places the spacers in columns 2 and 5, which have
	 * weight 1 and take up the extra width, and that sets the column widths for the rows below as
	 * well.
	 */
	private JPanel buildInfoPanel() {
		JPanel infoPanel = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		infoPanel.setLayout(gb);
		
		//first line showing name and status
		//each caption is followed by its value; a stretching spacer follows each pair
		GridBagConstraints g = UiFactory.constraints(0, 0, 1, 1, 0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(UiFactory.label("<html><b>Name</b></html>"), g);

		g = UiFactory.constraints(1, 0, 1, 1, 0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(nameLabel,g);
		
		g = UiFactory.constraints(2, 0, 1, 1, 1,0,GridBagConstraints.HORIZONTAL);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(UiFactory.label("   "),g);
		
		g = UiFactory.constraints(3, 0, 1, 1, 0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(UiFactory.label("<html><b>Status</b></html>"), g);

		g = UiFactory.constraints(4, 0, 1, 1, 0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(statusLabel,g);
				
		g = UiFactory.constraints(5, 0, 1, 1, 1,0,GridBagConstraints.HORIZONTAL);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(UiFactory.label("   "),g);
		
		//second line, showing questions remaining (or correct answers) and total questions
		g = UiFactory.constraints(0, 1, 1, 1, 0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(questionsRemainingLabel, g);

		g = UiFactory.constraints(1, 1, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(answeredCountLabel,g);
		
		g = UiFactory.constraints(3, 1, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(UiFactory.label("<html><b>Total Questions</b></html>"),g);
		
		g = UiFactory.constraints(4, 1, 1, 1,0, 0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(totalQuestionsLabel,g);
					
		//third line, Time Remaining (or Time Taken) and Total Time
		g = UiFactory.constraints(0, 2, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(timeRemainingLabel, g);

		g = UiFactory.constraints(1, 2, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(timeTakenLabel,g);
		
		g = UiFactory.constraints(3, 2, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(UiFactory.label("<html><b>Total Time</b></html>"),g);
		
		g = UiFactory.constraints(4, 2, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(totalTimeLabel,g);
		
		//fourth line, Start Time, Finish Time
		g = UiFactory.constraints(0, 3, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(UiFactory.label("<html><b>Start Time</b></html>"), g);

		g = UiFactory.constraints(1, 3, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(startTimeLabel,g);
		
		g = UiFactory.constraints(3, 3, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(UiFactory.label("<html><b>Finish/Pause Time</b></html>"),g);
		
		g = UiFactory.constraints(4, 3, 1, 1,0,0,GridBagConstraints.NONE);
		g.anchor = GridBagConstraints.NORTHWEST;
		infoPanel.add(finishTimeLabel,g);
		infoPanel.setBackground(Color.white);
		
		return infoPanel;
	}

	/**
	 * Tab 1 is the Performance Report, which is enabled only once the attempt is finished, because
	 * the chart is drawn from the section-wise results of an evaluated attempt.
	 */
	public void update(Observable o, Object arg) {
		attempt = (TestAttempt) ((TestObservable) o).get();
		if (attempt.isFinished()) {
			tabs.setEnabledAt(1, true);
			progressChart.showReport((int) attempt.getPasspercent(), attempt.getSectionwiseReports(exam));
		} else
			tabs.setEnabledAt(1, false);
		refreshDisplay();
	}

	/**
	 * Status is worked out in this order: finished shows pass or fail with the score, such as
	 * "Passed 80%"; otherwise a null start time means not started; otherwise a set finish time
	 * means paused, because pauseTest stamps one and continueTest clears it.
	 */
	private void refreshDisplay() {
		nameLabel.setText(attempt.getName());
		statusLabel.setText(
				attempt.isFinished()?
								(attempt.isPassed()? "Passed ":"Failed ")
								+attempt.getScore()+"%": (
								attempt.getStarttime() == null?"Not Started":
								(attempt.getFinishtime() != null?"Paused":"In Progress")
								)
				);	
		
		int total = attempt.getTotalnoq();
		int attempted = attempt.getNoattempted();
		totalQuestionsLabel.setText(total + "");
		
		if (attempt.getStarttime() == null) {
			startTimeLabel.setText(" - ");
		} else {
			startTimeLabel.setText(df.format(attempt.getStarttime()));
		}
		
		if (attempt.getFinishtime() == null) {
			finishTimeLabel.setText(" - ");
			pauseButton.setEnabled(true);
		} else {
			finishTimeLabel.setText(df.format(attempt.getFinishtime()));
			pauseButton.setEnabled(false);
		}		
		// Minutes use integer division, so 5400 seconds shows "(90 Mins.)" and 150 seconds shows
		// "(2 Mins.)".
		totalTimeLabel.setText(attempt.getTotalsecs() + " Seconds (" + attempt.getTotalsecs() / 60 + " Mins.)");
		
		// The same header labels are reused for both states: after finishing, row two shows
		// correct answers instead of questions remaining, and row three shows time taken instead
		// of time remaining.
		if (attempt.isFinished()) {
			pauseButton.setEnabled(false);
			evaluateButton.setEnabled(false);
			
			questionsRemainingLabel.setText("<html><b>Correct Answers</b></html>");
			timeRemainingLabel.setText("<html><b>Time Taken</b></html>");
			
			answeredCountLabel.setText(attempt.getNocorrect() + "");
			timeTakenLabel.setText(attempt.getSecondstaken() + " Seconds (" + attempt.getSecondstaken() / 60 + " Mins.)");
			continueButton.setText("View Questions");
			
		} else {
			evaluateButton.setEnabled(true);

			questionsRemainingLabel.setText("<html><b>Questions Remaining</b></html>");
			timeRemainingLabel.setText("<html><b>Time Remaining</b></html>");

			answeredCountLabel.setText((total - attempted) + "");
			if (attempt.getStarttime() == null) {
				timeTakenLabel.setText(" - ");
			} else {
				timeTakenLabel.setText(attempt.getSecondsremaining()
						+ " Seconds (" + attempt.getSecondsremaining() / 60
						+ " Mins.)");
			}
			continueButton.setText("Continue Test");
		}
		
		// Signals that every row may have changed, so the status, correctness and note columns are
		// read again from the attempt.
		tableModel.fireTableDataChanged();
	}

	/**
	 * The three buttons share this listener, and each is told apart by the event source; evaluate
	 * asks for confirmation first, and any answer but YES leaves the test running.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == continueButton) {
			continueTest();
		} else if (e.getSource() == pauseButton) {
			pauseTest();
		} else if(e.getSource() == evaluateButton){
			int r = JOptionPane
					.showConfirmDialog(
							this,
							"Are you sure you want to finish the test?",
							"ETS Alert", JOptionPane.YES_NO_OPTION);
			if (r != JOptionPane.YES_OPTION)
				return;

			finishTest();
		}
	}

	/**
	 * For a finished test the selected row is opened for viewing, with currentRow kept as the view
	 * row and pendingRow as the model row. For a running test, YES resumes at the selected
	 * question, NO resumes where the attempt left off, and CANCEL or closing the dialog does
	 * nothing. In both cases a missing selection (-1) makes it return without doing anything.
	 */
	public void onRowActivated() {
		if (attempt.isFinished()){
			int rowNo = questionTable.getSelectedRow();
			if (rowNo == -1)
				return;
			currentRow = rowNo;
			pendingRow = sortedModel.toModelRow(rowNo);
			continueTest();
		} else {
			int r = JOptionPane
					.showConfirmDialog(
							this,
							"<html>This test is still in progress.<br>Click YES to continue the test from the selected question, or <br>NO to continue the test from where you left it last.",
							"ETS Alert", JOptionPane.YES_NO_CANCEL_OPTION);
			if (r == JOptionPane.YES_OPTION) {
				int rowNo = questionTable.getSelectedRow();
				if (rowNo == -1)
					return;
				pendingRow = sortedModel.toModelRow(rowNo);
				continueTest();
			} else if (r == JOptionPane.NO_OPTION) {
				pendingRow = -1;
				continueTest();
			}
		}		
	}

	/**
	 * The start time is filled in when the test was never started, so a finished attempt always
	 * has both a start and a finish time. The finish time is stamped before evaluate runs.
	 */
	public void finishTest() {
		if (attempt.getStarttime() == null)
			attempt.setStarttime(new Date());
		attempt.setFinishtime(new Date());

		// evaluate the test.
		ArrayList<String> missedQIds = attempt.evaluate();
		//Save missed questions
		MissedQuestions wq = store.getMissedQuestions();
		// Missed ids are added to the stored list, and a failed save of that list is ignored
		// without telling the user.
		wq.getQids().addAll(missedQIds);
		try{
			store.save(wq);
		}catch(Exception ignore){
		}

		// The timer is stopped before the rest of the work, so that a pending tick cannot go on
		// changing the seconds of an attempt that has already been evaluated.
		if (timer != null){
			timer.stop();
			timer = null;
		}
		
		// update Leitner data
		LeitnerData ld = store.getLeitnerData();
		// Each missed question has its Leitner level reset and its missed count raised, and each
		// correctly answered question has its level raised; a question in neither group is left
		// unchanged.
		for (String qid : missedQIds) {
			ld.resetLeitnerLevel(qid);
			ld.incrementMissedCount(qid);
		}
		for (String qid : attempt.getQids()) {
			if(attempt.isAnsweredRight(qid)){
				ld.increaseLeitnerLevel(qid);
			}
		}
		
		// propagate attempt, now that it has been evaluated
		fireStateChange(new StateChangeEvent(StateChangeEvent.EventKind.MODEL_UPDATED,ModelTopic.LEITNERDATA,this,null,null,attempt));		
		
		try{
			store.save(ld);
		}catch (Exception ex) {
		}

		ProgressReport pr = store.getProgressReport();
		int res = JOptionPane.showConfirmDialog(this, "Would you like to include this test in your overall performance report?",
				"ETS Alert", JOptionPane.YES_NO_OPTION);
		Map srm = attempt.getSectionwiseReports(exam);
		// Answering NO still records the attempt's section data, but with a score of -1 in place
		// of the real score.
		if(res == JOptionPane.YES_OPTION){
			pr.addScore(attempt.getFinishtime(), srm, attempt.getScore());
		}else{
			pr.addScore(attempt.getFinishtime(), srm, -1);
		}
		try{
			store.save(pr);
		}catch (Exception ex) {
			JOptionPane.showMessageDialog(this,
					"Unable to store results due to File System issue : "
							+ ex.getMessage(),
					"ETS Alert", JOptionPane.ERROR_MESSAGE);
		}
		// The chart and labels are refreshed here directly, because update is not called again
		// after the evaluation.
		tabs.setEnabledAt(1, true);
		progressChart.showReport((int) attempt.getPasspercent(), srm);
		
		refreshDisplay();
		//submit the result to the bank's server in a background thread.
		new Thread(){
			// Does nothing when the bank has no public key. Otherwise it builds key=value pairs
			// joined by '&': an order id, the test name, the score, the local IP and host name
			// (each "na" when the lookup fails), and one qid_ entry marked 'r' or 'w' for each
			// question with a stored user response. That text is encrypted with the bank's public
			// key and sent together with plain bank id and version parameters. Any failure is
			// dropped without a message.
			public void run(){
				try {
					BankMetaData bmd = (BankMetaData) exam.getBankMetaData().get();
					String pk = bmd.getBankpublickey();
					if (pk == null || pk.length() == 0)
						return;
					String orderid = OrderIdGenerator.generate(bmd);
					String ip = "na";
					String hostname="na";
					try{
						InetAddress ia = InetAddress.getLocalHost();
						ip = ia.getHostAddress();
						hostname = ia.getHostName();
					}catch(Exception ignore){					
					}
					StringBuilder sb = new StringBuilder("actualcmd=com.enthuware.ets.SubmitTestResultCommand&orderid=" + orderid + "&");
					sb.append("testname=" + attempt.getEnvname() + "|" + attempt.getCrtname() + "&");
					sb.append("score=" + attempt.getScore() + "&");
					sb.append("localip="+ip+"&");
					sb.append("localhost="+hostname+"&");
					HashMap<String, Boolean> ansmap = attempt.getAnsmap();
					HashMap<String, Object> urmap = attempt.getUrmap();
					for (String key : ansmap.keySet()) {
						if (urmap.get(key) == null)
							continue;
						sb.append("qid_" + key + "=" + (ansmap.get(key) ? 'r' : 'w') + "&");
					}
					String p = "bankid=" + bmd.getBankid() + "&";
					p = p + "majorversion=" + bmd.getMajorversion() + "&";
					p = p + "minorversion=" + bmd.getMinorversion();

					String e = CryptoUtil.encrypt(sb.toString(),CryptoUtil.loadPublicKey(pk));
					ResultSubmitter.submit(bmd.getServerurl(), p, e);
				}catch(Exception ignore){
				}									
			}
		}.start();
	}


	/**
	 * Returns at once when no timer is running, which covers a test that is not started, already
	 * paused or finished. Otherwise it stops the countdown with the remaining seconds kept, and
	 * stamps a finish time that refreshDisplay reads as "Paused".
	 */
	public void pauseTest() {
		if(timer != null){
			timer.stop();
			timer = null;
		}
		else
			return;
		attempt.setFinishtime(new Date());
		statusLabel.setText("Paused");
		pauseButton.setEnabled(false);
	}

	/**
	 * The first start sets the start time, clears any finish time, gives the full time budget, and
	 * jumps to the chosen question when pendingRow is set. pendingRow is always cleared so that a
	 * later continue does not jump again.
	 */
	public void continueTest() {
		if (attempt.getStarttime() == null) {
			attempt.setStarttime(new Date());	//first time user has pressed continue	
			attempt.setFinishtime(null);
			attempt.setSecondsremaining(attempt.getTotalsecs());
			if(pendingRow != -1)
				attempt.setCurrentquestion(pendingRow);
			pendingRow = -1;
			//just propagate the attempt
			fireStateChange(new StateChangeEvent(StateChangeEvent.EventKind.CONTINUETEST,ModelTopic.TESTRUN,this,null,null,attempt));
			timer = new Timer(1000, tickListener);
			timer.start();
		} else {
			//a finished test is only viewed; an unfinished one resumes and its timer restarts
			if (attempt.isFinished()) {
				// A finished test is only viewed, and it opens at the model row behind currentRow;
				// a negative currentRow falls back to pendingRow, or else to 0.
				if(currentRow < 0){
					if (pendingRow != -1) {
						currentRow = pendingRow;
					}else{
						currentRow = 0;
					}
				}
				attempt.setCurrentquestion(sortedModel.toModelRow(currentRow));
			} else if (pendingRow != -1)
				attempt.setCurrentquestion(pendingRow);
			pendingRow = -1;
			// Clearing the finish time takes a paused test out of the paused state that
			// refreshDisplay shows.
			if (!attempt.isFinished())
				attempt.setFinishtime(null);
			//propagate the attempt
			fireStateChange(new StateChangeEvent(StateChangeEvent.EventKind.CONTINUETEST,ModelTopic.TESTRUN,this,null,null,attempt));
			if (attempt.isFinished())
				return;
			// A new timer is made only when none is running, because a second timer sharing
			// tickListener would take two seconds off the clock every second.
			if(timer == null) {
				timer = new Timer(1000, tickListener);
				timer.start();
			}
		}
	}

	/**
	 * The indexes follow columnNames: 0 is S No, 1 to 3 are the status icon columns, 4 is the
	 * objective, 5 the difficulty, 6 the statement and 7 the note.
	 */
	private void setColumnWidths() {
		TableColumnModel cm = questionTable.getColumnModel();
		cm.getColumn(0).setPreferredWidth(40);
		cm.getColumn(4).setPreferredWidth(160);
		cm.getColumn(5).setPreferredWidth(120);
		cm.getColumn(6).setPreferredWidth(340);
		cm.getColumn(7).setPreferredWidth(240);
		cm.getColumn(1).setPreferredWidth(70);
		cm.getColumn(2).setPreferredWidth(70);
		cm.getColumn(3).setPreferredWidth(120);
	}

	public void onTick() {
	}

	/**
	 * Assumes dialog is set whenever the timer runs. Everything from "Time" onward is cut from the
	 * current title before the new time is added, so titles do not pile up tick after tick. For
	 * example, 3725 seconds left gives hh=1, mm=(3725-3600)/60=2 and ss=5, shown as 01:02:05,
	 * while -75 seconds gives "OVER LIMIT 00:01:15".
	 */
	public void updateDialogTitle() {
		if (timer != null) {
			int secondsLeft = attempt.getSecondsremaining();
			String title = dialog.getTitle();
			int index = title.indexOf("Time");
			if (index > -1)
				title = title.substring(0, index).trim();

			if (secondsLeft <= 0) {
				int secondsOver = -secondsLeft;
				int hh = secondsOver / 3600;
				int mm = (secondsOver - (hh * 60 * 60)) / 60;
				int ss = secondsOver - (hh * 60 * 60) - (mm * 60);

				dialog.setTitle(title + "   Time Left - OVER LIMIT "
						+ (hh < 10 ? ("0" + hh) : ("" + hh)) + ":"
						+ (mm < 10 ? ("0" + mm) : ("" + mm)) + ":"
						+ (ss < 10 ? ("0" + ss) : ("" + ss)));
			} else {
				int hh = secondsLeft / 3600;
				int mm = (secondsLeft - (hh * 60 * 60)) / 60;
				int ss = secondsLeft - (hh * 60 * 60) - (mm * 60);

				dialog.setTitle(title
						+ "   Time Left - "
						+ (hh < 10 ? ("0" + hh) : ("" + hh))
						+ ":"
						+ (mm < 10 ? ("0" + mm) : ("" + mm))
						+ ":"
						+ (ss < 10 ? ("0" + ss) : ("" + ss)));
			}
		}
	}
	
	/**
	 * Moves one row down in view order, and also selects that row so the table follows the
	 * navigation. With 10 rows and currentRow at 9, 10 <= 10 holds, so it returns null and
	 * currentRow stays at 9.
	 */
	public Object getNext() {
		if((sortedModel.getRowCount() <= (currentRow + 1))){
			return null;
		}else{			
			currentRow++;
			int realrow = sortedModel.toModelRow(currentRow);
			questionTable.setRowSelectionInterval(currentRow, currentRow);
			return questionsById.get(attempt.getQids()[realrow]);
		}
	}
	
	/**
	 * At currentRow 0 it returns null and leaves the position unchanged; otherwise it moves up one
	 * view row and selects it.
	 */
	public Object getPrevious() {
		if((0 > (currentRow - 1))){
			return null;
		}else{			
			currentRow--;
			int realrow = sortedModel.toModelRow(currentRow);
			questionTable.setRowSelectionInterval(currentRow, currentRow);
			return questionsById.get(attempt.getQids()[realrow]);
		}
	}

	public boolean hasNext(){
		if(sortedModel.getRowCount() <= (currentRow + 1)){
			return false;
		}else{
			return true;
		}
	}
	
	public boolean hasPrevious(){
		if( currentRow == 0){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * An index out of range returns null and leaves currentRow as it was, whereas setCurrentIndex
	 * below throws for the same input.
	 */
	public Object get(int index){
		if(sortedModel.getRowCount() <= index  || index < 0){
			return null;
		}else{
			currentRow = index;
			int realrow = sortedModel.toModelRow(currentRow);
			questionTable.setRowSelectionInterval(currentRow, currentRow);
			return questionsById.get(attempt.getQids()[realrow]);
		}
	}

	public Question setCurrentIndex(int index) {
		if(sortedModel.getRowCount() <= index || index < 0){
			throw new RuntimeException("Invalid index to setCurrentIndex "+index +" row count "+sortedModel.getRowCount());
		}else{
			currentRow = index;
			int realrow = sortedModel.toModelRow(currentRow);
			questionTable.setRowSelectionInterval(currentRow, currentRow);
			return questionsById.get(attempt.getQids()[realrow]);
		}
	}

	/**
	 * Finds the question's model row by a linear search of the attempt's qids and converts it to a
	 * view row; when the qid is not found, -1 is what gets passed to toViewRow.
	 */
	public int getIndex(Object question){
		int ret = -1;
		String qid = ((Question)question).getQid();
		String[] qids = attempt.getQids();
		for(int i=0;i<qids.length;i++){
			if(qid.equals(qids[i])){
				ret = i;
				break;
			}
		}
		return sortedModel.toViewRow(ret);
	}
	
	public int getCount(){
		if(attempt.getQids() == null){
			return 0;
		}else{
			return attempt.getQids().length;
		}
	}
	
	/**
	 * Selects the current row again before returning it, so the table highlight matches the
	 * question being shown.
	 */
	public Object getCurrentObject(){
		questionTable.setRowSelectionInterval(currentRow, currentRow);
		return questionsById.get(attempt.getQids()[sortedModel.toModelRow(currentRow)]);
	}

	public int getCurrentIndex(){
		return currentRow;
	}
	
	/**
	 * Model row i is the attempt's i-th question. Columns 0 to 3 are reported as Integer: the
	 * serial number and the status codes for marked (10/11), attempted (20/21) and correct (30/31,
	 * or 32 while pending). StatusIconRenderer maps 10, 20, 30 and 31 to icons.
	 */
	private class QuestionTableModel extends BaseTableModel {
		String[] columnNames = { "S No", "Marked", "Attempted", "Answered Correct", "Exam Objective", "Difficulty Level", "Problem Statement", "Note"};

		private Integer markedValue = new Integer(10);
		private Integer unmarkedValue = new Integer(11);
		private Integer answeredValue = new Integer(20);
		private Integer unansweredValue = new Integer(21);
		private Integer correctValue = new Integer(30);
		private Integer incorrectValue = new Integer(31);
		private Integer pendingValue = new Integer(32);

		public Class getColumnClass(int col){
			if(col <= 3){
				return Integer.class;
			}else{
				return String.class;
			}
		}
		
		public String getColumnName(int column) {
			return columnNames[column];
		}

		public int getRowCount() {
			if (attempt == null || attempt.getQids() == null) {
				return 0;
			}
			return attempt.getQids().length;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// A row whose question cannot be found shows an empty string in every column.
			Question q = attempt.get(rowIndex);

			if (q == null)
				return "";
			switch (columnIndex) {
				// The serial number is the 1-based position of the qid in the attempt, so the
				// third question always shows 3 whatever the sort order of the view.
				case 0:
					for (int pos = 0; pos < attempt.getQids().length; pos++) {
						if (attempt.getQids()[pos].equals(q.getQid())) {
							return pos + 1;
						}
					}
					return -1;
				case 1:
					return attempt.isMarked(q.getQid())?markedValue:unmarkedValue;
					
				// Counts as attempted when any statement of a matching response has its first cell
				// true, when any MCQ option is true, or when a fill-in answer is not blank after
				// trimming; a non-null response of any other type counts as attempted.
				case 2:
					Object userresp = attempt.getUserresponse(q.getQid());
					if (userresp == null)
						return unansweredValue;
					if (userresp instanceof boolean[][]) {// Matching:
						boolean[][] matrix = (boolean[][]) userresp;
						for (boolean[] curstatement : matrix) {
							if (curstatement[0])
								return answeredValue;
						}
						return unansweredValue;
					} else if (userresp instanceof boolean[]) {// MCQ:
						boolean[] normal = (boolean[]) userresp;
						for (boolean curoption : normal) {
							if (curoption)
								return answeredValue;
						}
						return unansweredValue;
					} else if (userresp instanceof String) {// Fill in blanks:
						String s = (String) userresp;
						if(s.trim().length() > 0)
							return answeredValue;
						else
							return unansweredValue;
					}
					return answeredValue;					
				case 3:
					// Correctness is shown only after evaluation; until then every row reports the
					// pending code, which the renderer draws as a blank cell.
					if(attempt.isFinished()){
						return attempt.isAnsweredRight(q.getQid()) ? correctValue : incorrectValue;
					}else{
						return pendingValue;
					}
				case 4:
					// Only the first section a question belongs to is shown, and "Miscellaneous"
					// is used when it belongs to none.
					ArrayList<Section> sections = exam.getSectionsForQuestion(q);
					if (sections == null || sections.size() == 0)
						return "Miscellaneous";
					return sections.get(0).getName();
				case 5:
					ToughnessLevel l = toughnessById.get(q.getToughness());
					if(l == null)
						return "Not Specified";
					return l.getName();
				case 6:
					String ret = "";
					// Non-HTML statements are passed to decodeStatementData with the bank id; when
					// its first element is TRUE, the second element is wrapped as HTML, and
					// otherwise the raw statement is shown. HTML statements are wrapped only when
					// they have no lower-case or upper-case html tag of their own.
					if (!q.isHTML()) {
						BankMetaData md = (BankMetaData)exam.getBankMetaData().get();
						String stm = q.getProblemstatement();
						Object[] decoded = ResultSubmitter.decodeStatementData(md.getBankid(), stm);
						if(Boolean.TRUE.equals(decoded[0])){
							ret = "<html><body>"+decoded[1]+"</body></html>";
						}else{								
							ret = q.getProblemstatement();
						}
					} else {
						String ps = q.getProblemstatement();
						if(ps.indexOf("<html>") <= -1 && ps.indexOf("<HTML>") <= -1){
							ret = "<html><body>"+ps+"</body></html>";
						}else{
							ret = ps;
						}
					}
					return ret;
								
				case 7:
					// A note shows as "title:value", and a question with no note shows an empty
					// cell.
					Note note = store.getNote(q.getQid());
					if(note != null){
						return note.getTitle()+":"+note.getValue();
					}else{
						return "";
					}					
				default:
					return "asdf";
			}
		}

	}
	

	/**
	 * Runs the panel on its own from a bank file and an optional user data folder, "userdata" by
	 * default. The panel is registered as an observer and given a QuestionDialog as state-change
	 * listener before the fresh attempt is set.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: java app.exam.ui.TestRunPanel <bank.xml> [userdata folder]");
			return;
		}
		ExamBank bank = ExamBank.load(new File(args[0]));
		UserDataStore store = new UserDataStore(new File(args.length > 1 ? args[1] : "userdata"));
		JFrame f = new JFrame();
		f.setTitle("asdf");
		f.setSize(400, 400);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		TestRunPanel panel = new TestRunPanel(bank, store);
		TestObservable model = new TestObservable();
		model.addObserver(panel);
		panel.addStateChangeListener(new QuestionDialog(f, panel, model));
		model.set(new TestAttempt(bank));
		f.add(panel);
		f.setVisible(true);
	}

	/**
	 * The cell's text is cleared so that the numeric code never shows, and the icon is reset
	 * because the same label is reused for every cell. A value that is not an Integer falls
	 * through as 0 and draws blank, as do 11, 21 and 32.
	 */
	public class StatusIconRenderer extends DefaultTableCellRenderer {
		public StatusIconRenderer(){
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			JLabel c = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, col);

			c.setText("");
			c.setIcon(null);
			int v = 0;
			try{
				v = (Integer)value;
			}catch(Exception ignored){				
			}
			switch(v){
				case 10:												
					c.setIcon(tickIcon);
					break;
				case 20:
					c.setIcon(tickIcon);					
					break;
				case 30:
					c.setIcon(rightIcon);					
					break;
				case 31:
					c.setIcon(wrongIcon);					
					break;
				default:
					break;
			}

			return c;
		}
	}

	/**
	 * Runs on the event thread once per second and takes one second off the attempt. The time-over
	 * message appears only on the tick that reaches exactly 0; the count then goes on below zero,
	 * which updateDialogTitle shows as over the limit.
	 */
	private class CountdownTicker implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			int secondsRemaining = attempt.getSecondsremaining() - 1;
			attempt.setSecondsremaining(secondsRemaining);

			if (secondsRemaining == 0) {
				JOptionPane
						.showMessageDialog(
								TestRunPanel.this,
								"Time is over. Ideally, you should stop working on the test!!!",
								"ETS Alert", JOptionPane.INFORMATION_MESSAGE);
			}

			updateDialogTitle();
		}
	}
}
