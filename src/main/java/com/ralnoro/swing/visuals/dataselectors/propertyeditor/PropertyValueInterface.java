package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

/** A value a property editor offers or shows: the value itself and the label the user sees for it. */
public interface PropertyValueInterface {

    /** @return the label shown for the value. */
    String getFormattedValue();

    /** @return the value itself. */
    Object getUnformattedValue();
}
