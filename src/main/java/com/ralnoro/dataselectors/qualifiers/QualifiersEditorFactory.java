/*
 * Builds qualifier editors whose showEditor opens a Swing OK/Cancel dialog. The dialog has one
 * labelled combo box for each hierarchy among the query's result items, except the skipped
 * dimension. Each box lists the unique names of the members of the hierarchy's first level, and
 * its preselected value is the one stored under the box's index. On OK the picks, keyed by the
 * same indexes, go to QualifiersSelectorAdapter.showEditor, which stores them and marks the edit
 * OK.
 */
package com.ralnoro.dataselectors.qualifiers;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Member;
import com.ralnoro.swing.dataselectors.editors.QualifiersEditorInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Makes qualifier editors.
 */
public class QualifiersEditorFactory {

    private QualifiersEditorFactory() {
    }

    /**
     * @return an editor that shows a dialog with the title, offering for each hierarchy of the query but the
     *         skipped one the members of its top level.
     */
    public static QualifiersEditorInterface newSwingEditor(BusinessQuery query, final String title) {
        return new QualifiersSelectorAdapter(query) {
            public void showEditor(Object userData) {
                // Zero rows lets the grid grow as needed, and two columns put each caption beside
                // its box.
                JPanel panel = new JPanel(new java.awt.GridLayout(0, 2));
                List names = new ArrayList();
                List boxes = new ArrayList();
                try {
                    for (Iterator it = query.getResultItems().iterator(); it.hasNext();) {
                        Object e = ((DataItem) it.next()).getExpression();
                        // Only result items whose expression is a Hierarchy get a box, and other
                        // data items and the skipped dimension are passed over, so box indexes
                        // count only the hierarchies shown.
                        if (e instanceof Hierarchy && !((Hierarchy) e).getDimensionName().equals(skippedItem)) {
                            Level top = (Level) ((Hierarchy) e).getLevels().get(0);
                            List members = new ArrayList();
                            for (Iterator m = top.getMembers().iterator(); m.hasNext();) {
                                members.add(((Member) m.next()).getUniqueName());
                            }
                            JComboBox box = new JComboBox(members.toArray());
                            // The key is the box's position among the boxes made so far, which is
                            // also the key that initialValues and the OK branch use: the third box
                            // shown reads values.get(2).
                            box.setSelectedItem(values.get(Integer.valueOf(boxes.size())));
                            panel.add(new JLabel(((Hierarchy) e).getCaption()));
                            panel.add(box);
                            boxes.add(box);
                        }
                    }
                } catch (MetadataException ex) {
                    // A metadata failure ends the call as an unchecked exception before any dialog
                    // is shown.
                    throw new IllegalStateException(ex.getMessage(), ex);
                }
                // On Cancel or close nothing is stored, so the values and isEditOK keep their
                // earlier state.
                if (JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    Map picked = new HashMap();
                    for (int i = 0; i < boxes.size(); i++) {
                        picked.put(Integer.valueOf(i), ((JComboBox) boxes.get(i)).getSelectedItem());
                    }
                    super.showEditor(picked);
                }
            }
        };
    }

    /** Sets the prefix of the resources that label the editor, and their locale. */
    public static void setProperties(QualifiersEditorInterface editor, String resourcePrefix, Locale locale) {
        // Editors of any other class are left unchanged.
        if (editor instanceof QualifiersSelectorAdapter) {
            ((QualifiersSelectorAdapter) editor).resourcePrefix = resourcePrefix;
            ((QualifiersSelectorAdapter) editor).locale = locale;
        }
    }
}
