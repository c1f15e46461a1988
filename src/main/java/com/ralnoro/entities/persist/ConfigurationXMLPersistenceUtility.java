package com.ralnoro.entities.persist;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the configuration XML of an entity attribute, which says what values the attribute can have. Either an
 * enumeration:
 * 
 * <pre>
 * &lt;Configuration&gt;&lt;Enumeration&gt;
 *   &lt;Value value="N"&gt;&lt;Label&gt;North&lt;/Label&gt;&lt;Label lang="fr"&gt;Nord&lt;/Label&gt;&lt;/Value&gt; ...
 * &lt;/Enumeration&gt;&lt;/Configuration&gt;
 * </pre>
 * 
 * or a dynamic values query: <code>&lt;Configuration&gt;&lt;DynamicValues queryType="SQL"&gt;SELECT value, label FROM
 * ...&lt;/DynamicValues&gt;&lt;/Configuration&gt;</code>.
 */
public final class ConfigurationXMLPersistenceUtility {

    private ConfigurationXMLPersistenceUtility() {
    }

    /**
     * @param configXML the attribute's configuration XML.
     * @param dvHandlers maps a query type to the {@link ParsedConfigurationXMLObject.DynamicValuesProvider} that
     *            answers queries of that type, or null. Without a handler, an "SQL" query is run on the connection
     *            given to the provider; other query types have no provider.
     * @throws IllegalArgumentException when the XML cannot be read.
     */
    public static ParsedConfigurationXMLObject createParsedConfigurationXMLObject(String configXML, Map dvHandlers) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(configXML))).getDocumentElement();
        } catch (Exception e) {
            IllegalArgumentException iae = new IllegalArgumentException(e.getMessage());
            iae.initCause(e);
            throw iae;
        }
        ParsedConfigurationXMLObject parsed = new ParsedConfigurationXMLObject();
        NodeList values = root.getElementsByTagName("Value");
        for (int i = 0; i < values.getLength(); i++) {
            Element value = (Element) values.item(i);
            Map labels = new HashMap();
            NodeList labelNodes = value.getElementsByTagName("Label");
            for (int j = 0; j < labelNodes.getLength(); j++) {
                Element label = (Element) labelNodes.item(j);
                labels.put(label.hasAttribute("lang") ? label.getAttribute("lang") : null, label.getTextContent());
            }
            parsed.addValue(value.getAttribute("value"), labels);
        }
        NodeList dynamic = root.getElementsByTagName("DynamicValues");
        if (dynamic.getLength() > 0) {
            Element query = (Element) dynamic.item(0);
            String type = query.getAttribute("queryType");
            Object handler = dvHandlers == null ? null : dvHandlers.get(type);
            if (handler instanceof ParsedConfigurationXMLObject.DynamicValuesProvider) {
                parsed.setDynamicValues(type, (ParsedConfigurationXMLObject.DynamicValuesProvider) handler);
            } else {
                parsed.setDynamicValues(type, "SQL".equals(type)
                        ? new ParsedConfigurationXMLObject.SQLValuesProvider(query.getTextContent().trim()) : null);
            }
        }
        return parsed;
    }
}
