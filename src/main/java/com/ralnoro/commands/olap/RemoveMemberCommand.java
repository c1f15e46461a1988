package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes a member from the view by adding a negated member filter to its data item.
 */
public class RemoveMemberCommand extends BaseTupleElementCommand {
    /**
     * Constructor.
     * 
     * @param name The command name.
     */
    public RemoveMemberCommand(String name) {
        super(name);
    }

    /**
     * Constructor.
     * 
     * @param name The command name.
     * @param swing Passed on to the superclass constructor.
     */
    public RemoveMemberCommand(String name, boolean swing) {
        super(name, swing);
    }
    
    public void execute(Object object) {
        getModel();
        if (model == null)
            throw new IllegalStateException();
        try {
            // Models that are not a BusinessQueryProviderInterface leave the query unchanged. Any
            // exception is passed on, and no event is posted.
            if (model instanceof BusinessQueryProviderInterface) {
                BusinessQuery businessQuery = ((BusinessQueryProviderInterface) model)
                        .getBusinessQuery();
                DataItemMemberFilter filter = new DataItemMemberFilter();
                List list = new ArrayList();
                StringExpression expr = new StringExpression();
                // The member is identified by the tuple element's name.
                expr.setText(getTupleElement().getName());
                list.add(expr);
                // negated member filter excludes the member
                filter.setIsNegated(true);
                filter.setActionType(4);
                filter.setMemberNames(list);
                // The step is added before executeQuery so that the re-run query applies it.
                getDataItem().addStep(filter);
                int axisNumber = getAxisIndex();
                executeQuery(businessQuery);
                
                // axis 1 is the row axis, axis 0 the column axis
                if (axisNumber == 1) {
                    eventInfo.put("ROW", "INITIALIZE");
                } else if (axisNumber == 0) {
                    eventInfo.put("COLUMN", "INITIALIZE");
                }
            } 
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    
    
    
    /**
     * The remove member action is always supported.
     * 
     * @param actionFilter The parameters for filtering
     * @return true
     */
    @Override
    public boolean isSupported(ActionSupportFilter actionFilter) {
        // Enablement is decided by getCommandStatus instead.
        return true;
    }

    @Override
    public int getCommandStatus(ActionSupportFilter filter) {
        // Returns 16 with no tuple element, 4 when member filter steps are unsupported, and 0
        // otherwise. The tuple element is checked first.
        TupleElementInterface tupleElement = (TupleElementInterface) filter
            .getAttribute("tupleElement");
        if (tupleElement == null) {
            return 16;
        }
        if (!isIQSupported(filter, DataItemActionType.STEP_MEMBER_FILTER)) {
            return 4;
        }
        return 0;
    }

}
