/*
 * Drives the calculated-item expression dialogs and their editor adapters on a real display.
 * Opening a modal dialog blocks the test thread, so a daemon User thread is started first; it
 * polls Window.getWindows until the dialog shows, then on the event thread reads the expression
 * field and type control, types new text and clicks a button found by component name. Once the
 * dialog closes the test thread resumes, joins the user thread and checks the return value and the
 * expression handed back. Each test has a 30-second timeout and each join waits at most five
 * seconds, so a dialog that never appears fails the test instead of hanging it.
 */
package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.filters.FilterValueInterface;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Runs the expression dialogs under a display as a user would: the dialog opens modal, a user thread changes
 * the expression text and presses OK or Cancel.
 */
public class ExpressionEditorTest {

    /** What the user does in the shown dialog; also records what the dialog showed. */
    static class User extends Thread {
        /**
         * Text to put in the expression field; null leaves the shown text as it is.
         */
        final String text;
        /**
         * Component name of the button to click, "ok" or "cancel" in these tests.
         */
        final String button;
        /**
         * These fields are written on the user or event thread and read by the test thread after
         * join, hence volatile.
         */
        volatile AdvancedCalculatedItemEditDialog dialog;
        volatile boolean typeEnabled;
        /**
         * Field content before any change, so tests can check what the dialog opened with.
         */
        volatile String shownText;

        User(String text, String button) {
            this.text = text;
            this.button = button;
            setDaemon(true);
            // Started in the constructor so it is already polling when the test thread blocks in
            // the modal call; daemon so a thread stuck polling cannot keep the JVM alive.
            start();
        }

