/*
 * Abstract base for table models; adds nothing to AbstractTableModel.
 */
package app.exam;

import javax.swing.table.AbstractTableModel;

public abstract class BaseTableModel extends AbstractTableModel {
}
