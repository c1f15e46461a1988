/*
 * Converts between a business model's filter metadata and the editable test nodes, qualifiers,
 * conditions and values behind a filter dialog. Going forward, newConditionalExpression,
 * newFilterStep and updateSimpleFilterFromTestNode turn a test node into a relational conditional
 * expression or an OLAP filter step, then store it on a filter item, compound filter or compound
 * step. Going back, the newTestNode overloads take an expression or step apart and look up its
 * item, condition and values in a filter item list to rebuild a node. getFilterableItems runs each
 * usable data item through convertToFilterableItem, which chooses a condition list and a value
 * source by the kind of the item's expression; relational values come from the data service
 * through DeferredRetrievalList, which queries only on first access. The factory's model, data
 * service, resource scope, locale and governing limit are shared by all of these paths, and
 * numeric date values are converted to and from Dates in GMT.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.dataselectors.MetadataProvider;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.dataservices.IQDataServices;
import com.ralnoro.iquery.dataservices.IQDataServicesFactory;
import com.ralnoro.iquery.dataservices.PossibleFilterValue;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.LookupValue;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.BaseFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberPropertiesFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter;
import com.ralnoro.iquery.metadata.expr.AbstractTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.DateValueExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.expr.TimeValueExpression;
import com.ralnoro.iquery.metadata.expr.TimestampValueExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.Member;
import com.ralnoro.iquery.metadata.physical.OlapItem;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PropertyInterface;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.UncheckedException;

import java.text.AttributedCharacterIterator;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * BaseFilterObjectFactory is the general purpose (i.e. OLAP+Relational) implementation for object creation, initialization and utility methods.
 * 
 */
public class BaseFilterObjectFactory implements FilterObjectFactoryInterface
{

    /**
     * Starting value of the per-factory output-observation limit that
     * DeferredRetrievalList.retrieve hands to the Governing object when it asks the data service
     * for possible values; setMaxOutputObservations replaces it for one factory.
     */
    public static final int DEFAULT_GOVERNING_LIMIT = 10000;

    /**
     * Model in which filter items, compound filters and temporary data items are created, added
     * and removed. The OLAP checks, getServerProperties and getFilterableItems accept a null
     * model, but most other methods dereference it directly.
     */
    protected BusinessModel    _businessModel       = null;
    /**
     * Created once by the constructor through initDataService and may be null if creating the
     * service failed; getDataServiceValues then returns null, so relational filter items get no
     * value list.
     */
    protected IQDataServices    _dataService       = null;

    /**
     * Resource scope passed to StringExpressionUtil.newExpression whenever
     * newExpressionUtilExpression parses text into a new expression.
     */
    protected ResourceScope _scope = ResourceScope.BUSINESS_SCOPE;
    /**
     * Read by DeferredRetrievalList.retrieve at query time, so a change made through
     * setMaxOutputObservations affects only lists that have not yet been retrieved.
     */
    int _governingLimit = DEFAULT_GOVERNING_LIMIT;
    /**
     * Null until setLocale is called. createFilterValueFromNative, createExpressionFromNative and
     * FilterValueFormatter fall back to Locale.getDefault() while it is null; the lazy formatter
     * getters and the resource-bundle lookups receive it as is.
     */
    Locale _locale = null;

    /**
     * One utility instance is shared by every factory. Code that temporarily changes its format
     * locale synchronizes on it, so another thread cannot format with the borrowed locale in
     * between.
     */
    private static StringExpressionUtil _stringExpressionUtil = StringExpressionUtil.getInstance();
    /**
     * Time zone applied to the cached formatters while numeric date, time and datetime values are
     * converted to Dates.
     */
    private TimeZone _gmtZone = TimeZone.getTimeZone( "GMT" );
    /**
     * Each of these three formatters is created lazily by its synchronized getter and stays null
     * when the default format for its type does not resolve to a SASDateTimeFormat.
     */
    private SASDateTimeFormat _timeFormatter = null;
    private SASDateTimeFormat _dateFormatter = null;
    private SASDateTimeFormat _datetimeFormatter = null;
    /**
     * Created on first use by getQualifierItemTemplate and then set as the qualified item on every
     * OLAP filter item that receives qualifiers, so all of those items share this one object.
     */
    private FilterItemInterface templateQualifierItem = null;

    /**
     * Prefix for the labels of the condition fields below; the field name is appended, giving keys
     * such as "DefaultFilterCondition.IS_EQUALS".
     */
    public static final String RB_KEY2 = "DefaultFilterCondition."; 
    /**
     * Prefix for this factory's own resource strings: the label format for combined qualifiers and
     * the value-retrieval error text.
     */
    public static final String RB_KEY  = "BaseFilterObjectFactory."; 

