package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A filter of a business model: a condition the data must meet. A query applies the filters it is given; a
 * map's filters are offered to the queries built on it. A hidden filter applies without being shown.
 */
public class FilterItem extends BusinessItem {

    /** getDataItems flag: give the base item of each data item reference instead of the reference. */
    public static final int RESOLVE_REFERENCES = 2;

    private ExpressionInterface expression;
    private boolean hidden;
    private boolean readOnly;

    public ExpressionInterface getExpression() {
        return expression;
    }

    public void setExpression(ExpressionInterface expression) throws com.ralnoro.iquery.metadata.MetadataException {
        this.expression = expression;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setIsHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * @param flags RESOLVE_REFERENCES, or 0.
     * @return the data items the filter's condition tests, each once, in the order they appear.
     */
    public List getDataItems(int flags) {
        List items = ExpressionUtil.collect(getExpression(), DataItem.class);
        if ((flags & RESOLVE_REFERENCES) != 0) {
            List resolved = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i);
                while (o instanceof DataItemReference && ((DataItemReference) o).getBaseDataItem() != null) {
                    o = ((DataItemReference) o).getBaseDataItem();
                }
                if (!resolved.contains(o)) {
                    resolved.add(o);
                }
            }
            items = resolved;
        }
        return items;
    }

    /**
     * @param flags not used; 0.
     * @return the prompts whose values the filter's condition uses.
     */
    public List getPrompts(int flags) {
        return ExpressionUtil.collect(getExpression(), Prompt.class);
    }

    /** @return true when the filter has a condition and every data item it tests can be used. */
    public boolean isUsableInQuery() {
        if (getExpression() == null) {
            return false;
        }
        for (Iterator it = getDataItems(0).iterator(); it.hasNext();) {
            if (!((DataItem) it.next()).isUsableInQuery()) {
                return false;
            }
        }
        return true;
    }

    /** @return true when the filter's model holds it among its items. */
    public boolean isContainedInBusinessModel() {
        BusinessModel model = getBusinessModel();
        return model != null && model.getObjects(0, FilterItem.class).contains(this);
    }
}
