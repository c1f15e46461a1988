/*
 * Resolves an OLAP metadata object for a model that is either a DataSelection or a BusinessModel.
 * A BusinessModel is handled by building a temporary DataSelection from it, resolving through
 * that, and then detaching it. A DataSelection is resolved by walking its DataSourceCube objects
 * and asking each cube's logical server for a session through the ConnectionRecycler bound to the
 * selection's user session. The walk stops at the first non-null result. The failures it catches
 * are logged and turned into a null return.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution.ConnectionRecycler;
import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.iquery.execution.UserSessionConnectionDecorator;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.physical.SoftwareServer;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.sasmdx.Metadata;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
*
* Creates a metadata provider under the specified MetadataProviderInterface.
*
*/
public class MetadataProvider implements MetadataProviderInterface {

    /**
     * Held as a plain Object because only the runtime type matters. A DataSelection or
     * BusinessModel yields metadata, and anything else, including null, yields null. It is
     * transient, so Java serialization skips it.
     */
    protected transient Object model;

    public MetadataProvider(Object model) {
      setModel(model);
    }

    public void setModel(Object model) {
      this.model=model;
    }

    public Object getModel() {
      return this.model;
    }

    public MetadataInterface getMetadata() {
      return MetadataProvider.getMetadata(this.model);
    }

    /**
     * Dispatches on the runtime type of the model. A MetadataException from either branch is
     * logged and becomes null, so a caller sees the same null for a failure as for an unsupported
     * model type.
     */
    public static MetadataInterface getMetadata(Object model) {
      MetadataInterface metadata;
      if (model instanceof DataSelection) {
        try {
          metadata= getMetadata((DataSelection)model);
        }
        catch (MetadataException e) {
          Logger.error(e.getLocalizedMessage(),MetadataProvider.class, e);
          metadata= null;
        }
      }
      else if (model instanceof BusinessModel) {
        try {
          metadata= getMetadata((BusinessModel)model);
        }
        catch (MetadataException e) {
          Logger.error(e.getLocalizedMessage(),MetadataProvider.class, e);
          metadata= null;
        }
      }
      else {
        metadata= null;
      }
      return metadata;
    }

    public static MetadataInterface getMetadata(BusinessModel model) throws MetadataException {
      MetadataInterface metadata=null;
      if(model!=null) {
        // removeChild in the finally block runs whether resolution succeeds, returns null or
        // throws. That detaches the temporary selection from the model in every case.
        DataSelection dataSelection=DataSelectionFactory.newDataSelection(model);
        if(dataSelection!=null)
        {
          try
          {
            metadata=getMetadata(dataSelection);
          }finally
          {
            model.removeChild(dataSelection);
          }
        }
      }
      return metadata;
    }

    public static MetadataInterface getMetadata(DataSelection model) throws MetadataException {
      MetadataInterface metadata=null;
      if (model!=null)
      {
        // One policy object is built here and shared by every cube attempt in the loop below.
        RetrievalPolicy rp = new RetrievalPolicy();
        rp.setPolicyValue(0);

        // Cubes are collected including those of parent objects. The loop ends at the first cube
        // that gives non-null metadata, and an empty list returns null. For example, with three
        // cubes where the first gives null and the second succeeds, the third server is never
        // contacted. A RemoteException for one cube is logged, and the next cube is tried.
        List sources= model.getObjects(BusinessModel.INCLUDE_PARENTS,DataSourceCube.class);
        Iterator i;
        i= sources.iterator();
        while(metadata==null && i.hasNext())
        {
          DataSourceCube cubeSource=(DataSourceCube) i.next();
          SoftwareServer server=  cubeSource.getServer();
          LogicalServer logicalServer= server.getLogicalServer();

          Logger.debug("_DEBUG_:Connecting to OLAP Metadata Server: "+cubeSource.getCubeName() ,MetadataProvider.class);
          try
          {
            metadata=getMetadata(model,logicalServer, rp);
          }
          catch (RemoteException re) {
            Logger.error(re.getLocalizedMessage(),MetadataProvider.class, re);
          }
        }
      }
      return metadata;
    }

    /**
     * Any exception raised while obtaining the session or constructing the Metadata is caught. It
     * is logged and turned into null, so a failure on one server lets the caller's loop move on to
     * the next cube.
     */
    public static MetadataInterface getMetadata(DataSelection dataSelection,LogicalServer logicalServer, RetrievalPolicy retrievalPolicy)
        throws RemoteException
    {
      MetadataInterface metadata;

      SessionContextInterface mySession = dataSelection.getSession();
      ConnectionRecycler myConnectionRecycler = ConnectionRecycler.getInstance(mySession);
      try {
        com.ralnoro.iom.SASMDX.ISession iSession= getISession(myConnectionRecycler,dataSelection,logicalServer,retrievalPolicy);
        metadata = getMetadata(iSession);
      } catch (Exception e) {
        Logger.error(e.getLocalizedMessage(),MetadataProvider.class, e);
        metadata= null;
      }
      return metadata;
    }

    /**
     * Unwraps the pooled connection in two ways. A UserSessionConnectionDecorator has its wrapped
     * component checked, and otherwise the connection itself is checked. In either case, an
     * OLAPConnectionResource supplies the session directly.
     */
    private static com.ralnoro.iom.SASMDX.ISession getISession(ConnectionRecycler myConnectionRecycler,DataSelection dataSelection,LogicalServer logicalServer, RetrievalPolicy retrievalPolicy)
               throws RemoteException, ConnectionFactoryException, ServiceException
    {
        com.ralnoro.iom.SASMDX.ISession iSession= null;
        ConnectionInterface connection =  myConnectionRecycler.getConnection(dataSelection,logicalServer, retrievalPolicy);

        if(connection instanceof UserSessionConnectionDecorator){
          UserSessionConnectionDecorator userSess= (UserSessionConnectionDecorator) connection;
          ConnectionInterface olapInterface = userSess.getComponent();
          if(olapInterface instanceof OLAPConnectionResource) {
             OLAPConnectionResource olapConn=(OLAPConnectionResource)olapInterface;
             iSession= olapConn.getSession();
          }
        }else if(connection instanceof OLAPConnectionResource) {
           OLAPConnectionResource olapConn=(OLAPConnectionResource)connection;
           iSession= olapConn.getSession();
        }
        //Last Chance attempt to get at the iSession
        if (iSession== null) {
          // Reached when neither unwrapping path produced a session. The connection's raw CORBA
          // object is narrowed to the ISession type.
          org.omg.CORBA.Object corbaObj=  connection.getObject();
          iSession = com.ralnoro.iom.SASMDX.ISessionHelper.narrow(corbaObj);
        }
        return iSession;
    }

    /**
     * Returns null for a null session. Otherwise it wraps the session in a new Metadata, whose
     * constructor may throw OLAPException.
     */
    public static MetadataInterface getMetadata(com.ralnoro.iom.SASMDX.ISession iSession) throws OLAPException {

        MetadataInterface metadata = null;
        if(iSession!=null)
        {
            metadata = new Metadata (iSession);
        }
        return metadata;
    }
}
