package com.ralnoro.prompts.valueprovider.dynamic;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ColumnInterface;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.services.information.metadata.SASLibraryInterface;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Locale;

/**
 * Defaults and table helpers of the dynamic value providers.
 */
public final class DataProviderUtil {

    /** The threshold of a new relational value provider. */
    public static final int DEFAULT_RELATIONAL_THRESHOLD = 1000;
    /** The threshold of a new OLAP value provider. */
    public static final int DEFAULT_OLAP_THRESHOLD = 1000;
    /** Key of a DataProvider's threshold map: the threshold (Integer) of relational lists. */
    public static final String RELATIONAL_LIST_THRESHOLD = "RELATIONAL_LIST_THRESHOLD";
    /** Key of a DataProvider's threshold map: the threshold (Integer) of OLAP lists. */
    public static final String OLAP_LIST_THRESHOLD = "OLAP_LIST_THRESHOLD";

    private DataProviderUtil() {
    }

    /**
     * @return the library the table is in.
     * @throws ServiceException when there is no table, or it is in no library.
     */
    public static SASLibraryInterface getLibrary(PhysicalTableInterface table, Locale locale)
            throws ServiceException, RemoteException {
        if (table == null) {
            throw new ServiceException(RB.getStringResource("DataProviderUtil.noTable.txt", locale));
        }
        SASLibraryInterface library = table.getLibrary();
        if (library == null) {
            throw new ServiceException(Message.format(RB.getStringResource("DataProviderUtil.noLibrary.fmt", locale),
                    table.getName()));
        }
        return library;
    }

    /**
     * @return true when the table's name or a column's name is not a plain name (a letter or underscore, then
     *         letters, digits or underscores, at most 32 in all), so names must be written in quotes.
     */
    public static boolean needQuoting(PhysicalTableInterface table) throws ServiceException, RemoteException {
        if (!isPlainName(table.getTableName())) {
            return true;
        }
        for (Iterator it = table.getColumns().iterator(); it.hasNext();) {
            if (!isPlainName(((ColumnInterface) it.next()).getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPlainName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]{0,31}");
    }
}