    /**
     * The twelve conditions below are instance fields built when the factory is created. Each
     * pairs a resource label with a condition object, either a ComparisonOperator constant or an
     * expression class, plus a negation flag. findMatchingConditionObject matches on the identity
     * of that object and the flag, so IS_IN_LIST and IS_NOT_IN_LIST share
     * SimpleConditionalExpression_In.class and differ only by the flag. setLocale passes a new
     * locale to all twelve.
     */
    public FilterConditionInterface IS_EQUALS = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_EQUALS",
            ComparisonOperator.COMPARE_EQ, false );
    public FilterConditionInterface IS_NOT_EQUALS = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_NOT_EQUALS",
            ComparisonOperator.COMPARE_NEQ, false );
    public FilterConditionInterface IS_IN_LIST = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_IN_LIST",
            SimpleConditionalExpression_In.class, false );
    public FilterConditionInterface IS_NOT_IN_LIST = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_NOT_IN_LIST",
            SimpleConditionalExpression_In.class, true );
    public FilterConditionInterface IS_LESS_THAN = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_LESS_THAN",
            ComparisonOperator.COMPARE_LT, false );
    public FilterConditionInterface IS_LESS_THAN_OR_EQUAL = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_LESS_THAN_OR_EQUAL",
            ComparisonOperator.COMPARE_LE, false );
    public FilterConditionInterface IS_GREATER_THAN = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_GREATER_THAN",
            ComparisonOperator.COMPARE_GT, false );
    public FilterConditionInterface IS_GREATER_THAN_OR_EQUAL = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_GREATER_THAN_OR_EQUAL",
            ComparisonOperator.COMPARE_GE, false );
    public FilterConditionInterface IS_BETWEEN = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_BETWEEN",
            SimpleConditionalExpression_Between.class, false );
    public FilterConditionInterface IS_NOT_BETWEEN = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_NOT_BETWEEN",
            SimpleConditionalExpression_Between.class, true );
    public FilterConditionInterface IS_NULL = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_NULL",
            SimpleConditionalExpression_TestForNull.class, false );
    public FilterConditionInterface IS_NOT_NULL = DefaultFilterCondition.getConditionFromRB( RB_KEY2 + "IS_NOT_NULL",
            SimpleConditionalExpression_TestForNull.class, true );

    /**
     * Stores the model and derives the data service from it. A null model is accepted;
     * initDataService then creates a fresh metadata service for the data service.
     */
    public BaseFilterObjectFactory(BusinessModel bm)
    {
        super();
        this._businessModel = bm;
        this._dataService = initDataService(bm);
    }

    /**
     * Same setup as the one-argument constructor, followed by replacing the default BUSINESS_SCOPE
     * with the given scope.
     */
    public BaseFilterObjectFactory(BusinessModel bm, ResourceScope scope)
    {
        this(bm);
        this._scope = scope;
    }

    /**
     * True only when a model is present and its structure is relational. Because both methods
     * return false when the model is null, this is not simply the negation of isOLAP().
     */
    public boolean enforceBooleanPrecedence()
    {
        boolean yes = false;
        if (_businessModel != null){
            yes = !this._businessModel.getStructure().isOLAP(); 
        }
        return yes;
    }

    /**
     * False when no model is set, so callers treat a factory without a model as relational.
     */
    protected boolean isOLAP()
    {
        boolean yes = false;
        if (_businessModel != null){
            yes = this._businessModel.getStructure().isOLAP(); 
        }
        return yes;
    }

    /**
     * Package-level accessor that newExpressionUtilExpression calls on every parse, so a scope
     * change affects the next expression created.
     */
    ResourceScope getResourceScope()
    {
        return _scope;
    }

    /**
     * Set the resource scope for newly created expression objects.
     *
     * @param scope  resource scope which to use for newly created expressions
     */
    void setResourceScope(ResourceScope scope) 
    {
        // Expressions created earlier keep whatever scope they were given.
        this._scope = scope;
    }

   
    /**
     * Synchronized lazy initialization for the TYPE_TIME default format. The locale at the time of
     * the first successful call is kept: setLocale does not rebuild the formatter. If the resolved
     * format is not a SASDateTimeFormat, null is returned and the next call tries again.
     */
    synchronized SASDateTimeFormat getTimeFormatter()
    {
        if (_timeFormatter == null){
            String sasFormatText = StringExpressionUtil.getDefaultSASFormatText( ExpressionInterface.TYPE_TIME );
            SASFormat formatter = StringExpressionUtil.getSASFormat( sasFormatText, getLocale() );
            if (formatter instanceof SASDateTimeFormat){
                _timeFormatter =(SASDateTimeFormat) formatter;
            }
        }//if
        return _timeFormatter;
    }//getTimeFormatter

    /**
     * Same lazy pattern as getTimeFormatter, using the default format for TYPE_DATE.
     */
    synchronized SASDateTimeFormat getDateFormatter()
    {
        if (_dateFormatter == null){
            String sasFormatText = StringExpressionUtil.getDefaultSASFormatText( ExpressionInterface.TYPE_DATE );
            SASFormat formatter = StringExpressionUtil.getSASFormat( sasFormatText, getLocale() );
            if (formatter instanceof SASDateTimeFormat){
                _dateFormatter =(SASDateTimeFormat) formatter;
            }
        }
        return _dateFormatter;
    }//getDateFormatter()

    /**
     * Same lazy pattern as getTimeFormatter, using the default format for TYPE_DATETIME.
     */
    synchronized SASDateTimeFormat getDateTimeFormatter()
    {
        if (_datetimeFormatter == null){
            String sasFormatText = StringExpressionUtil.getDefaultSASFormatText( ExpressionInterface.TYPE_DATETIME );
            SASFormat formatter = StringExpressionUtil.getSASFormat( sasFormatText, getLocale() );
            if (formatter instanceof SASDateTimeFormat){
                _datetimeFormatter =(SASDateTimeFormat) formatter;
            }
        }
        return _datetimeFormatter;
    }//getDateTimeFormatter()


    /**
     * Converts a numeric time value into a Date. Without a time formatter the method returns a new
     * Date holding the current time, not a converted value, so callers cannot tell the two cases
     * apart.
     */
    protected Date createJavaDateFromSASTime( double value )
    {
        Date date = new Date();

        SASDateTimeFormat formatter = getTimeFormatter();
        if (formatter != null){
            // temporarily set the formatter's TimeZone to GMT for the conversion
            TimeZone oldZone = formatter.getTimeZone();
            long javaValue = 0L;
            // The zone switch, the conversion and the restore run under the SASDateTimeFormat
            // class lock. FilterValueFormatter takes the same lock when it changes a formatter's
            // zone, so the two never interleave. The formatter's previous zone is restored before
            // the lock is released.
            synchronized( SASDateTimeFormat.class ){
                formatter.setTimeZone( _gmtZone ); 
                javaValue = SASDateTimeFormat.SASTimeToJavaDate( value );
                formatter.setTimeZone( oldZone ); // restore the previous TimeZone
            }
            date.setTime( javaValue );
        }//if
        return date;
    }

    /**
     * Converts a numeric date value into a Date, like createJavaDateFromSASTime but with the date
     * formatter and SASDateToJavaDate. Returns the current time if no date formatter could be
     * built.
     */
    protected Date createJavaDateFromSASDate( double value )
    {
        Date date = new Date();

        SASDateTimeFormat formatter = getDateFormatter();
        if (formatter != null){
            // temporarily set the formatter's TimeZone to GMT for the conversion
            TimeZone oldZone = formatter.getTimeZone();
            long javaValue = 0L;
            synchronized( SASDateTimeFormat.class ){
                formatter.setTimeZone( _gmtZone ); 
                javaValue = SASDateTimeFormat.SASDateToJavaDate( value );
                formatter.setTimeZone( oldZone ); // restore the previous TimeZone
            }
            date.setTime( javaValue );
        }//if
        return date;
    }

    /**
     * Converts a numeric datetime value into a Date through SASDateTimeToJavaDate, with the
     * datetime formatter's zone held at GMT under the class lock. Returns the current time if no
     * datetime formatter could be built.
     */
    protected Date createJavaDateFromSASDateTime( double value )
    {
        Date date = new Date();

        SASDateTimeFormat formatter = getDateTimeFormatter();
        if (formatter != null){
            // temporarily set the formatter's TimeZone to GMT for the conversion
            TimeZone oldZone = formatter.getTimeZone();
            long javaValue = 0L;
            synchronized( SASDateTimeFormat.class ){
                formatter.setTimeZone( _gmtZone ); 
                javaValue = SASDateTimeFormat.SASDateTimeToJavaDate( value );
                formatter.setTimeZone( oldZone ); // restore the previous TimeZone
            }
            date.setTime( javaValue );
        }//if
        return date;
    }


    /**
     * Produces display text for an expression. Time value expressions return their toString text,
     * and everything else goes through the shared utility's readable-text conversion. A
     * MetadataException is logged and gives null, and callers such as findMatchingFilterQualifier
     * then keep comparing against the original object.
     */
    static String getExpressionUtilText( ExpressionInterface xery )
    {
        String result = null;
        // time values use their own text; everything else goes through StringExpressionUtil
        if (xery instanceof AbstractTimeValueExpression) {
            result = xery.toString();
        }else {            
            try {
                result = _stringExpressionUtil.getReadableText( xery );
            }catch (MetadataException e) {
                Logger.error("_DEBUG_:Unable to generate expression text!", BaseFilterObjectFactory.class, e);
            }
        }
        return result;
    }

    /** The readable text of a function call, NAME(args), or null. */
    public static String formatFunctionCall( FunctionCall call )
    {
        // Delegates to getExpressionUtilText, so a failed conversion also yields null here.
        return getExpressionUtilText( call );
    }

    /**
     * Parses text into an expression of the requested type, bound to this factory's model and
     * current resource scope. A parse failure prints the stack trace and returns null.
     */
    ExpressionInterface newExpressionUtilExpression( String text, int expressionType )
    {
        ExpressionInterface result = null;
        try {
            result = _stringExpressionUtil.newExpression( this._businessModel, text, expressionType, getResourceScope() );
        }catch (MetadataException me){
            me.printStackTrace();
        }                  
        return result;
    }

    /**
     * Creates a data service bound to the metadata service of the given model,
     * or to a new metadata service if the model has none.
     */
    public static IQDataServices initDataService(BusinessModel bm)
    {
        // The model's own metadata service is preferred. A new one is created only when the model
        // is null or has none.
        IntelligentQueryMetadataServiceInterface iqueryMetadataService = null;
        if (bm != null ){
            iqueryMetadataService = bm.getMetadataService();
        }
        if (iqueryMetadataService == null ){
            try {
                iqueryMetadataService = IntelligentQueryMetadataServiceFactory.newService();
            }catch (MetadataException me){
                me.printStackTrace();
            }
        }
        // Returns null when the data service itself cannot be created. If only the metadata
        // service failed, the data service is returned without one attached.
        IQDataServices iqDataService = null;
        try{
            iqDataService = IQDataServicesFactory.newService();
            if (iqueryMetadataService !=  null ){
               iqDataService.setService(iqueryMetadataService);
            }
        }catch (DataServicesException e){
            e.printStackTrace();
        }        
        return iqDataService;
    }

    /**
     * Asks the model for its DataItem objects, including those of base models when requested, and
     * removes through the list's iterator every item that is not usable in a query. Requires a
     * non-null model.
     */
    public List getDataItems(boolean includeBaseModels)
    {
        List items = _businessModel.getObjects( includeBaseModels ? BusinessModel.INCLUDE_PARENTS : 0 , DataItem.class);
        Iterator iter = items.iterator();
        DataItem item = null;
        while(iter.hasNext()){
            item = (DataItem) iter.next();
            if (!item.isUsableInQuery()){
                iter.remove();
            }
        }
        return items;

    }

    /**
     * Creates a filter item through the model and marks it hidden. Adding it to the model is a
     * separate step (addFilterItem). A MetadataException is rethrown as a RuntimeException that
     * carries only the message.
     */
    public FilterItem newFilterItem()
    {
        FilterItem filterItem = null;
        try{
            filterItem = _businessModel.newFilterItem();
            filterItem.setIsHidden( true );
        }catch (MetadataException me){
            me.printStackTrace();
            throw new RuntimeException( me.getMessage() );
        }
        return filterItem;
    }

    /**
     * Chooses the OLAP step class from the node's qualifiers. If the first qualifier holds
     * MemberPropertyQualifierData, it builds a member-properties filter. Any other first qualifier
     * gives a data-based filter. No qualifiers gives a member filter of type 0. Every step created
     * gets ACTION_RESET. A null node gives null; the step is filled in later by
     * updateSimpleFilterFromTestNode(StepInterface, ...).
     */
    public StepInterface newFilterStep(FilterLogicTestNodeInterface testNode)
    {
        BaseFilter filterStep = null;
        if(testNode != null) {

            List qualifiers = testNode.getFilterItemQualifiers();
            if (qualifiers != null &&  qualifiers.size() > 0) {
                FilterQualifierInterface firstQualifier = (FilterQualifierInterface) qualifiers.get(0);
                Object q = firstQualifier.getQualifier();
                if (q instanceof MemberPropertyQualifierData) {
                    filterStep = new DataItemMemberPropertiesFilter();
                }else {
                    filterStep = new DataItemDataBasedFilter();
                }    
            }else {
                filterStep = new DataItemMemberFilter();
                ((DataItemMemberFilter) filterStep).setMemberFilterType(0);
              }
            filterStep.setActionType(BaseFilter.ACTION_RESET);
        }

        return filterStep;
    }
    /**
     * Creates a hidden compound filter through the model; failures become a RuntimeException
     * carrying the MetadataException message, as in newFilterItem.
     */
    public CompoundFilter newCompoundFilter()
    {
        CompoundFilter compoundFilter = null;
        try{
            compoundFilter = _businessModel.newCompoundFilter();
            compoundFilter.setIsHidden( true );
        }catch (MetadataException me){
            me.printStackTrace();
            throw new RuntimeException( me.getMessage() );
        }
        return compoundFilter;
    }

    /**
     * Unlike compound filters, compound steps are constructed directly and are not registered with
     * the model.
     */
    public CompoundStep newCompoundStep()
    {
        CompoundStep compoundFilter = null;
        compoundFilter = new CompoundStep();
        return compoundFilter;
    }

    /**
     * The argument is cast to BusinessItem, so anything else fails with a ClassCastException
     * before the model is touched. Model errors are logged and rethrown unchecked.
     */
    public void removeFilterItem(Object filterItemObject)
    {
        try{
            _businessModel.removeBusinessItem( (BusinessItem) filterItemObject );
        }catch (MetadataException me){
            Logger.error("_DEBUG_:Unable to remove BusinessItem!", getClass(), me);
            throw new RuntimeException( me.getMessage() );
        }        
    }
 
    /**
     * Registers the filter item with the model; called by updateSimpleFilterFromTestNode after the
     * item's expression has been set. Failures are rethrown as RuntimeException.
     */
    public void addFilterItem( FilterItem filterItem)
    {
        try{
            _businessModel.addBusinessItem( (BusinessItem) filterItem );
        }catch (MetadataException me){
            me.printStackTrace();
            throw new RuntimeException( me.getMessage() );
        }        
    }

    /**
     * Returns null when no model is set; a MetadataException from the model is wrapped in an
     * UncheckedException.
     */
    public ServerProperties getServerProperties()
    {
       ServerProperties serverProperties = null;
       try{
           if (_businessModel != null ){
               serverProperties = _businessModel.getServerProperties();
           }
       }catch (MetadataException e){
           throw new UncheckedException( e, null );
       }
       return serverProperties;
    }

    /**
     * Creates a constant with an empty-string value. newConditionalExpression uses it as the
     * placeholder right-hand side when a comparison or between test has fewer values than it
     * needs.
     */
    static ExpressionInterface newConstantExpression( int expressionType)
    {
        return newConstantExpression( "" , expressionType );
    }
    /**
     * Value and type are set as given, and a null value is kept as null
     * (createExpressionFromNative relies on this for null input).
     */
    static public ConstantExpression newConstantExpression( String value, int expressionType)
    {
        ConstantExpression result  = new ConstantExpression();
        result.setValue(value);
        result.setExpressionType(expressionType);
        return result;
    }

    static public StringExpression newStringExpression( String text)
    {
        // Type TYPE_CHARACTER is also the default of createStringExpressionList.
        return newStringExpression( text, ExpressionInterface.TYPE_CHARACTER );
    }
    /**
     * Builds a string expression holding the literal text with the given expression type; no
     * parsing takes place.
     */
    static public StringExpression newStringExpression( String text, int expressionType)
    {
        StringExpression result = new StringExpression();
        result.setText( text );
        result.setExpressionType( expressionType );
        return result;
    }

    /**
     * Dispatches on the runtime type of the target: FilterItem goes to the relational version,
     * StepInterface to the OLAP version, and anything else, including null, returns false.
     */
    public boolean updateSimpleFilterFromTestNode( Object filterItemObject, FilterLogicTestNodeInterface testNode )
    {
        if (filterItemObject instanceof FilterItem)
            return updateSimpleFilterFromTestNode((FilterItem) filterItemObject, testNode);
        if (filterItemObject instanceof StepInterface)
            return updateSimpleFilterFromTestNode((StepInterface) filterItemObject, testNode);

        return false;
    }

    /**
     * Builds the conditional expression from the node, writes label, description and expression
     * onto the item, and then adds the item to the model when one is set. Returns false when no
     * expression can be built (missing item or condition, or an unsupported condition) or when
     * setting the item fails. A null filterItem with a buildable expression still returns true,
     * though nothing is stored.
     */
    public boolean updateSimpleFilterFromTestNode( FilterItem filterItem, FilterLogicTestNodeInterface testNode )
    {
        String name = testNode.getFilterLabel();
        String description = testNode.getFilterDescription();
        ExpressionInterface result = null;

        result  = newConditionalExpression( testNode );
        if (result == null){
            return false;
        }else{
        	if (filterItem != null){
        		if ( !updateSimpleFilter(filterItem, name, description, result) )
        	            return false;
        		if (_businessModel != null){
        		   addFilterItem( filterItem );
        		}
        	}
        }

        return true;
    }
    /**
     * A StringExpression held as the value's data is returned as the expression itself; otherwise
     * the unformatted value is used. A null value gives null.
     */
    private Object getStringOrExpressionFromValue( FilterValueInterface data )
    {
        Object retval  = null ;
        if ( data != null ) {
            if (data.getData() instanceof StringExpression) {
                retval = data.getData();
             }else {
                 retval = data.getUnformattedValue();
             }
        }
        return  retval;
    }
    
    /**
     * Turns each test value into an expression at the same index. Unwrapping proceeds in order: a
     * FilterValue becomes its StringExpression or unformatted value; a tree node becomes its user
     * object; a FilterValue found there becomes its data, kept only if it is an OlapItem or Prompt
     * and otherwise replaced by its unformatted value; an OlapItem becomes its unique name. Any
     * remaining non-expression is wrapped as a character StringExpression.
     */
    protected List getExpressionListFromTestNodeValues(FilterLogicTestNodeInterface testNode)
    {
        List  valueList =testNode.getTestValuesList();
        ExpressionInterface[] expList = null ;
        if (valueList != null) {
            expList = new ExpressionInterface[valueList.size() ];    
            for (int i=0; i<valueList.size(); i++ ) {
                Object valueObject  = valueList.get(i);
                if (valueObject instanceof FilterValueInterface) {
                    valueObject = getStringOrExpressionFromValue( (FilterValueInterface)valueObject );
                }
                if (valueObject instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode item  = (DefaultMutableTreeNode) valueObject;
                    valueObject  = item.getUserObject();
                }
                if (valueObject instanceof FilterValueInterface) {
                    FilterValueInterface data = (FilterValueInterface)valueObject;
                    valueObject = data.getData();
                    if (!((valueObject instanceof OlapItem) || (valueObject instanceof Prompt) )) 
                        valueObject = data.getUnformattedValue(); 
                }
                // The OLAP item is referenced by its unique name string. If that name cannot be
                // read, the item object continues to the next step unchanged.
                if (valueObject instanceof OlapItem){
                    try {
                        valueObject = ((OlapItem) valueObject).getUniqueName();
                    }catch (MetadataException me ){

                    }
                }
                // A value that resolves to null leaves a null entry at its index, so the result
                // stays the same length as the test value list.
                if (valueObject != null) {
                    if (!(valueObject instanceof ExpressionInterface)) {
                        valueObject =  newStringExpression( valueObject.toString() );
                    }
                    expList[i] = (ExpressionInterface) valueObject;
                }
            }    
        }
        // The returned list is a fixed-size view over the array, so callers cannot add or remove
        // entries.
        return Arrays.asList(expList);
    }
    

    /**
     * Like getExpressionListFromTestNodeValues, but produces StringExpressions typed with the
     * node's item type and drops null values, so the result can be shorter than the input.
     * Example: values "East", null and an existing StringExpression "West" yield two entries: a
     * new StringExpression "East" of the item's type and the "West" expression unchanged. With no
     * test value list, createStringExpressionList receives null and returns an empty list.
     */
    protected List getStringExpressionListFromTestNodeValues(FilterLogicTestNodeInterface testNode)
    {
        List  valueList =testNode.getTestValuesList();
        List  expList = null ;
        if (valueList != null) {
            expList = new ArrayList( valueList.size() );    
            for (int i=0; i<valueList.size(); i++ ) {
                Object valueObject  = valueList.get(i);
                if (valueObject instanceof FilterValueInterface) {
                    valueObject = getStringOrExpressionFromValue( (FilterValueInterface)valueObject );
                }
                if (valueObject instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode item  = (DefaultMutableTreeNode) valueObject;
                    valueObject  = item.getUserObject();
                }
                if (valueObject instanceof FilterValueInterface) {
                    valueObject =((FilterValueInterface)valueObject).getUnformattedValue(); 
                }
                if (valueObject instanceof StringExpression) {
                    expList.add( valueObject );
                }else if (valueObject != null) {
                    expList.add( valueObject.toString() );
                }
            }    
        }
        // The long item type from getItemType is narrowed to int for the expression type.
        return createStringExpressionList( expList, (int) getItemType(testNode) );
    }

    /**
     * Reduces a qualifier to an expression. A tree node becomes its user object, a qualifier its
     * qualifier object, a DataItem its expression, and a Measure its unique name; a
     * StringExpression is then returned as is and anything else is wrapped as a character
     * StringExpression. Example: a DataItem whose expression is a Measure ends as a
     * StringExpression of that measure's unique name. Null input gives null.
     */
    private Object __getExpressionForQualifierObject( Object qualifier) 
    {
        if (qualifier instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode item  = (DefaultMutableTreeNode) qualifier;
            qualifier  = item.getUserObject();
        }
        if (qualifier instanceof FilterQualifierInterface) {
            qualifier = ((FilterQualifierInterface)qualifier).getQualifier();
         }
        if (qualifier instanceof DataItem) {
            qualifier  = ((DataItem)qualifier).getExpression();
         }
        if (qualifier instanceof Measure){
            try {
                qualifier = ((Measure) qualifier ).getUniqueName();
            }catch (MetadataException me ){

            }
        }
        if (qualifier instanceof StringExpression) {
            return qualifier;
        }else if (qualifier != null) {
            return newStringExpression( qualifier.toString() );
        }
        return null;
    }

    /**
     * Uses TYPE_CHARACTER for every element that is not already a StringExpression.
     */
    protected List createStringExpressionList(List data )
    {
        return createStringExpressionList( data, ExpressionInterface.TYPE_CHARACTER );
    }

    /**
     * Keeps StringExpression elements as they are and wraps every other element's toString text in
     * a new StringExpression of the given type. A null input list gives an empty list rather than
     * null.
     */
    protected List createStringExpressionList(List data, int type )
    {
        List  expList = new ArrayList();
        if (data != null) {
            for (Iterator i = data.iterator(); i.hasNext();){
                Object obj = i.next();
                if (obj instanceof StringExpression) {
                    expList.add( obj );
                }else{
                    expList.add( newStringExpression( obj.toString(), type) );
                }
            }
            return expList;
        }
        return expList;
    }

    /**
     * Builds the left-hand list for a data-based filter. When the node has exactly one qualifier
     * and its object is a List (the combined qualifier that createFilterQualifierFromNative builds
     * from several), that inner list is used instead. Each element is unwrapped from a tree node
     * and a qualifier; DataItem objects are kept as they are and others go through
     * __getExpressionForQualifierObject. Returns null when the node has no qualifier list.
     */
    protected List getMemberListFromTestNodeQualifiers(FilterLogicTestNodeInterface testNode)
    {
        List valueList =testNode.getFilterItemQualifiers();
        if ((valueList != null) && (valueList.size() == 1)) {
            FilterQualifierInterface testQ = (FilterQualifierInterface) valueList.get(0);
            if ((testQ != null) && (testQ.getQualifier() instanceof List) ) {
                valueList = (List) testQ.getQualifier();
            }
        }        
        List members  = null;
        if (valueList != null) {
            members = new ArrayList(valueList.size() );    
            for (int i=0; i<valueList.size(); i++ ){
                Object valueObject  = valueList.get(i);
                if (valueObject instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode item  = (DefaultMutableTreeNode) valueObject;
                    valueObject  = item.getUserObject();
                }
                if (valueObject instanceof FilterQualifierInterface ) {
                    valueObject = ((FilterQualifierInterface)valueObject).getQualifier();
                }
                if (valueObject instanceof DataItem) {
                    members.add( valueObject );
                }else {  
                    members.add( __getExpressionForQualifierObject(valueObject) );
                }
            }
            return members;
        }    
        return members;
   }

    /**
     * Returns the node's condition object only when it is a ComparisonOperator. For list, between
     * or null-test conditions the result is null, and the data-based and member-property steps
     * then receive a null operator.
     */
    protected ComparisonOperator getComparisonOperator(FilterLogicTestNodeInterface testNode)
    {
        ComparisonOperator compOp = null;
        if (testNode != null) {
            FilterConditionInterface condition = testNode.getCondition();
            if (condition != null){
                if (condition.getCondition() instanceof ComparisonOperator) {
                    compOp = (ComparisonOperator) condition.getCondition();
                }
            }
        }
        return compOp;
    }

    /**
     * Copies a node onto an OLAP step of the class that newFilterStep chose. Always returns true,
     * including for a null step or a step class not handled here, which is left untouched.
     */
    public boolean updateSimpleFilterFromTestNode( StepInterface filterStep, FilterLogicTestNodeInterface testNode )
    {
        FilterConditionInterface condition = testNode.getCondition();
        if (filterStep != null){
            if (filterStep instanceof DataItemMemberFilter) {
                DataItemMemberFilter filter = (DataItemMemberFilter) filterStep;
                List memberNameList = getStringExpressionListFromTestNodeValues( testNode );
                // A member filter records only the condition's negation flag. Whether the
                // condition was equality or list membership is not kept, so reading it back in
                // newTestNode always yields COMPARE_EQ.
                filter.setIsNegated( condition.isConditionObjectNegated() );
                filter.setMemberNames( memberNameList );
                 
            }else if (filterStep instanceof DataItemDataBasedFilter ) {
                DataItemDataBasedFilter filter = (DataItemDataBasedFilter ) filterStep;
                // Qualifiers become the left-hand side, test values the right-hand side, and only
                // a ComparisonOperator condition is carried over as the operator.
                List  memberList = getMemberListFromTestNodeQualifiers( testNode );
                List valueList = getStringExpressionListFromTestNodeValues( testNode );
                ComparisonOperator operator = getComparisonOperator( testNode );
                filter.setLeftExpression( memberList );
                filter.setRightExpression( valueList );
                filter.setOperator( operator );

            }else if (filterStep instanceof DataItemMemberPropertiesFilter) {
                DataItemMemberPropertiesFilter filter = (DataItemMemberPropertiesFilter) filterStep;
                MemberPropertyQualifierData data;
                String propName = null;
                List qualifiers= testNode.getFilterItemQualifiers();
                if ((qualifiers != null) && (!qualifiers.isEmpty())){
                    FilterQualifierInterface qualifier = (FilterQualifierInterface) qualifiers.get(0);
                    // The cast relies on newFilterStep having created this step class only when
                    // the first qualifier held MemberPropertyQualifierData. A failed property name
                    // lookup leaves the name null.
                    data = (MemberPropertyQualifierData) qualifier.getQualifier();
                    try{
                        propName = data.getProperty().getName();
                    }catch (OLAPException e){
                        propName = null;
                    }
                }
                List valueList = getStringExpressionListFromTestNodeValues( testNode );
                ComparisonOperator operator = getComparisonOperator( testNode );
                filter.setMemberPropertyNameExpression( propName );
                filter.setRightExpression( valueList );
                filter.setOperator( operator );
            }
        }
        return true;

    }
    
    /**
     * The qualified item's type takes precedence when the qualifiers yield one; the result is TYPE_UNKNOWN
     * without a node or item.
     */
    protected long getItemType(FilterLogicTestNodeInterface testNode )
    {
        // When qualifiers are present, the item's qualified item for them takes precedence; for
        // OLAP items that is the shared numeric template, so a measure-qualified member test is
        // typed TYPE_NUMERIC.
        long type =ExpressionInterface.TYPE_UNKNOWN;
        if (testNode != null && testNode.getFilterItem() != null ){
            FilterItemInterface item = testNode.getFilterItem();
            FilterItemInterface qualifiedItem = null;
            List qList = testNode.getFilterItemQualifiers();
            if (qList != null && qList.size() >0){
                qualifiedItem  = item.getQualifiedItem(qList);
            }
            if (qualifiedItem == null ) {
                type = item.getItemType();
            }else{
                type = qualifiedItem.getItemType();
            }
        }
        return type;
    }
    /**
     * Sets label, description and expression in that order. If a later setter throws, the earlier
     * ones have already taken effect and false is returned. A null item returns false.
     */
    public boolean updateSimpleFilter( FilterItem filterItem, String name, String description, ExpressionInterface result )
    {
        if (filterItem != null) {
            try {
                filterItem.setLabel( name );
                filterItem.setDescription( description );
                filterItem.setExpression( result );
                return true;
            }catch (MetadataException me3){
                me3.printStackTrace();
            }        
        }
        return false;
    }
    
    /**
     * Creates a hidden compound filter through the model and fills it with updateCompoundFilter;
     * the returned filter is not added to the model here.
     */
    public CompoundFilter newCoumpoundFilter( FilterItem left, FilterItem right, ConditionalRelationType conditionalType, boolean isNegated  )
    {
        CompoundFilter compoundFilter = newCompoundFilter();
        updateCompoundFilter( compoundFilter, left, right, conditionalType, isNegated );
        return compoundFilter;        
    }
    
    /**
     * Returns false for anything other than a CompoundFilter. The relation type is kept only when
     * both sides are present; with one side missing it is set to null, leaving a one-sided filter
     * that carries only its negation flag.
     */
    public boolean updateCompoundFilter( FilterItem filterItem, FilterItem left, FilterItem right, ConditionalRelationType conditionalType, boolean isNegated  )
    {
        if ( !(filterItem instanceof CompoundFilter) ) 
            return false;
        
        CompoundFilter compoundFilter = (CompoundFilter) filterItem;
        compoundFilter.setLeftFilter( left );
        compoundFilter.setRightFilter( right );
        compoundFilter.setIsNegated( isNegated );
        if ( (left != null) && (right != null) ) {
            compoundFilter.setRelationType( conditionalType );
        }else {
            compoundFilter.setRelationType( null );
        }
        return true;

    }

    /**
     * Appends left as given and right only when it is not null, after any steps already in the
     * compound step, so calling this twice on the same step adds the children again. The condition
     * type is set from the relation when at least one side is present. A null compound step
     * returns false.
     */
    public boolean updateCompoundStep( CompoundStep compoundFilter, StepInterface left, StepInterface right, ConditionalRelationType conditionalType, boolean isNegated  )
    {
        if ( compoundFilter == null  ) 
            return false;
        
        compoundFilter.addStep( left );
        if (right != null )
            compoundFilter.addStep( right );
        if  ( (left != null) || (right != null) ) 
         {
            compoundFilter.setConditionType( conditionalType.getPersistentForm() );
        }
        compoundFilter.setNegated( isNegated );
        return true;

    }
    /**
     * Only lists that also implement FilterItemLookupInterface are searched; any other list,
     * including null, gives null.
     */
    public FilterItemInterface findMatchingFilterItem(FilterItemListInterface fili, Object itemObject )
    {
        Object found = null;
        if (fili instanceof FilterItemLookupInterface){
            found  = ((FilterItemLookupInterface) fili).lookupFilterItem( itemObject );
        }
        return (FilterItemInterface) found;
    }


    /**
     * With non-empty qualifiers, the search uses the condition list of the item's qualified item,
     * for example the shared measure template's list, instead of the item's own. If the item has
     * no qualified item for those qualifiers, the result is null and a debug message is logged.
     */
    public FilterConditionInterface findMatchingConditionObject(FilterItemInterface filterItem, Object conditionObject, boolean isNegated, List qualifiers )
    {
        FilterConditionListInterface fcli ;
        if ( qualifiers != null   && qualifiers.size() != 0  ) {
            FilterItemInterface qualifiedItem = filterItem.getQualifiedItem( qualifiers );
            if (qualifiedItem == null ){
                Logger.debug("_DEBUG_: Qualified Item was NULL!", getClass() );
                return null;
            }
            fcli = qualifiedItem.getConditionList();
        }else {
            fcli = filterItem.getConditionList();
        }
        return findMatchingConditionObject(conditionObject, isNegated, fcli);
    }

    /**
     * Searches the item's own condition list and ignores qualifiers.
     */
    public FilterConditionInterface findMatchingConditionObject(FilterItemInterface filterItem, Object conditionObject, boolean isNegated )
    {
        FilterConditionListInterface fcli = filterItem.getConditionList();
        return findMatchingConditionObject(conditionObject, isNegated, fcli);
    }

    /**
     * Returns the first condition whose condition object is the same instance (==) as the one
     * sought and whose negation flag matches; entries that are not FilterConditionInterface are
     * skipped. Example: SimpleConditionalExpression_In.class with isNegated true finds
     * IS_NOT_IN_LIST in the lists built here.
     */
    public FilterConditionInterface findMatchingConditionObject(Object conditionObject, boolean isNegated, FilterConditionListInterface fcli )
    {
        Object found = null;
        List conditions = fcli.getConditionList();
        for( Iterator i = conditions.iterator(); found== null && i.hasNext();){
            Object condition  = i.next();
            if (condition instanceof FilterConditionInterface) {    
                FilterConditionInterface fci = (FilterConditionInterface) condition;
                if ((fci.getCondition() == conditionObject) &&
                    (fci.isConditionObjectNegated() == isNegated)) {
                    found = fci;
                }
            }

        }
        return (FilterConditionInterface) found;
    }

    /**
     * This removes the expression from the filter item.
     * @return boolean if the expression was removed.
     */
    public boolean clearFilterCondition ( FilterItem filterItem )
    {
        // The item's label and description are left as they are; only the expression is cleared. A
        // MetadataException prints its trace and gives false.
        if (filterItem != null)
         {
            try
             {
                filterItem.setExpression(null);
                return true;
            } catch (MetadataException e)
             {
                e.printStackTrace();
            }
         }
        return false;
        
    }
    
    /**
     * An existing CompoundConditionalExpression is updated in place; any other expression
     * argument, including null, is replaced by a new compound expression. In both cases the
     * relation type is cleared when either side is null. The resulting expression is then set on
     * the item. Returns false for a null item or when setting the expression fails.
     */
    public boolean updateCompoundConditionalFilter( FilterItem filterItem,   ExpressionInterface expression,
                                                    ExpressionInterface exprLeft, ExpressionInterface exprRight,
                                                    ConditionalRelationType conditionalType, boolean isNegated  )
    {
        CompoundConditionalExpression compExpr = null;
        if (filterItem != null){
            if (expression instanceof CompoundConditionalExpression) {
                compExpr = (CompoundConditionalExpression) expression;
                compExpr.setLeftExpression( exprLeft );
                compExpr.setRightExpression( exprRight );
                compExpr.setIsNegated( isNegated );
                compExpr.setRelationType( conditionalType );
            }else {
                    compExpr = newCompoundConditionalExpression( exprLeft, exprRight, conditionalType, isNegated );
                expression = compExpr;
            }
            // with a missing side, drop the relation type but keep both expressions in place
            if ( (exprLeft == null) || (exprRight == null) ) {
                compExpr.setRelationType( null);
            }

            try {
                filterItem.setExpression( expression );
                return true;
            }catch (MetadataException me2){
                me2.printStackTrace();
            }        
        }
        return false;

    }

    /**
     * The relation type is set only when both sides are present and is otherwise left at the new
     * expression's default; negation is always applied.
     */
    public CompoundConditionalExpression newCompoundConditionalExpression( ExpressionInterface exprLeft, ExpressionInterface exprRight, ConditionalRelationType conditionalType, boolean isNegated )
    {
        CompoundConditionalExpression compoundExpression = new CompoundConditionalExpression();
        compoundExpression.setLeftExpression( exprLeft );
        compoundExpression.setRightExpression( exprRight );
        if ( (exprLeft != null) && (exprRight != null) ) {
            compoundExpression.setRelationType( conditionalType );
        }
        compoundExpression.setIsNegated( isNegated );
        return compoundExpression;
    }


    /**
     * Builds a relational expression from a node's item, condition and values. The item type comes
     * from the item's expression type, replaced by the type that ignores forced formatting when
     * the item is a DataItem. Each value that is not already an expression becomes a constant of
     * that type. A ComparisonOperator gives a comparison, and the In, Between and TestForNull
     * classes give their matching expressions. Any other condition object, such as Contains, Like
     * or a function name, returns null, as do a missing item or condition.
     */
    public ConditionalExpression newConditionalExpression( FilterLogicTestNodeInterface testNode )
    {
        ConditionalExpression expression = null;
        FilterConditionInterface condition  = testNode.getCondition();
        FilterItemInterface item  = testNode.getFilterItem();
        testNode.getFilterItemQualifiers();
        List values  = testNode.getTestValuesList();
        if (( item == null ) || ( condition == null ) ) {
            return null;
        }
       Object itemObject  = item.getItem();
       int exprType  = ExpressionInterface.TYPE_UNKNOWN;
       if (itemObject instanceof ExpressionInterface) {
           exprType  = ((ExpressionInterface) itemObject).getExpressionType();
       }
        if (itemObject instanceof DataItem) {
            DataItem di = (DataItem) itemObject ;
            exprType = di.getExpressionTypeIgnoringFormattingForced();
        }
        Object conditionObject  = condition.getCondition();
        boolean conditionNegated =  condition.isConditionObjectNegated();
        condition.getConditionArgumentCount();
        List valueObjects    = new ArrayList();
        ConstantExpression constant;
        // A null values list gives no values. Non-expression values become constants typed like the item, and
        // a null value becomes a constant with a null value, keeping its position.
        for( int i=0; values != null && i<values.size(); i++ ){
            Object value = values.get(i);
            if (value instanceof FilterValueInterface ){
                value = ((FilterValueInterface) value).getUnformattedValue();
            }
            if (!(value instanceof ExpressionInterface)) {
                constant = new ConstantExpression();
                if (value == null ) {
                    constant.setValue(null);
                }else {
                    constant.setValue(value.toString());
                }
                constant.setExpressionType(exprType);
                value = constant;
            }
            valueObjects.add( value );
        }
        // A comparison takes only the first value; with no values, the right side is an empty
        // constant of the item type.
        if (conditionObject instanceof ComparisonOperator) {
            ExpressionInterface rightExpr = newConstantExpression(exprType);
            if (valueObjects != null && valueObjects.size() > 0 ){
                rightExpr = (ExpressionInterface) valueObjects.get(0);
            }
            SimpleConditionalExpression_Comparison compExpr =  new SimpleConditionalExpression_Comparison();
            compExpr.setComparisonOperator( (ComparisonOperator) conditionObject );
            compExpr.setIsNegated( conditionNegated );
            compExpr.setLeftExpression( (ExpressionInterface) itemObject ); 
            compExpr.setRightExpression( rightExpr );
           // When a DataItem's type ignoring forced formatting differs from its plain expression
           // type, forced formatting is overridden to false on the comparison, so the item is
           // compared in the same type the constants were created with.
           if (exprType != ((ExpressionInterface) itemObject).getExpressionType() ){
               compExpr.setFormattingForcedOverridden(true);
               compExpr.setFormattingForcedOverrideValue(false);
           }
            return compExpr;
        }else if (conditionObject == SimpleConditionalExpression_In.class) {
            SimpleConditionalExpression_In inExpr = new SimpleConditionalExpression_In();
            inExpr.setIsNegated( conditionNegated );
            inExpr.setWhatToCompare( (ExpressionInterface) itemObject );
            inExpr.setComparisonList( valueObjects );
            return inExpr;
        }else if (conditionObject == SimpleConditionalExpression_Between.class) {
            // Example: a single value "10" gives a lower bound "10" and an empty-constant upper
            // bound; any values beyond the second are ignored.
            ExpressionInterface leftExpr = newConstantExpression(exprType);
            ExpressionInterface rightExpr = newConstantExpression(exprType);
            if (valueObjects != null  ){
                if (valueObjects.size() > 0 )
                    leftExpr = (ExpressionInterface) valueObjects.get(0);
                if (valueObjects.size() > 1 )
                    rightExpr = (ExpressionInterface) valueObjects.get(1);
            }
            SimpleConditionalExpression_Between betweenExpr =  new SimpleConditionalExpression_Between();
            betweenExpr.setIsNegated( conditionNegated );
            betweenExpr.setWhatToCompare( (ExpressionInterface) itemObject );
            betweenExpr.setLeftExpression( leftExpr );
            betweenExpr.setRightExpression( rightExpr );
            return betweenExpr;
        }else if (conditionObject == SimpleConditionalExpression_TestForNull.class) {
            // The null test takes no values, so any values on the node are ignored.
            SimpleConditionalExpression_TestForNull nullExpr =  new SimpleConditionalExpression_TestForNull();
            nullExpr.setIsNegated( conditionNegated );
            nullExpr.setWhatToCompare( (ExpressionInterface) itemObject );
            return nullExpr;
        }
        return expression;
   }


    /**
     * Finds the item's qualifier for a search value, first by identity with the qualifier object.
     * Otherwise only qualifiers whose object is a Measure can match, by unique name: an expression
     * search value is replaced by its readable text, an OlapItem by its unique name, and the
     * result's string is compared with the measure's name. The search value is reset for each
     * qualifier. Returns null if nothing matches or the item is null.
     */
    public FilterQualifierInterface findMatchingFilterQualifier(FilterItemInterface filterItem, Object searchValue) 
    {                                                                     
        if (filterItem != null) {
            FilterQualifierListInterface filterQualifierList;
            filterQualifierList = filterItem.getQualifierList();
            if (filterQualifierList != null){
                List values = filterQualifierList.getFilterQualifierList();
                for(int i=0; i<values.size(); i++){
                    FilterQualifierInterface qualifier  = (FilterQualifierInterface) values.get(i);
                    Object testValue = searchValue;
                    Object testObject = qualifier.getQualifier();
                    if (testObject == testValue ){
                        return qualifier;
                    }else if (testValue != null) {
                        String measureName  = null;
                        if (testObject instanceof Measure){
                            try {
                                measureName   = ((Measure) testObject).getUniqueName(); 
                            }catch (MetadataException me) {
                            }
                        }
                        if  ( testValue instanceof ExpressionInterface)  { 
                            ExpressionInterface expr = (ExpressionInterface) testValue;
                            String exprText = getExpressionUtilText( expr );
                            if (exprText != null)
                                testValue = exprText;
                        }
                        if (testValue instanceof  OlapItem)                {
                            OlapItem olapItem  = (OlapItem) testValue;
                            try {
                                if (olapItem.getUniqueName().equals( measureName )) {
                                    return qualifier;
                                }
                            }catch (MetadataException me){

                            }
                         }
                        if ( testValue.toString().equals(measureName)) {
                            return qualifier;
                        }
                    }
                }
            }    
        }
        return null;
    }

    /**
     * Maps each native object to the item's matching qualifier, or builds a new one when none
     * matches. More than one qualifier is folded into a single combined qualifier whose object is
     * the list, so the result has at most one element. A null native list gives an empty list.
     */
    public List createFilterQualifierListFromNativeList(List nativeList, FilterItemInterface filterItem)
    {
        List qualifierList =  new ArrayList(1);
        if (nativeList != null) {
            ArrayList tempQualifierList =  new ArrayList( nativeList.size() );
            for( Iterator i = nativeList.iterator(); i.hasNext();){
                Object nativeObject = i.next();
                FilterQualifierInterface qualifier  = findMatchingFilterQualifier( filterItem, nativeObject );
                if (qualifier == null) {
                    qualifier = createFilterQualifierFromNative(nativeObject);
                }
                tempQualifierList.add( qualifier );
            }//for
            if (tempQualifierList.size() > 1) {
                FilterQualifierInterface qual  = createFilterQualifierFromNative(tempQualifierList);
                qualifierList.add( qual );
            }else {
                qualifierList = tempQualifierList;
            }
        }//if
        return qualifierList;
    }
    
    /**
     * Wraps a native object as a qualifier. A qualifier is returned as is; an expression gets its
     * readable text as label; a PropertyInterface becomes MemberPropertyQualifierData labelled in
     * this factory's locale, or null if that fails; a List whose first element is a qualifier
     * becomes a combined qualifier. An empty List, or one starting with anything else, gives null.
     * Any other object is labelled with its toString text.
     */
    public FilterQualifierInterface createFilterQualifierFromNative(Object nativeObject ) 
    {
        FilterQualifierInterface o = null;

        if (nativeObject instanceof FilterQualifierInterface){
            o = (FilterQualifierInterface) nativeObject;
        }else if (nativeObject instanceof ExpressionInterface ){
            ExpressionInterface expr  = (ExpressionInterface) nativeObject;
            String formattedValue=null;
            formattedValue  = getExpressionUtilText(expr);
            o = new DefaultFilterQualifier( formattedValue  , nativeObject );
        }else if (nativeObject instanceof PropertyInterface ){
            PropertyInterface property  = (PropertyInterface) nativeObject;
            try{
                MemberPropertyQualifierData data = new MemberPropertyQualifierData(null, property);
                String label = data.createLabel(getLocale());
                o = new DefaultFilterQualifier( label , data );
            }catch (OLAPException e){
                o=null;
            }
        }else if (nativeObject instanceof List ){
            List qList = (List) nativeObject;
            if (qList.size() > 0 ) {
                Object first =  qList.get(0);
                if (first instanceof FilterQualifierInterface) {
                    FilterQualifierInterface primaryQualifier =  (FilterQualifierInterface) first;
                    FilterQualifierInterface qualifier;
                    StringBuffer innerText = new StringBuffer();
                    for( Iterator i = qList.subList(1, qList.size()).iterator(); i.hasNext();){
                        qualifier      = (FilterQualifierInterface) i.next();
                        if (innerText.length() > 0 )
                            innerText.append(", ");                    
                        // Note, no recursion on this call, if the outer qualifier has any nested qualifiers, they will be lost
                        innerText.append( qualifier.getQualifierLabel() );
                    }//for
                    // The first qualifier is primary; the labels of the rest are joined with ", "
                    // for the second argument. Example: primary "Sales" with "East" and "West"
                    // gives arguments {"Sales", "East, West"} to the resource format.
                    String labelFormat  = RB.getStringResource(RB_KEY + "QualifierLabel.txt.fmt", _locale );
                    String label = MessageFormat.format( labelFormat  , 
                                                         new Object[]{ primaryQualifier.getQualifierLabel(), innerText.toString()} );
                    return new DefaultFilterQualifier( label, qList );
                }                   
            }     
        }else{
            o = new DefaultFilterQualifier( nativeObject.toString() , nativeObject );
        }

        return o;
    }

    /**
     * Searches the values returned by getFirstValues(0) of the item's actual values, which for a
     * DeferredRetrievalList runs the data query on first access. A value matches by identity of
     * its data first. Otherwise an expression search value is replaced by its readable text, an
     * OlapItem is compared by unique name, and the search value's string is compared with the
     * unformatted and then the formatted value. The replacement is not undone, so later entries
     * are compared with the text.
     */
    public FilterValueInterface findMatchingFilterValue(FilterItemInterface filterItem, Object searchValue) throws DataRetrievalError
    {
        FilterValueInterface result = null;
        if (filterItem != null) {
            FilterValuesInterface filterValueList;
            filterValueList = filterItem.getActualValues();
            if (filterValueList != null){
                List values = filterValueList.getFirstValues(0);
                for(int i=0; i<values.size(); i++){
                    FilterValueInterface testValue  = (FilterValueInterface) values.get(i);
                    if (testValue.getData() == searchValue ){
                        return testValue;
                    }else if (searchValue != null) {
                        if  ( searchValue instanceof ExpressionInterface)  { 
                            ExpressionInterface expr = (ExpressionInterface) searchValue;
                            String exprText = getExpressionUtilText( expr );
                            if (exprText != null)
                                searchValue = exprText;
                        }
                        if (searchValue instanceof  OlapItem)                {
                            OlapItem olapItem  = (OlapItem) searchValue;
                            try {
                                if (olapItem.getUniqueName().equals( testValue.getUnformattedValue() )) {
                                    return testValue;
                                }
                            }catch (MetadataException me){

                            }
                         }
                        if ( searchValue.toString().equals(testValue.getUnformattedValue())) {
                            return testValue;
                        }
                        if ( searchValue.toString().equals(testValue.getFormattedValue())) {
                            return testValue;
                        }
                    }
                }
            }    
        }        
        return result;
    }

    /**
     * Each native object becomes the item's matching existing value or, failing that, a new value
     * typed by the item with no format text. A retrieval error during the search only prints its
     * trace and counts as no match. A null native list gives null.
     */
    public List createFilterValueListFromNativeList(List nativeList, FilterItemInterface filterItem)
    {
        List valueList =  null;
        if (nativeList != null) {
            valueList =  new ArrayList(nativeList.size());
            for( Iterator i = nativeList.iterator(); i.hasNext();){
                Object nativeObject = i.next();
                FilterValueInterface value = null;
                try {
                    value  = findMatchingFilterValue( filterItem, nativeObject );
                }catch (DataRetrievalError e) {
                    e.printStackTrace();
                }
                if (value == null) {
                    long type = ExpressionInterface.TYPE_UNKNOWN;
                    if (filterItem != null) {
                        type = getAdjustedFilterItemType( filterItem );
                    }
                    value = createFilterValueFromNative(nativeObject, type, null);
                }
                valueList.add(value);
            }//for
        }//if
        return valueList;
    }

    /**
     * With an item on the node, date, datetime and time types first pass through
     * createExpressionFromNative, so strings are parsed and numbers converted, and the value is
     * then built with the item's type and format text. Example: TYPE_DATE with a Double gives a
     * DateValueExpression whose explicit double becomes the unformatted value. An existing
     * FilterValue is returned unchanged.
     */
    public FilterValueInterface createFilterValueFromNative(Object nativeObject, FilterLogicTestNodeInterface testNode )
    {
        if (nativeObject instanceof FilterValueInterface) {
            return (FilterValueInterface) nativeObject;
        }
      
        FilterValueInterface o = null;
        if (testNode != null) {
            FilterItemInterface filterItem  = testNode.getFilterItem();
            if (filterItem != null ){
                long type  = getAdjustedFilterItemType( filterItem );
                // date, datetime and time values are converted to time value expressions
                if (type == ExpressionInterface.TYPE_DATE  || 
                    type == ExpressionInterface.TYPE_DATETIME || 
                    type == ExpressionInterface.TYPE_TIME) {
                    nativeObject =  createExpressionFromNative( nativeObject, (int)type );
                }
                String sasFormatText = getFilterItemSASFormatText( filterItem);
                o = createFilterValueFromNative(nativeObject, type, sasFormatText);
            }
        }//if
       // Without a node or filter item, the value is built with type TYPE_UNKNOWN and the format of
       // nativeObject itself.
       if (o == null) {
           o = createFilterValueFromNative(nativeObject);
       }
       return o;
    }

    /**
     * Alias of createFilterValueFromNative(Object, FilterLogicTestNodeInterface).
     */
    public FilterValueInterface newFilterValue(Object nativeObject, FilterLogicTestNodeInterface testNode )
    {
        return createFilterValueFromNative(nativeObject, testNode);
    }

    /**
     * The format text is looked up on the native object itself, so it is non-null only when that
     * object is a filter item, FilterItem or DataItem with a format. The type is TYPE_UNKNOWN
     * unless the object is an expression, whose own type then wins.
     */
    public FilterValueInterface createFilterValueFromNative(Object nativeObject)
    {
        FilterValueInterface o = null;
        String sasFormatText = getFilterItemSASFormatText(nativeObject);
        o = createFilterValueFromNative(nativeObject, ExpressionInterface.TYPE_UNKNOWN, sasFormatText);
        return o;
    }

    /**
     * Formats the value using the given or default format (formatValue true).
     */
    public FilterValueInterface createFilterValueFromNative(Object nativeObject, long itemType, String sasFormatText )
    {
        return createFilterValueFromNative( nativeObject, itemType, sasFormatText, true );
    }

    /**
     * Builds a FilterValue holding the native object, formatted text, data type, native class and
     * unformatted value; the message format is always null here. Plain Dates are wrapped first.
     * For expressions the data type is the expression's own, so itemType then only affects how a
     * Date is wrapped. A null native object gives a value with null text and data and the given
     * type.
     */
    public FilterValueInterface createFilterValueFromNative(Object nativeObject, long itemType, String sasFormatText, boolean formatValue )
    {
        if (nativeObject instanceof FilterValueInterface) {
            return (FilterValueInterface) nativeObject;
        }
        
        // Plain Dates are wrapped by itemType: TYPE_TIME as time, TYPE_DATETIME as timestamp, anything else (including
        // TYPE_UNKNOWN) as a date.
        if (!(nativeObject instanceof ExpressionInterface) &&(nativeObject instanceof Date)){
            AbstractTimeValueExpression atve = null;
            if (itemType == ExpressionInterface.TYPE_TIME  ){
                atve = new TimeValueExpression( (Date) nativeObject );
            }else if (itemType == ExpressionInterface.TYPE_DATETIME  ){
                atve = new TimestampValueExpression( (Date) nativeObject );
            }else {
                atve = new DateValueExpression( (Date) nativeObject );
            }
            nativeObject = atve;
        } 

        String formattedValue= null;
        Object unformattedValue = null;
        int dataType= (int) itemType;
        Object nativeClass = null;
        String msgFormat = null;
        Locale locale = getLocale();
        if (locale == null ) 
            locale = Locale.getDefault();
        if (nativeObject  instanceof ExpressionInterface) {
            ExpressionInterface expr  = (ExpressionInterface) nativeObject;
            dataType    = expr.getExpressionType();
            // Unformatted mode uses readable text with the fixed "$80." format, but time value
            // expressions are always formatted with the type's format.
            if (!formatValue && !(expr  instanceof AbstractTimeValueExpression)) {
                try {
                    formattedValue = _stringExpressionUtil.getReadableText( expr, "$80." );
                } catch (MetadataException e) {
                    // fall back to the expression's own text
                    formattedValue = expr.toString();
                }
            }else {
                // The shared utility's format locale is swapped to this factory's locale only for
                // this call and restored in finally, under the utility's lock. Without format text
                // the default for the data type is used.
                synchronized(_stringExpressionUtil) { 
                    Locale saveLocale = _stringExpressionUtil.getFormatLocale();
                    _stringExpressionUtil.setFormatLocale(locale) ;
                    if (sasFormatText == null) {
                        sasFormatText =  StringExpressionUtil.getDefaultSASFormatText( dataType );
                    }
                    try {
                        formattedValue = _stringExpressionUtil.getReadableText( expr, sasFormatText );
                    } catch (MetadataException e) {
                        // fall back to the expression's own text
                        formattedValue = expr.toString();
                    }finally {
                        _stringExpressionUtil.setFormatLocale(saveLocale) ;
                    }
                }                  
            }
            nativeClass = nativeObject.getClass();
            if (formattedValue != null)
                formattedValue  = formattedValue.trim();
            // The unformatted value is chosen in this order: a time value's explicit double,
            // otherwise its Date; a constant's raw value; the trimmed readable text for other
            // expressions except Prompt; the expression object itself for a Prompt or when no text
            // was produced. Example: a ConstantExpression "42" yields unformatted "42" whatever
            // its formatted text.
            if (expr instanceof AbstractTimeValueExpression) {
                AbstractTimeValueExpression abstractTimeValue = (AbstractTimeValueExpression) expr;
                if (abstractTimeValue.getExplicitDoubleValue() != null){
                    unformattedValue = abstractTimeValue.getExplicitDoubleValue();
                }else {
                    unformattedValue = abstractTimeValue.getValue();
                }
            }else if (expr instanceof ConstantExpression) {
                unformattedValue  = ((ConstantExpression) expr).getValue();
            }else  if (( formattedValue != null) && !(expr instanceof Prompt)) {
                unformattedValue  = formattedValue;
            }else {
                unformattedValue  = expr;
            }
        }else if (nativeObject != null) {
            // Non-expression objects use their toString text for both formatted and unformatted
            // values and leave the native class null.
            formattedValue  = nativeObject.toString();
            unformattedValue = formattedValue ; 
        }
        return new DefaultFilterValue( nativeObject, formattedValue, dataType, nativeClass, unformattedValue, msgFormat );

    }

    /**
     * Rebuilds a node from an OLAP step on a data item. A member filter gives COMPARE_EQ with the
     * member names as values and the step's negation. A data-based filter gives its operator, its
     * left expressions as qualifiers and its right expressions as values. A member-properties
     * filter gives its operator, the qualifier whose property has the stored name, and its values.
     * Returns null when the item, the property qualifier or a matching condition is not found.
     */
    public FilterLogicTestNodeInterface newTestNode(DataItem dataItem, StepInterface filterObject, FilterItemListInterface filterItemList)
    {
        String name=null;
        String desc=null;
        Object conditionObject  = null;
        boolean isNegated = false;
        List values = null;
        
        FilterItemInterface filterItem;
        filterItem = findMatchingFilterItem( filterItemList, dataItem );
        if (filterItem == null) {
            return null;
        }

        List filterLogicQualifiers  = null;
        if (filterObject instanceof DataItemMemberFilter) {
            DataItemMemberFilter filter = (DataItemMemberFilter) filterObject;
            conditionObject = ComparisonOperator.COMPARE_EQ;
    
            values = createFilterValueListFromNativeList( filter.getMemberNames(), filterItem );
            isNegated = filter.isNegated();
        }else if (filterObject instanceof DataItemDataBasedFilter ) {
            DataItemDataBasedFilter filter = (DataItemDataBasedFilter ) filterObject;
        
            conditionObject = filter.getOperator();
        
            List nativeQualifierList = filter.getLeftExpression();
            List qualifierList  = null;
            qualifierList = createFilterQualifierListFromNativeList(nativeQualifierList, filterItem);
            if (qualifierList != null && qualifierList.size() > 1) {    
                filterLogicQualifiers = Collections.singletonList( createFilterQualifierFromNative(qualifierList) );
            }else {
                filterLogicQualifiers = qualifierList;    
            }
    
            List nativeValueList = filter.getRightExpression();
            values = createFilterValueListFromNativeList( nativeValueList, filterItem );
        }else if (filterObject instanceof DataItemMemberPropertiesFilter) {
            DataItemMemberPropertiesFilter filter = (DataItemMemberPropertiesFilter) filterObject;
            
            conditionObject = filter.getOperator();
    
            String propName = filter.getmemberPropertyNameExpression();
            FilterQualifierInterface qualifier = getQualifierFromPropertyName( filterItem.getQualifierList(), propName );
            if( qualifier == null ) {
                return null ;
            }
            filterLogicQualifiers = Collections.singletonList( qualifier );
    
            List nativeValueList = filter.getRightExpression();
            values = createFilterValueListFromNativeList( nativeValueList, filterItem );
        }
        
        // Conditions are matched against the qualified item's list when there are qualifiers, so
        // the data-based operator must appear in the measure template's conditions.
        FilterConditionInterface filterLogicCondition;
        filterLogicCondition = findMatchingConditionObject( filterItem, conditionObject, isNegated, filterLogicQualifiers );
        if (filterLogicCondition == null) {
            return null;
        }
    
        DefaultFilterLogicTestNode testNode;
        testNode = new DefaultFilterLogicTestNode(filterItem, filterLogicQualifiers, filterLogicCondition, values);
        if (name != null) {
            testNode.setFilterLabel(name);
        }
        if (desc != null) {
            testNode.setFilterDescription(desc);
        }
    
        return testNode;

    }

    /**
     * Returns the first qualifier whose MemberPropertyQualifierData names a property equal to
     * propName. Qualifiers whose property name cannot be read are skipped, and a null list or name
     * gives null.
     */
    private FilterQualifierInterface getQualifierFromPropertyName( FilterQualifierListInterface qualifierList, String propName)
    {
        FilterQualifierInterface qualifier;
        qualifier       = null;
        if (qualifierList != null && propName != null) {
            List qualifiers = qualifierList.getFilterQualifierList();
            if (qualifiers != null) {
                FilterQualifierInterface q;
                MemberPropertyQualifierData data;
                for( Iterator i = qualifiers.iterator(); i.hasNext(); ) {
                    q = (FilterQualifierInterface) i.next();
                    if (q != null && q.getQualifier() instanceof MemberPropertyQualifierData) {
                        data = (MemberPropertyQualifierData) q.getQualifier();
                        if (data != null &&  data.getProperty() != null) {
                            try{
                                String testName = data.getProperty().getName();
                                if (propName.equals(testName)){
                                    qualifier = q;
                                    return qualifier;
                                }
                            }catch (OLAPException e){
                                /* IGNORE */
                            }
                        }
                    }
                }
            }
        }
        return qualifier;
    }

    /**
     * <p>
     * newTestNode
     *   Return a newly created TestNode class that encapsulate a 'conditional statement' to be used in a Filter Dialog
     *   </p>
     * </p>
     * @param dataItem DataItem
     * @return TestNode
     */
    public FilterLogicTestNodeInterface newTestNode(DataItem dataItem, FilterItemListInterface filterItemList)
    {
        // Uses the step that getFilterStep picks from the item's steps. A CompoundStep or null
        // step leaves the condition object null in newTestNode.
        FilterLogicTestNodeInterface testNode  = null;
        if (dataItem != null) {
            StepInterface filterStep = getFilterStep( dataItem );
            testNode = newTestNode( dataItem, filterStep, filterItemList );
        }
        return testNode;
    }    


    /**
     * Scans the item's steps from last to first, skipping rank filters. The first compound,
     * member, data-based or member-properties step is returned, while any other kind of step ends
     * the scan with null. Example: [member filter, rank filter] gives the member filter; [member
     * filter, other step] gives null.
     */
    public StepInterface getFilterStep( DataItem dataItem ) 
    {
        StepInterface result=null ;
        int index  = -1;

        if (dataItem != null) {
            List stepList = dataItem.getSteps();
            if (stepList != null) {
                for (index  = stepList.size()-1; index >= 0; index--) {
                     StepInterface step = (StepInterface) stepList.get(index);
                     if ( step instanceof CompoundStep || 
                          step instanceof DataItemMemberFilter  || 
                          step instanceof DataItemDataBasedFilter || 
                          step instanceof DataItemMemberPropertiesFilter  )
                     {
                         result = step;
                         return result;
                     }else if( step instanceof DataItemRankFilter ) {
                         continue;
                     }else {
                         result = null;
                         return result;
                     }
                }
            }
        }
        return result;

    }
    /**
     * <p>
     * newTestNode
     *   Return a newly created TestNode class that encapsulate a 'conditional statement' to be used in a Filter Dialog
     *   </p>
     * </p>
     * @param filter FilterItem
     * @return TestNode
     */
    public FilterLogicTestNodeInterface newTestNode(FilterItem filter, FilterItemListInterface filterItemList){
        // Dispatches on the filter's expression class to the matching overload. Compound filters,
        // expressions of other classes and a null expression give null. Name and description are
        // passed as null.
        FilterLogicTestNodeInterface testNode  = null;
        String name=null;
        String desc=null;
        
        if (filter instanceof CompoundFilter) {
                return null;
        }else {
            ExpressionInterface expression = filter.getExpression();        
            
             if (expression instanceof SimpleConditionalExpression_Comparison) {
                    testNode = newTestNode(name, desc, (SimpleConditionalExpression_Comparison) expression, filterItemList);
                }else if (expression instanceof SimpleConditionalExpression_In) {
                    testNode = newTestNode(name, desc, (SimpleConditionalExpression_In) expression, filterItemList);
                }else if (expression instanceof SimpleConditionalExpression_Between) {
                    testNode = newTestNode(name, desc, (SimpleConditionalExpression_Between) expression, filterItemList);
                }else if (expression instanceof SimpleConditionalExpression_TestForNull) {
                    testNode = newTestNode(name, desc, (SimpleConditionalExpression_TestForNull) expression, filterItemList);
                }else if (expression instanceof SimpleConditionalExpression_Contains) {
                    testNode = newTestNode(name, desc, (SimpleConditionalExpression_Contains) expression, filterItemList);
                }else if (expression instanceof SimpleConditionalExpression_Like) {
                    testNode = newTestNode(name, desc, (SimpleConditionalExpression_Like) expression, filterItemList);
                }else if (expression instanceof FunctionCall) {
                    testNode = newTestNode(name, desc, (FunctionCall) expression, filterItemList);
                }else if (expression instanceof MemberFilterExpression){
                    testNode = newTestNode(name, desc, (MemberFilterExpression) expression, filterItemList);
                }else if (expression instanceof DataBasedFilterExpression){
                    testNode = newTestNode(name, desc, (DataBasedFilterExpression) expression, filterItemList);
                }
        }
        return testNode;
    }

