/*
 * Parses one XML bank file into test metadata, difficulty levels, sections and questions, all read
 * by the static load method. Metadata, levels and questions each go into their own TestObservable,
 * set once inside load before any caller can observe them, so callers read them later with get.
 * Sections stay in a plain list, which getSectionsForQuestion scans to match a question's qid.
 */
package app.bank;

import app.exam.TestObservable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A question bank, read from one XML file (see README.md for its format).
 */
public class ExamBank {
	/**
	 * Holds a Map from qid to Question in document order.
	 */
	private final TestObservable questions = new TestObservable();
	/**
	 * Holds a HashMap from level id to ToughnessLevel.
	 */
	private final TestObservable toughnessLevels = new TestObservable();
	private final TestObservable bankMetaData = new TestObservable();
	private final ArrayList<Section> sections = new ArrayList<Section>();

	public static ExamBank load(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getDocumentElement();
		ExamBank bank = new ExamBank();
		BankMetaData md = new BankMetaData();
		md.bankid = root.getAttribute("id");
		md.name = root.getAttribute("name");
		// A missing or non-numeric attribute makes parseInt throw, so the whole load fails.
		md.majorversion = Integer.parseInt(root.getAttribute("majorversion"));
		md.minorversion = Integer.parseInt(root.getAttribute("minorversion"));
		md.serverurl = root.getAttribute("serverurl");
		// Trimmed so that whitespace around a Base64 key spread over lines in the XML does not
		// reach the key decoder.
		md.bankpublickey = root.getAttribute("publickey").trim();
		// getElementsByTagName searches every descendant, so the first test element anywhere under
		// the root is used; with none, get(0) throws IndexOutOfBoundsException.
		Element test = elements(root, "test").get(0);
		md.testname = test.getAttribute("name");
		md.testseconds = Integer.parseInt(test.getAttribute("seconds"));
		md.passpercent = Double.parseDouble(test.getAttribute("passpercent"));
		bank.bankMetaData.set(md);

		HashMap<Integer, ToughnessLevel> levels = new HashMap<Integer, ToughnessLevel>();
		for (Element e : elements(root, "level")) {
			int id = Integer.parseInt(e.getAttribute("id"));
			// A repeated id replaces the earlier level.
			levels.put(id, new ToughnessLevel(id, e.getAttribute("name")));
		}
		bank.toughnessLevels.set(levels);

		// Trimming before splitting on runs of whitespace keeps a leading space from producing an
		// empty first qid, so " q1  q2 " gives [q1, q2].
		for (Element e : elements(root, "section"))
			bank.sections.add(new Section(e.getAttribute("name"), e.getAttribute("qids").trim().split("\\s+")));

		// A LinkedHashMap keeps bank order, which TestAttempt copies into its qid array; a
		// repeated qid replaces the question but keeps its first position.
		Map<String, Question> questions = new LinkedHashMap<String, Question>();
		for (Element e : elements(root, "question")) {
			Question q = readQuestion(e);
			questions.put(q.qid, q);
		}
		bank.questions.set(questions);
		return bank;
	}

	private static Question readQuestion(Element e) {
		Question q = new Question();
		q.qid = e.getAttribute("qid");
		// parseBoolean is false for anything but "true" in any case, so a missing html attribute
		// means plain text.
		q.html = Boolean.parseBoolean(e.getAttribute("html"));
		q.toughness = Integer.parseInt(e.getAttribute("level"));
		// The first statement element is used, and a question without one throws.
		q.problemstatement = elements(e, "statement").get(0).getTextContent().trim();
		ArrayList<Element> answer = elements(e, "answer");
		// Without an answer element, answer stays null, which marks the question as multiple
		// choice.
		if (!answer.isEmpty())
			q.answer = answer.get(0).getTextContent().trim();
		ArrayList<Element> options = elements(e, "option");
		// Parallel arrays of equal length; a fill-in question gets empty ones.
		q.options = new String[options.size()];
		q.rightOptions = new boolean[options.size()];
		for (int i = 0; i < options.size(); i++) {
			q.options[i] = options.get(i).getTextContent().trim();
			q.rightOptions[i] = Boolean.parseBoolean(options.get(i).getAttribute("right"));
		}
		return q;
	}

	/**
	 * Collects every descendant with the tag, in document order, into a list so callers can use
	 * get and isEmpty.
	 */
	private static ArrayList<Element> elements(Element parent, String tag) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	public TestObservable getQuestions() {
		return questions;
	}

	public TestObservable getToughnessLevels() {
		return toughnessLevels;
	}

	public TestObservable getBankMetaData() {
		return bankMetaData;
	}

	/**
	 * Sections in bank order whose qid list holds the question's qid; empty when there are none,
	 * which TestAttempt reports as Miscellaneous.
	 */
	public ArrayList<Section> getSectionsForQuestion(Question q) {
		ArrayList<Section> list = new ArrayList<Section>();
		for (Section s : sections)
			if (s.qids.contains(q.getQid()))
				list.add(s);
		return list;
	}
}
