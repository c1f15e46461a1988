/*
 * Runs a console walk-through of the query library. It reads the "Sales" information map, builds a
 * relational query over four of its data items, and prints the result through a table adapter. It
 * then sorts by Sales, highest first, and prints again. Next it queries the "Sales Cube" map with
 * Geography on rows and Sales on columns and prints that OLAP result. It runs an expand command on
 * the first row tuple's first element, if the command supports that selection, and prints the
 * result again.
 */
package com.ralnoro.example;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.commands.olap.ExpandCommand;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleInterface;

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
        DataSelection query = query(sales, new String[] { "Region", "Product Line", "Sales", "Units" }, Role.COLUMN);
        BusinessQueryToTableModelAdapter table = new BusinessQueryToTableModelAdapter(query);
        System.out.println("Sales by region and product line:");
        print(table);

        // The sort names its columns by result-set ID rather than by label, so the ID is read from
        // the query's Sales item.
        String sortColumn = item(query, "Sales").getResultSetID();
        table.sort(new String[] { sortColumn }, new int[] { BusinessQueryToTableModelAdapter.DESCENDING });
        System.out.println();
        System.out.println("Sorted by sales, highest first:");
        print(table);

        InformationMap cube = IntelligentQueryMetadataServiceFactory.newService().getInformationMap("Sales Cube");
        DataSelection olapQuery = query(cube, new String[] { "Geography" }, Role.ROW);
        // Sales goes on columns while Geography is on rows, so it is added by a separate call
        // after query() has placed its labels in one role.
        olapQuery.addResultItem(reference(olapQuery, item(cube, "Sales")), Role.COLUMN);
        BusinessQueryToOLAPDataSetAdapter olap = new BusinessQueryToOLAPDataSetAdapter(olapQuery);
        System.out.println();
        System.out.println("Sales by region (OLAP):");
        print(olap);

        // Axis 1 holds the row tuples (as in print), and the range 0 to 1 gives just the first
        // one.
        TupleInterface first = olap.getResultSetMetadata().getAxis(1).getTuples(0, 1)[0];
        // The filter carries the picked model and tuple element; the command is asked whether it
        // supports that selection before it runs.
        ActionSupportFilter picked = new ActionSupportFilter();
        picked.setAttribute("model", olap);
        picked.setAttribute("tupleElement", first.getElement(0));
        ExpandCommand expand = new ExpandCommand("expand");
        if (expand.isSupported(picked)) {
            expand.execute(null);
        }
        System.out.println();
        // When the command is not supported, nothing is executed, and the same result prints again
        // here.
        System.out.println("After expanding " + first.getElement(0).getLabel() + ":");
        print(olap);
    }

    /** @return a query over the map with references to the items labelled, in the role. */
    private static DataSelection query(InformationMap map, String[] labels, Role role) throws Exception {
        DataSelection ds = DataSelectionFactory.newDataSelection(map);
        for (int i = 0; i < labels.length; i++) {
            ds.addResultItem(reference(ds, item(map, labels[i])), role);
        }
        return ds;
    }

    /**
     * newDataItemReference only creates the reference, so it must be added to the query before it
     * can be a result item. Adding it gives it an ID made from its label when it has none.
     */
    private static DataItemReference reference(DataSelection query, DataItem item) throws Exception {
        DataItemReference ref = query.newDataItemReference(item);
        query.addBusinessItem(ref);
        return ref;
    }

    /**
     * This is a linear search over the model's data items, including those of its parents. It
     * returns the first item whose label matches exactly (case-sensitive) and throws
     * IllegalArgumentException when no item matches.
     */
    private static DataItem item(com.ralnoro.iquery.metadata.business.BusinessModel model, String label) {
        for (Iterator it = model.getObjects(com.ralnoro.iquery.metadata.business.BusinessModel.INCLUDE_PARENTS, DataItem.class).iterator(); it.hasNext();) {
            DataItem di = (DataItem) it.next();
            if (label.equals(di.getLabel())) {
                return di;
            }
        }
        throw new IllegalArgumentException("No data item " + label);
    }

    /** Prints the row members of an OLAP result and, beside them, the cells of each column tuple. */
    private static void print(OLAPDataSetInterface olap) throws Exception {
        // Axis 0 gives the column tuples and axis 1 the row tuples. Only each tuple's first
        // element is printed, and cells are addressed as {column, row}.
        TupleInterface[] columns = olap.getResultSetMetadata().getAxis(0).getTuples(0, -1);
        TupleInterface[] rows = olap.getResultSetMetadata().getAxis(1).getTuples(0, -1);
        // A blank 16-character cell leads the header so the column labels sit above the cells,
        // past the row-label column.
        StringBuffer line = new StringBuffer(String.format("%-16s", ""));
        for (int c = 0; c < columns.length; c++) {
            line.append(String.format("%-16s", columns[c].getElement(0).getLabel()));
        }
        System.out.println(line);
        for (int r = 0; r < rows.length; r++) {
            // The buffer is emptied and reused for each row. Values longer than 16 characters are
            // not cut, so they push later columns right.
            line.setLength(0);
            line.append(String.format("%-16s", rows[r].getElement(0).getLabel()));
            for (int c = 0; c < columns.length; c++) {
                line.append(String.format("%-16s", olap.getCellValue(new int[] { c, r })));
            }
            System.out.println(line);
        }
    }

    /**
     * Prints the column names, then each row's values, each left-justified in 16 characters.
     */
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
