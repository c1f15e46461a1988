/*
 * Presents a business query as a calculated item list, with a BusinessQueryCalculatedObjectFactory
 * built over the same query to create and remove items. The format adapter and the maximum item
 * name length are both derived from the query's business model and computed once on first use. For
 * OLAP queries it finds the time dimension item among the result items. From the provider, cast to
 * an OLAP data set, it then looks up that item's hierarchy and wraps the hierarchy's second level
 * in a LevelNodeInfo tree.
 */
package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.dataselectors.format.BusinessModelFormatAdapter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.OlapItem;
import com.ralnoro.iquery.metadata.serverprop.ServerAttribute;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.storage.iquery.IQUeryUtil;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.swing.visuals.dataselectors.format.FormatAdapterInterface;

import java.util.List;
import java.util.Locale;

/**
 * An implementation of CalculatedItemListInterface for getting/setting calculated items to list.
 */
public class BusinessQueryToCalculatedItemListAdapter extends BaseCalculatedItemListAdapter
{
	private BusinessQuery businessQuery;
	private FormatAdapterInterface formatAdapter;
	/**
	 * Stays Integer.MAX_VALUE until getMaxLengthOfItemName has read the server limit.
	 */
	int maxNameLength = Integer.MAX_VALUE;
	boolean maxNameLengthCalculated;
        /**
         * Set only by the provider constructors. When the adapter is built from a bare
         * BusinessQuery it stays null, and getTimeHierarchy then ends in its catch block and
         * returns null.
         */
        private BusinessQueryProviderInterface model;

	/**
	 * Constructor.
	 *
	 * @param businessQueryProvider An object that provides the business query which manages the master list of business model objects.
	 */
	public BusinessQueryToCalculatedItemListAdapter(BusinessQueryProviderInterface businessQueryProvider)
	{
		this(businessQueryProvider.getBusinessQuery(), new BusinessQueryCalculatedObjectFactory(businessQueryProvider.getBusinessQuery()));
                model = businessQueryProvider;
	}

        public BusinessQueryToCalculatedItemListAdapter(BusinessQueryProviderInterface businessQueryProvider, Locale locale)
	{
		this(businessQueryProvider.getBusinessQuery(), new BusinessQueryCalculatedObjectFactory(businessQueryProvider.getBusinessQuery(), locale));
                model = businessQueryProvider;
	}

	/**
	 * Constructor.
	 *
	 * @param bq The business query which manages the master list of business model objects.
	 */
	public BusinessQueryToCalculatedItemListAdapter(BusinessQuery bq)
	{
		this(bq, new BusinessQueryCalculatedObjectFactory(bq));
	}

	private BusinessQueryToCalculatedItemListAdapter(BusinessQuery bq, CalculatedObjectFactoryInterface factory)
	{
		super(factory);
		this.businessQuery = bq;
	}

    /**
	 * Retrieve the format adapter, which converts from MetadataObjectInterface Format objects to Strings.
	 *
	 * @return The format adapter.
	 */
    @Override
	public FormatAdapterInterface getFormatAdapter()
	{
		if(formatAdapter == null)
		{
			// Built on the first call and bound to the business model the query has at that time.
			// Later calls return the same adapter.
			formatAdapter = new BusinessModelFormatAdapter(businessQuery.getBusinessModel());
		}
		return formatAdapter;
	}

