/*
 * Fills a combo-box model with a data frame's column keys in the frame's column order, optionally
 * keeping only numeric columns and putting a null entry first.
 */
package com.daltevex.molap.dataframe.swing;

import com.daltevex.molap.dataframe.DataFrame;

import javax.swing.DefaultComboBoxModel;

@SuppressWarnings("serial")
public class ColumnsComboBoxModel extends DefaultComboBoxModel {

    public <C> ColumnsComboBoxModel(DataFrame<?, C, ?> dataFrame, boolean onlyNumerical, boolean includeNull) {
        if (includeNull) {
            this.addElement(null);
        }
        for (C c : dataFrame.columns()) {
            // A column counts as numeric when its declared class is Number or a subclass such as
            // Integer or Double.
            if (!onlyNumerical || Number.class.isAssignableFrom(dataFrame.getColumnClass(c))) {
                this.addElement(c);
            }
        }
    }

}
