package com.ralnoro.dataselectors;

/**
 * A selector: the host's UI element that a selector command shows. It shows and edits the selector model the
 * command gives it.
 */
public interface DataSelectorInterface {

    Object getSelectorModel();

    void setSelectorModel(Object selectorModel);
}
