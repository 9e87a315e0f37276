/*
 * Wraps another table model and keeps an array that maps each view row to a model row. sort
 * rebuilds the array whenever the wrapped model fires a change or a header is clicked, and then
 * fires a full data change. toModelRow and toViewRow translate between the two orders for callers
 * that keep model indices.
 */
package app.exam;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another model sorted by the column whose header was last clicked; a second
 * click on the same header reverses the order.
 */
public class SortedTableModel extends AbstractTableModel implements TableModelListener {
	private final TableModel model;
	/**
	 * rows[view] is the model row; after each sort its length equals the wrapped model's row
	 * count.
	 */
	private Integer[] rows = new Integer[0];
	/**
	 * -1 means unsorted, which leaves rows in identity order.
	 */
	private int sortColumn = -1;
	private boolean ascending = true;

	public SortedTableModel(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		sort();
	}

	public void attachHeader(final JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int col = header.getTable().convertColumnIndexToModel(header.columnAtPoint(e.getPoint()));
				if (col < 0)
					return;
				// A new column sorts ascending and the same column flips the order, so two clicks
				// on column 5 give ascending, then descending.
				ascending = col != sortColumn || !ascending;
				sortColumn = col;
				sort();
				fireTableDataChanged();
			}
		});
	}

	private void sort() {
		rows = new Integer[model.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = i;
		if (sortColumn < 0)
			return;
		Arrays.sort(rows, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				// Values in the sort column must be mutually Comparable or sorting throws
				// ClassCastException; Arrays.sort on objects is stable, so equal values keep model
				// order, even when descending.
				Comparable va = (Comparable) model.getValueAt(a, sortColumn);
				int c = va.compareTo(model.getValueAt(b, sortColumn));
				return ascending ? c : -c;
			}
		});
	}

	public int toModelRow(int viewRow) {
		// Gives -1 for indices outside the view, such as -1 from an empty selection.
		return viewRow < 0 || viewRow >= rows.length ? -1 : rows[viewRow];
	}

	public int toViewRow(int modelRow) {
		// Linear search giving -1 when absent; == unboxes rows[i] against the int, so it compares
		// values, not references.
		for (int i = 0; i < rows.length; i++)
			if (rows[i] == modelRow)
				return i;
		return -1;
	}

	public void tableChanged(TableModelEvent e) {
		sort();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return model.getValueAt(rows[rowIndex], columnIndex);
	}
}
