/*
 * Pairs a server function with its ordered argument list. Its expression type is the function's
 * return type. The clone gets its own argument list but shares the argument objects.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.serverprop.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A call of a server function with its arguments, such as CONTAINS(REGION, 'st').
 */
public class FunctionCall extends AbstractExpression {

    private final Function function;
    private List arguments;

    public FunctionCall(Function function, List arguments) {
        this.function = function;
        // A null list becomes empty, so getArguments, clone and toString never meet null.
        this.arguments = arguments == null ? new ArrayList() : arguments;
    }

    public Function getFunction() {
        return function;
    }

    /** @return the arguments, expressions, in order. */
    public List getArguments() {
        return arguments;
    }

    public int getExpressionType() {
        // With no function, the type is unknown.
        return function == null ? TYPE_UNKNOWN : function.getReturnType();
    }

    public Object clone() {
        FunctionCall copy = (FunctionCall) super.clone();
        // super.clone copies the field as is; a new list keeps argument changes on the copy from
        // reaching the original.
        copy.arguments = new ArrayList(arguments);
        return copy;
    }

    public String toString() {
        // A null function prints as "null"; with no arguments, the result is the function text
        // followed by "()".
        StringBuffer sb = new StringBuffer(String.valueOf(function)).append('(');
        for (Iterator it = arguments.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(')').toString();
    }
}