/**
 * Rebuilds a node from a member filter expression: its members become values converted against the
 * matched item, and the condition is COMPARE_EQ with the expression's negation.
 */
public FilterLogicTestNodeInterface newTestNode(String name, String desc, MemberFilterExpression filterExpression,FilterItemListInterface filterItemList){
    
    Object item = filterExpression.getWhatToCompare();
    FilterItemInterface filterItem  = findMatchingFilterItem( filterItemList, item );  
    Object conditionObject = ComparisonOperator.COMPARE_EQ;
    boolean isNegated = (boolean) filterExpression.isNegated();
    
    List values = createFilterValueListFromNativeList( filterExpression.getMemberNames(), filterItem );
    
    return newTestNode(name, desc, item, conditionObject, isNegated, values, filterItemList); 
    
}
    /**
     * <p>
     * newTestNode
     *   Return a newly created TestNode class that encapsulate a 'conditional statement' to be used in a Filter Dialog
     *   </p>
     * </p>
     * @param name String
     * @param desc String
     * @param filterExpr DataBasedFilterExpression
     * @param filterItemList FilterItemListInterface
     * @return TestNode
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, DataBasedFilterExpression filterExpr, FilterItemListInterface filterItemList){
        // The filtered item comes from the expression. Left expressions become the qualifier list
        // (at most one combined qualifier) and right expressions the values, both resolved against
        // the item found in the list, while the operator is the condition object.
        Object item = filterExpr.getWhatToFilter();
        
        FilterItemInterface filterItem  = findMatchingFilterItem( filterItemList, item );  
        
        Object conditionObject = filterExpr.getComparisonOperator();
        boolean isNegated = filterExpr.isNegated();
        
        List values;
        values  = createFilterValueListFromNativeList( filterExpr.getRightExpression(), filterItem );
        List qualifiers = createFilterQualifierListFromNativeList(filterExpr.getLeftExpression(), filterItem);   
        
        return newTestNode(name, desc, item, qualifiers, conditionObject, isNegated, values, filterItemList);
    
    }
/**
 * <p>
 * newTestNode
 *   Return a newly created TestNode class that encapsulate a 'conditional statement' to be used in a Filter Dialog
 *   </p> 
 * </p>
 * @param name String
 * @param desc String
 * @param fCall FunctionCall
 * @param filterItemList FilterItemListInterface
 * @return TestNode
 */
    public FilterLogicTestNodeInterface newTestNode (String name, String desc, FunctionCall fCall, FilterItemListInterface filterItemList) {
        // The first argument is taken as the filtered item and the function's name ID as the
        // condition object, so a condition is found only if the item's list holds one built on
        // that same object. A null call leaves the item null.
        Object item = null;
        Object conditionObject = null;
        boolean isNegated = false;
        List values = new ArrayList();
        List qualifiers = null;
        
        if (fCall != null){
            List args  = fCall.getArguments();
            // the first argument is the filtered item, the rest are the values
            item = args.get(0);
            conditionObject = fCall.getFunction().getFunctionNameID();
            // The values are a subList view over the call's argument list, not a copy.
            if (args.size() > 1)
                values = args.subList( 1, args.size());
        }
        
        return newTestNode(name, desc, item, qualifiers, conditionObject, isNegated, values, filterItemList);
    }
    /**
     * Either side may hold the filtered item. A DataItem on either side is preferred over a
     * ResourceAwareStringExpression, the left side winning ties, and the other side becomes the
     * single value. If neither side qualifies, the result is null.
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_Comparison compExpr, FilterItemListInterface filterItemList){
        Object item  = null;
        Object conditionObject = compExpr.getComparisonOperator();
        boolean isNegated = compExpr.isNegated();
        List values = new ArrayList();

        Object valueExpr  = null;
        ExpressionInterface leftExpr = (ExpressionInterface) compExpr.getLeftExpression();
        ExpressionInterface rightExpr = (ExpressionInterface) compExpr.getRightExpression();
        if (leftExpr instanceof DataItem ) {
            item = leftExpr;
            valueExpr = rightExpr;
        }else if (rightExpr instanceof DataItem ) {
            item = rightExpr;
            valueExpr = leftExpr;
        }else if (leftExpr instanceof ResourceAwareStringExpression) {
            item = leftExpr;
            valueExpr = rightExpr;
        }else if (rightExpr instanceof ResourceAwareStringExpression) {
            item = rightExpr;
            valueExpr = leftExpr;
        }else {
            return null;
        }
        values.add( valueExpr );

        return newTestNode(name, desc, item, conditionObject, isNegated, values, filterItemList);
    }
    /**
     * The comparison list is passed on directly as the value list and converted in the main
     * newTestNode.
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_In inExpr, FilterItemListInterface filterItemList){
        Object item= inExpr.getWhatToCompare();
        Object conditionObject = SimpleConditionalExpression_In.class;
        boolean isNegated = inExpr.isNegated();
        List values  = inExpr.getComparisonList();

        return newTestNode(name, desc, item, conditionObject, isNegated, values, filterItemList);        
    }
    /**
     * The two values are the lower bound and then the upper bound.
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_Between betweenExpr, FilterItemListInterface filterItemList){
        Object item = betweenExpr.getWhatToCompare();
        Object conditionObject = SimpleConditionalExpression_Between.class;
        boolean isNegated = betweenExpr.isNegated();
        List values  = new ArrayList();
        values.add( betweenExpr.getLeftExpression() );
        values.add( betweenExpr.getRightExpression() );

        return newTestNode(name, desc, item, conditionObject, isNegated, values, filterItemList);        
    }
    /**
     * The contained text becomes the single value. The condition lists built in this class have no
     * Contains condition, so for items built here the condition lookup returns null.
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_Contains containsExpr, FilterItemListInterface filterItemList){
        Object item = containsExpr.getWhatToCompare();
        Object conditionObject = SimpleConditionalExpression_Contains.class;
        boolean isNegated = containsExpr.isNegated();
        List values  = new ArrayList();
        values.add( containsExpr.getWhatToContain() );

        return newTestNode(name, desc, item, conditionObject, isNegated, values, filterItemList);        
    }
    /**
     * The pattern becomes the single value. As with Contains, the condition lists built here have
     * no Like entry, so items from this class give null.
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_Like likeExpr, FilterItemListInterface filterItemList){
        Object item = likeExpr.getWhatToCompare();
        Object conditionObject = SimpleConditionalExpression_Like.class;
        boolean isNegated = likeExpr.isNegated();
        List values  = new ArrayList();
        values.add( likeExpr.getPatternExpression() );

        return newTestNode(name, desc, item, conditionObject, isNegated, values, filterItemList);        
    }
    /**
     * A null value list is passed through, and the node is built with no values.
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, SimpleConditionalExpression_TestForNull nullExpr, FilterItemListInterface filterItemList){
        Object item = nullExpr.getWhatToCompare();
        Object conditionObject = SimpleConditionalExpression_TestForNull.class;
        boolean isNegated = nullExpr.isNegated();
        List values  = null;

        return newTestNode(name, desc, item, conditionObject, isNegated, values, filterItemList);        
    }
    /**
     * Passes null qualifiers, so conditions are matched against the item's own list.
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, Object item, Object conditionObject, boolean isNegated, List values, FilterItemListInterface filterItemList ) {
        return newTestNode(name, desc, item, null, conditionObject, isNegated, values, filterItemList );

    }
    /**
     * Central node builder. It finds the filter item for the native item and the condition for the
     * object, negation and qualifiers, returning null when either is missing. Each value is
     * converted with the item's adjusted type and format text, while a null value list stays null.
     * Label and description are applied only when given.
     */
    public FilterLogicTestNodeInterface newTestNode(String name, String desc, Object item, List qualifiers, 
                                                    Object conditionObject, boolean isNegated, List values, 
                                                    FilterItemListInterface filterItemList )
    {
          FilterLogicTestNodeInterface testNode  = null;
          FilterItemInterface filterLogicItem = findMatchingFilterItem( filterItemList, item);
          if (filterLogicItem == null) {
               return null;
          }

          List filterLogicQualifiers = qualifiers;

          FilterConditionInterface filterLogicCondition = findMatchingConditionObject(filterLogicItem, conditionObject, isNegated, qualifiers);
          if (filterLogicCondition == null) {
              return null;
          }
          
          String sasFormatText = getFilterItemSASFormatText( filterLogicItem );
          long itemType = getAdjustedFilterItemType( filterLogicItem );
          
          List valuesList  = null;  
          if (values != null ){
              valuesList = new ArrayList( values.size() );
              Iterator i = values.iterator();
              Object v = null;
              for (;i.hasNext(); ) {    
                  v = i.next();
                  valuesList.add( createFilterValueFromNative( v, itemType, sasFormatText ) );
              }
              values = null;
          }

          testNode = new DefaultFilterLogicTestNode(filterLogicItem, filterLogicQualifiers, filterLogicCondition, valuesList);

          if (name != null) {
              testNode.setFilterLabel(name);
          }
          if (desc != null) {
               testNode.setFilterDescription(desc);
          }

         return testNode;    
    }

    /**
     * Created on first use and cached without synchronization. The template is typed TYPE_NUMERIC
     * and carries the OLAP measure conditions, which are the types and conditions used for
     * measure-qualified tests.
     */
    private FilterItemInterface getQualifierItemTemplate() {
        if (templateQualifierItem  == null) {
            templateQualifierItem  = new DefaultFilterItem("<Qualifying Measure Template>", getOLAPMeasureConditionList(), true, (List) null, (List)null );
            ((DefaultFilterItem) templateQualifierItem ).setItemType( ExpressionInterface.TYPE_NUMERIC );
        }
        return templateQualifierItem ;
    }

    /**
     * Builds one qualifier per non-null data item whose expression is a Measure, labelled with the
     * item's label plus " <Measure Qualifier>". Example: items Sales (a measure) and Region (a
     * level) give a list with only the Sales qualifier. Returns null for a null list or when no
     * measures are found.
     */
    public FilterQualifierListInterface getQualifiers(List items){
        FilterQualifierListInterface result  = null;
        List listOfItems = new ArrayList();

        if (items == null) {
            return null;
        }

        Iterator iter = items.iterator();
        while(iter.hasNext()){
            DataItem item  = (DataItem) iter.next();
            if (item != null) {
                DefaultFilterQualifier qualifier = null;
                String itemName  = item.getLabel();
                ExpressionInterface expr  = item.getExpression();
                if (expr instanceof Measure){
                   qualifier = new DefaultFilterQualifier( itemName + " <Measure Qualifier>", item);
                }
                if (qualifier != null) {
                    listOfItems.add( qualifier );
                }
            }

        }//while

        if (listOfItems.size() == 0) {
            return null;
        }
        result = new DefaultFilterQualifierList(listOfItems);
        return result;
    }
    
    /**
     * Returns a DeferredRetrievalList without querying; values are fetched on first access.
     * Returns null when the factory has no data service.
     */
    public List getDataServiceValues(DataItem item)
    {
        List filterItemValues  = null;
        if (_dataService == null){
            Logger.debug ("_DEBUG_: No data service to get values of " + item.getLabel(), getClass() );
            return null;
        }
        filterItemValues  = new DeferredRetrievalList(_dataService, item ); 
        return filterItemValues;
    }

    /**
     * Converts a data service value. The formatted text is trimmed and stays "" if reading it
     * fails; the type is the data's expression type, else its JDBC type, or -1 for a null value.
     * The unformatted value is the explicit double for time values (possibly null) and the data's
     * string otherwise; the data's class is stored as the format.
     */
    public FilterValueInterface newFilterDataValue( PossibleFilterValue value )
    {
        String formattedValue = "";
        Object unformattedValue = null;
        Object data = null;
        int dataType = -1;
        if (value != null){
            try {
                formattedValue = value.getFormatted();
                if (formattedValue != null)
                    formattedValue  = formattedValue.trim();
            }catch (DataServicesException e){
                e.printStackTrace();
            }
            try {
                data = value.getUnformatted();
            }catch (DataServicesException e){
                e.printStackTrace();
            }
            if (data instanceof ExpressionInterface) {
                dataType  = ((ExpressionInterface) data).getExpressionType();
            }else {
                dataType = value.getJDBCType();
            }
        }
        Object format = null;
        if (data != null) {
            format  = data.getClass();
            if (data instanceof AbstractTimeValueExpression ){
                unformattedValue = ((AbstractTimeValueExpression) data).getExplicitDoubleValue();
            }else {
                unformattedValue = data.toString();
            }
        }
        return new DefaultFilterValue( data, formattedValue, dataType, format, unformattedValue );
    }

    /**
     * Converts a lookup value using the data item's type. When the unformatted data is not an
     * expression, the type ignoring forced formatting applies and numeric or character data
     * becomes a constant of that type. The formatted text is trimmed, and the data's class is
     * stored as the format.
     */
    public FilterValueInterface newFilterDataValue( LookupValue value, DataItem dataItem )
    {
        String formattedValue = "";
        Object unformattedValue = null;
        Object data = null;
        int dataType = -1;
        if (value != null){
            formattedValue = value.getFormattedValue(); 
            if (formattedValue != null)
                formattedValue  = formattedValue.trim();
            data = value.getUnformattedValue();
            if (data instanceof ExpressionInterface) {
                dataType  = ((ExpressionInterface) data).getExpressionType();
            }else {
                dataType = dataItem.getExpressionTypeIgnoringFormattingForced();
                // Types TYPE_NUMERIC and TYPE_CHARACTER are wrapped as constant expressions of that type.
                switch (dataType){
                  case ExpressionInterface.TYPE_NUMERIC :
                  case ExpressionInterface.TYPE_CHARACTER :
                      data = newConstantExpression( data.toString(), dataType );
                      break;
                }
            }
        }
        Object format = null;
        if (data != null) {
            format  = data.getClass();
            switch (dataType) {
                // For types TYPE_DATE, TYPE_TIME and TYPE_DATETIME the unformatted text is parsed as a double, so "123.5" gives
                // 123.5. Text that is not a number falls back to data.toString.
                case ExpressionInterface.TYPE_DATE:
                case ExpressionInterface.TYPE_TIME:
                case ExpressionInterface.TYPE_DATETIME:
                        // Date, time and datetime values are parsed from the lookup's own
                        // unformatted text, not from the possibly wrapped data.
                        String doubleTxt  = value.getUnformattedValue(); 
                        if  (doubleTxt != null){
                            try { 
                                Double timeVal  = new Double(doubleTxt);
                                unformattedValue  = timeVal;
                            }catch (NumberFormatException nfe){
                                /* IGNORE */
                            }    
                        }
                        break;    
                  default:
                      unformattedValue = data.toString();
                      break;
            }
            if (unformattedValue == null) {
                unformattedValue = data.toString();
            }
        }
        return new DefaultFilterValue( data, formattedValue, dataType, format, unformattedValue );
    }


    /**
     * Computes measure qualifiers once for all usable items and passes them to each conversion.
     * Items that convert are collected in order and, when a lookup map is given, mapped from
     * DataItem to filter item. Items without an expression or that fail to convert are logged as
     * warnings and skipped. Without a model the result is an empty list.
     */
    public List getFilterableItems(boolean includeBaseModels, Map filterItemLookup)
    {
        FilterItemInterface filterItem;
        List listOfItems = new ArrayList();
        if (_businessModel == null ) {
            return listOfItems;
        }
        List items = getDataItems(includeBaseModels);
        if (items == null)
           return listOfItems;

        FilterQualifierListInterface qualifiers  = getQualifiers( items );
        String itemName ;

        Iterator iter = items.iterator();
        while(iter.hasNext()){
            DataItem dataItem  = (DataItem) iter.next();
            if (dataItem != null) {
                filterItem = null;
                String msg="";
                itemName = dataItem.getLabel();
                ExpressionInterface expression  = dataItem.getExpression();
                if (expression != null) {
                    filterItem = convertToFilterableItem(expression, itemName, dataItem, qualifiers );
                    if (filterItem == null ) {
                        msg = "Could not convert Expression to FilterItemInterface (expression=" + expression + ")";
                    }
                }else {
                    msg = "DataItem's Expression is null";
                } 
                if (filterItem != null) {
                    listOfItems.add(filterItem);
                    if (filterItemLookup != null){
                        filterItemLookup.put( dataItem, filterItem );
                    }
                }else {
                    Class itemClass = dataItem.getClass();
                    String itemClassName = itemClass.getName();
                    Logger.warn (  "_DEBUG_:###" + msg
                                        + ", class = " + itemClassName + " for " + itemName
                                        + " [" + dataItem + "]"
                                        , getClass()
                                      );
                }
            }
        }
        return listOfItems;
    }

    /**
     * Measures get the OLAP measure conditions, the boolean constructor flag set to true and no
     * value list. When qualifiers exist, the shared template also becomes the qualified item.
     */
    public FilterItemInterface convertToFilterableItem(Measure olapMeasure, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers)
    {
        DefaultFilterItem filterItem = null;
        filterItem = new DefaultFilterItem( (itemName + " <Measure>" ), getOLAPMeasureConditionList(), 
                                              true,
                                            (List) null, 
                                             null );
        if (filterItem != null){
            filterItem.setItem( dataItem );
            if (qualifiers != null) {
                filterItem.setQualifierList( qualifiers );
                filterItem.setQualifiedItem( getQualifierItemTemplate() );
            }
        }
        return filterItem;
    }

    /**
     * Only members with at least one child member become filter items, and their children are the
     * values. A cardinality of zero or below, a failure to read cardinality or children, or an
     * empty child list gives null, which getFilterableItems logs. Example: cardinality 3 with
     * three children gives a "<Member>" item listing them.
     */
    public FilterItemInterface convertToFilterableItem( Member olapMember, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers  )
    {
        DefaultFilterItem filterItem = null;
        int childrenCardinality = -1;
        try {
            childrenCardinality = olapMember.getChildrenCardinality();
        }catch (MetadataException me){
            Logger.warn (  "_DEBUG_: could not get Child Cardinality of Member=" + itemName, getClass(), me );
        }
        Logger.debug("_DEBUG_:     " + itemName + ": Child Cardinality = " + childrenCardinality , getClass());
        List childMembers = null;
        if ( childrenCardinality > 0 ) {
            try {
                childMembers = olapMember.getChildrenMembers();
            }catch (MetadataException me){
                Logger.warn (  "_DEBUG_: IGNORE: could not get Child Members of Member=" + itemName, getClass(), me );
            }
            if ((childMembers != null) && ( childMembers.size() == 0) ) {
                childMembers = null;
            }
        }
        if (childMembers != null) {
            filterItem = new DefaultFilterItem( (itemName + " <Member>"), getOLAPMemberConditionList(), 
                                                  false,
                                                (List) null, 
                                             childMembers );
            if (qualifiers != null) {
                filterItem.setQualifierList( qualifiers );
                filterItem.setQualifiedItem( getQualifierItemTemplate() );
            }
        }        
        if (filterItem != null){
            filterItem.setItem( dataItem );
        }
        return filterItem;
    }

    /**
     * A level's members become its values, with an empty list stored as null. A failure to read
     * the members returns null.
     */
    public FilterItemInterface convertToFilterableItem(Level olapLevel, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers)
    {

        DefaultFilterItem filterItem = null;
        List levelMembers = null;
        try {
            levelMembers= olapLevel.getMembers(); 
        }catch (MetadataException me){
            Logger.error ( "_DEBUG_:### Could not get Members of Level=" + itemName, getClass(), me );
            return null;
        }
        if ((levelMembers != null)  && ( levelMembers.size() == 0 )) {
            levelMembers = null;
        }

        filterItem = new DefaultFilterItem( (itemName + " <Level>"), getOLAPMemberConditionList(), 
                                              false,
                                            (List) null, 
                                         levelMembers );

        if (qualifiers != null) {
            filterItem.setQualifierList( qualifiers );
            filterItem.setQualifiedItem( getQualifierItemTemplate() );
        }
               
        if (filterItem != null){
            filterItem.setItem( dataItem );
        }
        return filterItem;
    }

    /**
     * A hierarchy's levels become its values, with an empty list stored as null; a failure to read
     * them returns null.
     */
    public FilterItemInterface convertToFilterableItem(Hierarchy olapHierarchy, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers)
    {
        DefaultFilterItem filterItem = null;
        List hierarchyLevels;
        try {
            hierarchyLevels = olapHierarchy.getLevels();
        }catch (MetadataException me){
            Logger.error("_DEBUG_:### Could not get Levels of Hierarchy=" + itemName, getClass(), me );
            return null;
        }
        if (( hierarchyLevels != null ) &&  (hierarchyLevels.size() == 0) ) {
             hierarchyLevels = null;
        }

        filterItem = new DefaultFilterItem( (itemName + " <Hierarchy>"), getOLAPMemberConditionList(), 
                                          false,
                                        (List) null, 
                                     hierarchyLevels );

        if (qualifiers != null) {
            filterItem.setQualifierList( qualifiers );
            filterItem.setQualifiedItem( getQualifierItemTemplate() );
        }
        if (filterItem != null){
            filterItem.setItem( dataItem );
        }
        return filterItem;
    }

    /**
     * A dimension's hierarchies become its values, labelled with the plain item name. When debug
     * is enabled the first hierarchy's class and caption are logged.
     */
    public FilterItemInterface convertToFilterableItem(Dimension olapDimension, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers )
    {
        DefaultFilterItem filterItem = null;
        List dimensionHierarchies=null;
        try {
            dimensionHierarchies = olapDimension.getHierarchies();
        }catch (MetadataException me){
            Logger.error("_DEBUG_:### Could not get Hierarchies of Dimension=" + itemName, getClass(), me );
            return null;
        }
        if (( dimensionHierarchies != null ) && (dimensionHierarchies.size() == 0) ) {
            dimensionHierarchies= null;
        }
        if ( Logger.isDebugEnabled( getClass() ) && (dimensionHierarchies != null) ) {
            Object obj = dimensionHierarchies.get(0);
            Logger.debug("_DEBUG_:  --- class of Dimension Hierarchy 1 = " + obj.getClass().getName(), getClass() );
            if ( obj instanceof Hierarchy){
                Hierarchy olapDimensionHierarchy  = (Hierarchy) obj;
                try{
                    Logger.debug   ("_DEBUG_:  Dimension Hierarchy Name = " + olapDimensionHierarchy.getHierarchyCaption() , getClass() );
                }catch (MetadataException e) {
                    Logger.error("_DEBUG_: Error getting hierarchy info!", getClass(), e);
                } 
            }
        }

        filterItem = new DefaultFilterItem( itemName, getOLAPMemberConditionList(), 
                                          false,
                                        (List) null, 
                                     dimensionHierarchies );

        if (qualifiers != null) {
            filterItem.setQualifierList( qualifiers );
            filterItem.setQualifiedItem( getQualifierItemTemplate() );
        }
        if (filterItem != null){
            filterItem.setItem( dataItem );
        }
        return filterItem;
    }



    /**
     * Convert a relational 'Column' to a FilterItemInterface that can be displayed in a FilterDialog
     * 
     * @param columnItem Column
     * @param itemName String
     * @param dataItem DataItem
     * @return FilterItemInterface
     */
    public FilterItemInterface convertToFilterableItem(Column columnItem, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers)
    {
        // Relational columns get deferred data service values and conditions chosen by the
        // column's expression type. The qualifiers, possibly null, are set without a
        // qualified-item template.
        DefaultFilterItem filterItem = null;
        List dataValues  = getDataServiceValues(dataItem);

        filterItem = new DefaultFilterItem( itemName, getRelationalConditions(columnItem), 
                                          true,
                                         (List) null, 
                                      dataValues );
        if (filterItem != null){
            filterItem.setItem( dataItem );
            filterItem.setQualifierList( qualifiers );
        }
        return filterItem;
    }

    /**
     * In an OLAP model a string expression gets the measure conditions, and in a relational model
     * conditions by its type; either way values come from the data service.
     */
    public FilterItemInterface convertToFilterableItem(StringExpression stringExpression, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers) 
    {
        boolean isOlap = false;
        if ((this._businessModel != null)  &&
            (this._businessModel.getStructure() != null)) {
                    isOlap = this._businessModel.getStructure().isOLAP();
        }
        if (Logger.isDebugEnabled( getClass() ) ) {
            String msg = (isOlap ? "<OLAP - StringExpression>" : "<Relational - StringExpression>");
            Logger.debug(  "_DEBUG_:   "+ msg + " Name = " + BaseFilterObjectFactory.getExpressionUtilText(stringExpression), getClass() );
        }
        DefaultFilterItem filterItem = null;
        List dataValues  = getDataServiceValues(dataItem);
        filterItem = new DefaultFilterItem( itemName, 
                                           (isOlap ?
                                                getOLAPMeasureConditionList() :
                                                getRelationalConditions(stringExpression)
                                                 ), 
                                               true,
                                               (List) null, 
                                            dataValues );
        if (filterItem != null){
            filterItem.setItem( dataItem );
            filterItem.setQualifierList( qualifiers );
        }
        return filterItem;
    }


   /**
    * Like the Column case, with " <ConstantExpression>" appended to the label.
    */
   public FilterItemInterface convertToFilterableItem(ConstantExpression constantExpression, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers) 
    {
        DefaultFilterItem filterItem = null;
        List dataValues  = getDataServiceValues(dataItem);
        filterItem = new DefaultFilterItem( itemName +" <ConstantExpression>", getRelationalConditions(constantExpression), 
                                                 true,
                                               (List) null, 
                                            dataValues );
        if (filterItem != null){
            filterItem.setItem( dataItem );
            filterItem.setQualifierList( qualifiers );
        }
        return filterItem;
    }
    /**
     * Convert a relational 'FunctionCall' to a FilterItemInterface that can be displayed in a FilterDialog
     * 
     * @param functionCall FunctionCall
     * @param itemName String
     * @param dataItem DataItem
     * @return FilterItemInterface
     */
    public FilterItemInterface convertToFilterableItem(FunctionCall functionCall, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers)
    {
        // Like the Column case, with " <FunctionCall>" appended to the label.
        DefaultFilterItem filterItem = null;
        List dataValues  = getDataServiceValues(dataItem);

        filterItem = new DefaultFilterItem( itemName + " <FunctionCall>", getRelationalConditions(functionCall), 
                                              true,
                                            (List) null, 
                                         dataValues );
        if (filterItem != null){
            filterItem.setItem( dataItem );
            filterItem.setQualifierList( qualifiers );
        }
        return filterItem; 
    }

    /**
     * Convert Expression to FilterItemInterface.
     * @param expression ExpressionInterface
     * @param itemName String
     * @param dataItem DataItem
     * @return FilterItemInterface
     */
    public FilterItemInterface convertToFilterableItem(ExpressionInterface expression, String itemName, DataItem dataItem, FilterQualifierListInterface qualifiers)
    {
        // Without a caller-supplied data item, a temporary one holding the expression is added to
        // the model so the value queries have an item to run against. It is removed in the outer
        // finally, and the returned filter item then refers to the expression, not the removed
        // data item.
        DataItem localItem = null;
        if (dataItem == null) {
            /**
             * Create a temporary DataItem for the value queries; only done 
             * when the caller hasn't provided a DataItem.
             */
            try {
                localItem = this._businessModel.newDataItem();
                localItem.setExpression( expression );
                this._businessModel.addBusinessItem( localItem );
                dataItem = localItem;
            }catch (MetadataException me){
                // Just log a warning; there is no practical resolution here.
                Logger.warn ("_DEBUG_: Unable to create/init local DataItem: " + me.getMessage(), getClass(), me);
                return null;
            }
        }
        FilterItemInterface filterItem = null;
        try{
            // Checks run in this order, so an expression matching more than one class takes the
            // first branch. Conditional expressions deliberately produce null, and unknown kinds
            // are logged only when debug logging is enabled.
            if (expression instanceof Measure) {
                filterItem = this.convertToFilterableItem((Measure)expression, itemName, dataItem, qualifiers);
            }else if (expression instanceof Member) {
                filterItem = this.convertToFilterableItem((Member)expression, itemName, dataItem, qualifiers);
            } else if (expression instanceof Level) {
                filterItem = this.convertToFilterableItem((Level)expression, itemName, dataItem, qualifiers);
            } else if (expression instanceof Hierarchy) {
                filterItem = this.convertToFilterableItem((Hierarchy)expression, itemName, dataItem, qualifiers);
            } else if (expression instanceof Dimension) {
                filterItem = this.convertToFilterableItem((Dimension)expression, itemName, dataItem, qualifiers);
            }else if (expression instanceof StringExpression) {
                filterItem = this.convertToFilterableItem((StringExpression)expression, itemName, dataItem, qualifiers);
            }else if (expression instanceof Column) {
                filterItem = this.convertToFilterableItem((Column)expression, itemName, dataItem, qualifiers);
            }else if (expression instanceof ConstantExpression) {
                filterItem = this.convertToFilterableItem((ConstantExpression)expression, itemName, dataItem, qualifiers);
            }else if (expression instanceof FunctionCall) {
                filterItem = this.convertToFilterableItem((FunctionCall)expression, itemName, dataItem, qualifiers);
            }else if (  (expression instanceof CompoundConditionalExpression)  ||
                        (expression instanceof SimpleConditionalExpression_In) ||
                        (expression instanceof SimpleConditionalExpression_Between) ||
                        (expression instanceof SimpleConditionalExpression_Comparison) ||
                        (expression instanceof SimpleConditionalExpression_TestForNull) || 
                        (expression instanceof ConditionalExpression)
                         ) {
                // conditional expressions are not filterable items
            }else if (Logger.isDebugEnabled( getClass() ) ) {
                Class itemClass = expression.getClass();
                String itemClassName = itemClass.getName();
                Logger.error   ("_DEBUG_:###  Unknown Expression class = " + itemClassName + " for " + itemName + " [" + dataItem + "]", getClass() );
            }
            // Applied before values are fetched so the type and date formatter are already set; it
            // ignores a null filter item.
            setFilterItemProperties(filterItem, dataItem);
            if (localItem == null){
                // no temporary item to remove
                return filterItem; 
            }
            // retrieve the values now, while the temporary item is still in the model
            if (filterItem != null) {
                // With a temporary item, values are fetched now, while it is still in the model,
                // with logging silenced and the previous silence state restored in finally.
                boolean silent  = Logger.isSilent();
                try {
                    Logger.setSilent( true );
                    FilterValuesInterface valueList = filterItem.getActualValues();
                    if (valueList != null){
                        // Deferred lists are retrieved and then detached from the temporary item;
                        // any other value list is loaded by asking for its first values.
                        if (valueList instanceof DeferredRetrievalList) {
                            ((DeferredRetrievalList) valueList).retrieve();
                            ((DeferredRetrievalList) valueList)._dataItem = null;
                        }else {
                            valueList.getFirstValues(0);
                        }
                    }
                    valueList= filterItem.getPossibleValues();
                    if (valueList != null){
                        if (valueList instanceof DeferredRetrievalList) {
                            ((DeferredRetrievalList) valueList).retrieve();
                            ((DeferredRetrievalList) valueList)._dataItem = null;
                        }else {
                            valueList.getFirstValues(0);
                        }
                    }
                }catch(DataRetrievalError e){
                    // On a retrieval error both value lists are cleared before the error is
                    // rethrown, and the temporary item is still removed by the outer finally.
                    if (filterItem instanceof DefaultFilterItem) {
                        ((DefaultFilterItem) filterItem).setActualValues((Collection) null);
                        ((DefaultFilterItem) filterItem).setPossibleValues((Collection) null);
                    }
                    throw e;
                }finally {
                    Logger.setSilent(silent);
                    // the temporary DataItem is replaced by its expression
                    if (filterItem instanceof DefaultFilterItem) {
                        ((DefaultFilterItem) filterItem).setItem( dataItem.getExpression()  );
                    }
                }
            }
        }finally{
            if (localItem != null){
                // remove the temporary DataItem from the BusinessModel
                try {
                    this._businessModel.removeBusinessItem(localItem);
                }catch (MetadataException e){
                    Logger.warn( new StringBuffer("_DEBUG_:Unable to remove temporary DataItem from BusinessModel:\n")
                               .append("  IntraModelID=").append(localItem.getIntraModelID() ).toString(), getClass(), e);
                }
            }
        }
        localItem = null;
        dataItem = null;
        return filterItem;
    }
    protected void setFilterItemProperties(FilterItemInterface filterItem, DataItem dataItem)
    {
        // Sets the item's type from the data item's type ignoring forced formatting. Date, time
        // and datetime items also get a FilterValueFormatter that uses the item's own format in
        // GMT; other types keep their formatter.
        String sasFormatText;
        if ((filterItem != null) && (dataItem != null) && (filterItem instanceof DefaultFilterItem)) {
            Format formatter;
            DefaultFilterItem editableItem  = (DefaultFilterItem) filterItem;
            int expType = dataItem.getExpressionType();
            // The type ignoring forced formatting is stored. Types TYPE_DATE, TYPE_TIME and TYPE_DATETIME get a formatter using the
            // item's SAS format in GMT.
            expType = dataItem.getExpressionTypeIgnoringFormattingForced();
            editableItem.setItemType( expType );
            sasFormatText = dataItem.getFormat();
            switch (expType) {
              case ExpressionInterface.TYPE_DATE:
              case ExpressionInterface.TYPE_TIME:
              case ExpressionInterface.TYPE_DATETIME:
                      formatter= new FilterValueFormatter( sasFormatText, expType, TimeZone.getTimeZone("GMT"));
                      editableItem.setUserValueFormatter(formatter);
                     break;    
              default:
                  break;
            }
        }

    }

    /**
     * Treats formatting as not forced, so the null tests are included.
     */
    public  FilterConditionListInterface getRelationalConditions( ExpressionInterface expression)
    {                    
        return getRelationalConditions(expression, false);
    }

    /**
     * Uses the item's forced-formatting flag. A DataItem argument selects this overload over the
     * ExpressionInterface one.
     */
    public  FilterConditionListInterface getRelationalConditions( DataItem item )
    {
        return getRelationalConditions( item, item.isFormattingForced() );
    }


    /**
     * Chooses the conditions by the expression's type: TYPE_UNKNOWN uses the general list,
     * TYPE_CHARACTER the character list, and every other type, dates included, the numeric list.
     * The three lists currently come from the same method. A null expression gives an empty
     * condition list model.
     */
    public FilterConditionListInterface getRelationalConditions( ExpressionInterface expression, boolean forcedFormatting )
    {
        DefaultFilterConditionList model = new DefaultFilterConditionList();
        if (expression != null) {
            Object[] conditions  = null;
           Logger.debug("_DEBUG_:Expression type: "  + expression.getExpressionType() , getClass() );
            switch ( expression.getExpressionType() ) {
                   case ExpressionInterface.TYPE_UNKNOWN :
                      conditions = getRelationalConditions(forcedFormatting);
                      break;
                   case ExpressionInterface.TYPE_CHARACTER :
                      conditions = getRelationalCharacterConditions(forcedFormatting);
                      break;
                   default:
                      conditions = getRelationalNumericConditions(forcedFormatting);
                      break;
            }//switch
            
            model.setConditionList( Arrays.asList( conditions ) );
        }
        return model;
    }
    /**
     * <p>
     *  getRelationalConditions - if forcedFormatting is true, there is no search for null (isNull / isNotNull)
     * </p>
     * @param forcedFormatting boolean
     * @return FilterConditionInterface[]
     */
    public FilterConditionInterface[] getRelationalConditions(boolean forcedFormatting)
    {
        FilterConditionInterface result[];
        // Both arrays list the conditions in this order; the forced-formatting array is the same
        // ten without IS_NULL and IS_NOT_NULL.
        if (!forcedFormatting) {
            result   = new FilterConditionInterface[] 
                                  { IS_EQUALS, IS_NOT_EQUALS, IS_IN_LIST, IS_NOT_IN_LIST,
                                    IS_LESS_THAN, IS_LESS_THAN_OR_EQUAL, 
                                    IS_GREATER_THAN, IS_GREATER_THAN_OR_EQUAL, 
                                    IS_BETWEEN, IS_NOT_BETWEEN, 
                                      IS_NULL, IS_NOT_NULL};
        }else {
            result   = new FilterConditionInterface[] 
                                  { IS_EQUALS, IS_NOT_EQUALS, IS_IN_LIST, IS_NOT_IN_LIST,
                                    IS_LESS_THAN, IS_LESS_THAN_OR_EQUAL, 
                                    IS_GREATER_THAN, IS_GREATER_THAN_OR_EQUAL, 
                                    IS_BETWEEN, IS_NOT_BETWEEN};
        }//if
        return result;
    }//getRelationalConditions()

    /**
     * Delegates to getRelationalConditions(boolean) and returns the same ten or twelve conditions.
     */
    public FilterConditionInterface[] getRelationalCharacterConditions( boolean forcedFormatting )
    {
        return getRelationalConditions( forcedFormatting);
    }

    /**
     * Delegates to getRelationalConditions(boolean) and returns the same ten or twelve conditions.
     */
    public FilterConditionInterface[] getRelationalNumericConditions( boolean forcedFormatting )
    {
        return     getRelationalConditions( forcedFormatting );
    }

    /**
     * All twelve conditions in the relational order, with no forced-formatting variant.
     */
    public FilterConditionListInterface getOLAPMeasureConditionList()
    {
        Object[] conditionsAll  = { IS_EQUALS, IS_NOT_EQUALS, IS_IN_LIST, IS_NOT_IN_LIST,
                                        IS_LESS_THAN, IS_LESS_THAN_OR_EQUAL, IS_GREATER_THAN, IS_GREATER_THAN_OR_EQUAL,
                                        IS_BETWEEN, IS_NOT_BETWEEN, 
                                      IS_NULL, IS_NOT_NULL };
        DefaultFilterConditionList model = new DefaultFilterConditionList();
        model.setConditionList( Arrays.asList( conditionsAll ) );
        return model;
    }

    /**
     * Members, levels, hierarchies and dimensions allow only equality and list membership, negated
     * or not: four conditions.
     */
    public FilterConditionListInterface getOLAPMemberConditionList()
    {
        Object[] conditionsWithOnlyEquivalence  = { IS_EQUALS, IS_NOT_EQUALS, 
                                                     IS_IN_LIST, IS_NOT_IN_LIST,  
                                                    };
        DefaultFilterConditionList model = new DefaultFilterConditionList();
        model.setConditionList( Arrays.asList( conditionsWithOnlyEquivalence ) );

        return model;
    }


    /**
     * Returns a filter item for arbitrary data. An existing filter item, or one the list already
     * knows, is returned directly. Otherwise an expression and label are taken from a FilterValue
     * (its expression data and formatted text), a DataItem, or an expression's readable text, and
     * converted with no qualifiers. Other kinds of data, or no expression, give null.
     */
    public FilterItemInterface createFilterItemFromNative( Object data, FilterItemListInterface fili )
    {
        FilterItemInterface newItem  = null ;

        if (data != null) {                                           
            if (data instanceof FilterItemInterface) {
                return (FilterItemInterface) data;
            }else if (fili != null){                               
                newItem  =  findMatchingFilterItem( fili , data );
                if (newItem != null) {
                    return newItem;
                }
            }

           ExpressionInterface expression=null;
            String itemName=null;
            DataItem dataItem=null;
            FilterQualifierListInterface qualifiers=null;
            if (data instanceof FilterValueInterface) {
                FilterValueInterface filterValue = (FilterValueInterface) data;
                if (filterValue.getData()  instanceof ExpressionInterface ) {
                    expression  = (ExpressionInterface) filterValue.getData();
                }
                itemName  = filterValue.getFormattedValue();
                if (expression instanceof DataItem) {
                    dataItem = (DataItem) expression;
                }
            }else if (data instanceof DataItem)  {
                dataItem  = (DataItem) data;
                expression  = dataItem.getExpression();
                itemName = dataItem.getLabel();
            }else if (data instanceof ExpressionInterface ) {
                expression  = (ExpressionInterface) data;
                itemName = getExpressionUtilText(expression);
            }

            if (expression != null) {
                newItem = convertToFilterableItem( expression, itemName, dataItem, qualifiers );
            }
        }
        return newItem ;

    }

    /**
     * Limit later passed to the Governing object for value queries.
     */
    public int getMaxOutputObservations()
    {
        return _governingLimit;
    }
    /**
     * No range check is applied; the value is passed to Governing as is.
     */
    public void setMaxOutputObservations( int max )
    {
        _governingLimit = max;
    }

    /**
     * Acts only when the locale reference changes, and passes it to all twelve conditions.
     * Formatters already cached by the lazy getters keep the locale they were built with.
     */
    public void setLocale(Locale loc)
    {
        if (_locale != loc ){
            _locale = loc;
            FilterConditionInterface[] conditionsAll   = { IS_EQUALS, IS_NOT_EQUALS, IS_IN_LIST, IS_NOT_IN_LIST,
                                                            IS_LESS_THAN, IS_LESS_THAN_OR_EQUAL, IS_GREATER_THAN, IS_GREATER_THAN_OR_EQUAL,
                                                            IS_BETWEEN, IS_NOT_BETWEEN, 
                                                          IS_NULL, IS_NOT_NULL };
            for (int i=0; i<conditionsAll.length; i++ ) {
                conditionsAll[i].setLocale(loc);
            }
        }
    }


    /**
     * May return null; callers that need a locale fall back to Locale.getDefault().
     */
    public Locale getLocale()
    {
        return _locale;

    }


    /**
     * Returns the item's type unchanged, or TYPE_UNKNOWN for null.
     */
    protected static long getAdjustedFilterItemType(FilterItemInterface item )
    {
        // No adjustment is made beyond the null check.
        long type  = ExpressionInterface.TYPE_UNKNOWN;
        if( item!= null )
         {
            type  = item.getItemType();
        }
        return type;
    }

    /**
     * Returns an expression unchanged, and for null returns a constant with a null value of the
     * given type. Date, time and datetime types build time value expressions: a Double is treated
     * as a numeric value, converted to a Date and also kept as the explicit double, while anything
     * else is parsed with getDateOrNullFromNative, possibly giving a null Date. Every other type
     * becomes a string expression of that type.
     */
    public ExpressionInterface createExpressionFromNative( Object nativeObject, int expressionType )
    {
        ExpressionInterface expression;
        expression = null;
        Locale locale  = getLocale();
        if (locale == null ) 
            locale = Locale.getDefault();
        if (nativeObject != null) {
            if (nativeObject instanceof ExpressionInterface) {
                return (ExpressionInterface) nativeObject;
            }else {
                switch ( expressionType ) {
                    // default sits before cases TYPE_CHARACTER and 11 and falls through into them. Any type
                    // other than TYPE_DATE, TYPE_TIME or TYPE_DATETIME becomes a string expression of that type.
                    default:
                    case ExpressionInterface.TYPE_CHARACTER :
                    case 11 :
                        return newStringExpression( nativeObject.toString(), expressionType ); 
                    case ExpressionInterface.TYPE_DATE:
                        DateValueExpression dateExpression = new DateValueExpression();
                        if (nativeObject instanceof Double){
                            Double timeVal = (Double) nativeObject;
                            Date newDate = createJavaDateFromSASDate ( timeVal.doubleValue() );
                            dateExpression.setValue( newDate );
                            dateExpression.setExplicitDoubleValue( timeVal );
                        }else {
                            Date date = getDateOrNullFromNative(nativeObject, expressionType, locale );
                            dateExpression.setValue( date );
                        }
                        return dateExpression;
                    case ExpressionInterface.TYPE_TIME :
                        TimeValueExpression timeExpression = new TimeValueExpression();
                        if (nativeObject instanceof Double){
                            Double timeVal = (Double) nativeObject;
                            Date newDate = createJavaDateFromSASTime ( timeVal.doubleValue() ); 
                            timeExpression.setValue( newDate );
                            timeExpression.setExplicitDoubleValue( timeVal );
                        }else {
                            Date date = getDateOrNullFromNative(nativeObject, expressionType, locale );
                            timeExpression.setValue( date );
                        }
                        return timeExpression;
                    case ExpressionInterface.TYPE_DATETIME :
                        TimestampValueExpression datetimeExpression = new TimestampValueExpression();
                        if (nativeObject instanceof Double){
                            Double timeVal = (Double) nativeObject;
                            Date newDate =  createJavaDateFromSASDateTime ( timeVal.doubleValue() );
                            datetimeExpression.setValue( newDate );
                            datetimeExpression.setExplicitDoubleValue( timeVal );
                        }else {
                            Date date = getDateOrNullFromNative(nativeObject, expressionType, locale );
                            datetimeExpression.setValue( date );
                        }
                        return datetimeExpression;
                    }
            }
        }else {
            expression =  newConstantExpression( null , expressionType );
        }
        return expression;
    }



    /**
     * Returns a Date as it is; otherwise parses the object's string in GMT. The default format for
     * the type is tried first, then the locale's MEDIUM java.text format. Null input or a failure
     * of both parses gives null, and failures are logged only under debug.
     */
    public static Date getDateOrNullFromNative( Object nativeObject, int expressionType, Locale locale ) 
    {
        if( nativeObject instanceof Date ) {
            return (Date) nativeObject;
        }

        TimeZone timezone = TimeZone.getTimeZone( "GMT" );
        Date date  = null;
        if (nativeObject != null )
         {
            String text = nativeObject.toString();

            // first try the default SAS format for the type, then the locale's java.text formats
            try {
                String sasFormatText = StringExpressionUtil.getDefaultSASFormatText( expressionType );
                date = StringExpressionUtil.parseDateFromString(text, sasFormatText, locale, timezone);
            }catch (ParseException e) {
                /**IGNORE**/
              date = null;
            }

            if (date == null ) {        
                try {
                    DateFormat dateFormatter = null;
                    // Types other than TYPE_DATE and TYPE_TIME, including TYPE_DATETIME, use the combined date-time MEDIUM
                    // format.
                    switch ( expressionType ){
                        case ExpressionInterface.TYPE_DATE :
                                dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM,locale);
                                break;
                        case ExpressionInterface.TYPE_TIME :
                                dateFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM,locale);;
                                break;
                        default:
                                dateFormatter = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM, locale );
                                break;
                    }
                    date = StringExpressionUtil.parseDateFromString( text, dateFormatter, timezone );
                }catch (ParseException e) {
                       if (Logger.isDebugEnabled(BaseFilterObjectFactory.class) ) {
                               Class itemClass = nativeObject.getClass();
                               String itemClassName = itemClass.getName();
                               Logger.warn   (  "_DEBUG_:### PARSE FAILURE class = " + itemClassName 
                                                  + " for type " + expressionType 
                                                  + " [" + nativeObject + "]"
                                                  , BaseFilterObjectFactory.class 
                                                 );
                           e.printStackTrace();
                       }
                       date = null;
                }
            }
        }
        return date;
    }

    /**
     * Replaces, in the node's own list, each plain Date with a FilterValue typed and formatted by
     * the node's item, so that list must support set. Other entries are left alone.
     */
    public void wrapValueListDates(FilterLogicTestNodeInterface testNode )
    {
        if (testNode != null && testNode.getTestValuesList() != null  ){
            List values  = testNode.getTestValuesList();
            for (int i=0; i<values.size(); i++) {
                Object o = values.get(i);
                if (o instanceof Date ){
                    FilterItemInterface item = testNode.getFilterItem();
                    long type = getAdjustedFilterItemType( item );
                    String sasFormatText = getFilterItemSASFormatText( item );
                    o =  createFilterValueFromNative( o, type, sasFormatText );
                    values.set(i, o);            
                }
            }
        }
    }


    /**
     * Unwraps a filter item to its underlying item, a FilterItem to its expression, and returns
     * the format of a DataItem reached this way. Example: a filter item whose item is the
     * expression left by a temporary data item gives null unless that expression is itself a
     * DataItem.
     */
    protected static String getFilterItemSASFormatText( Object item )
    {
        if (item == null) 
        {
            return null;
        }
        String result = null;
        if (item instanceof FilterItemInterface) {
            item = ((FilterItemInterface) item).getItem();
        }
        if (item instanceof FilterItem){
            item = ((FilterItem) item).getExpression();
        }
        if (item instanceof DataItem) {
            result = ((DataItem) item).getFormat(); 
        }
        return result;
    }


