package com.ralnoro.commands.dataselectors;

import com.ralnoro.dataselectors.DataSelectorInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A command that a host runs through a selector, its UI element. The host hands in the model it holds, the
 * selector and attributes such as "request", "response" and "locale", then calls {@link #execute(Object)} once per
 * step: in mode "SHOW" the command gives the selector a selector model, in "PROCESS" it takes in a request made
 * while the selector is open, in "COMMIT" it applies the selector model to the host's model and in "CANCEL" it drops
 * it. After a step, contentsChanged, eventSource and eventInfo tell the host what changed.
 */
public abstract class BaseSelectorCommand {

    public static final String SHOW = "SHOW";
    public static final String PROCESS = "PROCESS";
    public static final String COMMIT = "COMMIT";
    public static final String CANCEL = "CANCEL";

    protected String name;
    protected String actionClass;
    /** The step that {@link #execute(Object)} runs next. */
    protected String mode = SHOW;
    protected Object model;
    protected DataSelectorInterface selector;
    protected Object selectorModel;
    protected boolean contentsChanged;
    protected Object eventSource;
    protected Map eventInfo = new HashMap();
    private final Map attributes = new HashMap();

    public BaseSelectorCommand() {
    }

    /**
     * @param name the name that qualifies this command.
     */
    public BaseSelectorCommand(String name) {
        this.name = name;
    }

    /**
     * @param name the name that qualifies this command.
     * @param actionClass the class that tells which actions the command supports.
     */
    public BaseSelectorCommand(String name, String actionClass) {
        this(name);
        this.actionClass = actionClass;
    }

    /**
     * Runs the step that the mode names; any other mode shows the selector.
     * @param request what started the step, handed on to it.
     */
    public void execute(Object request) {
        contentsChanged = false;
        if (COMMIT.equals(mode)) {
            try {
                commit(request);
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage());
            }
        } else if (PROCESS.equals(mode)) {
            process(request);
        } else if (CANCEL.equals(mode)) {
            cancel(request);
        } else {
            show(request);
        }
    }

    /** Called when the selector is about to be shown; the subclass has given it its model. */
    protected void show(Object request) {
    }

    /** Called for a request made while the selector is open. */
    protected void process(Object request) {
    }

    /** Called when the user accepts the selector; the subclass has applied the selector model. */
    protected void commit(Object request) throws IOException {
        selectorModel = null;
    }

    /** Called when the user closes the selector without accepting it: the selector model is dropped. */
    public void cancel(Object request) {
        selectorModel = null;
    }

    public void cancel() {
        cancel(null);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public DataSelectorInterface getSelector() {
        return selector;
    }

    public void setSelector(DataSelectorInterface selector) {
        this.selector = selector;
    }

    public Object getSelectorModel() {
        return selectorModel;
    }

    public void setSelectorModel(Object selectorModel) {
        this.selectorModel = selectorModel;
    }

    /** @return the attribute the host set, or null. */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /** @return the "locale" attribute, or the default locale when the host set none. */
    public Locale getLocale() {
        Object locale = getAttribute("locale");
        return locale instanceof Locale ? (Locale) locale : Locale.getDefault();
    }

    public boolean isContentsChanged() {
        return contentsChanged;
    }

    public Object getEventSource() {
        return eventSource;
    }

    /** @return what the last step changed, or null when it changed nothing. */
    public Map getEventInfo() {
        return contentsChanged ? eventInfo : null;
    }
}
