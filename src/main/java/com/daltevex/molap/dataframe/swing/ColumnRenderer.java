/*
 * Renders list and combo-box entries as their toString text, and draws a null entry as three
 * dashes, such as the optional empty choice in column pickers.
 */
package com.daltevex.molap.dataframe.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

@SuppressWarnings("serial")
public class ColumnRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass still applies selection and focus styling in both branches.
        if (value != null) {
            return super.getListCellRendererComponent(list, value.toString(), index, isSelected, cellHasFocus);
        } else {
            return super.getListCellRendererComponent(list, "---", index, isSelected, cellHasFocus);
        }
    }

}
