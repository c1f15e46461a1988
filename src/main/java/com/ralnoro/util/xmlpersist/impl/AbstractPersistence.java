package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.xmlpersist.AttributesProvider;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.RelatedObjectListsHolder;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An object that writes its definition as an XML element and restores itself from it (through
 * PersistenceFactory). A subclass writes its attributes in writeDefinition and reads them back in
 * consumeAttributes; objects it holds are written as named lists of child elements (writeRelatedObjects) and
 * read back in consumeRelatedObjects.
 */
public abstract class AbstractPersistence implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** @return the name of the element the definition is written as. */
    public abstract String getDefinitionElementName();

    /** @return the logger of the object's class. */
    protected CommonLoggerInterface getLogger2() {
        return LoggerRepository2.getLogger(getClass().getName(), null);
    }

    /** Writes the object's attributes (and related objects) into its element. */
    protected void writeDefinition(Element element, PromptsWritingContext writingContext)
            throws BackingStoreException {
    }

    /** Adds the descriptors of the metadata the object needs to the context; none by default. */
    protected void writeMetadataDescriptor(PromptsWritingContext writingContext) {
    }

    /** Reads the object's attributes. */
    public void consumeAttributes(AttributesProvider provider) {
    }

    /** Reads the object's related objects. */
    public void consumeRelatedObjects(RelatedObjectListsHolder holder) throws SAXException {
    }

    /**
     * Writes the objects (each an AbstractPersistence) as a child element named listName.
     */
    protected void writeRelatedObjects(List objects, Element element, PromptsWritingContext writingContext,
            String listName) throws BackingStoreException {
        Element list = element.getOwnerDocument().createElement(listName);
        element.appendChild(list);
        for (Iterator it = objects.iterator(); it.hasNext();) {
            PersistenceFactory.write((AbstractPersistence) it.next(), list, writingContext);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
