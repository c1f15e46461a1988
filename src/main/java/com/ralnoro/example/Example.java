package com.ralnoro.example;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;

import java.util.Iterator;

import javax.swing.table.TableModel;

/**
 * Does the part of a viewer application: opens the sample information maps through the metadata service,
 * builds queries, shows their results through the library's adapters and runs commands on them.
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        InformationMap sales = IntelligentQueryMetadataServiceFactory.newService().getInformationMap("Sales");
        DataSelection query = query(sales, new String[] { "Region", "Product Line", "Sales", "Units" });
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);
        System.out.println("Sales by region and product line:");
        print(table);

        String sortColumn = item(query, "Sales").getResultSetID();
        table.sort(new String[] { sortColumn }, new int[] { 1 });
        System.out.println();
        System.out.println("Sorted by sales, highest first:");
        print(table);
    }

    /** @return a query over the map with references to the items labelled, as columns. */
    private static DataSelection query(InformationMap map, String[] labels) throws Exception {
        DataSelection ds = DataSelectionFactory.newDataSelection(map);
        for (int i = 0; i < labels.length; i++) {
            DataItemReference ref = ds.newDataItemReference(item(map, labels[i]));
            ds.addBusinessItem(ref);
            ds.addResultItem(ref, Role.COLUMN);
        }
        return ds;
    }

    private static DataItem item(com.ralnoro.iquery.metadata.business.BusinessModel model, String label) {
        for (Iterator it = model.getObjects(1, DataItem.class).iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (label.equals(di.getLabel())) {
                return di;
            }
        }
        throw new IllegalArgumentException("No data item " + label);
    }

    private static void print(TableModel table) {
        StringBuffer line = new StringBuffer();
        for (int c = 0; c < table.getColumnCount(); c++) {
            line.append(String.format("%-16s", table.getColumnName(c)));
        }
        System.out.println(line);
        for (int r = 0; r < table.getRowCount(); r++) {
            line.setLength(0);
            for (int c = 0; c < table.getColumnCount(); c++) {
                line.append(String.format("%-16s", table.getValueAt(r, c)));
            }
            System.out.println(line);
        }
    }
}
