package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.parser.ExpressionIdentifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expression text that names resources of a business model as &lt;&lt;label&gt;&gt; (for instance
 * "&lt;&lt;Revenue&gt;&gt; / 2"). The names are resolved against the model's data items; a data item
 * that only stands on an OLAP measure resolves to the measure.
 */
public class ResourceAwareStringExpression extends StringExpression {

    private static final Pattern REFERENCE = Pattern.compile("<<([^>]*)>>");

    private final BusinessModel _model;
    private final ResourceScope _scope;

    public ResourceAwareStringExpression(String text, int expressionType, BusinessModel model, ResourceScope scope) {
        super(text, expressionType);
        _model = model;
        _scope = scope;
    }

    public BusinessModel getBusinessModel() {
        return _model;
    }

    public ResourceScope getResourceScope() {
        return _scope;
    }

    /** @return the ExpressionIdentifier of each reference in the text, in order; unknown names resolve to null. */
    public List getExpressionIdentifiers() {
        List result = new ArrayList();
        Matcher m;
        try {
            m = REFERENCE.matcher(getText());
        } catch (MetadataException e) {
            return result; // a text that cannot be read names no resources
        }
        while (m.find()) {
            String name = m.group(1).trim();
            DataItem item = findItem(name);
            Object resource = item;
            if (item != null && item.getExpression() instanceof com.ralnoro.iquery.metadata.physical.Measure) {
                resource = item.getExpression();
            }
            result.add(new ExpressionIdentifier(name, resource));
        }
        return result;
    }

    /**
     * @param type the class of resource wanted.
     * @param flags not used.
     * @return the referenced resources of that class (the data items, or measures, named in the text).
     */
    public List getResources(Class type, int flags) {
        List result = new ArrayList();
        for (Iterator i = getExpressionIdentifiers().iterator(); i.hasNext();) {
            ExpressionIdentifier id = (ExpressionIdentifier) i.next();
            Object r = id.getBusinessModelResource();
            Object item = findItem(id.getText());
            if (type.isInstance(r)) {
                result.add(r);
            } else if (type.isInstance(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private DataItem findItem(String label) {
        if (_model == null) {
            return null;
        }
        for (Iterator i = _model.getObjects(BusinessModel.INCLUDE_PARENTS, DataItem.class).iterator(); i.hasNext();) {
            DataItem d = (DataItem) i.next();
            if (label.equals(d.getLabel())) {
                return d;
            }
        }
        return null;
    }
}