/**
 * Uses this factory's model; the metadata comes from MetadataProvider.
 */
public MetadataInterface getMetadataInterface() throws MetadataException
{
    return getMetadataInterface( _businessModel );
}

public static MetadataInterface getMetadataInterface( BusinessModel model ) throws MetadataException
{
    return MetadataProvider.getMetadata( model );
}

/**
 * Takes the cube name from the data set instead of from the data item.
 */
public Map getLevelProperties(OLAPDataSetInterface model, DataItem di) throws OLAPException
{
     return getLevelProperties( model.getDatabaseMetadata(), di, model.getCubeName() );
}
/**
 * The cube name is null unless the item's expression is an OLAP item whose cube name can be read.
 */
public Map getLevelProperties(MetadataInterface metadata, DataItem di ) throws OLAPException
{
    String cubeName = getCubeName( di );
    return getLevelProperties( metadata, di, cubeName);
}

/**
 * Groups the OLAP properties of the item's hierarchy by level. Only items with hierarchy structure
 * whose expression is a Hierarchy have a name; for others the result is null. Example: properties
 * p1 and p2 on level L1 and p3 on L2 give {L1: [p1, p2], L2: [p3]}.
 */
public Map getLevelProperties(MetadataInterface metadata, DataItem di, String cubeName) throws OLAPException
{
    Map levelPropMap = null;

    String hierarchyName = getHierarchyName(di);

    if (hierarchyName != null) {
        levelPropMap = new HashMap();
        Filter f = new Filter();
        f.setCubeName( cubeName );
        f.setUniqueHierarchyName( hierarchyName );
        PropertyInterface[] properties = metadata.getProperties( f );
        for (int i=0; i<properties.length; i++ ) {
            LevelInterface l = properties[i].getLevel();
            List propList;
            if (!(levelPropMap.containsKey(l) ) ) {
                propList = new ArrayList();
            }else {
                propList = (List) levelPropMap.get( l );
            }
            propList.add( properties[i] );
            levelPropMap.put( l, propList);
        }
        return levelPropMap;
    }//
    return levelPropMap;

}
/**
 * Returns the unique hierarchy name for hierarchy-structured items whose expression is a
 * Hierarchy; metadata errors give null.
 */
