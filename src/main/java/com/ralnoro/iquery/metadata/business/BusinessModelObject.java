package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * An object of a business model: its ID within the model, its label and description. A change of the label
 * is announced to listeners as the property "label changed".
 */
public abstract class BusinessModelObject implements Cloneable {

    private String intraModelID;
    private String label;
    private String description;
    private BusinessModel businessModel;
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /** @return the ID of the object within its model. */
    public String getIntraModelID() {
        return intraModelID;
    }

    public void setIntraModelID(String intraModelID) throws InvalidIDException {
        this.intraModelID = intraModelID;
    }

    /**
     * @return the ID that names the object to its model; the same as the intra-model ID.
     * @throws InvalidIDException when the object has no ID yet.
     */
    public String getID() throws InvalidIDException {
        if (intraModelID == null) {
            throw new InvalidIDException("The object " + label + " has no ID");
        }
        return intraModelID;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @throws MetadataException when a subclass refuses the label.
     */
    public void setLabel(String label) throws MetadataException {
        String old = this.label;
        this.label = label;
        changes.firePropertyChange("label changed", old, label);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) throws MetadataException {
        this.description = description;
    }

    /** @return the model the object belongs to. */
    public BusinessModel getBusinessModel() {
        return businessModel;
    }

    void setBusinessModel(BusinessModel businessModel) {
        this.businessModel = businessModel;
    }

    public void addListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /**
     * @return a copy of the object, with no listeners.
     */
    public Object clone() {
        try {
            BusinessModelObject copy = (BusinessModelObject) super.clone();
            copy.changes = new PropertyChangeSupport(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        return label != null ? label : String.valueOf(intraModelID);
    }
}
