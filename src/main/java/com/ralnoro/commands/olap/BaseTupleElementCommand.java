package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

/**
 * The base of the commands on what a user picked in an OLAP result: a tuple element (the "tupleElement"
 * attribute) or a level (the "uniqueLevelName" attribute). Asking isSupported or getCommandStatus reads the
 * filter's model, element, level and data item ("dataItem", or else the result item the element or level belongs
 * to); execute then works on them, changes the business query and runs it again through the model.
 */
public abstract class BaseTupleElementCommand extends BaseOLAPCommand {

    protected TupleElementInterface tupleElement;
    protected String uniqueLevelName;
    protected DataItem _dataItem;

    public BaseTupleElementCommand(String name) {
        super(name);
    }

    public BaseTupleElementCommand(String name, boolean swing) {
        super(name, swing);
    }

    /** Takes the model, tuple element and level the filter names; the events of an earlier execute are dropped. */
    protected void read(ActionSupportFilter filter) {
        eventInfo.clear();
        if (filter.getAttribute("model") != null) {
            setModel(filter.getAttribute("model"));
        }
        getModel();
        tupleElement = (TupleElementInterface) filter.getAttribute("tupleElement");
        uniqueLevelName = (String) filter.getAttribute("uniqueLevelName");
    }

    /**
     * Takes what the filter names (see read) and its data item.
     *
     * @return the "dataItem" attribute, or else the result item the tuple element or level belongs to, or null.
     */
    protected DataItem getDataItem(ActionSupportFilter filter) {
        read(filter);
        _dataItem = (DataItem) filter.getAttribute("dataItem");
        return getDataItem();
    }

    /** @return the data item taken, or else the result item the tuple element (or level) belongs to, or null. */
    protected DataItem getDataItem() {
        Object host = getModel();
        if (_dataItem == null && host instanceof BusinessQueryProviderInterface) {
            BusinessQuery bq = ((BusinessQueryProviderInterface) host).getBusinessQuery();
            try {
                if (tupleElement != null) {
                    _dataItem = BusinessQueryToOLAPDataSetAdapter.findDataItem(bq, model, tupleElement, BusinessQueryToOLAPDataSetAdapter.TUPLE_ELEMENT);
                } else if (uniqueLevelName != null) {
                    _dataItem = BusinessQueryToOLAPDataSetAdapter.findDataItem(bq, model, uniqueLevelName, BusinessQueryToOLAPDataSetAdapter.LEVEL_NAME);
                }
            } catch (OLAPException e) {
                _dataItem = null;
            }
        }
        return _dataItem;
    }

    /**
     * @return true when the filter's model is an OLAP result that provides its business query, the data item is
     *         found and it allows the action.
     */
    public boolean isIQSupported(ActionSupportFilter filter, DataItemActionType type) {
        DataItem di = getDataItem(filter);
        return isQueryModel() && di != null && di.isActionSupported(type);
    }

    /**
     * @return true when the filter's model is an OLAP result that provides its business query, the data item is
     *         found and the query allows the action.
     */
    public boolean isIQSupported(ActionSupportFilter filter, BusinessQueryActionType type) {
        DataItem di = getDataItem(filter);
        return isQueryModel() && di != null && ((BusinessQueryProviderInterface) getModel()).getBusinessQuery().isActionSupported(type);
    }

    private boolean isQueryModel() {
        Object host = getModel();
        return host instanceof BusinessQueryProviderInterface && host instanceof OLAPDataSetInterface;
    }

    public TupleElementInterface getTupleElement() {
        return tupleElement;
    }

    /** @return the level the filter named, or else the tuple element's level, or null. */
    public String getUniqueLevelName() {
        try {
            return uniqueLevelName == null && tupleElement != null ? tupleElement.getUniqueLevelName() : uniqueLevelName;
        } catch (OLAPException e) {
            return null;
        }
    }