private String getHierarchyName(DataItem di) 
{
    String hierName = null;    
     try {
        ExpressionInterface ex =  di.getExpression();
        if (di.getStructure() == StructureOfDataItem.STRUCTURE_HIERARCHY ) {
            if (ex instanceof Hierarchy) {
                hierName = ((Hierarchy)ex).getHierarchyUniqueName();
            }
        }
    }catch (MetadataException me){
        /* IGNORE */
    }
    return hierName;
}

/**
 * Returns the OLAP item's cube name, or null for other expressions or when the name cannot be
 * read.
 */
private String getCubeName(DataItem di) 
{
    String name = null;
    ExpressionInterface ex  = di.getExpression();    
    if (ex instanceof OlapItem ) {
        try {
           name = ((OlapItem) ex).getCubeName();
       }catch (MetadataException e){
           /* IGNORED */
       }
    }else {
        di.getBusinessModel();
    }    
    return name;
}

/**
 * java.text.Format adapter that formats and parses filter values with a format chosen by format
 * text and expression type. Values are unwrapped from FilterValues and time value expressions
 * before formatting. Date-time formats get this object's time zone (the default zone when none is
 * given) only for the call, under the shared utility's lock and then the SASDateTimeFormat class
 * lock, in that order.
 */
class FilterValueFormatter extends Format {

