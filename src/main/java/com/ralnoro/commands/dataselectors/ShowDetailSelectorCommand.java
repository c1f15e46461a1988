/*
 * Provides a detail view for cells of an OLAP data set. isSupported checks the action filter's
 * tuple elements and model to decide whether the command may run, and show fetches the detail rows
 * for the stored tuple elements and gives them to the selector as a table model. show replaces the
 * selector model only when tuple elements have been set through setTupleElements. getEventInfo
 * exposes the event map only while contentsChanged is true.
 */
package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.iquery.dataretrieval.convenience.olap.ShowDetail;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DrillThroughToDetail;
import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;
import com.ralnoro.storage.olap.CubeInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class ShowDetailSelectorCommand extends BaseSelectorCommand implements CommandSupportedInterface {

    //Used to Check whether it is Swing or Not
    protected boolean swing;

    /**
     * Controls getEventInfo, which returns the event map only while this flag is true.
     */
    protected boolean contentsChanged;
    /**
     * Created in every constructor, so getEventInfo never returns a null map once contentsChanged
     * is true.
     */
    protected HashMap eventInfo;
    protected Object eventSource;

    /**
     * Cells whose detail rows show retrieves; while null, show leaves the selector model as it
     * was.
     */
    private TupleElementInterface[] tupleElements;

    public ShowDetailSelectorCommand() {
        this("");
    }

    public ShowDetailSelectorCommand(String name) {
        super(name);
        eventInfo = new HashMap(2);
    }

    public ShowDetailSelectorCommand(String name, boolean swing) {
        super(name);

        setSwing(swing);

        eventInfo = new HashMap(2);
    }

    public ShowDetailSelectorCommand(String name, String actionClass) {
        this(name);
        this.actionClass = actionClass;
        eventInfo = new HashMap(2);
    }

    protected void show(Object o) {
        ResultSet fsr = null;
        try {
            Object model = this.getModel();
            // Reads the tuple elements through the getter, so a subclass that overrides
            // getTupleElements decides which cells are detailed.
            tupleElements = getTupleElements();

            if (tupleElements != null) {
                fsr = ShowDetail.getDetailData((OLAPDataSetInterface)model, tupleElements); //get the detail data
                // The detail result set is wrapped as a table model and becomes the selector's
                // model before the base class shows the selector.
                JDBCToTableModelAdapter adapter = new JDBCToTableModelAdapter(fsr);
                selector.setSelectorModel(adapter);
            }

            // Runs even when no tuple elements are set, so the selector is shown with its previous
            // model.
            super.show(o);

        } finally {
            try {
                // The result set is closed in the finally block even if fetching, adapting or
                // showing throws.
                if (fsr != null) fsr.close();
            } catch (SQLException e) {
                // A failure while closing is logged and not rethrown, so it cannot hide an
                // exception from the try block.
                LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(),e);
            }
        }
    }

    protected void commit(Object o) throws IOException {
        super.commit(o);
    }

    /**
     * Answers false unless the filter carries a non-empty "tupleElements" array and an OLAP model
     * for which ShowDetail accepts those elements. The cube's drill-through flag then gives the
     * answer, which a business model rule may override.
     */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        TupleElementInterface[] elements = (TupleElementInterface[])actionFilter.getAttribute("tupleElements");
        if (elements != null && elements.length > 0) {
            try {
                Object model = actionFilter.getAttribute("model");
                boolean isIQShowDetailEnabled = false;
                if (model instanceof OLAPDataSetInterface) {
                    isIQShowDetailEnabled = ShowDetail.isShowDetailValid((OLAPDataSetInterface)model, elements);
                }
                if (isIQShowDetailEnabled == false) {
                    return false;
                }
                // This point is reached only when model is an OLAPDataSetInterface, because
                // otherwise the flag stayed false and the method has already returned.
                String cubeName = ((OLAPDataSetInterface)model).getCubeName();
                if (cubeName == null) {
                    return false;
                }
                Filter f =  new Filter();
                f.setCubeName(cubeName);
                MetadataInterface metadata = ((OLAPDataSetInterface)model).getDatabaseMetadata();
                // The first cube returned for the name filter supplies the default drill-through
                // setting.
                CubeInterface[] cube = metadata.getCubes(f);
                boolean isDrillThroughEnabled = cube[0].isDrillThroughEnabled();
                // A business model on the query can override an enabled cube flag, but it never
                // enables a cube that has drill-through off.
                if (isDrillThroughEnabled == true && model instanceof BusinessQueryProviderInterface) {
                    BusinessQuery businessQuery = ((BusinessQueryProviderInterface)model).getBusinessQuery();
                    BusinessModel businessModel = businessQuery.getBusinessModel();
                    if (businessModel != null) {
                        List rules = businessModel.getObjects(true,DrillThroughToDetail.class);
                        if (rules != null && !rules.isEmpty()) {
                            // Only the first DrillThroughToDetail rule found is consulted.
                            DrillThroughToDetail dttdRule = (DrillThroughToDetail)rules.get(0);
                            isDrillThroughEnabled = dttdRule.isDrillThroughAllowed();
                        }
                    }
                }
                return isDrillThroughEnabled;
            } catch (Exception e) {
                LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(),e);
                return false;
            }
        }
        else {
            return false;
        }
    }


    public TupleElementInterface[] getTupleElements() {
        return tupleElements;
    }

    public void setTupleElements(TupleElementInterface[] te ) {
        this.tupleElements = te;
    }

    public boolean isContentsChanged() {
        return contentsChanged;
    }

    public HashMap getEventInfo()
    {
        if (contentsChanged)
            return eventInfo;
        else
            return null;
    }

    public Object getEventSource()
    {
        return eventSource;
    }

    public void setEventSource(Object eventSource)
    {
        this.eventSource = eventSource;
    }

    public void setSwing(boolean swing) {
        this.swing=swing;
    }

    public boolean isSwing(){
        return swing;
    }
}
