// Small working replacement for the maker's com.daltevex.data.table library, which can't be had here.
package com.daltevex.data.table;

/**
 * A table model base; the Swing one does the work.
 */
public abstract class AbstractTableModel extends javax.swing.table.AbstractTableModel {
}
