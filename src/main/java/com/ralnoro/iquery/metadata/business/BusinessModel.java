package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A set of business items (data items, filters, prompts, data sources, rules) over one kind of data. An
 * information map is a business model; so is a query, whose parent is the model it is built on.
 */
public abstract class BusinessModel {

    /** getObjects flag: include the objects of the parent models. */
    public static final int INCLUDE_PARENTS = 1;
    /** getObjects flag: include the objects that the items refer to, such as the prompts of filters. */
    public static final int INCLUDE_REFERENCED = 2;

    private String name;
    private final List items = new ArrayList();
    private BusinessModel parent;
    private final List children = new ArrayList();
    private StructureOfData structure = StructureOfData.RELATIONAL;
    private ServerProperties serverProperties;
    private SessionContextInterface session;
    private IntelligentQueryMetadataServiceInterface metadataService;
    private Locale dataLocale;
    private int nextID = 1;

    protected BusinessModel(BusinessModel parent) {
        this.parent = parent;
        if (parent != null) {
            this.structure = parent.structure;
            parent.children.add(this);
        }
    }

    public String getName() {
        return name != null ? name : parent != null ? parent.getName() : null;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the model this one is built on, or null. */
    public BusinessModel getParentBusinessModel() {
        return parent;
    }

    /**
     * Forgets a data selection made on this model.
     */
    public void removeChild(DataSelection child) {
        children.remove(child);
    }

    public StructureOfData getStructure() {
        return structure;
    }

    public void setStructure(StructureOfData structure) {
        this.structure = structure;
    }

    /** @return the properties of the server that runs the model's queries, the parent's when not set. */
    public ServerProperties getServerProperties() throws MetadataException {
        return serverProperties == null && parent != null ? parent.getServerProperties() : serverProperties;
    }

    public void setServerProperties(ServerProperties serverProperties) {
        this.serverProperties = serverProperties;
    }

    public SessionContextInterface getSession() {
        return session == null && parent != null ? parent.getSession() : session;
    }

    public void setSession(SessionContextInterface session) {
        this.session = session;
    }

    /** @return the metadata service the model was read from, the parent's when not set. */
    public IntelligentQueryMetadataServiceInterface getMetadataService() {
        return metadataService == null && parent != null ? parent.getMetadataService() : metadataService;
    }

    public void setMetadataService(IntelligentQueryMetadataServiceInterface metadataService) {
        this.metadataService = metadataService;
    }

    /** @return the locale the data is formatted in, the parent's or the default when not set. */
    public Locale getDataLocale() {
        return dataLocale != null ? dataLocale : parent != null ? parent.getDataLocale() : Locale.getDefault();
    }

    /**
     * Adds an item to the model; an item without an ID gets one made from its label.
     *
     * @throws MetadataException when the item is null, or another item has the same ID.
     */
    public void addBusinessItem(Object item) throws MetadataException {
        if (!(item instanceof BusinessModelObject)) {
            throw new MetadataException("Not a business item: " + item);
        }
        BusinessModelObject bi = (BusinessModelObject) item;
        if (items.contains(bi)) {
            return;
        }
        if (bi.getIntraModelID() == null) {
            bi.setIntraModelID(generateIntraModelID(bi.getLabel()));
        } else if (findLocal(bi.getIntraModelID()) != null) {
            throw new MetadataException("An item with the ID " + bi.getIntraModelID() + " is already in the model");
        }
        bi.setBusinessModel(this);
        items.add(bi);
    }

    /**
     * Removes an item from the model; an item the model does not hold is ignored.
     */
    public void removeBusinessItem(Object item) throws MetadataException {
        items.remove(item);
    }

    /**
     * @param intraModelID an item's ID.
     * @return the item of this model or, failing that, of its parents with that ID, or null.
     */
    public BusinessModelObject getBusinessItem(String intraModelID) {
        BusinessModelObject found = findLocal(intraModelID);
        return found == null && parent != null ? parent.getBusinessItem(intraModelID) : found;
    }

    private BusinessModelObject findLocal(String intraModelID) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            BusinessModelObject bi = (BusinessModelObject) it.next();
            if (intraModelID != null && intraModelID.equals(bi.getIntraModelID())) {
                return bi;
            }
        }
        return null;
    }

    /**
     * @param flags INCLUDE_PARENTS and INCLUDE_REFERENCED, or 0 for this model's own items only.
     * @param type the class of the objects wanted.
     * @return the objects of that class, this model's first and in order; a parent's item that a reference of
     *         this model stands for is listed once, as the reference.
     */
    public List getObjects(int flags, Class type) {
        List result = new ArrayList();
        for (Iterator it = items.iterator(); it.hasNext();) {
            Object o = it.next();
            if (type.isInstance(o) && !result.contains(o)) {
                result.add(o);
            }
            if ((flags & INCLUDE_REFERENCED) != 0 && o instanceof FilterItem) {
                for (Iterator p = ((FilterItem) o).getPrompts(0).iterator(); p.hasNext();) {
                    Object prompt = p.next();
                    if (type.isInstance(prompt) && !result.contains(prompt)) {
                        result.add(prompt);
                    }
                }
            }
        }
        if ((flags & INCLUDE_PARENTS) != 0 && parent != null) {
            for (Iterator it = parent.getObjects(flags, type).iterator(); it.hasNext();) {
                Object o = it.next();
                if (!result.contains(o) && !isReferenced(o)) {
                    result.add(o);
                }
            }
        }
        return result;
    }

    private boolean isReferenced(Object o) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            Object item = it.next();
            if (item instanceof DataItemReference && ((DataItemReference) item).getBaseDataItem() == o) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param includeParents whether the parents' objects are included.
     * @param type the class of the objects wanted.
     */
    public List getObjects(boolean includeParents, Class type) {
        return getObjects(includeParents ? INCLUDE_PARENTS : 0, type);
    }

    /**
     * @param base text the ID is made from, such as a label; may be null.
     * @return an ID that no item of the model has: the base with blanks and punctuation replaced by
     *         underscores, with a number added when needed.
     */
    public String generateIntraModelID(String base) {
        String stem = base == null || base.trim().length() == 0 ? "Item" : base.trim().replaceAll("[^A-Za-z0-9_]", "_");
        String id = stem;
        while (getBusinessItem(id) != null) {
            id = stem + "_" + (nextID++);
        }
        return id;
    }

    /** @return a new data item of this model, not yet added to it. */
    public DataItem newDataItem() throws MetadataException {
        DataItem item = new DataItem();
        item.setBusinessModel(this);
        return item;
    }

    /**
     * @param base the item the reference stands for.
     * @return a new reference of this model to the item, not yet added to it.
     */
    public DataItemReference newDataItemReference(DataItem base) throws MetadataException {
        DataItemReference ref = new DataItemReference(base);
        ref.setBusinessModel(this);
        return ref;
    }

    /** @return a new filter of this model, not yet added to it. */
    public FilterItem newFilterItem() throws MetadataException {
        FilterItem item = new FilterItem();
        item.setBusinessModel(this);
        return item;
    }

    /** @return a new compound filter of this model, not yet added to it. */
    public CompoundFilter newCompoundFilter() throws MetadataException {
        CompoundFilter item = new CompoundFilter();
        item.setBusinessModel(this);
        return item;
    }

    /** @return a new row limit of this model, not yet added to it. */
    public Governing newGoverning() throws MetadataException {
        Governing item = new Governing();
        item.setBusinessModel(this);
        return item;
    }

    /**
     * Lets another model hold this model's items too; the items keep this model as theirs.
     */
    protected void shareItemsWith(BusinessModel other) {
        other.items.addAll(items);
    }

    public String toString() {
        return String.valueOf(getName());
    }
}