    Format _formatter = null;
    String _sasFormatText = null;
    int    _expType       = ExpressionInterface.TYPE_UNKNOWN;
    Locale _locale        = null; 
    TimeZone _timezone    = null;

    /**
     * With a ready Format, getFormatter returns it and the format text, type and zone are not
     * used.
     */
    FilterValueFormatter( Format formatter ) 
    {
        _formatter = formatter;
    }    

    FilterValueFormatter( String sasFormatText, int expType)
    {
        _sasFormatText = sasFormatText;
        _expType = expType;
        
    }
    FilterValueFormatter( String sasFormatText, int expType, TimeZone timezone)
    {
        this( sasFormatText, expType );
        _timezone = timezone;
    }

    /**
     * Pins both the locale and the zone; the shorter constructors leave the locale null, which
     * getFormatter replaces with Locale.getDefault().
     */
    FilterValueFormatter( String sasFormatText, int expType, Locale locale, TimeZone timezone)
    {
        this( sasFormatText, expType, timezone);
        _locale = locale;
    }

    /**
     * A FilterValue is reduced to its data, and a time value expression to its Date; anything else
     * is formatted as given.
     */
    Object getObjectToFormat(Object obj)
    {
        if  (obj instanceof FilterValueInterface) {
            obj = ((FilterValueInterface) obj).getData();
        } 
        if (obj instanceof AbstractTimeValueExpression) {
            obj = ((AbstractTimeValueExpression) obj).getValue(); 
        }
        return obj;
    }
    
