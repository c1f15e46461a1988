package com.ralnoro;

import com.ralnoro.dataselectors.DataSelectorInterface;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;

import java.util.Iterator;

/**
 * Points the stand-ins at the test data (src/test/resources/testdata) and opens its maps: "Orders"
 * (relational) and "Orders Cube" (OLAP) over eight orders, and "Shipments Cube" (OLAP, a dimension of three
 * levels) over six shipments.
 */
public final class TestMaps {

    static {
        System.setProperty("stubs.jdbc.url", "jdbc:h2:mem:testorders;DB_CLOSE_DELAY=-1");
        System.setProperty("stubs.jdbc.script", "classpath:/testdata/orders.sql");
        System.setProperty("stubs.maps", "classpath:/testdata/orders.maps");
    }

    private TestMaps() {
    }

    public static InformationMap map(String name) throws Exception {
        return IntelligentQueryMetadataServiceFactory.newService().getInformationMap(name);
    }

    /** @return the model's data item with the label. */
    public static DataItem item(BusinessModel model, String label) {
        for (Iterator it = model.getObjects(BusinessModel.INCLUDE_PARENTS, DataItem.class).iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (label.equals(di.getLabel())) {
                return di;
            }
        }
        throw new IllegalArgumentException("No data item " + label);
    }

    /**
     * @param roleAndLabels pairs of a Role and a map item's label.
     * @return a query over the map with references to those items in those roles.
     */
    public static DataSelection query(InformationMap map, Object... roleAndLabels) throws Exception {
        DataSelection ds = DataSelectionFactory.newDataSelection(map);
        for (int i = 0; i < roleAndLabels.length; i += 2) {
            DataItemReference ref = ds.newDataItemReference(item(map, (String) roleAndLabels[i + 1]));
            ds.addBusinessItem(ref);
            ds.addResultItem(ref, (Role) roleAndLabels[i]);
        }
        return ds;
    }

    /** @return a selector as a host hands one to a selector command: it holds the model it is given. */
    public static DataSelectorInterface selector() {
        return new DataSelectorInterface() {
            private Object model;

            public Object getSelectorModel() {
                return model;
            }

            public void setSelectorModel(Object selectorModel) {
                model = selectorModel;
            }
        };
    }
}
