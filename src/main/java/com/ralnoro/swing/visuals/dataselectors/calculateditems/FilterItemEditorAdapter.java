package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.swing.dataselectors.editors.FilterItemEditorInterface;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Allow user to edit a filter item (<code>ExpressionInterface</code>) as result of the panel. User can create CalculatedItem in AdvancedCalculatedItemEditDialog.
 */
public class FilterItemEditorAdapter extends BaseEditorAdapter implements FilterItemEditorInterface {

   public static String RB_KEY = "FilterItemEditorAdapter.";
   // Used for label and accessibility info
   protected String m_labelTitle = RB.getStringResource(RB_KEY, "Title.txt");

   /**
    * This defaults to editable. It is read only when the dialog is laid out, so changing it while
    * a dialog is open has no effect on that dialog.
    */
   protected boolean        _canChangeType      = true;

   public FilterItemEditorAdapter(BusinessModel businessModel, String docsetId) {
      super(businessModel, docsetId);
   } // ctor


   /** Set the data of the filter item.
    * @param data Data
    */
   public void setFilterItemData(Object data) {
      super.setExpression(data);
   }

   /** Get the data of the filter item.
    * @return Data
    */
   public Object getFilterItemData() {
      return super.getExpression();
   }


   /** Set the type of Filter Item.
    * @param type
    */
   public void setFilterItemType (int type) {
       int expressionType = ExpressionInterface.TYPE_UNKNOWN;
       // Types TYPE_CHARACTER to TYPE_DATETIME carry over unchanged; anything else becomes type TYPE_NUMERIC
       switch (type) {
           case ExpressionInterface.TYPE_CHARACTER:
               expressionType = ExpressionInterface.TYPE_CHARACTER;
               break;
           case ExpressionInterface.TYPE_DATE:
               expressionType = ExpressionInterface.TYPE_DATE;
               break;
           case ExpressionInterface.TYPE_TIME:
               expressionType = ExpressionInterface.TYPE_TIME;
               break;
           case ExpressionInterface.TYPE_DATETIME:
               expressionType = ExpressionInterface.TYPE_DATETIME;
               break;
           default:
               expressionType = ExpressionInterface.TYPE_NUMERIC;
               break;
       }

       // A raw, non-expression value is re-parsed with the mapped type. An already-parsed
       // expression keeps its own type.
       setExpressionType(expressionType);
   } // setFilterItemType


    public void setUserCanChangeType(boolean enable) {
        _canChangeType = enable;
    }

    /** Set the size and position the window on the parent. */
    protected void layoutDialog(Frame parent) {
        if(_editDialog instanceof Dialog) {
            ((Dialog)_editDialog).setTitle(m_labelTitle);
        }
        // This overrides the dialog's own choice, which enables the type only for expression type
        // 0. It is applied on every layout.
        _editDialog.setTypeEnabled(_canChangeType);

        super.layoutDialog(parent);
    }

} // FilterItemEditorAdapter
