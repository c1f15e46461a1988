/*
 * Binds a business model and an optional filter item to the advanced filter editing model. The
 * constructor sets up a session-aware logger and the starting selection cursor. applyFilterLabel
 * writes the edited label onto the root filter object. commitChanges notes which map folder held
 * the initial filter, commits through the superclass, then adds any replacement object back to
 * that folder.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelObject;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.MapFolder;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.log.fs.ServicesLogFactory;

public class BusinessModelToAdvancedFilterModelAdapter extends DefaultAdvancedFilterModelAdapter {

	private CommonLoggerInterface log = null;
	
	public BusinessModelToAdvancedFilterModelAdapter() {
		this(null, null);
	}
	
	
	public BusinessModelToAdvancedFilterModelAdapter(BusinessModel bm) {
		this(bm, null);
	}
	
	public BusinessModelToAdvancedFilterModelAdapter(BusinessModel bm, FilterItem filterIn) {
		super(bm, filterIn);
		// The no-argument constructor passes a null model, so the log factory then gets a null
		// session.
		ServicesLogFactory fact = new ServicesLogFactory(bm != null ? bm.getSession() : null);
		
		this.log = LoggerRepository2.getLogger(this.getClass().getName(), fact);
		log.debug("BusinessModel & FilterItem Constructor");

		// With no filter, cursor -1 means nothing is selected. With exactly one selection, cursor
		// 0 selects it. Otherwise the cursor keeps whatever the superclass set.
		if (filterIn == null) {
			setSelectionCursor(-1);
		} else if (getSelectionCount() == 1) {
			setSelectionCursor(0);
		}
	}

    @Override
    protected void applyFilterLabel() {
        Object rootFilterObject = getRootFilterObject();
        if (rootFilterObject != null && rootFilterObject instanceof BusinessModelObject ) {
            try {
                BusinessModelObject bmo = (BusinessModelObject) rootFilterObject;
            	bmo.setLabel(this._filterLabel);
            	// Only a new filter gets an intra-model ID generated from its label; an existing
            	// filter keeps its ID.
            	if (this._newFilter) {
            		String imi = _businessModel.generateIntraModelID(_filterLabel);
            		bmo.setIntraModelID(imi);
                    log.debug("InraModelID=", bmo.getIntraModelID());
                }
			} catch (MetadataException e) {
				log.error(e.getMessage(),e);
			}
        }
    }
	
	@Override
	public boolean commitChanges()
	{
		boolean success = false;
		
		MapFolder oldFolder = null;
		try
		{
			// The folder is read before the commit because the commit may replace the root object,
			// as the identity check below shows.
			if(_initialFilterObject instanceof FilterItem)
			{
				oldFolder = ((InformationMap)((FilterItem)_initialFilterObject).
						getBusinessModel()).
						getMapFolderContaining((FilterItem)_initialFilterObject);
			}

			success = super.commitChanges();
			
			if(success)
			{
				// Need to add it back to the folder that it came from..
				Object newObject = getRootFilterObject();
				if(newObject != _initialFilterObject && newObject instanceof BusinessItem)
				{
					BusinessItem bmNew = (BusinessItem)newObject;
					MapFolder newFolder = ((InformationMap)(bmNew.getBusinessModel())).
					getMapFolderContaining(bmNew);
					
					// Nothing is added when the initial filter had no folder or the new object
					// already sits in that folder.
					if(oldFolder != null && !oldFolder.equals(newFolder))
					{
						oldFolder.addBusinessItem(bmNew);
					}
				}
			}
		}
		catch(MetadataException me)
		{
			// If the commit already succeeded, a failure while restoring the folder is only logged
			// and true is still returned.
			log.error(me.getMessage(),me);
		}
		
		return success;
	}

}
