package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.xmlpersist.AttributesProvider;
import com.ralnoro.util.xmlpersist.MetadataDescriptor;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.RelatedObjectListsHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Writes persistent objects as XML elements and makes them again from those elements. An object's element is
 * named by its definition element name and records the object's class; each child element is a named list of
 * related objects.
 */
public final class PersistenceFactory {

    /** The attribute recording an object's class. */
    public static final String CLASS_ATTRIBUTE = "class";

    private PersistenceFactory() {
    }

    /** @return a new descriptor of the metadata object (null when only its description is known). */
    public static MetadataDescriptor newMetadataDescriptor(Object metadata) {
        return new MetadataDescriptor(metadata);
    }

    /**
     * Writes the object as a new last child of the parent.
     *
     * @return the element written.
     */
    public static Element write(AbstractPersistence object, Element parent, PromptsWritingContext context)
            throws BackingStoreException {
        Element e = parent.getOwnerDocument().createElement(object.getDefinitionElementName());
        e.setAttribute(CLASS_ATTRIBUTE, object.getClass().getName());
        parent.appendChild(e);
        object.writeDefinition(e, context);
        object.writeMetadataDescriptor(context);
        return e;
    }

    /**
     * @return the object written as the element.
     * @throws SAXException when the element names no class that can be made, or its content cannot be read.
     */
    public static AbstractPersistence read(Element element, PromptsReadingContext context) throws SAXException {
        AttributesProvider attributes = new AttributesProvider(element, context);
        String className = attributes.consumeAttr(CLASS_ATTRIBUTE);
        AbstractPersistence object;
        try {
            object = Class.forName(className, false, PersistenceFactory.class.getClassLoader())
                    .asSubclass(AbstractPersistence.class).getConstructor().newInstance();
        } catch (Exception e) {
            throw new SAXException("The element " + element.getNodeName() + " names no class that can be made: "
                    + className, e);
        }
        object.consumeAttributes(attributes);
        Map lists = new HashMap();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                List objects = new ArrayList();
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        objects.add(read((Element) c, context));
                    }
                }
                lists.put(n.getNodeName(), objects);
            }
        }
        object.consumeRelatedObjects(new RelatedObjectListsHolder(lists, context));
        return object;
    }
}
