package com.ralnoro.iquery.metadata.expr.parser;

/**
 * A reference inside the text of an expression, such as &lt;&lt;Revenue&gt;&gt;: its text and the
 * business model resource (a data item, or an OLAP measure) it names.
 */
public class ExpressionIdentifier {

    private final String _text;
    private final Object _resource;

    public ExpressionIdentifier(String text, Object resource) {
        _text = text;
        _resource = resource;
    }

    /** @return the name inside the brackets. */
    public String getText() {
        return _text;
    }

    /** @return the resource the name stands for: a DataItem, or a Measure when a data item only wraps one. */
    public Object getBusinessModelResource() {
        return _resource;
    }
}