    /**
     * @return the number of the axis the tuple element is on, or else of the axis the data item's role gives (0
     *         columns, 1 rows), or -1.
     */
    public Integer getAxisIndex() {
        try {
            if (tupleElement != null) {
                return Integer.valueOf(tupleElement.getTuple().getAxis().getAxisNumber());
            }
            DataItem di = getDataItem();
            if (di != null && getModel() instanceof BusinessQueryProviderInterface) {
                Role role = ((BusinessQueryProviderInterface) getModel()).getBusinessQuery().getResultItemRole(di);
                return Integer.valueOf(role == Role.ROW ? 1 : role == Role.COLUMN ? 0 : -1);
            }
        } catch (OLAPException e) {
            // no axis
        } catch (MetadataException e) {
            // no axis
        }
        return Integer.valueOf(-1);
    }

    /** @return the level of the dataset's cube. */
    private static LevelInterface level(OLAPDataSetInterface dataset, String uniqueLevelName) throws OLAPException {
        Filter f = new Filter();
        f.setCubeName(dataset.getCubeName());
        f.setUniqueLevelName(uniqueLevelName);
        LevelInterface level = dataset.getDatabaseMetadata().getLevel(f);
        if (level == null) {
            throw new OLAPException("The cube " + dataset.getCubeName() + " has no level " + uniqueLevelName);
        }
        return level;
    }

    /**
     * @param uniqueLevelName a level, or null for the tuple element's.
     * @return the axis (rows or columns) that shows the level's hierarchy.
     */
    protected AxisInterface getAxis(OLAPDataSetInterface dataset, String uniqueLevelName) throws OLAPException {
        if (uniqueLevelName == null && tupleElement != null) {
            return tupleElement.getTuple().getAxis();
        }
        String hierarchy = level(dataset, uniqueLevelName).getHierarchy().getUniqueName();
        AxisInterface[] axes = dataset.getResultSetMetadata().getAxes(0, -1);
        for (int i = 0; i < axes.length; i++) {
            String[] names = axes[i].getHierarchyNames();
            for (int j = 0; j < names.length; j++) {
                if (names[j].equalsIgnoreCase(hierarchy)) {
                    return axes[i];
                }
            }
        }
        throw new OLAPException("No axis shows the level " + uniqueLevelName);
    }

    /**
     * @param uniqueLevelName a level, or null for the tuple element's.
     * @return the place of the level in the tuples of its axis: its hierarchy's first place (a hierarchy covers
     *         one place per level) plus its depth.
     */
    protected int getLevelIndex(Object dataset, String uniqueLevelName) throws OLAPException {
        if (uniqueLevelName == null && tupleElement != null) {
            TupleElementInterface[] elements = tupleElement.getTuple().getElements(0, -1);
            int place = 0;
            for (int i = 0; i < tupleElement.getTupleElementIndex(); i++) {
                place += elements[i].getSpan();
            }
            return place + Math.max(0, tupleElement.getLevelDepth() - 1);
        }
        OLAPDataSetInterface ds = (OLAPDataSetInterface) dataset;
        HierarchyInterface hierarchy = level(ds, uniqueLevelName).getHierarchy();
        LevelInterface[] levels = hierarchy.getLevels();
        int depth = 0;
        while (depth < levels.length - 1 && !levels[depth].getUniqueName().equalsIgnoreCase(uniqueLevelName)) {
            depth++;
        }
        String[] names = getAxis(ds, uniqueLevelName).getHierarchyNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(hierarchy.getUniqueName())) {
                return i + depth;
            }
        }
        throw new OLAPException("No axis shows the level " + uniqueLevelName);
    }

    /**
     * Runs the changed query through the model, which then shows its new result.
     */
    protected void executeQuery(BusinessQuery bq) throws IntelligentQueryException {
        Object host = getModel();
        if (!(host instanceof BusinessQueryProviderInterface)) {
            throw new IntelligentQueryException("The model does not run business queries: " + host);
        }
        ((BusinessQueryProviderInterface) host).refreshBusinessQuery(bq);
    }
}
