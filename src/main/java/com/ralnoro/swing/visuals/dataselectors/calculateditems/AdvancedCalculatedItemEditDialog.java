/*
 * Edits one calculated item in place through a four-field panel and an OK/Cancel row. init must
 * run before the dialog is shown, because it hands the item to the panel's load and resets the
 * return value. OK is also the default button and runs accept. accept copies the fields into the
 * item, validates only when saving invalid expressions is turned off, and rolls the item back if
 * validation fails. Cancel and the window's close box both leave CANCEL, and callers then read
 * getReturnValue and getCalculatedItem.
 */
package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.calculateditems.BaseCalculatedItemAdapter;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemInterface;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.metadata.MetadataException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * A dialog that edits a calculated item's name, description, type and expression text. OK writes the fields
 * to the item and closes with return value OK, unless invalid expressions may not be saved and the expression
 * is refused; Cancel, or closing the window, leaves the item as it was and returns CANCEL.
 */
public class AdvancedCalculatedItemEditDialog extends JDialog implements AdvancedCalculatedItemEditorInterface {

    private static final long serialVersionUID = 1L;
    /**
     * Prefix passed, with a key such as "Name.txt", "OK.txt" or "Error.txt", for every label,
     * button and error-title text in this file.
     */
    private static final String RB_KEY = "AdvancedCalculatedItemEditDialog.";

    /** The fields of the item. */
    protected AdvancedCalculatedItemPanel m_advCalcPanel = new AdvancedCalculatedItemPanel();

    private CalculatedItemInterface calculatedItem;
    private String docsetId;
    /**
     * Only close(OK) sets OK, and init resets it, so a reused dialog reports CANCEL unless the new
     * edit is accepted.
     */
    private int returnValue = CANCEL;
    private boolean saveInvalidExpressions = true;
    private int maxOutputObservations;

    /**
     * The fields of a calculated item: name, description, type and expression; each is a component named
     * "name", "description", "type" or "expression".
     */
    public static class AdvancedCalculatedItemPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        final JTextField name = new JTextField(30);
        final JTextField description = new JTextField(30);
        /**
         * store writes the selected index straight back as the expression type, and load selects
         * the index equal to the item's type, so the entries must stay in type-code order.
         */
        final JComboBox type = new JComboBox();
        final JTextArea expression = new JTextArea(6, 40);
        /**
         * Kept as fields so setNameVisible and setDescriptionVisible can hide each label with its
         * field. These must stay declared after name and description, because field initializers
         * run in order and label needs the field it labels.
         */
        private final JLabel nameLabel = label("Name.txt", name);
        private final JLabel descriptionLabel = label("Description.txt", description);

        public AdvancedCalculatedItemPanel() {
            super(new GridBagLayout());
            name.setName("name");
            description.setName("description");
            type.setName("type");
            expression.setName("expression");
            expression.setLineWrap(true);
            add(0, nameLabel, name);
            add(1, descriptionLabel, description);
            add(2, label("Type.txt", type), type);
            add(3, label("Expression.txt", expression), new JScrollPane(expression));
        }

        private static JLabel label(String key, JComponent field) {
            JLabel l = new JLabel(RB.getStringResource(RB_KEY, key));
            l.setLabelFor(field);
            return l;
        }

        /**
         * Puts the label in the first column of the row and the field in column 1. The field gets
         * horizontal weight and fills both ways, so it widens with the dialog, and only row 3, the
         * expression, gets vertical weight and takes extra height.
         */
        private void add(int row, JLabel label, JComponent field) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = row;
            c.insets = new Insets(4, 4, 4, 4);
            c.anchor = GridBagConstraints.NORTHWEST;
            add(label, c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.BOTH;
            c.weighty = row == 3 ? 1 : 0;
            add(field, c);
        }

        public void setNameVisible(boolean visible) {
            nameLabel.setVisible(visible);
            name.setVisible(visible);
        }

        public void setDescriptionVisible(boolean visible) {
            descriptionLabel.setVisible(visible);
            description.setVisible(visible);
        }

        public void setTypeEnabled(boolean enabled) {
            type.setEnabled(enabled);
        }

