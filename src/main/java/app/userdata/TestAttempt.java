/*
 * Snapshots a bank's questions in bank order together with its test settings, then collects
 * responses keyed by qid: a String for fill-in questions, a boolean array for multiple choice.
 * evaluate grades every question into ansmap and fixes the score, the pass flag and the time
 * taken. isAnsweredRight and getSectionwiseReports read those grades, so they only show right
 * answers after evaluate.
 */
package app.userdata;

import app.bank.BankMetaData;
import app.bank.ExamBank;
import app.bank.Question;
import app.bank.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One attempt at a bank's test: the user's responses, marks and times, and once evaluated, the
 * result.
 */
public class TestAttempt {
	private final Map<String, Question> questions;
	/**
	 * Fixed at construction; get and currentquestion index into this order.
	 */
	private final String[] qids;
	private final String name, crtname, envname;
	private final int totalsecs;
	private final double passpercent;
	private int secondsremaining, currentquestion, nocorrect, score, secondstaken;
	private Date starttime, finishtime;
	private boolean finished, passed;
	private final HashSet<String> marked = new HashSet<String>();
	/**
	 * urmap holds raw responses; ansmap holds the grades and is filled only by evaluate.
	 */
	private final HashMap<String, Object> urmap = new HashMap<String, Object>();
	private final HashMap<String, Boolean> ansmap = new HashMap<String, Boolean>();

	public TestAttempt(ExamBank exam) {
		BankMetaData md = (BankMetaData) exam.getBankMetaData().get();
		questions = (Map<String, Question>) exam.getQuestions().get();
		qids = questions.keySet().toArray(new String[0]);
		name = crtname = md.getTestname();
		envname = md.getName();
		totalsecs = secondsremaining = md.getTestseconds();
		passpercent = md.getPasspercent();
	}

	public Question get(int i) {
		return questions.get(qids[i]);
	}

	/**
	 * Marks the attempt finished, works out its result and returns the qids not answered right.
	 */
	public ArrayList<String> evaluate() {
		ArrayList<String> missed = new ArrayList<String>();
		nocorrect = 0;
		for (String qid : qids) {
			boolean right = isRight(questions.get(qid), urmap.get(qid));
			ansmap.put(qid, right);
			if (right)
				nocorrect++;
			else
				missed.add(qid);
		}
		finished = true;
		// Integer division truncates, so 3 right of 6 gives 50; an empty test scores 0 instead of
		// dividing by zero.
		score = qids.length == 0 ? 0 : nocorrect * 100 / qids.length;
		// Compared as a double against the bank's pass percent, so 50 passes at 50.0 but fails at
		// 60.0.
		passed = score >= passpercent;
		// Whatever was counted down from the total; 600 total with 598 left gives 2.
		secondstaken = totalsecs - secondsremaining;
		return missed;
	}

	private static boolean isRight(Question q, Object response) {
		// Text matches ignoring case and surrounding spaces, so "  STATIC " matches "static"; a
		// missing response is no String and counts as wrong.
		if (q.getAnswer() != null)
			return response instanceof String
					&& q.getAnswer().trim().equalsIgnoreCase(((String) response).trim());
		// Needs the exact tick pattern, every right option ticked and no other; an array of
		// another length never matches.
		return response instanceof boolean[] && Arrays.equals(q.getRightOptions(), (boolean[]) response);
	}

	/**
	 * Percent right in each section; questions in no section count under "Miscellaneous".
	 */
	public Map<String, Integer> getSectionwiseReports(ExamBank exam) {
		Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
		// A question in several sections counts once in each; slot 0 counts questions, slot 1
		// right answers.
		for (String qid : qids) {
			ArrayList<String> names = new ArrayList<String>();
			for (Section s : exam.getSectionsForQuestion(questions.get(qid)))
				names.add(s.getName());
			if (names.isEmpty())
				names.add("Miscellaneous");
			for (String n : names) {
				if (!counts.containsKey(n))
					counts.put(n, new int[2]);
				counts.get(n)[0]++;
				if (isAnsweredRight(qid))
					counts.get(n)[1]++;
			}
		}
		Map<String, Integer> report = new LinkedHashMap<String, Integer>();
		// An entry exists only once it has counted a question, so nothing divides by zero; 2 right
		// of 3 truncates to 66.
		for (Map.Entry<String, int[]> e : counts.entrySet())
			report.put(e.getKey(), e.getValue()[1] * 100 / e.getValue()[0]);
		return report;
	}

	/**
	 * The number of responses with something set: an option ticked or text that is not blank.
	 */
	public int getNoattempted() {
		int n = 0;
		// Only stored responses count, and clearing every tick or all the text makes a question
		// count as not attempted again.
		for (Object r : urmap.values())
			if (isSet(r))
				n++;
		return n;
	}

	private static boolean isSet(Object response) {
		if (response instanceof String)
			return ((String) response).trim().length() > 0;
		if (response instanceof boolean[]) {
			for (boolean option : (boolean[]) response)
				if (option)
					return true;
			return false;
		}
		return response != null;
	}

	public boolean isAnsweredRight(String qid) {
		// An ungraded or unknown qid gives false instead of failing on a null Boolean.
		return Boolean.TRUE.equals(ansmap.get(qid));
	}

	public boolean isMarked(String qid) {
		return marked.contains(qid);
	}

	public void setMarked(String qid, boolean mark) {
		if (mark)
			marked.add(qid);
		else
			marked.remove(qid);
	}

	public Object getUserresponse(String qid) {
		return urmap.get(qid);
	}

	public void setUserresponse(String qid, Object response) {
		urmap.put(qid, response);
	}

	public String[] getQids() {
		return qids;
	}

	public int getTotalnoq() {
		return qids.length;
	}

	public String getName() {
		return name;
	}

	public String getCrtname() {
		return crtname;
	}

	public String getEnvname() {
		return envname;
	}

	public int getTotalsecs() {
		return totalsecs;
	}

	public double getPasspercent() {
		return passpercent;
	}

	public int getSecondsremaining() {
		return secondsremaining;
	}

	public void setSecondsremaining(int secondsremaining) {
		this.secondsremaining = secondsremaining;
	}

	public int getCurrentquestion() {
		return currentquestion;
	}

	public void setCurrentquestion(int currentquestion) {
		this.currentquestion = currentquestion;
	}

	public Date getStarttime() {
		return starttime;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}

	public Date getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(Date finishtime) {
		this.finishtime = finishtime;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isPassed() {
		return passed;
	}

	public int getScore() {
		return score;
	}

	public int getNocorrect() {
		return nocorrect;
	}

	public int getSecondstaken() {
		return secondstaken;
	}

	public HashMap<String, Boolean> getAnsmap() {
		return ansmap;
	}

	public HashMap<String, Object> getUrmap() {
		return urmap;
	}
}
