package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The model of a property editor that edits the attribute values of an entity: the properties to show, the editor
 * and instruction text for each, the values offered and selected, and the edits, which are kept until committed
 * or cancelled.
 */
public interface EntityAttributeValueModelInterface {

    /** @return the visible properties' names mapped to their labels for the locale. */
    Map getProperties(Locale locale);

    /** @return the class name of the editor for the property in the context ("JavaPanel" or "JSPPanel"), or null. */
    String getEditor(String propertyName, String context);

    /** @return the type code of the property (0 string, 1 integer, 2 double, 3 float, 4 boolean, 5 date, 6 color). */
    int getType(String propertyName);

    /** @return the values the property can take, as {@link PropertyValueInterface}s. */
    List getAvailableValues(String propertyName);

    /** @return the property's current (possibly edited) values, as {@link PropertyValueInterface}s. */
    List getSelectedValues(String propertyName);

    /**
     * Sets an edited value (a value, a {@link PropertyValueInterface} or a list of them).
     * 
     * @throws IllegalArgumentException when the value is not valid for the property.
     */
    void setValue(String propertyName, Object value);

    /** @return extra labelled facts about the property to show the user. */
    Map getSupplementalProperties(String propertyName);

    /** @return the text telling the user how to edit the property, or null. */
    String getEditorInstructionText(String propertyName);

    /** Replaces the default instruction texts, keyed by type code. */
    void setEditorInstructionText(Map editorInformationTextMap);

    /** Writes the edited values to the entity. */
    void commitChanges();

    /** Drops the edits. */
    void cancel();

    Object getApplicationData();

    void setApplicationData(Object data);
}
