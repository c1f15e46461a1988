package com.ralnoro.prompts.valueprovider.dynamic;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.services.information.metadata.SASLibraryInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.storage.olap.MetadataInterface;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The data provider of dynamic value providers: for a user, it finds information maps and their data items and
 * filters by the maps' paths ("SBIP://METASERVER/name(InformationMap)"), tables by their paths, the servers
 * of libraries, connections to logical servers, and OLAP metadata; it also holds thresholds by list kind
 * (DataProviderUtil.RELATIONAL_LIST_THRESHOLD, OLAP_LIST_THRESHOLD). A map is read once per data provider.
 */
public class DataProvider implements DataProviderInterface {

    private static final String SERVER_PREFIX = "SBIP://METASERVER/";
    private static final String MAP_SUFFIX = "(InformationMap)";

    private final UserContextInterface userContext;
    private ServerInterface metadataServer;
    private final Map thresholdMap = new HashMap();
    private final Map maps = new HashMap();

    public DataProvider(UserContextInterface userContext) {
        this.userContext = userContext;
    }

    public UserContextInterface getUserContext() {
        return userContext;
    }

    public void setMetadataServer(ServerInterface metadataServer) {
        this.metadataServer = metadataServer;
    }

    /** @return the thresholds by list kind (Integer values); the map can be changed. */
    public Map getThresholdMap() {
        return thresholdMap;
    }

    /**
     * @return the path of the information map the data item (or the query it is in) belongs to.
     * @throws IllegalStateException when the item belongs to no information map.
     */
    public static String getPathUrl(DataItem dataItem) {
        BusinessModel model = dataItem.getBusinessModel();
        while (model instanceof BusinessQuery) {
            model = ((BusinessQuery) model).getParentBusinessModel();
        }
        if (!(model instanceof InformationMap)) {
            throw new IllegalStateException("The data item " + dataItem.getLabel() + " belongs to no information map");
        }
        return SERVER_PREFIX + model.getName() + MAP_SUFFIX;
    }

    /**
     * @return the information map at the path, read for the user's session.
     * @throws ServerConnectionException when the path names no information map, or it cannot be read.
     */
    public InformationMap getInformationMap(String infoMapUrl) throws ServerConnectionException {
        InformationMap map = (InformationMap) maps.get(infoMapUrl);
        if (map == null) {
            if (infoMapUrl == null || !infoMapUrl.startsWith("SBIP://") || !infoMapUrl.endsWith(MAP_SUFFIX)) {
                throw new ServerConnectionException("Not the path of an information map: " + infoMapUrl);
            }
            String name = infoMapUrl.substring(infoMapUrl.lastIndexOf('/') + 1, infoMapUrl.length() - MAP_SUFFIX.length());
            try {
                map = IntelligentQueryMetadataServiceFactory.newService().getInformationMap(name);
            } catch (MetadataException e) {
                throw new ServerConnectionException(e, e.getMessage());
            }
            if (userContext != null) {
                map.setSession(userContext.getSessionContext());
            }
            maps.put(infoMapUrl, map);
        }
        return map;
    }

    /** @return the map's data item with the ID, or null when it has none. */
    public DataItem getDataItemFromId(String infoMapUrl, String dataItemId) throws ServerConnectionException {
        Object o = dataItemId == null ? null : getInformationMap(infoMapUrl).getBusinessItem(dataItemId);
        return o instanceof DataItem ? (DataItem) o : null;
    }

    /** @return the map's filter with the ID, or null when it has none. */
    public FilterItem getFilterItemFromId(String infoMapUrl, String filterId) throws ServerConnectionException {
        try {
            return getFilterItemFromId(getInformationMap(infoMapUrl), filterId);
        } catch (InvalidIDException e) {
            return null;
        }
    }

    /**
     * @return the map's filter with the ID, or null when it has none.
     * @throws InvalidIDException when there is no ID.
     */
    public static FilterItem getFilterItemFromId(InformationMap map, String filterId)
            throws InvalidIDException, ServerConnectionException {
        if (filterId == null) {
            throw new InvalidIDException("No filter ID");
        }
        Object o = map.getBusinessItem(filterId);
        return o instanceof FilterItem ? (FilterItem) o : null;
    }

    /** @return the metadata of the OLAP server that serves the model's cube, or null. */
    public MetadataInterface getOLAPMetadataFromIQ(BusinessModel model) {
        return BusinessQueryOLAPUtil.getMetadataInterface(model);
    }

    /** @return the table at the path ("SBIP://METASERVER/LIBRARY/TABLE(Table)"), or null. */
    public PhysicalTableInterface getPhysicalTable(String tableUrl)
            throws ServerConnectionException, RemoteException, ServiceException {
        if (userContext == null) {
            throw new ServerConnectionException("No user to read the table " + tableUrl + " for");
        }
        Object o = userContext.getEntityByPath(tableUrl);
        return o instanceof PhysicalTableInterface ? (PhysicalTableInterface) o : null;
    }

    /**
     * @return the logical server that serves the library.
     * @throws ServiceException when no server serves it.
     */
    public LogicalServerInterface getLogicalServerForLibrary(SASLibraryInterface library)
            throws ServiceException, RemoteException {
        LogicalServerInterface server = library.getLogicalServer();
        if (server == null) {
            throw new ServiceException("No server serves the library " + library.getName());
        }
        return server;
    }

    /**
     * @return a new JDBC connection to the database of the logical workspace server with the name.
     * @throws ServerConnectionException when the user reaches no workspace server of that name.
     */
    public Connection getConnection(String logicalServerName)
            throws ServerConnectionException, ServiceException, RemoteException, SQLException {
        Object server = userContext == null ? null
                : userContext.getEntityByPath(SERVER_PREFIX + logicalServerName + "(LogicalServer)");
        if (!(server instanceof LogicalServerInterface)
                || !"Workspace".equals(((LogicalServerInterface) server).getServerType())) {
            throw new ServerConnectionException("No workspace server is named " + logicalServerName);
        }
        return IntelligentQueryMetadataServiceFactory.getConnection();
    }
}
