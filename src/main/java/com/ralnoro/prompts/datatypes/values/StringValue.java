package com.ralnoro.prompts.datatypes.values;

import com.ralnoro.util.xmlpersist.AttributesProvider;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.XmlUtil;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;

import org.w3c.dom.Element;

/**
 * A text value that can be written as XML and read back (as its text).
 */
public class StringValue extends AbstractPersistence {

    private static final long serialVersionUID = 1L;

    private Object value;

    public Object getValue() {
        return value;
    }

    /** @param value the value; its text is what is written. */
    public void setValue(Object value) {
        this.value = value;
    }

    public String getDefinitionElementName() {
        return "StringValue";
    }

    protected void writeDefinition(Element element, PromptsWritingContext context) {
        XmlUtil.setAttr(element, "value", value == null ? null : value.toString());
    }

    public void consumeAttributes(AttributesProvider provider) {
        value = provider.consumeAttr("value");
    }

    public String toString() {
        return String.valueOf(value);
    }
}