    /**
     * Get the maximum length of a caption retrieved from the {@link ServerAttribute#CAPTION_LABEL_MAX_LENGTH}
     * @return An integer specifying the maximum caption length. 
     */
    @Override
    public int getMaxLengthOfItemName()
    {
        if (!maxNameLengthCalculated)
        {
            // The flag is set before the lookup. After an exception, later calls do not retry and
            // return the current value, Integer.MAX_VALUE.
            maxNameLengthCalculated = true;
            ServerProperties serverProperties;
            try
            {
                serverProperties = businessQuery.getBusinessModel().getServerProperties();
                if (serverProperties == null)
                {
                    throw new IllegalStateException("businessQuery.getBusinessModel().getServerProperties() returned null");
                }
                String maxLengthStr = serverProperties.getServerAttributeValue(ServerAttribute.CAPTION_LABEL_MAX_LENGTH);
                if (maxLengthStr == null)
                {
                    throw new IllegalStateException("ServerAttribute.CAPTION_LABEL_MAX_LENGTH is not present");
                }
                // The limit is reduced by two. For example, a server value of "32" gives a maximum
                // name length of 30. A non-numeric value is rethrown below as an
                // IllegalStateException with its cause.
                maxNameLength = Integer.parseInt(maxLengthStr) - 2;
            }
            catch (MetadataException me)
            {
                IllegalStateException ise = new IllegalStateException(me.getLocalizedMessage());
                ise.initCause(me);
                throw ise;
            }
            catch (NumberFormatException nfe)
            {
                IllegalStateException ise = new IllegalStateException(nfe.getLocalizedMessage());
                ise.initCause(nfe);
                throw ise;
            }
            if (serverProperties == null)
            {
                throw new IllegalStateException("businessQuery.getBusinessModel().getServerProperties() returned null");
            }
            maxNameLengthCalculated = true;
        }
        return maxNameLength;
    }

    /**
     * Retrieves the time dimension item for an OLAP query.
     * @return The data item. If not present in the query, null is returned.
     */
    public DataItem getTimeDataItem()
    {
        try
        {
            // getLevelHasMembers serves as the OLAP test here. Every result item is cast to
            // DataItem, and the first one that IQUeryUtil reports as a time dimension is returned.
            boolean isOLAP = getLevelHasMembers();
            if (isOLAP)
            {
                List itemList = businessQuery.getResultItems();
                int size = itemList.size();
                for (int i = 0; i < size; i++)
                {
                    DataItem di = (DataItem) itemList.get(i);
                    if (IQUeryUtil.isTimeDimension(businessQuery.getBusinessModel(), di))
                    {
                        return di;
                    }
                }
                return null;
            }
            else
            {
                return null;
            }
        }
        catch (OLAPException e)
        {
            return null;
        }
    }

    /**
     * @return
     * return is time present
     */
    @Override
    public boolean isTimeDimensionPresent()
    {
        return getTimeDataItem() != null;
    }

    /**
     * Builds a node for the second level of the time hierarchy, or null if there is none.
     */
    @Override
    public Object getTimeHierarchy()
    {
        try
        {
            DataItem timeDI = getTimeDataItem();
            String hierName = null;
            // The hierarchy name comes from the unique name when the expression is a Hierarchy,
            // and from BusinessQueryOLAPUtil for a string expression. Any other expression gives
            // null.
            ExpressionInterface exp = timeDI.getExpression();
            if (exp instanceof Hierarchy)
            {
                hierName = ((OlapItem)exp).getUniqueName();
            }
            else if (exp instanceof ResourceAwareStringExpression)
            {
                hierName = BusinessQueryOLAPUtil.getHierarchyName(businessQuery.getBusinessModel(), timeDI);
            }

            if (hierName == null)
            {
                return null;
            }

            // Any exception from here on, including when no time item exists or the model is not
            // an OLAP data set, makes the method return null.
            OLAPDataSetInterface olapDataSet = (OLAPDataSetInterface) model;
            Filter f = new Filter();

            f.setCubeName(olapDataSet.getCubeName());
            f.setUniqueHierarchyName(hierName);

            HierarchyInterface[] hierarchies = olapDataSet.getDatabaseMetadata().getHierarchies(f);
            if (hierarchies != null && hierarchies.length > 0)
            {
                LevelInterface[] levels = hierarchies[0].getLevels();
                // The second level is used. A hierarchy with a single level throws here and the
                // method returns null.
                return new LevelNodeInfo(levels[1]);
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Builds a NodeInfo for a member with one child node per descendant, built recursively. A
     * failure on any member returns null for that member's subtree.
     */
    private NodeInfo getMemberNodeInfo(MemberInterface member)
    {
        try
        {
            NodeInfo memberNodeInfo = new NodeInfo();
            member.getLabel();
	    if(member.getChildCount() > 0)
	    {
	      MemberInterface[] children = member.getChildren();
              for(int j = 0; j< children.length; j++)
                  memberNodeInfo.add(getMemberNodeInfo(children[j]));
            }
            return memberNodeInfo;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
