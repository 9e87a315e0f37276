/*
 * A JTable built on the given model, adding no behaviour.
 */
package app.exam;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class QuestionTable extends JTable {
	public QuestionTable(TableModel model) {
		super(model);
	}
}