        public void run() {
            try {
                // Only a showing dialog of this class counts, so hidden dialogs from earlier tests
                // are skipped; if several show, the last one in the array wins.
                while (dialog == null) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        if (windows[i] instanceof AdvancedCalculatedItemEditDialog && windows[i].isShowing()) {
                            dialog = (AdvancedCalculatedItemEditDialog) windows[i];
                        }
                    }
                    Thread.sleep(20);
                }
                // Components are touched only on the event thread; invokeAndWait can run while the
                // test thread is blocked because the modal dialog keeps dispatching events.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        JTextComponent expression = (JTextComponent) find(dialog, "expression");
                        shownText = expression.getText();
                        // Read before the click, since the click closes the dialog.
                        typeEnabled = find(dialog, "type").isEnabled();
                        if (text != null) {
                            expression.setText(text);
                        }
                        ((AbstractButton) find(dialog, button)).doClick();
                    }
                });
            } catch (Exception e) {
                // The failure stays on this thread; the test sees it only as unset values or a
                // wrong return value after join.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Depth-first search by Component.getName returning the first match in child order, or null;
     * callers cast the result without a null check.
     */
    static Component find(Container c, String name) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (name.equals(children[i].getName())) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Region, Revenue and Cost are the items expressions may name; Discount is absent, which the
     * invalid-expression test relies on.
     */
    private static DataSelection query() throws Exception {
        return TestMaps.query(TestMaps.map("Orders"), Role.COLUMN, "Region", Role.COLUMN, "Revenue", Role.COLUMN, "Cost");
    }

    /**
     * The expressions reaching here are StringExpression instances, so the cast yields their
     * source text.
     */
    private static String text(Object expression) throws Exception {
        return ((StringExpression) expression).getText();
    }

    @Test(timeout = 30000)
    public void theDialogGivesTheChangedExpressionOnOkAndTheOriginalOnCancel() throws Exception {
        DataSelection q = query();
        // Numeric, business-scope expression used as the dialog's starting value.
        ExpressionInterface original = StringExpressionUtil.getInstance().newExpression(q, "<<Revenue>> - <<Cost>>",
                ExpressionInterface.TYPE_NUMERIC, ResourceScope.BUSINESS_SCOPE);
        JFrame frame = new JFrame();

        AdvancedExpressionEditDialog dialog = new AdvancedExpressionEditDialog(frame, true, original, q, null);
        // Created before setVisible, which blocks until the user thread clicks.
        User user = new User("<<Revenue>> * 2", "ok");
        dialog.pack();
        dialog.setVisible(true);
        user.join(5000);
        // The dialog opened showing the original text.
        assertEquals("<<Revenue>> - <<Cost>>", user.shownText);
        assertEquals(AdvancedCalculatedItemEditorInterface.OK, dialog.getReturnValue());
        // OK yields a new expression with the typed text and the original numeric type.
        ExpressionInterface changed = dialog.getExpression();
        assertEquals("<<Revenue>> * 2", text(changed));
        assertEquals(ExpressionInterface.TYPE_NUMERIC, changed.getExpressionType());

        // A fresh dialog over the same original; on cancel getExpression gives back that very
        // object.
        dialog = new AdvancedExpressionEditDialog(frame, true, original, q, null);
        user = new User("<<Cost>>", "cancel");
        dialog.pack();
        dialog.setVisible(true);
        user.join(5000);
        assertEquals(AdvancedCalculatedItemEditorInterface.CANCEL, dialog.getReturnValue());
        assertSame(original, dialog.getExpression());
        frame.dispose();
    }

    @Test(timeout = 30000)
    public void whenInvalidExpressionsMayNotBeSavedOkShowsTheErrorAndKeepsTheDialogOpen() throws Exception {
        DataSelection q = query();
        ExpressionInterface original = StringExpressionUtil.getInstance().newExpression(q, "<<Revenue>> - <<Cost>>",
                ExpressionInterface.TYPE_NUMERIC, ResourceScope.BUSINESS_SCOPE);
        JFrame frame = new JFrame();
        final AdvancedExpressionEditDialog dialog = new AdvancedExpressionEditDialog(frame, true, original, q, null);
        // With saving of invalid expressions turned off, OK checks the expression before closing.
        dialog.setSaveInvalidExpressionsEnabled(false);
        // seen[0] holds the error text, seen[1] whether the dialog still shows after the error is
        // dismissed; an array because the anonymous thread can capture only final locals.
        final Object[] seen = new Object[2];
        Thread user = new Thread() {
            public void run() {
                try {
                    // The dialog reference is known here, so polling its isShowing is enough.
                    while (!dialog.isShowing()) {
                        Thread.sleep(20);
                    }
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            ((JTextComponent) find(dialog, "expression")).setText("<<Revenue>> - <<Discount>>");
                        }
                    });
                    // invokeLater, not invokeAndWait: the click opens a modal message box that
                    // would block this event-thread task, and the user thread must go on to find
                    // and answer it.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ((AbstractButton) find(dialog, "ok")).doClick();
                        }
                    });
                    JOptionPane message = null;
                    // Every 20 ms, scans the showing windows other than the dialog for a
                    // JOptionPane inside them.
                    while (message == null) {
                        Thread.sleep(20);
                        Window[] windows = Window.getWindows();
                        for (int i = 0; i < windows.length; i++) {
                            if (windows[i] != dialog && windows[i].isShowing() && windows[i] instanceof Container) {
                                Component pane = findType((Container) windows[i], JOptionPane.class);
                                message = pane == null ? message : (JOptionPane) pane;
                            }
                        }
                    }
                    seen[0] = message.getMessage();
                    final JOptionPane shown = message;
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            // Setting the pane's value closes its dialog as pressing OK would.
                            shown.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                        }
                    });
                    // Read after the message box closes; the edit dialog is expected still
                    // showing.
                    seen[1] = Boolean.valueOf(dialog.isShowing());
                    // Cancel ends the modal call so the test thread can go on.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            ((AbstractButton) find(dialog, "cancel")).doClick();
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        user.setDaemon(true);
        user.start();
        dialog.pack();
        dialog.setVisible(true);
        user.join(5000);
        // Expected text is the bundle's unknown-item format filled with the missing label
        // "Discount".
        assertEquals(MessageFormat.format(RB.getStringResource("BaseCalculatedObjectFactory.unknownItem.txt.fmt"),
                new Object[] { "Discount" }), seen[0]);
        assertEquals(Boolean.TRUE, seen[1]);
        assertEquals(AdvancedCalculatedItemEditorInterface.CANCEL, dialog.getReturnValue());
        // Cancel after the refused OK keeps the original expression.
        assertSame(original, dialog.getExpression());
        frame.dispose();
    }

    /**
     * Same depth-first walk as find, but matching by class with isInstance, so subclasses count
     * too.
     */
    static Component findType(Container c, Class type) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = findType((Container) children[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test(timeout = 30000)
    public void theExpressionValueEditorWrapsTheAcceptedExpressionAsAFilterValue() throws Exception {
        DataSelection q = query();
        // The type and starting text are set before showing; the dialog opens with them.
        ExpressionValueEditorAdapter editor = new ExpressionValueEditorAdapter(q, null);
        editor.setExpressionType(ExpressionInterface.TYPE_NUMERIC);
        editor.setExpression("<<Revenue>> / 2");
        JFrame frame = new JFrame();

        User user = new User("<<Revenue>> / 4", "ok");
        // The content pane is passed here and the frame later, so showEditor takes any container
        // as owner; it returns once the user thread closes the dialog.
        editor.showEditor(frame.getContentPane());
        user.join(5000);
        assertEquals("<<Revenue>> / 2", user.shownText);
        // The adapter opens the dialog titled "Edit Expression".
        assertEquals("Edit Expression", user.dialog.getTitle());
        assertTrue(editor.isEditOK());
        // The accepted result is a FilterValueInterface whose data is the edited expression, and
        // its unformatted value is that same object.
        FilterValueInterface value = (FilterValueInterface) editor.getExpression();
        assertEquals("<<Revenue>> / 4", text(value.getData()));
        assertSame(value.getData(), value.getUnformattedValue());

        // a cancelled edit keeps the accepted value
        user = new User("<<Cost>>", "cancel");
        // A cancelled edit leaves the previously accepted value in place.
        editor.showEditor(frame);
        user.join(5000);
        assertFalse(editor.isEditOK());
        assertEquals("<<Revenue>> / 4", text(((FilterValueInterface) editor.getExpression()).getData()));

        // a filter value given back to the editor is edited again
        editor.setExpression(value);
        // Null text means OK is clicked without typing; shownText proves a filter value passed to
        // setExpression is unwrapped into its expression text.
        user = new User(null, "ok");
        editor.showEditor(frame);
        user.join(5000);
        assertEquals("<<Revenue>> / 4", user.shownText);
        frame.dispose();
    }

    @Test(timeout = 30000)
    public void theFilterItemEditorTypesTheTextAndCanLockTheType() throws Exception {
        DataSelection q = query();
        // Character type and "<<Region>>" are set before showing.
        FilterItemEditorAdapter editor = new FilterItemEditorAdapter(q, null);
        editor.setFilterItemType(ExpressionInterface.TYPE_CHARACTER);
        editor.setFilterItemData("<<Region>>");
        JFrame frame = new JFrame();

        User user = new User("<<Region>>", "ok");
        editor.showEditor(frame);
        user.join(5000);
        assertEquals("Edit Filter", user.dialog.getTitle());
        // The type control is enabled unless setUserCanChangeType(false) is called.
        assertTrue(user.typeEnabled);
        assertTrue(editor.isEditOK());
        ExpressionInterface accepted = (ExpressionInterface) ((FilterValueInterface) editor.getFilterItemData()).getData();
        // The accepted expression keeps the character type set on the editor.
        assertEquals(ExpressionInterface.TYPE_CHARACTER, accepted.getExpressionType());

        // Locking takes effect on the next showing: the type control is then disabled.
        editor.setUserCanChangeType(false);
        user = new User(null, "cancel");
        editor.showEditor(frame);
        user.join(5000);
        assertFalse(user.typeEnabled);
        assertFalse(editor.isEditOK());
        // Cancel keeps the data accepted by the earlier edit.
        assertNotNull(editor.getFilterItemData());
        frame.dispose();
    }
}