    /**
     * Unless a Format was passed to the constructor, a new format is resolved on every call: the
     * stored format text first, then the default text for the expression type when that does not
     * resolve.
     */
    synchronized Format getFormatter()
    {
        if (_formatter != null)
            return _formatter;
        Locale locale = _locale;
        if (locale == null) locale = Locale.getDefault();
        SASFormat formatter = StringExpressionUtil.getSASFormat( _sasFormatText, locale );
        if (formatter == null){
            String sasFormatText = StringExpressionUtil.getDefaultSASFormatText( _expType );
            formatter = StringExpressionUtil.getSASFormat( sasFormatText, locale  );
        }
        return formatter;
    }

    /**
     * The formatter's zone is saved, replaced and restored in finally, so the shared formatter
     * keeps its previous zone even if formatting throws.
     */
    public StringBuffer format( Object obj, StringBuffer toAppendTo, FieldPosition pos )
    {
        StringBuffer buf;
        synchronized(_stringExpressionUtil) {    
            Format format = getFormatter();
            if (format instanceof SASDateTimeFormat) {
                SASDateTimeFormat formatter = (SASDateTimeFormat) format;
                synchronized(SASDateTimeFormat.class) {
                    TimeZone timezone = _timezone;
                    if (timezone == null) timezone = TimeZone.getDefault();
                    TimeZone save = formatter.getTimeZone();
                    try {
                        formatter.setTimeZone( timezone );
                        buf = formatter.format( getObjectToFormat(obj), toAppendTo, pos );
                    }finally {
                        formatter.setTimeZone( save );
                    }
                }    
            }else {
               buf = format.format( getObjectToFormat(obj), toAppendTo, pos );
            }
       }
       return buf;
    }

