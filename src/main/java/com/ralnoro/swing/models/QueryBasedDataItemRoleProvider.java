/*
 * Supplies the data items of a BusinessQuery that fill the background (slicer) role and the hidden
 * role by asking the query for its result items in that role. A null query, or a MetadataException
 * from the query, gives a new empty list instead, with the exception logged, so callers get an
 * empty list rather than an exception.
 */
package com.ralnoro.swing.models;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.log.fs.ServicesLogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of <code>DataItemRoleProvider</code> that handles its
 * work based on the passed-in <code>BusinessQuery</code>.
 */
public class QueryBasedDataItemRoleProvider implements DataItemRoleProvider {

    /**
     * May be null; each getter then skips the query and returns an empty list.
     */
    private BusinessQuery _businessQuery;
    
    private CommonLoggerInterface log;

    /**
     * Constructor.
     * 
     * @param businessQuery a reference to the BusinessQuery.
     */
    public QueryBasedDataItemRoleProvider( BusinessQuery businessQuery ) {
        _businessQuery = businessQuery;
        log = LoggerRepository2.getLogger(getClass().getName(), new ServicesLogFactory());
    }

    /**
     * @see DataItemRoleProvider#getSlicerDataItems()
     */
    public List getSlicerDataItems() {
        if ( _businessQuery != null ) {
            try {
                // Slicer items are the query's result items in the BACKGROUND role.
                return _businessQuery.getResultItems( Role.BACKGROUND );
            }
            catch ( MetadataException e ) {
                log.error("Exception", e);
            }
        }
        // Reached when there is no query and after a logged MetadataException.
        return new ArrayList(0);
    }
    
    /**
     * @see DataItemRoleProvider#getHiddenDataItems()
     */
    public List getHiddenDataItems() {
        if ( _businessQuery != null ) {
            try {
                // Same lookup as getSlicerDataItems, but for the HIDDEN role.
                return _businessQuery.getResultItems( Role.HIDDEN );
            }
            catch ( MetadataException e ) {
                log.error("Exception", e);
            }
        }
        return new ArrayList(0);
    }

}
