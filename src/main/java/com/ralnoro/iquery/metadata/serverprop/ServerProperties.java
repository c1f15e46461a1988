package com.ralnoro.iquery.metadata.serverprop;

import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatCategory;
import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatDescription;
import com.ralnoro.iquery.metadata.serverprop.formats.SASFormatException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What a query server offers: the functions it supports, the formats it knows by category, and its
 * attributes.
 */
public class ServerProperties {

    private final Map functions = new HashMap();
    private final List formats = new ArrayList();
    private final Map attributes = new HashMap();

    public void addFunction(Function function) {
        functions.put(function.getFunctionNameID(), function);
    }

    /** @return the function, or null when the server does not support it. */
    public Function getFunctionByNameID(FunctionNameID id) {
        return (Function) functions.get(id);
    }

    /** @return the functions the server supports, by name. */
    public List getFunctions() {
        List result = new ArrayList(functions.values());
        java.util.Collections.sort(result, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return ((Function) a).getName().compareTo(((Function) b).getName());
            }
        });
        return result;
    }

    public void addSASFormatDescription(SASFormatDescription description) {
        formats.add(description);
    }

    /** @return the formats of the category, in the order they were added. */
    public List getSASFormatDescriptions(SASFormatCategory category) throws SASFormatException {
        List result = new ArrayList();
        for (Iterator it = formats.iterator(); it.hasNext();) {
            SASFormatDescription d = (SASFormatDescription) it.next();
            if (d.getCategory() == category) {
                result.add(d);
            }
        }
        return result;
    }

    public void setServerAttributeValue(ServerAttribute attribute, String value) {
        attributes.put(attribute, value);
    }

    /** @return the attribute's value, or null when the server does not set it. */
    public String getServerAttributeValue(ServerAttribute attribute) {
        return (String) attributes.get(attribute);
    }
}