        /** Shows the item's fields; the types offered are those of the item's data (relational or OLAP). */
        void load(CalculatedItemInterface item) {
            name.setText(item.getName());
            description.setText(item.getDescription());
            expression.setText(item.getExpression());
            // Cleared first so that reloading through a later init does not append a second set of
            // entries.
            type.removeAllItems();
            // When the item's level has members the list ends at TYPE_CHARACTER, otherwise at
            // TYPE_DATETIME; each entry's label comes from the type converted for that case.
            boolean olap = item.getLevelHasMembers();
            for (int t = CalculatedItemInterface.TYPE_NUMERIC; t <= (olap ? CalculatedItemInterface.TYPE_CHARACTER
                    : CalculatedItemInterface.TYPE_DATETIME); t++) {
                type.addItem(BaseCalculatedItemAdapter.getExpressionTypeLabel(item.convertToExpressionType(t, olap), olap));
            }
            // The type is clamped to the last entry, because setSelectedIndex throws for an index
            // past the list; with three entries, a type of 5 selects index 2.
            type.setSelectedIndex(Math.min(item.getExpressionType(), type.getItemCount() - 1));
        }

        void store(CalculatedItemInterface item) {
            item.setName(name.getText());
            item.setDescription(description.getText());
            item.setExpression(expression.getText());
            item.setExpressionType(type.getSelectedIndex());
        }
    }

    public AdvancedCalculatedItemEditDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Disposing on close, with the listener below setting CANCEL, makes the close box act like
        // Cancel without passing through close.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JButton ok = new JButton(RB.getStringResource(RB_KEY, "OK.txt"));
        JButton cancel = new JButton(RB.getStringResource(RB_KEY, "Cancel.txt"));
        ok.setName("ok");
        cancel.setName("cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accept();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(CANCEL);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                returnValue = CANCEL;
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(m_advCalcPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Shows the item to edit.
     *
     * @param docsetId the help set of the dialog, or null.
     */
    public void init(Frame parent, boolean modal, CalculatedItemInterface item, String docsetId) {
        setModal(modal);
        this.docsetId = docsetId;
        calculatedItem = item;
        returnValue = CANCEL;
        m_advCalcPanel.load(item);
    }

    /** Writes the fields to the item and closes, unless the expression must parse and does not. */
    void accept() {
        CalculatedItemInterface item = calculatedItem;
        // The old values are kept because store writes into the item before validation, so a
        // refused expression can be rolled back.
        String[] old = { item.getName(), item.getDescription(), item.getExpression() };
        int oldType = item.getExpressionType();
        // Stored before validating because validateExpression takes no argument and so checks the
        // item's own expression, not the panel's text.
        m_advCalcPanel.store(item);
        if (!saveInvalidExpressions) {
            try {
                item.validateExpression();
            } catch (MetadataException e) {
                item.setName(old[0]);
                item.setDescription(old[1]);
                item.setExpression(old[2]);
                item.setExpressionType(oldType);
                reportAndDisplayError(e);
                return;
            }
        }
        close(OK);
    }

    private void close(int value) {
        // Set before hiding because, for a modal dialog, setVisible(false) releases the caller
        // blocked in setVisible(true), which then reads the return value.
        returnValue = value;
        setVisible(false);
        dispose();
    }

    public int getReturnValue() {
        return returnValue;
    }

    public CalculatedItemInterface getCalculatedItem() {
        return calculatedItem;
    }

    /**
     * Shows the error's message in a message box over the dialog.
     */
    public void reportAndDisplayError(MetadataException e) {
        // Parents the message box on the dialog while it is showing, otherwise on its owner, so it
        // still has a parent when called before the dialog is visible.
        JOptionPane.showMessageDialog(isShowing() ? this : getOwner(), e.getLocalizedMessage(),
                RB.getStringResource(RB_KEY, "Error.txt"), JOptionPane.ERROR_MESSAGE);
    }

    public void setMaxOutputObservations(int max) {
        maxOutputObservations = max;
    }

    public int getMaxOutputObservations() {
        return maxOutputObservations;
    }

    public void setSaveInvalidExpressionsEnabled(boolean enabled) {
        saveInvalidExpressions = enabled;
    }

    public void setTypeEnabled(boolean enabled) {
        m_advCalcPanel.setTypeEnabled(enabled);
    }
}
