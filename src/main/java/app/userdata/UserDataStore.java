package app.userdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.Properties;

/**
 * The user's data, one file each in a folder. notes.properties holds the notes, one line a
 * question: qid=title:text.
 */
public class UserDataStore {
	private final File dir;
	private final Properties notes = new Properties();

	public UserDataStore(File dir) throws IOException {
		this.dir = dir;
		File f = new File(dir, "notes.properties");
		if (f.exists()) {
			try (Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
				notes.load(in);
			}
		}
	}

	public Note getNote(String qid) {
		String note = notes.getProperty(qid);
		if (note == null)
			return null;
		String[] parts = note.split(":", 2);
		return new Note(parts[0], parts.length > 1 ? parts[1] : "");
	}

	public MissedQuestions getMissedQuestions() {
		return (MissedQuestions) read(new MissedQuestions());
	}

	public LeitnerData getLeitnerData() {
		return (LeitnerData) read(new LeitnerData());
	}

	public ProgressReport getProgressReport() {
		return (ProgressReport) read(new ProgressReport());
	}

	public void save(Object data) throws IOException {
		dir.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(data)))) {
			out.writeObject(data);
		}
	}

	/**
	 * What the file of this kind of data holds, or the new one given when there is none.
	 */
	private Object read(Object fresh) {
		File f = file(fresh);
		if (!f.exists())
			return fresh;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		} catch (Exception e) {
			return fresh;
		}
	}

	private File file(Object data) {
		return new File(dir, data.getClass().getSimpleName() + ".ser");
	}
}
