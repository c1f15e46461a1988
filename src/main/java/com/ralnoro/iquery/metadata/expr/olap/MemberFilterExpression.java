package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An OLAP condition on members: the members of what is compared (a hierarchy or level) that are among the
 * member names given, or, negated, those that are not.
 */
public class MemberFilterExpression extends ConditionalExpression {

    private ExpressionInterface whatToCompare;
    private List memberNames = new ArrayList();

    public ExpressionInterface getWhatToCompare() {
        return whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare) {
        this.whatToCompare = whatToCompare;
    }

    /** @return the unique names of the members, Strings. */
    public List getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(List memberNames) {
        this.memberNames = memberNames == null ? new ArrayList() : memberNames;
    }

    protected String conditionText() {
        StringBuffer sb = new StringBuffer(text(whatToCompare)).append(" IN {");
        for (Iterator it = memberNames.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append('}').toString();
    }
}