    /**
     * Parsing uses the same lock order and zone swap as format.
     */
    public Object parseObject( String source, ParsePosition pos )
    {
        Object obj;
        synchronized(_stringExpressionUtil) {    
            Format format = getFormatter();
            if (format instanceof SASDateTimeFormat) {
                SASDateTimeFormat formatter = (SASDateTimeFormat) format;
                synchronized(SASDateTimeFormat.class) {
                    TimeZone timezone = _timezone;
                    if (timezone == null) timezone = TimeZone.getDefault();
                    TimeZone save = formatter.getTimeZone();
                    try {
                        formatter.setTimeZone( timezone );
                        obj = formatter.parseObject( source, pos );
                    }finally {
                        formatter.setTimeZone( save );
                    }
                }    
            }else {
               obj = format.parseObject( source, pos );
            }
       }
       return obj;
    }

    /**
     * Uses the same lock order and temporary zone as format.
     */
    public AttributedCharacterIterator formatToCharacterIterator(Object obj)
    {
        AttributedCharacterIterator iter;
        synchronized(_stringExpressionUtil) {    
            Format format = getFormatter();
            if (format instanceof SASDateTimeFormat) {
                SASDateTimeFormat formatter = (SASDateTimeFormat) format;
                synchronized(SASDateTimeFormat.class) {
                    TimeZone timezone = _timezone;
                    if (timezone == null) timezone = TimeZone.getDefault();
                    TimeZone save = formatter.getTimeZone();
                    try {
                        formatter.setTimeZone( timezone );
                        iter = formatter.formatToCharacterIterator(getObjectToFormat(obj));
                    }finally {
                        formatter.setTimeZone( save );
                    }
                }    
            }else {
               iter = format.formatToCharacterIterator(getObjectToFormat(obj));
            }
        }
        return iter;
    }
}//class FilterValueFormatter extends java.text.Format 

////////////////////////////////////////
// List whose values are fetched from the data service on first access
class DeferredRetrievalList implements List
{

    /**
     * Set before the query runs and never cleared, so a list is queried at most once, even if that
     * query fails.
     */
    boolean    _isRetrieved = false;
    List       _retrievedValues = null;
    IQDataServices _dataService = null;
    /**
     * Data item whose values are queried; convertToFilterableItem sets it to null after retrieving
     * values for a temporary item.
     */
    DataItem   _dataItem=null;


    /**
     * Leaves the service and item null.
     */
    DeferredRetrievalList()
    {
        super();    
    }



    /**
     * Queries nothing; the query runs on first access to the list.
     */
    public DeferredRetrievalList(IQDataServices dataService, DataItem item)
    {
        super();
        this._dataService = dataService;
        this._dataItem = item;
    }



    public boolean isRetrieved()
    {
        return _isRetrieved;
    }

    /**
     * Creates a new data item with the same expression, format and usage but with forced
     * formatting off, for the value query. Creation errors print the trace and give null, and the
     * original item is then queried instead.
     */
    private DataItem createNonAggregatedCopy(BusinessModel model, DataItem item)
    {
        DataItem copy;
        try {
            copy = model.newDataItem();
            copy.setExpression( item.getExpression() );
            copy.setFormat( item.getFormat() );
            copy.setUsage( item.getUsage() );
            copy.setFormattingForced( false );
        }catch (MetadataException e){
            e.printStackTrace();
            copy = null;
        }         
        return copy;
    }
    /**
     * <p>
     * retrieve - fetch the values from the data service, once
     * </p>
     * @throws DataRetrievalError
     */
    public void retrieve() throws DataRetrievalError
    {
        // Only the first call queries. The list is marked as retrieved and emptied before the
        // query, so after a failure later calls see an empty list and the error is raised only
        // once.
        if (this.isRetrieved())
            return;

        this._retrievedValues = new ArrayList();
        this._isRetrieved = true;
        List dataServiceValues = null;
        try {
            // The governing limit and model are read from the enclosing factory at retrieval time.
            Governing governor = _businessModel.newGoverning();
            governor.setOutputObservations( _governingLimit );
            DataItem queryItem  = createNonAggregatedCopy( _businessModel, this._dataItem);
            if (queryItem ==null ) {
               dataServiceValues = _dataService.getPossibleFilterValues( this._dataItem, governor );                    
            }else {
                // The copy is added to the model only for the query and removed in finally, even
                // when the query fails.
                _businessModel.addBusinessItem( queryItem );
                try {
                    dataServiceValues = _dataService.getPossibleFilterValues( queryItem, governor );
                }finally {
                    _businessModel.removeBusinessItem( queryItem );
                }
            }
        }catch (DataServicesException e) {
            Logger.error   ("_DEBUG_:### Could not get values for " + _dataItem.getLabel() + ", "+e.getMessage(), getClass(), e );
            throw new DataRetrievalError ( RB.getStringResource(RB_KEY,"ErrorGettingValues.txt", _locale), e );
        }catch (MetadataException e) {
            throw new DataRetrievalError ( RB.getStringResource(RB_KEY,"ErrorGettingValues.txt", _locale), e );
        }catch (Exception e) {
            throw new DataRetrievalError ( RB.getStringResource(RB_KEY,"ErrorGettingValues.txt", _locale), e );
        }
        // Each possible value is converted by the enclosing factory's newFilterDataValue, in the
        // order the service returns them. A null result leaves the list empty and logs a warning.
        if (dataServiceValues != null) {
           Logger.debug("_DEBUG_: Number of actual values for  " + _dataItem.getLabel() + " = "   + dataServiceValues.size(), getClass());
           Iterator it = dataServiceValues.iterator();
           PossibleFilterValue fvalue  = null;
           while ( it.hasNext() ) {
              fvalue  = (PossibleFilterValue) it.next();
              Object dataValue   = newFilterDataValue( fvalue );
              this._retrievedValues.add ( dataValue );
           }
        }else {
           Logger.warn     ("_DEBUG_:### No support for values of " + _dataItem.getLabel(),  getClass()  );
        }
       
    }

    /**
     * Iterators created before retrieval postpone the query until their first method call.
     */
    public Iterator iterator()
    {
        return new DeferredIterator();
    }
    public ListIterator listIterator()
    {
        return new DeferredListIterator();
    }
    public ListIterator listIterator( int index)
    {
        return new DeferredListIterator( index );
    }

    /**
     * Every List operation below calls retrieve first, so the first access of any kind runs the
     * query. Since these methods declare no checked exceptions, DataRetrievalError can only escape
     * them as an unchecked throwable.
     */
    public int size()
    {
        retrieve();
        return _retrievedValues.size();
    }

    public boolean isEmpty()
    {
        retrieve();        
        return _retrievedValues.isEmpty();
    }

    public boolean contains(Object o)
    {
        retrieve();
        return _retrievedValues.contains(o);
    }

    public Object[] toArray()
    {
        retrieve();
        return _retrievedValues.toArray();
    } 
    public Object[] toArray(Object[] a)
    {
        retrieve();
        return _retrievedValues.toArray(a);
    }
    public boolean add(Object o)
    {
        retrieve();
        return _retrievedValues.add(o);
    }
    public boolean remove(Object o)
    {
        retrieve();
        return _retrievedValues.remove(o);
    } 
    public boolean containsAll(Collection c)
    {
        retrieve();
        return _retrievedValues.containsAll(c);
    }
    public boolean addAll(Collection c)
    {
        retrieve();                
        return _retrievedValues.addAll(c);
    }
    public boolean addAll(int index, Collection c)
    {
        retrieve();
        return _retrievedValues.addAll(index, c);
    }
    public boolean removeAll(Collection c)
    {
        retrieve();
        return _retrievedValues.removeAll(c);
    }
    public boolean retainAll(Collection c)
    {
        retrieve();
        return _retrievedValues.retainAll(c);
    }

    /**
     * Compares the retrieved values with the other object, and hashCode hashes the same values, so
     * the two stay consistent once retrieved.
     */
    public boolean equals(Object o)
    {
        retrieve();
        return _retrievedValues.equals(o);
    }
    public int hashCode()
    {
        retrieve();
        return _retrievedValues.hashCode();
    }


    public Object get(int index)
    {
        retrieve();
        return _retrievedValues.get(index);
    }
    public Object set(int index, Object element)
    {
        retrieve();
        return _retrievedValues.set(index, element);
    }   
    public Object remove(int index)
    {
        retrieve();
        return _retrievedValues.remove(index);
    }
    public int indexOf(Object o)
    {
        retrieve();
        return _retrievedValues.indexOf(o);
    }

    public int lastIndexOf(Object o)
    {
        retrieve();
        return _retrievedValues.lastIndexOf(o);
    }
    public List subList(int fromIndex, int toIndex)
    {
        retrieve();
        return _retrievedValues.subList(fromIndex, toIndex);
    }

    public void clear()
    {
        retrieve();        
        _retrievedValues.clear();
    }  
    public void add(int index, Object element)
    {
        retrieve();        
        _retrievedValues.add(index, element);                   
    }

/**
 * List iterator over the retrieved values that runs the query only when first used, unless the
 * list was already retrieved when it was created.
 */
class DeferredListIterator implements ListIterator
{
    /**
     * -1 means iteration starts at the beginning; any other value is passed to
     * listIterator(index).
     */
    int _iterStartIndex=-1;
    ListIterator _listIterator = null;


    /**
     * Loads at once only when values already exist; otherwise load runs the query on the first
     * method call.
     */
    DeferredListIterator()
    {
        super();
        if (DeferredRetrievalList.this.isRetrieved()) {
            load();
        }        
    }

    DeferredListIterator( int index )
    {
        super();
        this._iterStartIndex = index;
        if (DeferredRetrievalList.this.isRetrieved()) {
            load();
        }        
    }

    /**
     * Retrieves the list if needed and creates the underlying iterator once, at the stored start
     * index. Each iterator method calls this first.
     */
    void load()
    {
        DeferredRetrievalList.this.retrieve();
        if (this._listIterator == null) {
            if (_iterStartIndex == -1){
                _listIterator = DeferredRetrievalList.this._retrievedValues.listIterator();
            }else {
                _listIterator = DeferredRetrievalList.this._retrievedValues.listIterator(_iterStartIndex);
            }
        }        
    }

public boolean hasNext()
{
    load();
    return _listIterator.hasNext();
}

public Object next()
{
    load();
    return _listIterator.next();
}



public boolean hasPrevious()
{
    load();
    return _listIterator.hasPrevious();
}

public Object previous()
{
    load();
    return _listIterator.previous();
}

public int nextIndex()
{
    load();
    return _listIterator.nextIndex();    
}

public int previousIndex()
{
    load();
    return _listIterator.previousIndex();        
}


public void remove()
{
    load();
    _listIterator.remove();        
}

public void set(Object o)
{
    load();
    _listIterator.set(o);  
}

public void add(Object o)
{
    load();
    _listIterator.add(o);           
}
}//class

/**
 * Plain iterator over the retrieved values, deferring the query in the same way as
 * DeferredListIterator; remove acts on the retrieved list.
 */
class DeferredIterator implements Iterator
{
    ListIterator _listIterator = null;

    DeferredIterator()
    {
        super();
        if (DeferredRetrievalList.this.isRetrieved()) 
        {
            load();
        }        
    }

    /**
     * Retrieves the list if needed and creates the underlying list iterator once from the start.
     */
    void load()
    {
        DeferredRetrievalList.this.retrieve();
        if (this._listIterator == null) {
            _listIterator = DeferredRetrievalList.this._retrievedValues.listIterator();
        }
    }

public boolean hasNext()
{
    load();
    return _listIterator.hasNext();
}

public Object next()
{
    load();
    return _listIterator.next();
}



public void remove()
{
    load();
    _listIterator.remove();        
}
}//class
}//class
}
