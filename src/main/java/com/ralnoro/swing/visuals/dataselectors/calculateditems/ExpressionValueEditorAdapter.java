package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.swing.dataselectors.editors.ExpressionValueEditorInterface;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Allow user to edit an expression value(<code>ExpressionInterface</code>) . User can create expression in AdvancedExpressionEditDialog.
 */
public class ExpressionValueEditorAdapter extends BaseEditorAdapter implements ExpressionValueEditorInterface {

   public static String RB_KEY = "ExpressionValueEditorAdapter.";
   // Used for label and accessibility info
   protected String m_labelTitle = RB.getStringResource(RB_KEY, "Title.txt");

   public ExpressionValueEditorAdapter(BusinessModel businessModel, String docsetid) {
      super(businessModel, docsetid);
   } // ctor


    /** Set the size and position the window on the parent. */
    protected void layoutDialog(Frame parent) {
        // Only a Dialog gets the title. It is set before the base layout packs and centers the
        // window.
        if(_editDialog instanceof Dialog) {
            ((Dialog)_editDialog).setTitle(m_labelTitle);
        }

        super.layoutDialog(parent);
    }

} // ExpressionValueEditorAdapter
