package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the commands a host runs on the OLAP result it shows. The host sets the model it holds (or hands
 * it in as the "model" attribute of an ActionSupportFilter), asks isSupported and getCommandStatus, and calls
 * execute. Afterwards eventInfo tells the host what changed, such as "ROW" -> "REFRESH".
 */
public abstract class BaseOLAPCommand implements CommandSupportedInterface, CommandStatusInterface {

    /** The name of the model the command works on. */
    protected String name;
    protected boolean swing;
    /** The model as an OLAP result, set by getModel(); null when the model is none. */
    protected OLAPDataSetInterface model;
    protected Map eventInfo = new HashMap();
    private Object hostModel;

    public BaseOLAPCommand() {
    }

    public BaseOLAPCommand(String name) {
        this.name = name;
    }

    /**
     * @param name the name of the model the command works on.
     * @param swing true when the host is a Swing application.
     */
    public BaseOLAPCommand(String name, boolean swing) {
        this(name);
        this.swing = swing;
    }

    public abstract void execute(Object object);

    /** Sets the model the host holds. */
    public void setModel(Object model) {
        this.hostModel = model;
    }

    /**
     * @return the model the host holds; the model field then holds it as an OLAP result, or null when it is none.
     */
    public Object getModel() {
        model = hostModel instanceof OLAPDataSetInterface ? (OLAPDataSetInterface) hostModel : null;
        return hostModel;
    }

    /**
     * @return what execute changed, by axis ("ROW", "COLUMN", "ROW_COLUMN", "TUPLE"); cleared when the command is
     *         next asked whether it applies.
     */
    public Map getEventInfo() {
        return eventInfo;
    }
}
