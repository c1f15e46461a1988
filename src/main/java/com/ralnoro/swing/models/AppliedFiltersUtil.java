/*
 * Turns the filters of a business query into localized, readable strings, taking a relational,
 * OLAP or ROLAP path chosen from the query's structure and result item roles. Relational
 * conditions pass through an advanced-filter adapter and are joined into one expression. OLAP
 * filter items, data item steps, axis steps and slicer members are rendered from member labels
 * looked up in cube metadata. Patterns come from a format map built by getFormatMap. Styling is
 * written as placeholder markers, which encodeFilterText turns into span tags and non-breaking
 * spaces, after optional XML quoting, as public methods return, so internal helpers pass unencoded
 * text.
 */
package com.ralnoro.swing.models;

import com.ralnoro.dataselectors.filterandrank.FilterAndRankModel;
import com.ralnoro.dataselectors.filterandrank.RankOrderEnum;
import com.ralnoro.dataselectors.filterandrank.RankTypeEnum;
import com.ralnoro.dataselectors.filters.BaseAdvancedFilterObjectFactory;
import com.ralnoro.dataselectors.filters.BaseFilterObjectFactory;
import com.ralnoro.dataselectors.filters.BusinessQueryToAdvancedFilterModelAdapter;
import com.ralnoro.dataselectors.filters.DefaultFilterItem;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterValueFormatter;
import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterValueFormatter;
import com.ralnoro.dataselectors.filters.timebased.olap.OLAPTimeFilterUtil;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataretrieval.convenience.ByGroupCreator;
import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.dataservices.IQDataServices;
import com.ralnoro.iquery.dataservices.IQDataServicesFactory;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.business.step.CompoundStep;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.BusinessQueryRankFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberPropertiesFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemTimeFirstLastPeriodsFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemTimeNParallelPeriodsFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemTimeNPeriodsFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemTimeRangeFilter;
import com.ralnoro.iquery.metadata.business.step.relational.DataItemRankFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.DataBasedFilterExpression_Between;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterFirstLastPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNParallelPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeRangeFilterExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.storage.iquery.IQUeryUtil;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MemberLevelComparator;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PropertyInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.swing.visuals.dataselectors.Util;
import com.ralnoro.text.Message;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.Strings;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.log.fs.ServicesLogFactory;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility methods for use with Business Queries to create message strings for filters, 
 * optionally applying styling such as spans and white space, and
 * optionally formatting the condition statements in the generated filter message.
 */

public class AppliedFiltersUtil
{
    /**
     * Group prefix passed with the keys of this class's own strings, such as rows.txt or
     * textFormat.fmt.txt, to RB.getStringResource; a few patterns are read from other groups
     * instead.
     */
    public static final String RB_KEY = "AppliedFiltersUtil.";

    /**
     * Single shared StringExpressionUtil. getReadableText uses it for right-hand values, and
     * getReadableTextForMembers uses it to turn a non-ROLAP string expression into a unique member
     * name before the metadata lookup.
     */
    private static StringExpressionUtil expressionUtil = StringExpressionUtil.getInstance();
    
    /**
     * Marker written before a span's style by addStyleInfo and getFormattedExpressionString. Text
     * is built with markers rather than real tags so that encodeSpecialCharacters can XML-quote
     * the user text first and swap the markers for markup afterwards; this one becomes the start
     * of an opening span tag.
     */
    private static final String START_SPAN_BEGIN = "XAF_#$%$#";
    /**
     * Marker written right after the style value; encodeSpecialCharacters turns it into the
     * closing bracket of the opening span tag, so START_SPAN_BEGIN, a style and this marker
     * together form one tag.
     */
    private static final String START_SPAN_END = "XAF_!!789";
    /**
     * Marker appended after styled text whenever a style was applied; it becomes the closing span
     * tag, so each START_SPAN_BEGIN that gets written is paired with one END_SPAN.
     */
    private static final String END_SPAN = "XAF_$$**";
    /**
     * Non-breaking space marker, used as the space unit by getFormattedExpressionString for output
     * type 0 and by replaceSpecialChars for runs of two spaces; encodeSpecialCharacters swaps it
     * for the non-breaking space entity.
     */
    private static final String NBSPACE = "XAF_%@$x$*";
    
    /**
     * Values for olapFilterOutputType, compared by reference in getAppliedOLAPFilters. This one
     * leaves out the query's OLAP filter items and its data item step filters, so only row and
     * column axis steps and slicer content remain. ROLAP filter items are still described, because
     * that branch does not test the value.
     */
    public static final String OLAPFILTERS_BUSINESSQUERY_STEPS_ONLY = "olapFiltersBusinessQueryStepsOnly";
    /**
     * This value leaves out only the row and column axis steps from
     * getBusinessQueryFiltersForRole; filter items, data item steps and slicer content are kept.
     */
    public static final String OLAPFILTERS_IGNORE_BUSINESSQUERY_STEPS = "olapFiltersIgnoreBusinessQuerySteps";
    /**
     * Neither test in getAppliedOLAPFilters matches this value, so every OLAP section is
     * described; the shorter overloads pass it as their default.
     */
    public static final String OLAPFILTERS_ALL = "olapFiltersAll";
    
    /**
     * Key for conditionFormatMap and formatMap for specifying symbol format for condition statements.
     * Example symbol condition format: '% Rate' > 19
     */
    public static final String CONDITION_FORMAT_SYMBOL = "CONDITION_FORMAT_SYMBOL";
    
    /**
     * Key for conditionFormatMap and formatMap for specifying text format for condition statements.
     * Example text condition format: '% Rate' is less than 17
     */
    public static final String CONDITION_FORMAT_TEXT = "CONDITION_FORMAT_TEXT";
    
    /**
     * Key for conditionFormatMap and formatMap for specifying symbol format for condition statements with no labels of operator symbols.
     * Example symbol condition format: '% Rate' 19
     */
    public static final String CONDITION_FORMAT_SYMBOL_NO_LABEL = "CONDITION_FORMAT_SYMBOL_NO_LABEL";
    
    /**
     * Key for conditionFormatMap and formatMap for specifying text format for condition statements with no labels of operator text.
     * Example text condition format: '% Rate' 17
     */
    public static final String CONDITION_FORMAT_TEXT_NO_LABEL = "CONDITION_FORMAT_TEXT_NO_LABEL";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_EQUALS.
     */
    public static final String IS_EQUALS = "IS_EQUALS";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_NOT_EQUALS.
     */
    public static final String IS_NOT_EQUALS = "IS_NOT_EQUALS";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_IN_LIST.
     */
    public static final String IS_IN_LIST = "IS_IN_LIST";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_NOT_IN_LIST.
     */
    public static final String IS_NOT_IN_LIST = "IS_NOT_IN_LIST";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_LESS_THAN.
     */
    public static final String IS_LESS_THAN = "IS_LESS_THAN";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_LESS_THAN_OR_EQUAL.
     */
    public static final String IS_LESS_THAN_OR_EQUAL = "IS_LESS_THAN_OR_EQUAL";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_GREATER_THAN.
     */
    public static final String IS_GREATER_THAN = "IS_GREATER_THAN";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_GREATER_THAN_OR_EQUAL.
     */
    public static final String IS_GREATER_THAN_OR_EQUAL = "IS_GREATER_THAN_OR_EQUAL";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_BEFORE.
     */
    public static final String IS_BEFORE = "IS_BEFORE";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_BEFORE_OR_EQUAL.
     */
    public static final String IS_BEFORE_OR_EQUAL = "IS_BEFORE_OR_EQUAL";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_AFTER.
     */
    public static final String IS_AFTER = "IS_AFTER";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_AFTER_OR_EQUAL.
     */
    public static final String IS_AFTER_OR_EQUAL = "IS_AFTER_OR_EQUAL";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_BETWEEN.
     */
    public static final String IS_BETWEEN = "IS_BETWEEN";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_NOT_BETWEEN.
     */
    public static final String IS_NOT_BETWEEN = "IS_NOT_BETWEEN";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_NULL.
     */
    public static final String IS_NULL = "IS_NULL";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_NOT_NULL.
     */
    public static final String IS_NOT_NULL = "IS_NOT_NULL";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_MISSING_VALUE.
     */
    public static final String IS_MISSING_VALUE = "IS_MISSING_VALUE";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_NOT_MISSING_VALUE.
     */
    public static final String IS_NOT_MISSING_VALUE = "IS_NOT_MISSING_VALUE";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type CONTAINS.
     */
    public static final String CONTAINS = "CONTAINS";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type DOES_NOT_CONTAIN.
     */
    public static final String DOES_NOT_CONTAIN = "DOES_NOT_CONTAIN";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type LIKE.
     */
    public static final String LIKE = "LIKE";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type NOT_LIKE.
     */
    public static final String NOT_LIKE = "NOT_LIKE";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_IN_LIST_OR_EQUAL_TO.
     */
    public static final String IS_IN_LIST_OR_EQUAL_TO = "IS_IN_LIST_OR_EQUAL_TO";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the relational filter of type IS_NOT_IN_LIST_OR_EQUAL_TO.
     */
    public static final String IS_NOT_IN_LIST_OR_EQUAL_TO = "IS_NOT_IN_LIST_OR_EQUAL_TO";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the OLAP filter of type OLAP_EQUAL_TO.
     */
    public static final String OLAP_EQUAL_TO = "OLAP_EQUAL_TO";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the OLAP filter of type OLAP_IS_NOT_EQUAL_TO.
     */
    public static final String OLAP_IS_NOT_EQUAL_TO = "OLAP_IS_NOT_EQUAL_TO";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the rank filter of type RANK_WITH_TIES.
     */
    public static final String RANK_WITH_TIES = "RANK_WITH_TIES";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the rank filter of type RANK_WITHOUT_TIES.
     */
    public static final String RANK_WITHOUT_TIES = "RANK_WITHOUT_TIES";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the rank filter of type RANK_SUM_WITH_TIES.
     */
    public static final String RANK_SUM_WITH_TIES = "RANK_SUM_WITH_TIES";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for the rank filter of type RANK_SUM_WITHOUT_TIES.
     */
    public static final String RANK_SUM_WITHOUT_TIES = "RANK_SUM_WITHOUT_TIES";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for an OLAP row or column filter.
     * For example: Columns: CountryDim Filter(CountryDim.Europe)
     */
    public static final String ROW_COLUMN_FILTER = "ROW_COLUMN_FILTER";
    
    /**
     * Key for conditionFormatMap and formatMap map for specifying the format for an OLAP data item filter.
     * For example: State: {State = 'California'}
     */
    public static final String STEP_FILTER = "STEP_FILTER";
    
    /**
     * Key for hashmap for specifying span information for the filter text.
     * For example: spanInfo map key FILTER_TEXT_SPAN: span style
     * Given example format like: <span style="style">myFilterText</span>
     */
    public static final String FILTER_TEXT_SPAN = "Filter_Text_Span"; 
    
    /**
     * Key for hashmap for specifying span information for the logical operator text.
     * For example: spanInfo map key LOGICAL_OPERATOR_SPAN: span style
     * Given example format like: <span style="style">AND</span>
     */
    public static final String LOGICAL_OPERATOR_SPAN = "Logical_Operator_Span"; 
    
    /**
     * Key for hashmap for specifying span information for the filter label text.
     * For example: spanInfo map key FILTER_LABEL_SPAN: span style
     * Given example format like: <span style="style">State:</span> {City.State = 'California'}
     */
    public static final String FILTER_LABEL_SPAN = "Filter_Label_Span"; 

    /**    
     * Key for the formatMap map for specifying the format for the OLAP time filter of type 
     * Last N months Relative To &lt;member&gt;
     */
    public static final String TIME_LAST_PERIODS_RELATIVE_FILTER = "Time_Last_Periods_Relative_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP time filter of type 
     * First N months Relative To &lt;member&gt;
     */
    public static final String TIME_FIRST_PERIODS_RELATIVE_FILTER = "Time_First_Periods_Relative_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP time filter of type 
     * Last N months of &lt;table&gt;, starting with &lt;startingmember&gt;
     */
    public static final String TIME_LAST_PERIODS_FILTER = "Time_Last_Periods_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP time filter of type 
     * First N months of &lt;table&gt;, starting with &lt;startingmember&gt;
     */
    public static final String TIME_FIRST_PERIODS_FILTER = "Time_First_Periods_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP parallel periods time filter
     * with an absolute start member and an absolute end member.
     */
    public static final String TIME_PARALLEL_PERIODS_ABSOLUTE_TO_ABSOLUTE_FILTER = "Time_Parallel_Periods_Asolute_To_Absolute_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP parallel periods time filter
     * with a relative start member and a relative end member.
     */
    public static final String TIME_PARALLEL_PERIODS_RELATIVE_TO_RELATIVE_FILTER = "Time_Parallel_Periods_Relative_To_Relative_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP time filter of type 
     * First &lt;table&gt; Relative To &lt;startingmember&gt; - Last &lt;table&gt; Relative To &lt;endingmember&gt;
     */
    public static final String TIME_RANGE_RELATIVE_TO_RELATIVE_FILTER = "Time_Range_Relative_To_Relative_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP time filter of type 
     * First &lt;table&gt; Relative To &lt;startingmember&gt; - &lt;endingmember&gt;
     */
    public static final String TIME_RANGE_RELATIVE_TO_ABSOLUTE_FILTER = "Time_Range_Relative_To_Absolute_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP parallel periods time filter
     * with a relative start member and an absolute end member.
     */
    public static final String TIME_PARALLEL_PERIODS_RELATIVE_TO_ABSOLUTE_FILTER = "Time_Parallel_Periods_Relative_To_Absolute_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP parallel periods time filter
     * with an absolute start member and a relative end member.
     */
    public static final String TIME_PARALLEL_PERIODS_ABSOLUTE_TO_RELATIVE_FILTER = "Time_Parallel_Periods_Asolute_To_Relative_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP time filter of type 
     * &lt;startingmember&gt; - &lt;endingmember&gt;
     */
    public static final String TIME_RANGE_ABSOLUTE_TO_ABSOLUTE_FILTER = "Time_Range_Absolute_To_Absolute_Filter";
    
    /**    
     * Key for the formatMap map for specifying the format for the OLAP time filter of type 
     * &lt;startingmember&gt; - Last &lt;table&gt; Relative To &lt;endingmember&gt;
     */
    public static final String TIME_RANGE_ABSOLUTE_TO_RELATIVE_FILTER = "Time_Range_Absolute_To_Relative_Filter";
    
    /**    
     * Key for the format map specifying the output type of the generated filter text.
     */
    public static final String OUTPUT_TYPE = "outputType";
    
    /**    
     * Output type value for filter text that is quoted for XML.
     */
    public static final String OUTPUT_TYPE_HTML = "outputTypeHTML";
    
    /**    
     * Output type value for plain filter text.
     */
    public static final String OUTPUT_TYPE_TEXT = "outputTypeTEXT";
    
    /**
     * Key for the format map for the prompt format string.
     */
    public static final String PROMPT_FORMAT = "PromptFormat";

    /**
     * Create map of symbol formats for all condition-type relational filters.
     */
    
    private static Map getConditionSymbolFormats(Locale locale)
    {
        // Keys are this class's constants. Most patterns come from this class's resource group,
        // but the rank patterns are read from the FilterAndRankModel group and the before/after
        // patterns from the DefaultFilterCondition group. getConditionTextFormats reads the very
        // same resources for those keys, so the labeled symbol and text sets differ only in their
        // condition entries.
        Map conditionSymbolMap = new HashMap();
        conditionSymbolMap.put(IS_EQUALS, RB.getStringResource(RB_KEY, "IS_EQUALS.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_NOT_EQUALS, RB.getStringResource(RB_KEY, "IS_NOT_EQUALS.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_IN_LIST, RB.getStringResource(RB_KEY, "IS_IN_LIST.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_NOT_IN_LIST, RB.getStringResource(RB_KEY, "IS_NOT_IN_LIST.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_LESS_THAN, RB.getStringResource(RB_KEY, "IS_LESS_THAN.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_LESS_THAN_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_LESS_THAN_OR_EQUAL.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_GREATER_THAN, RB.getStringResource(RB_KEY, "IS_GREATER_THAN.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_GREATER_THAN_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_GREATER_THAN_OR_EQUAL.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_BETWEEN, RB.getStringResource(RB_KEY, "IS_BETWEEN.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_NOT_BETWEEN, RB.getStringResource(RB_KEY, "IS_NOT_BETWEEN.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_NULL, RB.getStringResource(RB_KEY, "IS_NULL.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_NOT_NULL, RB.getStringResource(RB_KEY, "IS_NOT_NULL.SymbolFormat.txt", locale) );
        conditionSymbolMap.put(IS_MISSING_VALUE, RB.getStringResource(RB_KEY, "IS_MISSING_VALUE.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_NOT_MISSING_VALUE, RB.getStringResource(RB_KEY, "IS_NOT_MISSING_VALUE.SymbolFormat.txt", locale));
        conditionSymbolMap.put(CONTAINS, RB.getStringResource(RB_KEY, "CONTAINS.SymbolFormat.txt", locale));
        conditionSymbolMap.put(DOES_NOT_CONTAIN, RB.getStringResource(RB_KEY, "DOES_NOT_CONTAIN.SymbolFormat.txt", locale));
        conditionSymbolMap.put(LIKE, RB.getStringResource(RB_KEY, "LIKE.SymbolFormat.txt", locale));
        conditionSymbolMap.put(NOT_LIKE, RB.getStringResource(RB_KEY, "NOT_LIKE.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_IN_LIST_OR_EQUAL_TO, RB.getStringResource(RB_KEY, "IS_IN_LIST_OR_EQUAL_TO.SymbolFormat.txt", locale));
        conditionSymbolMap.put(IS_NOT_IN_LIST_OR_EQUAL_TO, RB.getStringResource(RB_KEY, "IS_NOT_IN_LIST_OR_EQUAL_TO.SymbolFormat.txt", locale));
        conditionSymbolMap.put(OLAP_EQUAL_TO, RB.getStringResource(RB_KEY, "OLAP_EQUAL_TO.SymbolFormat.txt", locale));
        conditionSymbolMap.put(OLAP_IS_NOT_EQUAL_TO, RB.getStringResource(RB_KEY, "OLAP_IS_NOT_EQUAL_TO.SymbolFormat.txt", locale));
        // ROW_COLUMN_FILTER receives the role label as {0} and the filter text as {1} in
        // getBusinessQueryStepFilterDescription; STEP_FILTER receives a label and filter text in
        // addLabelTextToFilterText and getRelationalStepFiltersUnencoded.
        conditionSymbolMap.put(ROW_COLUMN_FILTER, RB.getStringResource(RB_KEY, "ROW_COLUMN_FILTER.fmt.txt", locale));
        conditionSymbolMap.put(STEP_FILTER, RB.getStringResource(RB_KEY, "STEP_FILTER.fmt.txt", locale));
        conditionSymbolMap.put(RANK_WITH_TIES, com.ralnoro.dataselectors.format.RB.getStringResource("FilterAndRankModel.", "rankWithTiesFormat.txt.fmt", locale));
        conditionSymbolMap.put(RANK_WITHOUT_TIES, com.ralnoro.dataselectors.format.RB.getStringResource("FilterAndRankModel.", "rankWithoutTiesFormat.txt.fmt", locale));
        conditionSymbolMap.put(RANK_SUM_WITH_TIES, com.ralnoro.dataselectors.format.RB.getStringResource("FilterAndRankModel.", "rankSumWithTiesFormat.txt.fmt", locale));
        conditionSymbolMap.put(RANK_SUM_WITHOUT_TIES, com.ralnoro.dataselectors.format.RB.getStringResource("FilterAndRankModel.", "rankSumWithoutTiesFormat.txt.fmt", locale));
        conditionSymbolMap.put(IS_BEFORE, com.ralnoro.dataselectors.format.RB.getStringResource("DefaultFilterCondition.", "IS_BEFORE.fmt.txt", locale));
        conditionSymbolMap.put(IS_BEFORE_OR_EQUAL, com.ralnoro.dataselectors.format.RB.getStringResource("DefaultFilterCondition.", "IS_BEFORE_OR_EQUAL.fmt.txt", locale));
        conditionSymbolMap.put(IS_AFTER, com.ralnoro.dataselectors.format.RB.getStringResource("DefaultFilterCondition.", "IS_AFTER.fmt.txt", locale));
        conditionSymbolMap.put(IS_AFTER_OR_EQUAL, com.ralnoro.dataselectors.format.RB.getStringResource("DefaultFilterCondition.", "IS_AFTER_OR_EQUAL.fmt.txt", locale));
        // The prompt pattern is the same resource in all four condition sets. It is read back
        // under PROMPT_FORMAT and handed to FilterValueFormatter, either as its prompt format
        // string or to getPromptDescription, whenever a filter value is a Prompt.
        conditionSymbolMap.put(PROMPT_FORMAT, RB.getStringResource(RB_KEY, "PROMPT_VALUES.fmt.txt", locale));

        return conditionSymbolMap;
    }
    
    /**
     * Create map of formats for condition-type relational filters and labels, without operation full-text descriptions. 
     * Example format: CONDITION_FORMAT_SYMBOL_NO_LABEL: '% Rate' 19
     */
    
    private static Map getConditionSymbolFormatsNoLabel(Locale locale)
    {
        // Unlike the labeled set, every entry here, including the rank and before/after patterns,
        // is read from this class's own group under a _NoLabel key. Only the PROMPT_FORMAT
        // resource is shared with the labeled sets.
        Map conditionSymbolMap = new HashMap();
        conditionSymbolMap.put(IS_EQUALS, RB.getStringResource(RB_KEY, "IS_EQUALS.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_NOT_EQUALS, RB.getStringResource(RB_KEY, "IS_NOT_EQUALS.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_IN_LIST, RB.getStringResource(RB_KEY, "IS_IN_LIST.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_NOT_IN_LIST, RB.getStringResource(RB_KEY, "IS_NOT_IN_LIST.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_LESS_THAN, RB.getStringResource(RB_KEY, "IS_LESS_THAN.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_LESS_THAN_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_LESS_THAN_OR_EQUAL.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_GREATER_THAN, RB.getStringResource(RB_KEY, "IS_GREATER_THAN.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_GREATER_THAN_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_GREATER_THAN_OR_EQUAL.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_BETWEEN, RB.getStringResource(RB_KEY, "IS_BETWEEN.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_NOT_BETWEEN, RB.getStringResource(RB_KEY, "IS_NOT_BETWEEN.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_NULL, RB.getStringResource(RB_KEY, "IS_NULL.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_NOT_NULL, RB.getStringResource(RB_KEY, "IS_NOT_NULL.SymbolFormat_NoLabel.txt", locale) );
        conditionSymbolMap.put(IS_MISSING_VALUE, RB.getStringResource(RB_KEY, "IS_MISSING_VALUE.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_NOT_MISSING_VALUE, RB.getStringResource(RB_KEY, "IS_NOT_MISSING_VALUE.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(CONTAINS, RB.getStringResource(RB_KEY, "CONTAINS.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(DOES_NOT_CONTAIN, RB.getStringResource(RB_KEY, "DOES_NOT_CONTAIN.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(LIKE, RB.getStringResource(RB_KEY, "LIKE.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(NOT_LIKE, RB.getStringResource(RB_KEY, "NOT_LIKE.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_IN_LIST_OR_EQUAL_TO, RB.getStringResource(RB_KEY, "IS_IN_LIST_OR_EQUAL_TO.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(IS_NOT_IN_LIST_OR_EQUAL_TO, RB.getStringResource(RB_KEY, "IS_NOT_IN_LIST_OR_EQUAL_TO.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(OLAP_EQUAL_TO, RB.getStringResource(RB_KEY, "OLAP_EQUAL_TO.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(OLAP_IS_NOT_EQUAL_TO, RB.getStringResource(RB_KEY, "OLAP_IS_NOT_EQUAL_TO.SymbolFormat_NoLabel.txt", locale));
        conditionSymbolMap.put(ROW_COLUMN_FILTER, RB.getStringResource(RB_KEY, "ROW_COLUMN_FILTER.fmt_NoLabel.txt", locale));
        conditionSymbolMap.put(STEP_FILTER, RB.getStringResource(RB_KEY, "STEP_FILTER.fmt_NoLabel.txt", locale));
        conditionSymbolMap.put(RANK_WITH_TIES, RB.getStringResource(RB_KEY, "rankWithTiesFormat_NoLabel.txt.fmt", locale));
        conditionSymbolMap.put(RANK_WITHOUT_TIES, RB.getStringResource(RB_KEY, "rankWithoutTiesFormat_NoLabel.txt.fmt", locale));
        conditionSymbolMap.put(RANK_SUM_WITH_TIES, RB.getStringResource(RB_KEY, "rankSumWithTiesFormat_NoLabel.txt.fmt", locale));
        conditionSymbolMap.put(RANK_SUM_WITHOUT_TIES, RB.getStringResource(RB_KEY, "rankSumWithoutTiesFormat_NoLabel.txt.fmt", locale));
        conditionSymbolMap.put(IS_BEFORE, RB.getStringResource(RB_KEY, "IS_BEFORE_NoLabel.fmt.txt", locale));
        conditionSymbolMap.put(IS_BEFORE_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_BEFORE_OR_EQUAL_NoLabel.fmt.txt", locale));
        conditionSymbolMap.put(IS_AFTER, RB.getStringResource(RB_KEY, "IS_AFTER_NoLabel.fmt.txt", locale));
        conditionSymbolMap.put(IS_AFTER_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_AFTER_OR_EQUAL_NoLabel.fmt.txt", locale));
        conditionSymbolMap.put(PROMPT_FORMAT, RB.getStringResource(RB_KEY, "PROMPT_VALUES.fmt.txt", locale));

        return conditionSymbolMap;
    }

    /**
     * Create map of formats for all condition-type filters.
     */
    private static Map getConditionTextFormats(Locale locale)
    {
        // Holds the same keys as getConditionSymbolFormats. The condition entries use the
        // TextFormat resources, while the row/column, step, rank, before/after and prompt entries
        // read exactly the same resources as the symbol set, so switching between these two sets
        // changes only how conditions are worded.
        Map conditionTextMap = new HashMap();
        conditionTextMap.put(IS_EQUALS, RB.getStringResource(RB_KEY, "IS_EQUALS.TextFormat.txt", locale));
        conditionTextMap.put(IS_NOT_EQUALS, RB.getStringResource(RB_KEY, "IS_NOT_EQUALS.TextFormat.txt", locale));
        conditionTextMap.put(IS_IN_LIST, RB.getStringResource(RB_KEY, "IS_IN_LIST.TextFormat.txt", locale));
        conditionTextMap.put(IS_NOT_IN_LIST, RB.getStringResource(RB_KEY, "IS_NOT_IN_LIST.TextFormat.txt", locale));
        conditionTextMap.put(IS_LESS_THAN, RB.getStringResource(RB_KEY, "IS_LESS_THAN.TextFormat.txt", locale));
        conditionTextMap.put(IS_LESS_THAN_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_LESS_THAN_OR_EQUAL.TextFormat.txt", locale));
        conditionTextMap.put(IS_GREATER_THAN, RB.getStringResource(RB_KEY, "IS_GREATER_THAN.TextFormat.txt", locale));
        conditionTextMap.put(IS_GREATER_THAN_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_GREATER_THAN_OR_EQUAL.TextFormat.txt", locale) );
        conditionTextMap.put(IS_BETWEEN, RB.getStringResource(RB_KEY, "IS_BETWEEN.TextFormat.txt", locale));
        conditionTextMap.put(IS_NOT_BETWEEN, RB.getStringResource(RB_KEY, "IS_NOT_BETWEEN.TextFormat.txt", locale));
        conditionTextMap.put(IS_NULL, RB.getStringResource(RB_KEY, "IS_NULL.TextFormat.txt", locale));
        conditionTextMap.put(IS_NOT_NULL, RB.getStringResource(RB_KEY, "IS_NOT_NULL.TextFormat.txt", locale) );
        conditionTextMap.put(IS_MISSING_VALUE, RB.getStringResource(RB_KEY, "IS_MISSING_VALUE.TextFormat.txt", locale) );
        conditionTextMap.put(IS_NOT_MISSING_VALUE, RB.getStringResource(RB_KEY, "IS_NOT_MISSING_VALUE.TextFormat.txt", locale));
        conditionTextMap.put(CONTAINS, RB.getStringResource(RB_KEY, "CONTAINS.TextFormat.txt", locale));
        conditionTextMap.put(DOES_NOT_CONTAIN, RB.getStringResource(RB_KEY, "DOES_NOT_CONTAIN.TextFormat.txt", locale));
        conditionTextMap.put(LIKE, RB.getStringResource(RB_KEY, "LIKE.TextFormat.txt", locale));
        conditionTextMap.put(NOT_LIKE, RB.getStringResource(RB_KEY, "NOT_LIKE.TextFormat.txt", locale));
        conditionTextMap.put(IS_IN_LIST_OR_EQUAL_TO, RB.getStringResource(RB_KEY, "IS_IN_LIST_OR_EQUAL_TO.TextFormat.txt", locale));
        conditionTextMap.put(IS_NOT_IN_LIST_OR_EQUAL_TO, RB.getStringResource(RB_KEY, "IS_NOT_IN_LIST_OR_EQUAL_TO.TextFormat.txt", locale));
        conditionTextMap.put(OLAP_EQUAL_TO, RB.getStringResource(RB_KEY, "OLAP_EQUAL_TO.TextFormat.txt", locale));
        conditionTextMap.put(OLAP_IS_NOT_EQUAL_TO, RB.getStringResource(RB_KEY, "OLAP_IS_NOT_EQUAL_TO.TextFormat.txt", locale));
        conditionTextMap.put(ROW_COLUMN_FILTER, RB.getStringResource(RB_KEY, "ROW_COLUMN_FILTER.fmt.txt", locale));
        conditionTextMap.put(STEP_FILTER, RB.getStringResource(RB_KEY, "STEP_FILTER.fmt.txt", locale));
        conditionTextMap.put(RANK_WITH_TIES, com.ralnoro.dataselectors.format.RB.getStringResource("FilterAndRankModel.", "rankWithTiesFormat.txt.fmt", locale));
        conditionTextMap.put(RANK_WITHOUT_TIES, com.ralnoro.dataselectors.format.RB.getStringResource("FilterAndRankModel.", "rankWithoutTiesFormat.txt.fmt", locale));
        conditionTextMap.put(RANK_SUM_WITH_TIES, com.ralnoro.dataselectors.format.RB.getStringResource("FilterAndRankModel.", "rankSumWithTiesFormat.txt.fmt", locale));
        conditionTextMap.put(RANK_SUM_WITHOUT_TIES, com.ralnoro.dataselectors.format.RB.getStringResource("FilterAndRankModel.", "rankSumWithoutTiesFormat.txt.fmt", locale));
        conditionTextMap.put(IS_BEFORE, com.ralnoro.dataselectors.format.RB.getStringResource("DefaultFilterCondition.", "IS_BEFORE.fmt.txt", locale));
        conditionTextMap.put(IS_BEFORE_OR_EQUAL, com.ralnoro.dataselectors.format.RB.getStringResource("DefaultFilterCondition.", "IS_BEFORE_OR_EQUAL.fmt.txt", locale));
        conditionTextMap.put(IS_AFTER, com.ralnoro.dataselectors.format.RB.getStringResource("DefaultFilterCondition.", "IS_AFTER.fmt.txt", locale));
        conditionTextMap.put(IS_AFTER_OR_EQUAL, com.ralnoro.dataselectors.format.RB.getStringResource("DefaultFilterCondition.", "IS_AFTER_OR_EQUAL.fmt.txt", locale));
        conditionTextMap.put(PROMPT_FORMAT, RB.getStringResource(RB_KEY, "PROMPT_VALUES.fmt.txt", locale));

        return conditionTextMap;
    }
    
    /**
     * Create map of formats for condition-type relational filters and labels, without operation full-text descriptions. 
     * Example format: CONDITION_FORMAT_TEXT_NO_LABEL: '% Rate' 17
     */
    private static Map getConditionTextFormatsNoLabel(Locale locale)
    {
        // Same keys as getConditionSymbolFormatsNoLabel. Condition entries use TextFormat_NoLabel
        // resources; the row/column, step, rank, before/after and prompt entries read the same
        // resources as the symbol no-label set.
        Map conditionTextMap = new HashMap();
        conditionTextMap.put(IS_EQUALS, RB.getStringResource(RB_KEY, "IS_EQUALS.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_NOT_EQUALS, RB.getStringResource(RB_KEY, "IS_NOT_EQUALS.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_IN_LIST, RB.getStringResource(RB_KEY, "IS_IN_LIST.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_NOT_IN_LIST, RB.getStringResource(RB_KEY, "IS_NOT_IN_LIST.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_LESS_THAN, RB.getStringResource(RB_KEY, "IS_LESS_THAN.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_LESS_THAN_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_LESS_THAN_OR_EQUAL.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_GREATER_THAN, RB.getStringResource(RB_KEY, "IS_GREATER_THAN.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_GREATER_THAN_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_GREATER_THAN_OR_EQUAL.TextFormat_NoLabel.txt", locale) );
        conditionTextMap.put(IS_BETWEEN, RB.getStringResource(RB_KEY, "IS_BETWEEN.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_NOT_BETWEEN, RB.getStringResource(RB_KEY, "IS_NOT_BETWEEN.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_NULL, RB.getStringResource(RB_KEY, "IS_NULL.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_NOT_NULL, RB.getStringResource(RB_KEY, "IS_NOT_NULL.TextFormat_NoLabel.txt", locale) );
        conditionTextMap.put(IS_MISSING_VALUE, RB.getStringResource(RB_KEY, "IS_MISSING_VALUE.TextFormat_NoLabel.txt", locale) );
        conditionTextMap.put(IS_NOT_MISSING_VALUE, RB.getStringResource(RB_KEY, "IS_NOT_MISSING_VALUE.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(CONTAINS, RB.getStringResource(RB_KEY, "CONTAINS.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(DOES_NOT_CONTAIN, RB.getStringResource(RB_KEY, "DOES_NOT_CONTAIN.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(LIKE, RB.getStringResource(RB_KEY, "LIKE.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(NOT_LIKE, RB.getStringResource(RB_KEY, "NOT_LIKE.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_IN_LIST_OR_EQUAL_TO, RB.getStringResource(RB_KEY, "IS_IN_LIST_OR_EQUAL_TO.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(IS_NOT_IN_LIST_OR_EQUAL_TO, RB.getStringResource(RB_KEY, "IS_NOT_IN_LIST_OR_EQUAL_TO.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(OLAP_EQUAL_TO, RB.getStringResource(RB_KEY, "OLAP_EQUAL_TO.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(OLAP_IS_NOT_EQUAL_TO, RB.getStringResource(RB_KEY, "OLAP_IS_NOT_EQUAL_TO.TextFormat_NoLabel.txt", locale));
        conditionTextMap.put(ROW_COLUMN_FILTER, RB.getStringResource(RB_KEY, "ROW_COLUMN_FILTER.fmt_NoLabel.txt", locale));
        conditionTextMap.put(STEP_FILTER, RB.getStringResource(RB_KEY, "STEP_FILTER.fmt_NoLabel.txt", locale));
        conditionTextMap.put(RANK_WITH_TIES, RB.getStringResource(RB_KEY, "rankWithTiesFormat_NoLabel.txt.fmt", locale));
        conditionTextMap.put(RANK_WITHOUT_TIES, RB.getStringResource(RB_KEY, "rankWithoutTiesFormat_NoLabel.txt.fmt", locale));
        conditionTextMap.put(RANK_SUM_WITH_TIES, RB.getStringResource(RB_KEY, "rankSumWithTiesFormat_NoLabel.txt.fmt", locale));
        conditionTextMap.put(RANK_SUM_WITHOUT_TIES, RB.getStringResource(RB_KEY, "rankSumWithoutTiesFormat_NoLabel.txt.fmt", locale));
        conditionTextMap.put(IS_BEFORE, RB.getStringResource(RB_KEY, "IS_BEFORE_NoLabel.fmt.txt", locale));
        conditionTextMap.put(IS_BEFORE_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_BEFORE_OR_EQUAL_NoLabel.fmt.txt", locale));
        conditionTextMap.put(IS_AFTER, RB.getStringResource(RB_KEY, "IS_AFTER_NoLabel.fmt.txt", locale));
        conditionTextMap.put(IS_AFTER_OR_EQUAL, RB.getStringResource(RB_KEY, "IS_AFTER_OR_EQUAL_NoLabel.fmt.txt", locale));
        conditionTextMap.put(PROMPT_FORMAT, RB.getStringResource(RB_KEY, "PROMPT_VALUES.fmt.txt", locale));

        return conditionTextMap;
    }


    /**
    * Return a format map containing the time filter formats, the condition formats of the given type and the output type.
    * @param locale the desired locale
    */
    public static Map getFormatMap(Locale locale, String conditionFormatType, String outputType)
    {
        // The eight time-filter patterns are added whatever the condition type. The time helpers
        // leave their text empty when a pattern is missing, so a map lacking them yields blank
        // time descriptions rather than errors.
        Map formatMap = new HashMap();

        formatMap.put(TIME_FIRST_PERIODS_FILTER, RB.getStringResource(RB_KEY, "TIME_FIRST_PERIODS_FILTER.fmt.txt", locale));
        formatMap.put(TIME_FIRST_PERIODS_RELATIVE_FILTER, RB.getStringResource(RB_KEY, "TIME_FIRST_PERIODS_RELATIVE_FILTER.fmt.txt", locale));
        formatMap.put(TIME_LAST_PERIODS_FILTER, RB.getStringResource(RB_KEY, "TIME_LAST_PERIODS_FILTER.fmt.txt", locale));
        formatMap.put(TIME_LAST_PERIODS_RELATIVE_FILTER, RB.getStringResource(RB_KEY, "TIME_LAST_PERIODS_RELATIVE_FILTER.fmt.txt", locale));
        formatMap.put(TIME_RANGE_ABSOLUTE_TO_ABSOLUTE_FILTER, RB.getStringResource(RB_KEY, "TIME_RANGE_ABSOLUTE_TO_ABSOLUTE_FILTER.fmt.txt", locale));
        formatMap.put(TIME_RANGE_ABSOLUTE_TO_RELATIVE_FILTER, RB.getStringResource(RB_KEY, "TIME_RANGE_ABSOLUTE_TO_RELATIVE_FILTER.fmt.txt", locale));
        formatMap.put(TIME_RANGE_RELATIVE_TO_ABSOLUTE_FILTER, RB.getStringResource(RB_KEY, "TIME_RANGE_RELATIVE_TO_ABSOLUTE_FILTER.fmt.txt", locale));
        formatMap.put(TIME_RANGE_RELATIVE_TO_RELATIVE_FILTER, RB.getStringResource(RB_KEY, "TIME_RANGE_RELATIVE_TO_RELATIVE_FILTER.fmt.txt", locale));
        
        // The type is compared by reference, so only the class's own constant objects select a
        // condition set; null or any other string adds no condition keys. Member filters, between
        // filters and secured slicer text call toString on the OLAP_EQUAL_TO,
        // OLAP_IS_NOT_EQUAL_TO, IS_BETWEEN or IS_NOT_BETWEEN entries, so those paths need a
        // condition set in the map.
        if (conditionFormatType == CONDITION_FORMAT_TEXT)
        {
            formatMap.putAll(getConditionTextFormats(locale));
        }
        else if (conditionFormatType == CONDITION_FORMAT_SYMBOL)
        {
            formatMap.putAll(getConditionSymbolFormats(locale));
        }
        
        // A second chain handles the no-label types. The four constants are distinct objects, so
        // at most one of the four condition sets is added in total.
        if (conditionFormatType == CONDITION_FORMAT_TEXT_NO_LABEL)
        {
            formatMap.putAll(getConditionTextFormatsNoLabel(locale));
        }
        else if (conditionFormatType == CONDITION_FORMAT_SYMBOL_NO_LABEL)
        {
            formatMap.putAll(getConditionSymbolFormatsNoLabel(locale));
        }
        
        // The output type is stored as given. encodeFilterText compares it by reference with
        // OUTPUT_TYPE_HTML, so only that constant turns on XML quoting; OUTPUT_TYPE_TEXT or any
        // other value leaves the text unquoted and only swaps markers.
        formatMap.put(OUTPUT_TYPE, outputType);

        return formatMap;
    }
    
    /**
    * Return a format map for text output containing the time filter formats and the condition formats of the given type.
    * @param locale the desired locale
    */
    public static Map getFormatMap(Locale locale, String conditionFormatType)
    {
        // Text output means encodeFilterText only swaps the span and space markers and does not
        // XML-quote the result.
        return getFormatMap(locale, conditionFormatType, OUTPUT_TYPE_TEXT);
    }
        

    /**
    * Given a model and locale, return a vector of strings describing the axis filters assigned to the model.
    */
    public static List getAppliedFilters(Object model)
    {
        // Shortest form: the default locale and wrapped text, with symbol condition patterns and
        // text output.
        return getAppliedFilters(model, Locale.getDefault(), true);
    }

    /**
    * Given a model, locale and wrap text boolean, return a vector of strings describing the axis filters assigned to the model.
    */
    public static List getAppliedFilters(Object model, Locale locale, boolean wrapText)
    {
        // Builds a symbol format map for text output and passes no span styles and no relational
        // value formatter, with ':' appended to non-empty labels.
        return getAppliedFilters(model, locale, wrapText, null, getFormatMap(locale, CONDITION_FORMAT_SYMBOL), null, ":");
    }
    
    /**
    * Given a model, locale and wrap text boolean, return a vector of strings describing the axis filters assigned to the model.
    */
    public static List getAppliedFilters(Object model, Locale locale, boolean wrapText, Map spanInfo,
                                                Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator)
    {
        // Relational output type 0 is used, which makes getFormattedExpressionString take the
        // non-breaking space marker and the HTML break as its spacing units and replace double
        // spaces in condition text.
        return getAppliedFilters(model, locale, wrapText, spanInfo, conditionFormatMap, relationalFilterValueFormatter, labelSeparator, 0);
    }
    
    /**
    * Given a model, locale, wrap text boolean, and output type, return a vector of strings describing the axis filters assigned to the model.
    */
    public static List getAppliedFilters(Object model, Locale locale, boolean wrapText, Map spanInfo,
            Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator, int relationalOutputType)
    {
    	// A null role provider means no slicer content is produced and no slicer or hidden data
    	// item has its navigation filter suppressed.
    	return getAppliedFilters(model, null, locale, wrapText, spanInfo, conditionFormatMap, relationalFilterValueFormatter, labelSeparator, relationalOutputType);
    }
    
    /**
    * Given a model, dataitemroleprovider (used to retrieve hidden OLAP && hierarchy slicer members), locale, wrap text boolean, and output type, return a vector of strings describing the axis filters assigned to the model.
    */
    public static List getAppliedFilters(Object model, DataItemRoleProvider dataItemRoleProvider, Locale locale, boolean wrapText, Map spanInfo,
            Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator, int relationalOutputType)
    {
    	// Metadata is read from the query itself rather than from its nearest unfiltered ancestor
    	// model.
    	return getAppliedFilters(model, dataItemRoleProvider, locale, wrapText, spanInfo, conditionFormatMap, relationalFilterValueFormatter, labelSeparator, relationalOutputType, false);
    }
    
    /**
     * Given a model, dataitemroleprovider (used to retrieve hidden OLAP && hierarchy slicer members), locale, wrap text boolean, output type and a flag for unfiltered metadata use
     */
    public static List getAppliedFilters(Object model, DataItemRoleProvider dataItemRoleProvider, Locale locale, boolean wrapText, Map spanInfo,
            Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator, int relationalOutputType, boolean useUnfilteredMetadata)
    {
    	// Defaults: not an ancestor query, fully qualified member names, hidden OLAP filter items
    	// shown, and every OLAP section described.
    	return getAppliedFilters(model, false, dataItemRoleProvider, locale, wrapText, spanInfo, conditionFormatMap, relationalFilterValueFormatter, labelSeparator, relationalOutputType, useUnfilteredMetadata, true, true, OLAPFILTERS_ALL);
    }
    
    /**
     * Given a model, dataitemroleprovider (used to retrieve hidden OLAP && hierarchy slicer members), locale, wrap text boolean, output type and a flag for unfiltered metadata use
     */
    public static List getAppliedFilters(Object model, boolean treatAsAncestorQuery, DataItemRoleProvider dataItemRoleProvider, Locale locale, boolean wrapText, Map spanInfo,
            Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator, int relationalOutputType, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames, boolean displayHiddenOLAPFilterItems, String olapFilterOutputType)
    {
        // Dispatches on the model's type and the query's structure: a plain relational query goes
        // to getAppliedRelationalFilters, while an OLAP query, or a relational one with ROLAP
        // roles, goes to getAppliedOLAPFilters. The list is encoded once, after all its parts are
        // assembled.
        List filters = null;
        if ( model instanceof BusinessQueryProviderInterface )
        {
            BusinessQuery bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();

            // A provider without a query, or a query without a business model, produces an empty
            // list.
            if (bq != null && bq.getBusinessModel() != null)
            {
                boolean olap = bq.getBusinessModel().getStructure().isOLAP();
                boolean rolap = false;
                // Any failure while checking the roles is swallowed and the query is treated as
                // not ROLAP.
                try { rolap = isROLAP(bq); } catch (Exception e) {}
                if (!(olap || rolap))
                {
                    // The relational result is encoded and returned directly, skipping the shared
                    // null check below; getAppliedRelationalFilters returns a list in every case.
                    List relFilters = getAppliedRelationalFilters(bq, locale, wrapText, spanInfo, conditionFormatMap, 
                            relationalFilterValueFormatter, relationalOutputType);
                    return (List)encodeFilterText(relFilters, conditionFormatMap);
                }
                else if (rolap)
                {
                    // ROLAP is tested before the OLAP data set case, and the query itself, not the
                    // provider model, is handed on.
                    filters = getAppliedOLAPFilters(bq, treatAsAncestorQuery, dataItemRoleProvider, locale, wrapText, spanInfo, conditionFormatMap, labelSeparator, rolap, relationalOutputType, useUnfilteredMetadata, fullyQualifyMemberNames, displayHiddenOLAPFilterItems, olapFilterOutputType);
                }
                else if (model instanceof OLAPDataSetInterface)
                {
                	// Only an OLAP provider that is also a data set is described, and it is passed
                	// whole so getAppliedOLAPFilters can take the cube name and metadata from it;
                	// any other OLAP provider leaves filters null and ends with an empty list.
                	filters = getAppliedOLAPFilters(model, treatAsAncestorQuery, dataItemRoleProvider, locale, wrapText, spanInfo, conditionFormatMap, labelSeparator, rolap, relationalOutputType, useUnfilteredMetadata, fullyQualifyMemberNames, displayHiddenOLAPFilterItems, olapFilterOutputType);
                }
            }
        }
        else if ( model instanceof DataSelection )
        {
            // A DataSelection is its own query; unlike the provider branch, its relational result
            // is not returned early but encoded with the other cases below.
            DataSelection ds = (DataSelection)model;          
                       
            boolean olap = ds.getStructure().isOLAP();
            boolean rolap = false;
            try { rolap = isROLAP(ds); } catch (Exception e) {}
            if (!(olap || rolap))
            {
                filters = getAppliedRelationalFilters(ds, locale, wrapText, spanInfo, conditionFormatMap, 
                                relationalFilterValueFormatter, relationalOutputType);
            }
            else
            {
                filters = getAppliedOLAPFilters(ds, treatAsAncestorQuery, dataItemRoleProvider, locale, wrapText, spanInfo, conditionFormatMap, labelSeparator, rolap, relationalOutputType, useUnfilteredMetadata, fullyQualifyMemberNames, displayHiddenOLAPFilterItems, olapFilterOutputType);
            }
        }

        // Still null when the model is neither a provider nor a DataSelection, when it has no
        // query or model, or for the OLAP provider that is not a data set.
        if (filters == null)
            filters = new ArrayList();
            
        filters = (List)encodeFilterText(filters, conditionFormatMap);

        return filters;
    }
    
    /**
     * Returns description of a relational or OLAP filter item
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting relational filter string text
     * @param filterItem the input filter item
     */
    public static String getFilterItemDescription(BusinessQuery bq, Map formatMap, Locale locale, 
            FilterItem filterItem)
    {
        // Reads metadata from the query itself.
        return getFilterItemDescription(bq, formatMap, locale, filterItem, false);
    }
    /**
     * Returns description of a relational or OLAP filter item
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting relational filter string text
     * @param filterItem the input filter item
     * @param useUnfilteredMetadata flag to determine to get the metadata from the bq or from the unfiltered BusinessModel
     */
    public static String getFilterItemDescription(BusinessQuery bq, Map formatMap, Locale locale, 
            FilterItem filterItem, boolean useUnfilteredMetadata)
    {
    	// Member names are fully qualified, joining the labels of the member and its ancestors
    	// with '.'.
    	return getFilterItemDescription(bq, formatMap, locale, filterItem, useUnfilteredMetadata, true);
    }
    
    /**
     * Returns description of a relational or OLAP filter item
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting relational filter string text
     * @param filterItem the input filter item
     * @param useUnfilteredMetadata flag to determine to get the metadata from the bq or from the unfiltered BusinessModel
     * @param fullyQualifyMemberNames flag to determine if member names should be fully qualified.
     */
    public static String getFilterItemDescription(BusinessQuery bq, Map formatMap, Locale locale, 
            FilterItem filterItem, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        // Produces one encoded string for a single filter item. It stays empty when the query, its
        // business model or the item is missing, when a relational or OLAP query is not a
        // DataSelection, or when a lookup fails and is logged.
        String description = "";
        MetadataInterface metadata = null;
        if ( bq != null && bq.getBusinessModel() != null && filterItem != null )
        {
            boolean olap = bq.getBusinessModel().getStructure().isOLAP();
            boolean rolap = false;
            try
            {
                rolap = isROLAP(bq);
                // Relational path: the query is copied and the copy is given this item as its only
                // filter, so the adapter describes just this condition, and setFilters is called
                // on the copy rather than on the caller's query.
                if (!(olap || rolap))
                {
                    if(bq instanceof DataSelection)
                    {
                        DataSelection ds = (DataSelection)bq;
                        DataSelection copy = (DataSelection)ds.copy();
                        List filters = new ArrayList(1);
                        filters.add(filterItem);
                        copy.setFilters(filters);
                        // The value formatter is given the copy and, when the map has one, the
                        // prompt pattern; formatMap must be non-null here because PROMPT_FORMAT is
                        // read from it directly.
                        FilterValueFormatter formatter = FilterValueFormatter.getInstance(locale);
                        Object promptFormat = formatMap.get(AppliedFiltersUtil.PROMPT_FORMAT);
                        if (promptFormat != null)
                        {
                            formatter.setPromptFormatString(promptFormat.toString());
                        }
                        formatter.setBusinessQuery(copy);
                        // Output type 1 selects plain text spacing in
                        // getFormattedExpressionString, without non-breaking space markers.
                        List list = getRelationalFilterMap( copy, formatMap, formatter, 1, locale);
                        if ( list != null && list.size() > 0 )
                        {
                            // The whole list from index 0 to the last entry is joined with
                            // wrapText true, so nested parts are not indented or broken onto lines
                            // and operators are surrounded by single spaces.
                            description = getFormattedExpressionString(list, 1, 0, list.size() - 1, null, true);
                        }
                    }
                }
                else if (rolap)
                {
                    // ROLAP path: the item is wrapped in a one-element list and rendered like the
                    // query's own ROLAP filters; an expression type that helper does not handle
                    // yields no entry, and the description stays empty.
                    List filters = new ArrayList(1);
                    filters.add(filterItem);
                    List output = processRolapBusinessQueryFilters( bq, filters, locale, formatMap, null, 1);
                    if ( output != null && output.size() > 0 && output.get(0) != null )
                    {
                        description = output.get(0).toString();
                    }             
                }
                else if (bq instanceof DataSelection)
                {
	                // OLAP path, only for a DataSelection: the cube name is taken from the first
	                // cube data source, or left empty when there is none.
	                String cubeName = "";
                    List dataSources = ((DataSelection)bq).getObjects(true, DataSourceCube.class);
                    if (dataSources.size() > 0)
                    {
                        cubeName = ((DataSourceCube) dataSources.get(0)).getCube().getCubeName();
                    }
                    // The metadata opened here is released in the finally block below, however the
                    // try ends.
                    metadata = getMetadata(bq, useUnfilteredMetadata);
	                // Output type 1 is passed, and the text is built from the item's expression
	                // alone; the label is added after it.
	                String expressionText = getTextForExpression( bq, cubeName, filterItem.getExpression(), metadata, locale, formatMap, 1, useUnfilteredMetadata, fullyQualifyMemberNames);
                     
                     // Label the description with the first non-measure data item of the filter
                     
                     List dataItems = filterItem.getDataItems(1);
                     // The label is the first data item of the filter whose structure is not a
                     // measure; if every data item is a measure, no label is passed and only the
                     // expression text remains.
                     Iterator dataItemIter = dataItems.iterator();
                     DataItem dataItem = null;
                     while( dataItemIter.hasNext() )
                     {
                         DataItem di = (DataItem)dataItemIter.next();
                         if ( di.getStructure() != StructureOfDataItem.STRUCTURE_MEASURE )
                         {
                             dataItem = di;
                             break;
                         }
                     }
                     String dataItemLabel = ( dataItem != null ? dataItem.getLabel() : null);
                     
                    // Don't apply any style stuff.
                    description = addLabelTextToFilterText(expressionText, dataItemLabel, "", formatMap, null);
                }

            } catch (MetadataException e) {
            	// Lookup failures are logged and leave the description as far as it got; the
            	// metadata is still released.
            	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
            } catch (IQueryServicesException e) {
            	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
            } finally {
                if (metadata != null) {
                    BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
                }
            }
        }
        // Encoded once at the end, so an empty description passes through unchanged.
        description = (String)encodeFilterText(description, formatMap);
        return description;
    }
    
    /**
     * Opens a metadata interface either for the query itself or, when useUnfilteredModel is set,
     * for the nearest model in its parent chain with no effective filters. A null query gives
     * null. Callers that get an interface from here release it themselves.
     */
    private static MetadataInterface getMetadata(BusinessQuery bq, boolean useUnfilteredModel) throws IQueryServicesException {
        if (bq != null) {
            if (useUnfilteredModel) {
                BusinessModel unfilteredModel = getUnfilteredBusinessModel(bq.getBusinessModel());
                return BusinessQueryOLAPUtil.getMetadataInterface(unfilteredModel);
            }
            return BusinessQueryOLAPUtil.getMetadataInterface(bq);
        }
        return null;
    }
    
    /**
     * Walks from the given model up through getParentBusinessModel and returns the first one that
     * isNotFiltered accepts, which may be the starting model; null when the chain ends without a
     * match.
     */
    private static BusinessModel getUnfilteredBusinessModel(BusinessModel model) {
        while (model != null) {
            if (isNotFiltered(model)) {
                return model;
            }
            model = model.getParentBusinessModel();
        }
        return null;
    }
    
    /**
     * A model that is not a BusinessQuery counts as unfiltered; a query counts only when its
     * effective filter list is null or empty.
     */
    private static boolean isNotFiltered(BusinessModel businessModel) {
        if (businessModel instanceof BusinessQuery) {
            BusinessQuery query = (BusinessQuery)businessModel;
            List filters = query.getEffectiveFilters();
            if (filters == null || filters.isEmpty()) {
                return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Returns description of axis filter item
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting filter string text
     * @param role the input role of the dataitem ( Column, Row)
     * @param step the input axis filter
     */
    public static String getAxisFilterDescription(BusinessQuery bq, Map formatMap, Locale locale, Role role, 
            StepInterface step)
    {
        // Reads metadata from the query itself.
        return getAxisFilterDescription(bq, formatMap, locale, role, step, false);
    }
    /**
     * Returns description of axis filter item
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting filter string text
     * @param role the input role of the dataitem ( Column, Row)
     * @param step the input axis filter
     * @param useUnfilteredMetadata flag to determine to get the metadata from the bq or from the unfiltered BusinessModel
     */
    public static String getAxisFilterDescription(BusinessQuery bq, Map formatMap, Locale locale, Role role, 
            StepInterface step, boolean useUnfilteredMetadata)
    {
    	// Member names are fully qualified.
    	return getAxisFilterDescription(bq, formatMap, locale, role, step, useUnfilteredMetadata, true);
    }
    /**
     * Returns description of axis filter item
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting filter string text
     * @param role the input role of the dataitem ( Column, Row)
     * @param step the input axis filter
     * @param useUnfilteredMetadata flag to determine to get the metadata from the bq or from the unfiltered BusinessModel
     * @param fullyQualifyMemberNames flag to set if the members should be fully qualified
     */
    public static String getAxisFilterDescription(BusinessQuery bq, Map formatMap, Locale locale, Role role, 
            StepInterface step, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        // Only a DataSelection is described; any other query, or a step that is not a
        // BusinessQuery data-based or rank filter, yields an empty string.
        String description = "";
        MetadataInterface metadata = null;
        if ( bq instanceof DataSelection )
        {
            try
            {
                String cubeName = "";
                List dataSources = ((DataSelection)bq).getObjects(true, DataSourceCube.class);
                if (dataSources.size() > 0)
                {
                    cubeName = ((DataSourceCube) dataSources.get(0)).getCube().getCubeName();
                }
                metadata = getMetadata(bq, useUnfilteredMetadata);
                // An empty label separator and no span styles are passed, so the rows or columns
                // label is joined to the text without markers.
                description = getBusinessQueryStepFilterDescription( bq, cubeName, metadata, formatMap, locale, 
                    role, step, "", null, useUnfilteredMetadata, fullyQualifyMemberNames);
            } catch (MetadataException e) {
            	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
            } catch (IQueryServicesException e) {
            	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
            } finally {
                if (metadata != null) {
                    BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
                }
            }
        }
        description = (String)encodeFilterText(description, formatMap);
        return description;
    }

    /**
     * Returns description of a dataitem step's filter
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting filter string text
     * @param dataItem the input dataItem
     * @param step the input step whose filter is to be returned
     */
    public static String getDataItemStepFilterDescription(BusinessQuery bq, Map formatMap, Locale locale, DataItem dataItem,
            StepInterface step)
    {
        // Reads metadata from the query itself.
        return getDataItemStepFilterDescription(bq, formatMap, locale, dataItem, step, false);
    }
    /**
     * Returns description of a dataitem step's filter
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting filter string text
     * @param dataItem the input dataItem
     * @param step the input step whose filter is to be returned
     * @param useUnfilteredMetadata flag to determine to get the metadata from the bq or from the unfiltered BusinessModel
     */
    public static String getDataItemStepFilterDescription(BusinessQuery bq, Map formatMap, Locale locale, DataItem dataItem,
    		StepInterface step, boolean useUnfilteredMetadata)
    {
    	// Member names are fully qualified.
    	return getDataItemStepFilterDescription(bq, formatMap, locale, dataItem, step, useUnfilteredMetadata, true);
    }
    /**
     * Returns description of a dataitem step's filter
     * @param bq Business query
     * @param formatMap the format Map for extracting the format for various conditions
     * @param locale the locale for getting filter string text
     * @param dataItem the input dataItem
     * @param step the input step whose filter is to be returned
     * @param useUnfilteredMetadata flag to determine to get the metadata from the bq or from the unfiltered BusinessModel
     * @param fullyQualifyMemberNames flag to set if member names should be fully qualified.
     */
    public static String getDataItemStepFilterDescription(BusinessQuery bq, Map formatMap, Locale locale, DataItem dataItem,
            StepInterface step, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        // Describes a single data item step, prefixed with the given data item's label. Only a
        // DataSelection is handled; other queries yield an empty string.
        String description = "";
        MetadataInterface metadata = null;
        if ( bq instanceof DataSelection )
        {
            try
            {
                String cubeName = "";
                List dataSources = ((DataSelection)bq).getObjects(true, DataSourceCube.class);
                if (dataSources.size() > 0)
                {
                    cubeName = ((DataSourceCube) dataSources.get(0)).getCube().getCubeName();
                }
                metadata = getMetadata(bq, useUnfilteredMetadata);
                // The step text is left unencoded until the label is added, so encoding runs once
                // over the finished description.
                String stepText = getTextForStepUnencoded(bq, cubeName, step, metadata, locale, formatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
                String dataItemLabel = ( dataItem != null ? dataItem.getLabel() : null);
                // If the step produced no text, for example a parallel periods filter, this
                // returns null and encodeFilterText passes null through, so the method can return
                // null rather than an empty string.
                description = addLabelTextToFilterText(stepText, dataItemLabel, "", formatMap, null);
            } catch (MetadataException e) {
            	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), null).error(e.getMessage(), e);
            } catch (IQueryServicesException e) {
            	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), null).error(e.getMessage(), e);
            } finally {
                if (metadata != null) {
                    BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
                }
            }
        }
        description = (String)encodeFilterText(description, formatMap);
        return description;
    }
    
    /**
     * Return description for an OLAP expression
     * @param model the business query
     * @param cubeName the input cube name
     * @param expression the input expression
     * @param metadata the input metadata
     * @param locale the input locale
     * @param conditionFormatMap a map for retrieving various condition formats
     * @param outputType output type
     * @return the description content
     */
    private static String getTextForExpression( Object model, String cubeName, ExpressionInterface expression,
                                                    MetadataInterface metadata, Locale locale, Map conditionFormatMap, int outputType,
                                                    boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        
        // Renders one OLAP filter expression. Unrecognized expression types and parallel period
        // filters leave the result null, which getAppliedOLAPFilters drops after labeling.
        String text = null;
        if ( expression instanceof MemberFilterExpression )
        {
            // Member unique names are rendered as labels joined with ', ' and placed into the
            // equal or not-equal pattern as {0}. For example, two members labeled East and West
            // give 'East, West' inside the OLAP_EQUAL_TO pattern.
            List members = ((MemberFilterExpression)expression).getMemberNames();
            text = getReadableTextForMembers( model, cubeName, members, metadata, locale, ", ", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames );
            if ( ((MemberFilterExpression)expression).isNegated() )
            {
                // Both branches call toString on the map entry, so conditionFormatMap must hold
                // OLAP_IS_NOT_EQUAL_TO and OLAP_EQUAL_TO whenever member filters are described.
                String format = conditionFormatMap.get(OLAP_IS_NOT_EQUAL_TO).toString();
                text = Message.format(format, new Object[]{ text } );
            }
            else
            {
                String format = conditionFormatMap.get(OLAP_EQUAL_TO).toString();
                text = Message.format(format, new Object[]{ text } );
            }
        }
        else if ( expression instanceof DataBasedFilterExpression )
        {
            // Fallback pattern for operators without their own pattern. It takes three arguments,
            // left text, the operator's own string and right text, while the operator patterns
            // take only left and right.
            String defaultFormat = RB.getStringResource(RB_KEY, "textFormat.fmt.txt", locale);
            
            // The left side is a list of members or data items joined with '.'; items labeled A
            // and B give 'A.B'.
            String leftText = getReadableTextForMembers( model, cubeName, ((DataBasedFilterExpression)expression).getLeftExpression(), metadata, locale, ".", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
            // The right side is rendered as plain expression text, without the SAS formatting that
            // getFormattedDataValueFromExpression applies for data item steps.
            String rightText = getReadableText( ((DataBasedFilterExpression)expression).getRightExpression(), locale);
            ComparisonOperator operator = ((DataBasedFilterExpression)expression).getComparisonOperator();
            String operatorText = ((DataBasedFilterExpression)expression).getComparisonOperator().toString();
            
            // Only the six basic comparison operators map to a pattern; any other operator uses
            // the three-argument fallback.
            String format = getFormatForOperator(operator, conditionFormatMap);
            if(format != null)
            {
                text = Message.format(format, new Object[]{leftText, rightText});
            }
            else
            {
                text = Message.format(defaultFormat, new Object[]{leftText, operatorText, rightText});
            }
        }
        else if ( expression instanceof DataBasedFilterExpression_Between )
        {
            String defaultFormat = RB.getStringResource(RB_KEY, "textFormat.fmt.txt", locale);
            // The compared value is rendered like the left side of a data-based filter, joined
            // with '.'; both bounds are rendered as plain expression text.
            String whatToFilterText = getReadableTextForMembers( model, cubeName, ((DataBasedFilterExpression_Between)expression).getWhatToCompare(), metadata, locale, ".", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
            ((DataBasedFilterExpression_Between)expression).getLowerBound();
            String lowerBoundExpressionText = getReadableText( ((DataBasedFilterExpression_Between)expression).getLowerBound(), locale);
            String upperBoundExpressionText = getReadableText( ((DataBasedFilterExpression_Between)expression).getUpperBound(), locale);
            
            // The between pattern receives the compared value as {0} and the lower and upper
            // bounds as {1} and {2}. The entry is read with toString, so IS_BETWEEN or
            // IS_NOT_BETWEEN must be in the map.
            String format = ( ((DataBasedFilterExpression_Between)expression).isNegated() ? conditionFormatMap.get(IS_NOT_BETWEEN).toString() 
                                                                                          : conditionFormatMap.get(IS_BETWEEN).toString() );
            
            if(format != null)
            {
                text = Message.format(format, new Object[]{whatToFilterText, lowerBoundExpressionText, upperBoundExpressionText});
            }
            else
            {
                text = Message.format(defaultFormat, new Object[]{whatToFilterText, lowerBoundExpressionText, upperBoundExpressionText});
            }
        }
        else if ( expression instanceof TimeFilterNPeriodsExpression )
        {
            TimeFilterNPeriodsExpression timeFilter = (TimeFilterNPeriodsExpression)expression;
            // N-periods filters carry a count, a search direction and an anchor member; the helper
            // picks the last-periods pattern for BACKWARD and the first-periods pattern otherwise.
            int n = timeFilter.getnPeriods();
            String searchDirection = timeFilter.getSearchDirection();
            String dateMember = timeFilter.getDateMember();
            text = getOLAPTimeFilterNPeriodsText(model, cubeName, metadata, locale, conditionFormatMap, n, searchDirection, dateMember, useUnfilteredMetadata, fullyQualifyMemberNames);
        }
        else if ( expression instanceof TimeFilterFirstLastPeriodsExpression )
        {
            // First/last periods filters carry a level instead of a member; the anchor is resolved
            // to the first or last member of that level when the text is built.
            TimeFilterFirstLastPeriodsExpression timeFilter = (TimeFilterFirstLastPeriodsExpression)expression;
            int n = timeFilter.getnPeriods();
            String searchDirection = timeFilter.getSearchDirection();
            String levelName = timeFilter.getLevelName();
            text = getOLAPTimeFilterFirstLastPeriodsText(model, cubeName, metadata, locale, conditionFormatMap, n, searchDirection, levelName, useUnfilteredMetadata, fullyQualifyMemberNames);
        }
        else if ( expression instanceof TimeFilterNParallelPeriodsExpression )
        {
            // parallel period filters are not described
        }
        else if ( expression instanceof TimeRangeFilterExpression )
        {
            // A null start or end member marks that end of the range as relative; the helper picks
            // one of four patterns from the two flags.
            TimeRangeFilterExpression timeFilter = (TimeRangeFilterExpression)expression;
            String startDateMember = timeFilter.getStartDateMember();
            String endDateMember = timeFilter.getEndDateMember();
            String levelName = timeFilter.getLevel();
            text = getOLAPTimeRangeFilterText(model, cubeName, metadata, locale, conditionFormatMap, startDateMember, endDateMember, levelName, useUnfilteredMetadata, fullyQualifyMemberNames);
        }
        
        return text;
    }
    

    /**
     * Return text for an query axis OLAP filter
     * @param model the business query
     * @param cubeName the input cube name
     * @param step the input step
     * @param metadata the input metadata
     * @param locale the input locale
     * @param conditionFormatMap a map for retrieving various condition formats
     * @return the description content
     */
    public static String getTextForStep(Object model, String cubeName, StepInterface step, MetadataInterface metadata,
                                            Locale locale, Map conditionFormatMap)
    {
        // Reads metadata from the query itself.
        return getTextForStep(model, cubeName, step, metadata, locale, conditionFormatMap, false);
    }
    /**
     * Return text for an query axis OLAP filter
     * @param model the business query
     * @param cubeName the input cube name
     * @param step the input step
     * @param metadata the input metadata
     * @param locale the input locale
     * @param conditionFormatMap a map for retrieving various condition formats
     * @param useUnfilteredMetadata flag to determine to get the metadata from the bq or from the unfiltered BusinessModel
     * @return the description content
     */
    public static String getTextForStep(Object model, String cubeName, StepInterface step, MetadataInterface metadata,
    		Locale locale, Map conditionFormatMap, boolean useUnfilteredMetadata)
    {
        // Member names are fully qualified.
        return getTextForStep(model, cubeName, step, metadata, locale, conditionFormatMap, useUnfilteredMetadata, true);
    }
    /**
     * Return text for an query axis OLAP filter
     * @param model the business query
     * @param cubeName the input cube name
     * @param step the input step
     * @param metadata the input metadata
     * @param locale the input locale
     * @param conditionFormatMap a map for retrieving various condition formats
     * @param useUnfilteredMetadata flag to determine to get the metadata from the bq or from the unfiltered BusinessModel
     * @return the description content
     */
    public static String getTextForStep(Object model, String cubeName, StepInterface step, MetadataInterface metadata,
    		Locale locale, Map conditionFormatMap, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames )
    {
    	// Public form: the unencoded step text is encoded here, so a null text stays null.
    	String text = getTextForStepUnencoded(model, cubeName, step, metadata, locale, conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
        text = (String)encodeFilterText(text, conditionFormatMap);
        return text;
    }
    
    /**
     * Renders one step as unencoded text, recursing for compound steps. Steps of unrecognized
     * types and parallel period filters give null. Callers label and encode the result; this
     * method adds no span markers of its own.
     */
    private static String getTextForStepUnencoded(Object model, String cubeName, StepInterface step, MetadataInterface metadata,
                                            Locale locale, Map conditionFormatMap, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        String text = null;
        // Set only when this method opens metadata itself, in the member properties branch; the
        // finally block then releases it and leaves caller-supplied metadata open.
        boolean iqCreatedMetadata = false;
        try
        {
        	
	        if ( step instanceof CompoundStep )
	        {
	        	//compound step
	        	List steps = ((CompoundStep)step).getSteps();
	        	// Children are rendered in order and each is wrapped in parentheses when there is
	        	// more than one; condition k follows child k if such a condition exists. Example:
	        	// children A and B with conditions [AND] give '(A) AND (B)'. A child that renders
	        	// to null is skipped together with its condition.
	        	List stepConditions = ((CompoundStep)step).getStepsConditions();
	        	int conditionSize = stepConditions.size();
	        	int kSize = steps.size();
	        	for ( int k = 0; k < kSize; k++ )
	        	{
	        		StepInterface cStep = (StepInterface)steps.get(k);
	        		String newText = getTextForStepUnencoded( model, cubeName, cStep, metadata, locale, conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
	        		if ( newText != null )
	        		{
	        			if ( kSize > 1)
	        				newText = "(" + newText + ")";
	        			if ( text == null )
	        				text = newText;
	        			else
	        				text += newText;
	        			
	        			if ( conditionSize > k )
	        				text += ( " " + stepConditions.get(k) + " " );
	        		}
	        	}
	        }
	        else if ( step instanceof DataItemMemberFilter )
	        {
	            // Member filter steps are rendered like member filter expressions: labels joined
	            // with ', ' inside the OLAP_EQUAL_TO or OLAP_IS_NOT_EQUAL_TO pattern, both of
	            // which must be present.
	            List members = ((DataItemMemberFilter)step).getMemberNames();
	            text = getReadableTextForMembers( model, cubeName, members, metadata, locale, ", ", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
	            
	            if ( ((DataItemMemberFilter)step).isNegated() )
	            {
	                String format = conditionFormatMap.get(OLAP_IS_NOT_EQUAL_TO).toString();
	                text = Message.format(format, new Object[]{ text } );
	            }
	            else
	            {
	                String format = conditionFormatMap.get(OLAP_EQUAL_TO).toString();
	                text = Message.format(format, new Object[]{ text } );
	            }
	        }
	        else if ( step instanceof DataItemRankFilter )
	        {
	            // Relational rank steps: rank order 0 gives 'T' and any other value 'B', the rank
	            // type is always 'C', ties become '1' or '0', and no qualifier text is passed to
	            // Util.getLocalizedRankStatus.
	            DataItemRankFilter filter = (DataItemRankFilter)step;
	            // using Util to get all same-formatting
	            text = Util.getLocalizedRankStatus( 
	                (filter.getRankOrder() == 0 ? "T": "B"),
	                filter.getValue(),
	                "C",
	                (filter.isIncludeTies() ? "1": "0"),
	                null,
	                locale);
	        }
	        else if ( step instanceof com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter )
	        {
	            // The OLAP rank step has its own overload, which maps numeric rank types and
	            // renders the qualifier members.
	            text = getRankStepText(model, (com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter)step, locale, fullyQualifyMemberNames);
	        }
	        else if ( step instanceof DataItemMemberPropertiesFilter )
	        {
	            // Member property steps: the property label comes from metadata, opened here when
	            // none was passed and the model is a BusinessQuery, and the first returned
	            // property's label is used.
	            String propertyName = ((DataItemMemberPropertiesFilter)step).getmemberPropertyNameExpression();
	            Filter filter = new Filter();
	            filter.setPropertyName(propertyName);
	            filter.setCubeName( cubeName );
	            try {
                    if (metadata == null && model instanceof BusinessQuery) {
                        metadata = getMetadata((BusinessQuery) model, useUnfilteredMetadata);
                        iqCreatedMetadata = true;
                    }
                    // Without metadata the label stays empty and the pattern is filled with an
                    // empty left side.
                    String propertyLabel = "";
					if (metadata != null) {
					    PropertyInterface properties[] = metadata.getProperties(filter);
					    propertyLabel = properties[0].getLabel();
					}
	                String rightText = getReadableText( ((DataItemMemberPropertiesFilter)step).getRightExpression(), locale);
	                ComparisonOperator operator = ((DataItemMemberPropertiesFilter)step).getOperator();
	                String operatorText = ((DataItemMemberPropertiesFilter)step).getOperator().toString();
	                
	                // As for data-based steps, a pattern for the operator takes the label and
	                // right text; otherwise the three-argument default adds the operator's own
	                // string.
	                String format = getFormatForOperator(operator, conditionFormatMap);
	                if(format != null)
	                {
	                    text = Message.format(format, propertyLabel, rightText);
	                }
	                else
	                {
    	                String defaultFormat = RB.getStringResource(RB_KEY, "textFormat.fmt.txt", locale);
    	                text = Message.format(defaultFormat, propertyLabel, operatorText, rightText);
	                }
	            } catch (OLAPException e) {
	            	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), null).error(e.getMessage(), e);
	            } catch (MetadataException e) {
	            	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), null).error(e.getMessage(), e);
	            }
	        }
	        else if ( step instanceof DataItemDataBasedFilter )
	        {
		
	            // Data-based steps: the left members are joined with '.', and the right value goes
	            // through getFormattedDataValueFromExpression, which applies the data item's SAS
	            // format to a single numeric value.
	            String leftText = getReadableTextForMembers( model, cubeName, ((DataItemDataBasedFilter)step).getLeftExpression(), metadata, locale, ".", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
	            
	            String rightText = getFormattedDataValueFromExpression( (DataItemDataBasedFilter)step, locale );
	            
	            ComparisonOperator operator = ((DataItemDataBasedFilter)step).getOperator();
	            String operatorText = ((DataItemDataBasedFilter)step).getOperator().toString();
	            
	            String format = getFormatForOperator(operator, conditionFormatMap);
	            if(format != null)
	            {
	                text = Message.format(format, new Object[]{leftText, rightText});
	            }
	            else
	            {
    	            String defaultFormat = RB.getStringResource(RB_KEY, "textFormat.fmt.txt", locale);
    	            text = Message.format(defaultFormat, new Object[]{leftText, operatorText, rightText});
	            }
	        }
	        else if ( step instanceof DataItemTimeNPeriodsFilter )
	        {
	            // The time step types reuse the helpers of the matching expression types, so an
	            // expression and a step with the same settings describe identically.
	            DataItemTimeNPeriodsFilter timeFilter = (DataItemTimeNPeriodsFilter)step;
	            int n = timeFilter.getnPeriods();
	            String searchDirection = timeFilter.getSearchDirection();
	            String dateMember = timeFilter.getDateMember();
	            text = getOLAPTimeFilterNPeriodsText(model, cubeName, metadata, locale, conditionFormatMap, n, searchDirection, dateMember, useUnfilteredMetadata, fullyQualifyMemberNames);
	        }
	        else if ( step instanceof DataItemTimeFirstLastPeriodsFilter )
	        {
	            DataItemTimeFirstLastPeriodsFilter timeFilter = (DataItemTimeFirstLastPeriodsFilter)step;
	            int n = timeFilter.getnPeriods();
	            String searchDirection = timeFilter.getSearchDirection();
	            String levelName = timeFilter.getLevelName();
	            text = getOLAPTimeFilterFirstLastPeriodsText(model, cubeName, metadata, locale, conditionFormatMap, n, searchDirection, levelName, useUnfilteredMetadata, fullyQualifyMemberNames);
	        }
	        else if ( step instanceof DataItemTimeNParallelPeriodsFilter )
	        {
	            // parallel period filters are not described
	        }
	        else if ( step instanceof DataItemTimeRangeFilter )
	        {
	            // Time range step: a null start or end member marks a relative end.
	            DataItemTimeRangeFilter timeFilter = (DataItemTimeRangeFilter)step;
	            String startDateMember = timeFilter.getStartDateMember();
	            String endDateMember = timeFilter.getEndDateMember();
	            String levelName = timeFilter.getLevel();
	            text = getOLAPTimeRangeFilterText(model, cubeName, metadata, locale, conditionFormatMap, startDateMember, endDateMember, levelName, useUnfilteredMetadata, fullyQualifyMemberNames);
	        }
        } catch (IQueryServicesException e) {
        	// Only getMetadata raises this here; the error is logged and the text built so far is
        	// returned.
        	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), null).error(e.getMessage(), e);
        } finally {
            // Released only when opened in this call, so metadata owned by the caller stays open.
            if (iqCreatedMetadata && metadata != null) {
                BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
            }
        }
        return text;
    }
    
    /**
     * Get a SAS Format.
     */
    private static SASFormat newSASFormat(String formatName, Locale locale)
    {
        // Returns null for a null or blank format name, and also when SASFormat.getInstance throws
        // a runtime exception, so callers treat an unknown format like no format. A null locale
        // falls back to the default.
        SASFormat theSASFormat = null;

        if (locale == null) 
        {
            locale = Locale.getDefault();
        }

        if (formatName != null) 
        {
            formatName = formatName.trim();
            if (formatName.length() > 0) 
            {
                try 
                {
                    theSASFormat = SASFormat.getInstance(formatName, locale);
                } 
                catch (java.lang.RuntimeException e) 
                {
                    theSASFormat = null;
                }
            }
        }

        return theSASFormat;
    }
    
    /**
     * Returns the right-hand value of a data based filter, formatted with the SAS format of the
     * filtered data item when the value is numeric and such a format exists.
     */
    private static String getFormattedDataValueFromExpression(Object filter, Locale locale)
    {
        // Any object other than the three data-based filter types leaves both lists null and
        // yields an empty string.
        if (filter == null) {
            return "";
        }
        
        List leftExps = null;
        if (filter instanceof DataItemDataBasedFilter) {
            leftExps = (List) ((DataItemDataBasedFilter)filter).getLeftExpression();
        } else if (filter instanceof BusinessQueryDataBasedFilter) {
            leftExps = (List) ((BusinessQueryDataBasedFilter)filter).getLeftExpression();
        } else if (filter instanceof DataBasedFilterExpression) {
            leftExps = (List) ((DataBasedFilterExpression)filter).getLeftExpression();
        }
        
        List rightExps = null;
        if (filter instanceof DataItemDataBasedFilter) {
            rightExps = (List) ((DataItemDataBasedFilter)filter).getRightExpression();
        } else if (filter instanceof BusinessQueryDataBasedFilter) {
            rightExps = (List) ((BusinessQueryDataBasedFilter)filter).getRightExpression();
        } else if (filter instanceof DataBasedFilterExpression) {
            rightExps = (List) ((DataBasedFilterExpression)filter).getRightExpression();
        }

        // The data item whose format applies is the only left element, or the second of exactly
        // two left elements; other shapes leave it null and skip formatting.
        DataItem di = null;
        if (leftExps != null) {
            if ((leftExps.size() == 1) && (leftExps.get(0) instanceof DataItem)) {
                di = (DataItem) leftExps.get(0);
            } else if ((leftExps.size() == 2) && (leftExps.get(1) instanceof DataItem)) {
                di = (DataItem) leftExps.get(1);
            }
        }
        
        if (di != null) {
            SASFormat sasFormat = AppliedFiltersUtil.newSASFormat(di.getFormat(), locale);
            // Formatting applies only to a single string right-hand value that parses as a Double.
            // For example, text '1234.5' on a data item with a format is formatted by SASFormat
            // and trimmed; non-numeric text throws, is caught below, and falls back to plain text.
            if (sasFormat != null 
                && rightExps != null
                && rightExps.size() == 1 && (rightExps.get(0) instanceof StringExpression)) 
            {
                try {
                    String valueAsString = ((StringExpression) rightExps.get(0)).getText();
                    Double doubleValue = new Double(valueAsString);
                    return sasFormat.format(doubleValue).trim();
                } catch (Exception ex) {
                    // fall back to the unformatted text of the right expressions
                }
            }
        }
        
        // Plain rendering joins all right-hand expressions with ', '.
        if (rightExps != null) {
            return getReadableText(rightExps, locale);
        }
        return "";
    }
    
    /**
     * Describes an N-periods time filter. The pattern gets n as {0}, the singular or plural level
     * name as {1} and the anchor member label as {2}; n = 1 uses the singular name and n = 3 the
     * plural. searchDirection must be non-null, since equals is called on it.
     */
    private static String getOLAPTimeFilterNPeriodsText(Object model, String cubeName, MetadataInterface metadata, Locale locale, Map conditionFormatMap, int n, String searchDirection, String dateMember, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        String text = "";
        List memberList = new ArrayList(1);
        memberList.add(dateMember);
        String memberText = getReadableTextForMembers( model, cubeName, memberList, metadata, locale, ",", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
        // Level names come back as a two-element list, singular then plural; any other result
        // leaves both names empty.
        List levelTextNames = OLAPTimeFilterUtil.getReadableTextForTimeLevel(model, metadata, cubeName, null, dateMember, locale);
        String singularLevelName = "";
        String pluralLevelName = "";
        if (levelTextNames != null && levelTextNames.size() == 2)
        {
            singularLevelName = (String)levelTextNames.get(0);
            pluralLevelName = (String)levelTextNames.get(1);
        }
        // BACKWARD selects the last-periods pattern and any other direction the first-periods
        // pattern; a missing pattern leaves the text empty.
        Object format = (searchDirection.equals("BACKWARD") ? conditionFormatMap.get(TIME_LAST_PERIODS_FILTER) : conditionFormatMap.get(TIME_FIRST_PERIODS_FILTER));
        String levelStringText = (n > 1 ? pluralLevelName : singularLevelName);
        if (format != null)
        {
            text = Message.format(format.toString(), new Object[]{ Integer.toString(n), 
                                                                 levelStringText, memberText });
        }
        return text;
    }
    
    /**
     * Describes a first/last periods filter relative to the first or last member of a level. The
     * anchor is looked up with the filter's own direction, so BACKWARD anchors on the level's last
     * member and any other direction on its first.
     */
    private static String getOLAPTimeFilterFirstLastPeriodsText(Object model, String cubeName, MetadataInterface metadata, Locale locale, Map conditionFormatMap, int n, String searchDirection, String levelName, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        String text = "";
        BusinessQuery bq = null;
        if (model instanceof BusinessQuery)
        {    
            bq = (BusinessQuery)model;
        }
        else if (model instanceof BusinessQueryProviderInterface)
        {
            bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
        }
        try
        {
            List levelTextNames = OLAPTimeFilterUtil.getReadableTextForTimeLevel(model, metadata, cubeName, levelName, null, locale);
            // Resolving the anchor may open and release its own metadata when none was passed.
            String currentMemberText = queryMetadataForRelativeMemberText( bq, metadata, cubeName, levelName, searchDirection, useUnfilteredMetadata, fullyQualifyMemberNames);
            String singularLevelName = "";
            String pluralLevelName = "";
            if (levelTextNames != null && levelTextNames.size() == 2)
            {
                singularLevelName = (String)levelTextNames.get(0);
                pluralLevelName = (String)levelTextNames.get(1);
            }
            
            LevelInterface level = OLAPTimeFilterUtil.getLevel(model, metadata, cubeName, levelName, null);
            // Type value kept when the level cannot be found or its type cannot be read; it is
            // handed as is to RelativeTimeFilterValueFormatter.
            int type = 32768;
            if (level != null)
            {
                try
                {
                    type = level.getType();
                }
                catch (OLAPException ex)
                {
                    LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(ex.getMessage(), ex);
                }
            }
            // Index 0 and 1 ask for the first-of and last-of wording for this level type; only one
            // of the two is used, depending on direction.
            String firstLevelText = RelativeTimeFilterValueFormatter.getReadableTextForTimeLevel(type, 0, locale);
            String lastLevelText = RelativeTimeFilterValueFormatter.getReadableTextForTimeLevel(type, 1, locale);
            Object format = null;
            String levelString1 = (n > 1 ? pluralLevelName : singularLevelName);
            if (searchDirection.equals("BACKWARD"))
            {
                format = conditionFormatMap.get(TIME_LAST_PERIODS_RELATIVE_FILTER);
                if (format != null)
                {
                    // Pattern arguments: n, the singular or plural level name, the last-of wording
                    // and the anchor member label.
                    text = Message.format(format.toString(), new Object[]{ Integer.toString(n), 
                                                                          levelString1,
                                                                          lastLevelText,
                                                                          currentMemberText });
                }
            }
            else
            {
                format = conditionFormatMap.get(TIME_FIRST_PERIODS_RELATIVE_FILTER);
                if (format != null)
                {
                    // Same argument order as the last-periods pattern, with the first-of wording
                    // in position {2}.
                    text = Message.format(format.toString(), new Object[]{ Integer.toString(n), 
                                                                          levelString1,
                                                                          firstLevelText,
                                                                          currentMemberText });
                }            
            }
        }
        catch (MetadataException ex)
        {
            LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), null).error(ex.getMessage(), ex);
        }
        catch (OLAPException ex)
        {
            LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), null).error(ex.getMessage(), ex);
        }
        return text;
    }
    
    private static String getOLAPTimeRangeFilterText(Object model, String cubeName, MetadataInterface metadata, Locale locale, Map conditionFormatMap, 
                                                         String startDateMember, String endDateMember, String levelName, 
                                                         boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        // A null start or end member marks that end as relative. The level text comes from
        // levelName when given, otherwise from whichever member is present.
        boolean isStartMemberRelative = (startDateMember == null);
        boolean isEndMemberRelative = (endDateMember == null);
        String text = "";
        BusinessQuery bq = null;
        if (model instanceof BusinessQuery)
        {
            bq = (BusinessQuery)model;
        }
        else if (model instanceof BusinessQueryProviderInterface)
        {
            bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
        }
        try
        {
            String singularLevelText = "";
            String pluralLevelText = "";
            List levelTextNames = null;
            LevelInterface level = null;
            if (levelName != null)
            {
                levelTextNames = OLAPTimeFilterUtil.getReadableTextForTimeLevel(model, metadata, cubeName, levelName, null, locale);
                level = OLAPTimeFilterUtil.getLevel(model, metadata, cubeName, levelName, null);
            }
            else
            {
                String memberName = (startDateMember != null ? startDateMember : endDateMember);
                levelTextNames = OLAPTimeFilterUtil.getReadableTextForTimeLevel(model, metadata, cubeName, null, memberName, locale);
                level = OLAPTimeFilterUtil.getLevel(model, metadata, cubeName, null, memberName);
            }
            if (levelTextNames != null && levelTextNames.size() == 2)
            {
                singularLevelText = levelTextNames.get(0).toString();
                pluralLevelText = levelTextNames.get(1).toString();
            }
            // Same fallback type value as in the first/last periods helper when the level is
            // unknown.
            int type = 32768;
            if (level != null)
            {
                try
                {
                    type = level.getType();
                }
                catch (OLAPException ex)
                {
                    LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(ex.getMessage(), ex);
                }
            }
            String firstLevelText = RelativeTimeFilterValueFormatter.getReadableTextForTimeLevel(type, 0, locale);
            String lastLevelText = RelativeTimeFilterValueFormatter.getReadableTextForTimeLevel(type, 1, locale);
            String startDateMemberText = "";
            // A relative start resolves to the first member of the level and a relative end to its
            // last member, through FORWARD and BACKWARD lookups; an absolute end is a single
            // unique member name turned into its label.
            if (isStartMemberRelative)
            {
                startDateMemberText = queryMetadataForRelativeMemberText( bq, metadata, cubeName, levelName, "FORWARD", useUnfilteredMetadata, fullyQualifyMemberNames);
            }
            else
            {
                List startMemberList = new ArrayList(1);
                startMemberList.add(startDateMember);
                startDateMemberText = getReadableTextForMembers( model, cubeName, startMemberList, metadata, locale, ",", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
            }
            String endDateMemberText = "";
            if (isEndMemberRelative)
            {
                endDateMemberText = queryMetadataForRelativeMemberText( bq, metadata, cubeName, levelName, "BACKWARD", useUnfilteredMetadata, fullyQualifyMemberNames);
            }
            else
            {
                List endMemberList = new ArrayList(1);
                endMemberList.add(endDateMember);
                endDateMemberText = getReadableTextForMembers( model, cubeName, endMemberList, metadata, locale, ",", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
            }
            
            // Four patterns cover the combinations, each with the plural level name as {0}.
            // Absolute to absolute: start and end labels. Relative to relative: first-of wording,
            // start, last-of wording, end. Relative to absolute: first-of wording, start, end.
            // Absolute to relative: start, last-of wording, end.
            if (!isStartMemberRelative && !isEndMemberRelative)
            {
                Object format = conditionFormatMap.get(TIME_RANGE_ABSOLUTE_TO_ABSOLUTE_FILTER);
                if (format != null)
                {
                    text = Message.format(format.toString(), new Object[]{ pluralLevelText, startDateMemberText, endDateMemberText });
                }
            }
            else if (isStartMemberRelative && isEndMemberRelative)
            {
                Object format = conditionFormatMap.get(TIME_RANGE_RELATIVE_TO_RELATIVE_FILTER);
                if (format != null)
                {
                    text = Message.format(format.toString(), new Object[]{ pluralLevelText, 
                                                                           firstLevelText,
                                                                           startDateMemberText,
                                                                           lastLevelText,
                                                                           endDateMemberText });
                }
            }
            else if (isStartMemberRelative && !isEndMemberRelative)
            {
                Object format = conditionFormatMap.get(TIME_RANGE_RELATIVE_TO_ABSOLUTE_FILTER);
                if (format != null)
                {
                    text = Message.format(format.toString(), new Object[]{ pluralLevelText, 
                                                                           firstLevelText, 
                                                                           startDateMemberText,
                                                                           endDateMemberText });
                }                
            }
            else if (!isStartMemberRelative && isEndMemberRelative)
            {
                Object format = conditionFormatMap.get(TIME_RANGE_ABSOLUTE_TO_RELATIVE_FILTER);
                if (format != null)
                {
                    text = Message.format(format.toString(), new Object[]{ pluralLevelText, 
                                                                           startDateMemberText,
                                                                           lastLevelText, 
                                                                           endDateMemberText });
                }                
            }
        }
        catch (MetadataException ex)
        {
            LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(ex.getMessage(), ex);
        }
        catch (OLAPException ex)
        {
            LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(ex.getMessage(), ex);

        }
        return text;
    }
    
    /**
     * Collects the axis filter text for one role. Steps of that role are tried in order and only
     * the first one with non-empty text is added, so each role contributes at most one entry.
     */
    private static List getBusinessQueryFiltersForRole(Object model, String cubeName, Role role, MetadataInterface metadata, Locale locale, boolean wrapText, 
            Map spanInfo, Map conditionFormatMap, String labelSeparator, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        BusinessQuery bq = null;
        List filters = new ArrayList();
        if (model instanceof BusinessQuery)
        {
            bq = (BusinessQuery)model;
        }
        else if (model instanceof BusinessQueryProviderInterface)
        {
            bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
        }
    	if ( bq != null )
    	{
    		List steps = bq.getSteps(role);
    		int size = steps.size();
    		for ( int i = 0; i < size; i++ )
    		{
    			StepInterface step = (StepInterface)steps.get(i);
    			String messageText = getBusinessQueryStepFilterDescription( bq, cubeName, metadata, conditionFormatMap, locale, role, step, 
    					labelSeparator, spanInfo, useUnfilteredMetadata, fullyQualifyMemberNames );
    			// Empty text means the step is not an axis data-based or rank filter, or rendered
    			// nothing, and the next step is tried.
    			if ( messageText != null && messageText.length() > 0 )
    			{
	    			filters.add(messageText);
	    			break;
    			}
    		}
    	}
        return filters;
    }
    
    /**
     * Describes a row or column axis step. Only BusinessQuery data-based and rank filters produce
     * text; any other step returns an empty string rather than null.
     */
    private static String getBusinessQueryStepFilterDescription(Object model, String cubeName, MetadataInterface metadata, Map conditionFormatMap, Locale locale, Role role, 
         StepInterface step, String labelSeparator, Map spanInfo, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        String defaultFormat = RB.getStringResource(RB_KEY, "textFormat.fmt.txt", locale);
        
        String messageText = null;
        String filterDescriptionText = "";
        // The right value goes through getFormattedDataValueFromExpression for SAS formatting,
        // like data item steps.
        if ( step instanceof BusinessQueryDataBasedFilter )
        {
            String leftText = getReadableTextForMembers( model, cubeName, ((BusinessQueryDataBasedFilter)step).getLeftExpression(), metadata, locale, ".", conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
            
            String rightText = getFormattedDataValueFromExpression( (BusinessQueryDataBasedFilter)step, locale );
            
            ComparisonOperator operator = ((BusinessQueryDataBasedFilter)step).getOperator();
            String operatorText = ((BusinessQueryDataBasedFilter)step).getOperator().toString();
            
            String format = getFormatForOperator(operator, conditionFormatMap);
            if(format != null)
            {
                messageText = Message.format(format, new Object[]{leftText, rightText});
            }
            else
            {
                messageText = Message.format(defaultFormat, new Object[]{leftText, operatorText, rightText});
            }
        }
        else if ( step instanceof BusinessQueryRankFilter )
        {
            // Rank filters render their qualifier members joined with '.' through getRankStepText.
            messageText = getRankStepText(model, cubeName, ((BusinessQueryRankFilter)step), metadata, locale, conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
        }
        if ( messageText != null && messageText.length() > 0 )
        {
            // The role label is the localized rows or columns word; other roles get an empty
            // label, to which the separator is still appended when non-null.
            String label = "";
            if ( role == Role.ROW )
               label = RB.getStringResource(RB_KEY, "rows.txt", locale);
            else if ( role == Role.COLUMN )
                label = RB.getStringResource(RB_KEY, "columns.txt", locale);
            if(labelSeparator != null)
                label += labelSeparator;
            // Label and text are styled separately, with the label span and the text span.
            label = addStyleInfo(label, spanInfo, AppliedFiltersUtil.FILTER_LABEL_SPAN);
            String filterText = addStyleInfo(messageText, spanInfo, AppliedFiltersUtil.FILTER_TEXT_SPAN);
            // ROW_COLUMN_FILTER takes the styled label as {0} and styled text as {1}; without it
            // the two are joined by a space, so a label 'Rows:' and text 'X' give 'Rows: X'.
            Object format = conditionFormatMap.get(AppliedFiltersUtil.ROW_COLUMN_FILTER);
            if(format != null)
            {
                filterDescriptionText = Message.format(format.toString(), new Object[]{ label, filterText });
            }
            else
            {
                filterDescriptionText = label + " " + filterText;
            }        
        }
        return filterDescriptionText;
    }
    
    /**
     * Get the appropriate format string for a particular comparison operator using 
     * the format map conditionFormatMap passed in. 
     */
    private static String getFormatForOperator(ComparisonOperator operator, Map conditionFormatMap)
    {
        // Maps the six basic comparison operators to the keys IS_EQUALS through
        // IS_LESS_THAN_OR_EQUAL; for example COMPARE_GT with a symbol map returns the
        // IS_GREATER_THAN pattern. Any other operator, a null operator or map, or a missing key
        // gives null, which callers take as the cue to use the three-argument default pattern.
        String format = null;
        if(operator != null && conditionFormatMap != null)
        {
            if(operator == ComparisonOperator.COMPARE_EQ)
            {
                if(conditionFormatMap.containsKey(IS_EQUALS))
                {
                    format = conditionFormatMap.get(IS_EQUALS).toString();
                }
            }
            else if(operator == ComparisonOperator.COMPARE_NEQ)
            {
                if(conditionFormatMap.containsKey(IS_NOT_EQUALS))
                {
                    format = conditionFormatMap.get(IS_NOT_EQUALS).toString();
                }
            }            
            else if(operator == ComparisonOperator.COMPARE_GT)
            {
                if(conditionFormatMap.containsKey(IS_GREATER_THAN))
                {
                    format = conditionFormatMap.get(IS_GREATER_THAN).toString();
                }
            }
            else if(operator == ComparisonOperator.COMPARE_GE)
            {
                if(conditionFormatMap.containsKey(IS_GREATER_THAN_OR_EQUAL))
                {
                    format = conditionFormatMap.get(IS_GREATER_THAN_OR_EQUAL).toString();
                }
            }
            else if(operator == ComparisonOperator.COMPARE_LT)
            {
                if(conditionFormatMap.containsKey(IS_LESS_THAN))
                {
                    format = conditionFormatMap.get(IS_LESS_THAN).toString();
                }
            }
            else if(operator == ComparisonOperator.COMPARE_LE)
            {
                if(conditionFormatMap.containsKey(IS_LESS_THAN_OR_EQUAL))
                {
                    format = conditionFormatMap.get(IS_LESS_THAN_OR_EQUAL).toString();
                }
            }
        }
        return format;
    }
    
    /**
     * Renders a BusinessQuery rank filter. Rank order and type are mapped through
     * FilterAndRankModel to the codes Util expects: 'T' or 'B' for top or bottom, and 'C', 'P' or
     * 'S' for count, percent or sum. Values outside those enums leave the code null. Qualifier
     * members are joined with '.'.
     */
    private static String getRankStepText(Object model, String cubeName, BusinessQueryRankFilter filter, MetadataInterface metadata, Locale locale, Map conditionFormatMap, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        String rankOrderString = null;
        String rankTypeString = null;

        com.ralnoro.dataselectors.filterandrank.RankOrderEnum roe = FilterAndRankModel.getRankOrder(filter.getRankOrder());
        if(roe == com.ralnoro.dataselectors.filterandrank.RankOrderEnum.TOP) rankOrderString = "T";
        else if(roe == com.ralnoro.dataselectors.filterandrank.RankOrderEnum.BOTTOM) rankOrderString = "B";
        
        com.ralnoro.dataselectors.filterandrank.RankTypeEnum rte = FilterAndRankModel.getRankType(filter.getRankType());
        if(rte == com.ralnoro.dataselectors.filterandrank.RankTypeEnum.COUNT) rankTypeString = "C";
        else if(rte == com.ralnoro.dataselectors.filterandrank.RankTypeEnum.PERCENT) rankTypeString = "P";
        else if(rte == com.ralnoro.dataselectors.filterandrank.RankTypeEnum.SUM) rankTypeString = "S";

        // use Util for consistent, localized formatting
        String text = Util.getLocalizedRankStatus( rankOrderString,
                                                   filter.getValue(),
                                                   rankTypeString,
                                                   (filter.isIncludeTies() ? "1": "0"),
                                                   getReadableTextForMembers( model, 
                                                                              cubeName, 
                                                                              filter.getRankQualifiers(), 
                                                                              metadata, 
                                                                              locale, 
                                                                              ".", 
                                                                              conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames),
                                                    locale);
        
        return text;
    }
    
    /**
     * Renders an OLAP data item rank step. Rank type 0, 1 and 2 map to 'C', 'P' and 'S', other
     * values leave the code null, and rank order 0 gives 'T', any other 'B'. Qualifiers are
     * rendered with no cube name, metadata or format map, so their labels are looked up with
     * metadata opened from the query on demand.
     */
    private static String getRankStepText(Object model, com.ralnoro.iquery.metadata.business.step.olap.DataItemRankFilter filter, Locale locale, boolean fullyQualifyMemberNames)
    {
        String rankTypeString = null;

        switch (filter.getRankType())
        {
        case 0: rankTypeString = "C"; break;
        case 1: rankTypeString = "P"; break;
        case 2: rankTypeString = "S"; break;
        default: break;
        }
        // use Util for consistent, localized formatting
        String text = Util.getLocalizedRankStatus( 
            (filter.getRankOrder() == 0 ? "T": "B"),
            filter.getValue(),
            rankTypeString,
            (filter.isIncludeTies() ? "1": "0"),
            getReadableTextForMembers( 
                model, 
                null, 
                filter.getRankQualifiers(), 
                null, 
                locale, 
                ".", 
                null, 
                false,
                fullyQualifyMemberNames),
            locale);
        
        return text;
    }
    
    /**
     * Renders a list of filter operands and joins the non-empty results with separator. String
     * expressions, plain unique-name strings, data items and prompts are handled; other elements
     * add nothing. A failure for one element is logged and the loop goes on with the next.
     */
    private static String getReadableTextForMembers(Object model, String cubeName, List list, MetadataInterface metadata, Locale locale, String separator, 
                                                        Map conditionFormatMap, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        
        String text = "";
        BusinessQuery bq = null;
        if (model instanceof BusinessQuery)
        {    
            bq = (BusinessQuery)model;
        }
        else if (model instanceof BusinessQueryProviderInterface)
        {
            bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
        }
        
        // The ROLAP check decides how string expressions are read; a failure counts as not ROLAP.
        boolean isRolap = false;
        try
        {
            isRolap = isROLAP(bq);
        }
        catch (MetadataException ex) {}
        
        if ( list != null )
        {
            int kSize = list.size();
            for ( int k = 0; k < kSize; k++ )
            {
                try{
                	String memberText = null;
	                Object obj = list.get(k);
	                if ( obj instanceof StringExpression )
	                {
	                    // ROLAP strings are not looked up: the text between the last '[' and the
	                    // last ']' is trimmed and a leading '&T' or '&S' is dropped. For example
	                    // '[Geo].[&TEast]' yields 'East', and '[Geo].[East]' also yields 'East'.
	                    if (isRolap)
	                    {
	                        String expressionText = ((StringExpression)obj).getText();
	                        if (expressionText != null)
	                        {
	                            int startIndex = expressionText.lastIndexOf("[");
	                            int endIndex = expressionText.lastIndexOf("]");
	                            
	                            if (startIndex != -1 && endIndex != -1)
	                            {
	                            	memberText = expressionText.substring(startIndex + 1, endIndex).trim();
	                                if (memberText.length() >= 2)
	                                {
	                                    if (memberText.startsWith("&T") ||
	                                        memberText.startsWith("&S"))
	                                    {
	                                    	memberText = memberText.substring(2);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                    else
	                    {
		                    // Otherwise the readable text of the expression is taken as a unique
		                    // member name and resolved to a label through metadata.
		                    String readableText = expressionUtil.getReadableText(((StringExpression)obj));
		                    memberText = queryMetadataForMemberText( bq, metadata, cubeName, readableText, useUnfilteredMetadata, fullyQualifyMemberNames);
	                    }
	                }
	                else if ( obj instanceof DataItem )
	                {
	                	// Data items contribute their label directly, without a metadata lookup.
	                	memberText = ((DataItem)obj).getLabel();
	                }
	                else if ( obj instanceof String )
	                {
	                    // Plain strings are unique member names; empty strings are skipped.
	                    String uniqueMemberName = (String)obj;
	                    if ( uniqueMemberName.length() > 0 )
	                    {
	                        memberText = queryMetadataForMemberText( bq, metadata, cubeName, uniqueMemberName, useUnfilteredMetadata, fullyQualifyMemberNames);
	                    }
	                }
                    else if ( obj instanceof Prompt )
                    {
                        // Prompts are described by FilterValueFormatter, with the PROMPT_FORMAT
                        // pattern when the map supplies one.
                        String formatString = null;
                        if (conditionFormatMap != null && (conditionFormatMap.get(PROMPT_FORMAT) != null))
                        {
                            formatString = conditionFormatMap.get(PROMPT_FORMAT).toString();
                        }
                        memberText = FilterValueFormatter.getPromptDescription((Prompt) obj, bq, formatString, locale);
                    }

                    if ( memberText != null && memberText.length() > 0 )
                    {
                        if ( k != 0 )
                            text += separator;
                        text += memberText;
                    }
                    
                }catch(MetadataException e){
                	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
                	
                }catch (OLAPException e) {
                	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
                	
                }
            }
            
        }
        
        return text;
    }
    
    /**
     * Turns a unique member name into a label. The filter asks for the member and its ancestors,
     * so fully qualified output can join their labels. Without metadata and without a query to
     * open it from, the result is empty.
     */
    private static String queryMetadataForMemberText( BusinessQuery bq, MetadataInterface metadata, String cubeName, 
                                                          String uniqueMemberName, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    throws MetadataException, OLAPException
    {
        String memberText = "";
        Filter filter = new Filter();
        filter.setTreeOperator( Filter.ANCESTORS_TREE_OPERATOR | Filter.SELF_TREE_OPERATOR );
        filter.setUniqueMemberName(uniqueMemberName);
        filter.setCubeName(cubeName);
    
        boolean iqCreatedMetadata = false;
        try {
            // Metadata is opened here only when the caller passed none, and the finally block
            // releases it in that case.
            if (metadata == null && bq != null) {
                metadata = getMetadata(bq, useUnfilteredMetadata);
                iqCreatedMetadata = true;
            }
            if (metadata == null) {
                return memberText;
            }
            
            // the member and its ancestors, ordered by level
            MemberInterface[] members = metadata.getMembers(filter, 0, -1);
            Arrays.sort(members, MemberLevelComparator.defaultInstance);
            if ( fullyQualifyMemberNames )
            {
    	        for ( int i = 0; i < members.length; i++ )
    	        {
    	            // When fully qualifying, all sorted labels are joined with ".", and members of
    	            // type TYPE_ALL are skipped unless they are the only member. Example: sorted labels
    	            // A, B, C, none of type TYPE_ALL, give "A.B.C".
    	            if (members[i].getType() != MemberInterface.TYPE_ALL || (members.length == 1))
    	            {
    	                String label = (members[i].getLabel()).trim();
    	                
    	                if ( memberText != null)
    	                {
    	                    if (memberText.length() > 0) 
    	                    	memberText += ".";
    	                    memberText += label;
    	                }
    	                else
    	                {
    	                    memberText = label;
    	                }
    	            }
    	        }
            }
            else
            {
            	// When not fully qualifying, only the last member after sorting is used, with the
            	// same TYPE_ALL rule. Sorted labels A, B, C give "C".
            	if ( members.length > 0 )
            	{
            		MemberInterface member = members[members.length - 1];
            		if (member.getType() != MemberInterface.TYPE_ALL || (members.length == 1))
            		{
            			memberText = (member.getLabel()).trim();
            		}
            	}
            }
        } catch (IQueryServicesException ie) {
        	// A failure in getMetadata is logged and an empty label is returned; MetadataException
        	// and OLAPException from the lookup propagate to the caller, whose loop logs them.
        	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(ie.getMessage(), ie);
        } finally {
            if (iqCreatedMetadata && metadata != null) {
                BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
            }
        }
        return memberText;
    }
    
    /**
     * Finds the first or last member of a level and returns its label. BACKWARD asks for index
     * member count minus one, any other direction for index 0. When counting or fetching fails,
     * IQUeryUtil looks the member up through MDX instead, with false for the last member and true
     * for the first.
     */
    private static String queryMetadataForRelativeMemberText( BusinessQuery bq, MetadataInterface metadata, String cubeName, String uniqueLevelName, String direction, 
                                                                  boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    throws MetadataException, OLAPException
    {
        String memberText = "";
        String memberUniqueName = null;
        MemberInterface member = null;
        Filter filter = new Filter();
        filter.setUniqueLevelName(uniqueLevelName);
        filter.setCubeName(cubeName);
        
        boolean iqCreatedMetadata = false;
        try {
            // Opened here when none was passed, and flagged so the finally block releases it.
            if (metadata == null) {
                metadata = getMetadata(bq, useUnfilteredMetadata);
                iqCreatedMetadata = true;
            }
            
            if (metadata != null) {
                LevelInterface level = metadata.getLevel(filter);
                if (level != null && direction != null)
                {
                    MemberInterface[] members = null;
                    int index = 0;
                    if (direction.equals("BACKWARD"))
                    {
                        try
                        {
                            index = level.getMemberCount() - 1;
                        }
                        catch (OLAPException ex)
                        {
                            // An index of -1 skips the fetch below, so the MDX result is used
                            // directly.
                            index = -1;
                            memberUniqueName = IQUeryUtil.getFirstLastMemberUniqueNameViaMDX(false, cubeName, uniqueLevelName, metadata.getConnection());
                        }                    
                    }            
                    if (index >= 0)
                    {
                        try
                        {
                            members = metadata.getMembers(filter, index, 1);
                        }
                        catch (OLAPException ex)
                        {
                            memberUniqueName = (direction.equals("BACKWARD") ? IQUeryUtil.getFirstLastMemberUniqueNameViaMDX(false, cubeName, uniqueLevelName, metadata.getConnection())
                                                                                : IQUeryUtil.getFirstLastMemberUniqueNameViaMDX(true, cubeName, uniqueLevelName, metadata.getConnection()) );                    
                        }
                    }
                    if (members != null && members.length > 0)
                    {
                        memberUniqueName = members[0].getUniqueName();
                    }
                }
            }
        } catch (IQueryServicesException ie) {
        	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(ie.getMessage(), ie);
        } finally {
            if (iqCreatedMetadata && metadata != null) {
                BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
            }
        }
        // If the metadata was opened here it has already been released, so null is passed and the
        // label lookup opens its own; metadata owned by the caller is reused.
        if (memberUniqueName != null)
        {
            memberText = queryMetadataForMemberText( bq, (iqCreatedMetadata ? null : metadata), cubeName, memberUniqueName, useUnfilteredMetadata, fullyQualifyMemberNames );
        }
        return memberText;        
    }
    
    /**
     * Joins the readable text of each expression with ', '. Function calls are formatted by
     * BaseFilterObjectFactory and other expressions by the shared StringExpressionUtil; each
     * element must be an ExpressionInterface, and one whose rendering fails is logged and skipped.
     */
    private static String getReadableText( List list, Locale locale )
    {
        
        String text = "";
        
        int kSize = list.size();
        for ( int k = 0; k < kSize; k++ )
        {
            try{
                ExpressionInterface stringExpression = (ExpressionInterface)list.get(k);
                String readableText = null;
                if (stringExpression instanceof FunctionCall)
                {
                    readableText = BaseFilterObjectFactory.formatFunctionCall((FunctionCall)stringExpression);
                }
                else
                {
                    readableText = expressionUtil.getReadableText(stringExpression);
                }
                if ( readableText != null )
                {
                    if ( k != 0 )
                        text += ", ";
                    text += readableText;
                }
                
            }catch(MetadataException e){
                LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
            }
        }
        
        return text;
    }
        
    /**
        Gives a list of strings that describe the OLAP (or ROLAP) filters of a Business Query: its filter items,
        the steps of its result data items, its row and column axis steps and its slicer content.
     */
    private static List getAppliedOLAPFilters(Object model, boolean treatAsAncestorQuery, DataItemRoleProvider dataItemRoleProvider, 
    		 Locale locale, boolean wrapText, Map spanInfo, Map conditionFormatMap, String labelSeparator,
     	 boolean isRolap, int outputType, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames,
     	 boolean displayHiddenOLAPFilterItems, String olapFilterOutputType)
    {
        // Sections are appended in a fixed order: filter items, data item steps, column steps, row
        // steps, slicer content. The result is unencoded; the public callers encode it.
        List filters = new ArrayList();
        BusinessQuery bq = null;
        String cubeName = "";
        MetadataInterface metadata = null;
        // Only a provider that is also an OLAP data set supplies cube name and metadata; otherwise
        // the cube name stays empty and metadata null, so member lookups open metadata from the
        // query as they go.
        if ( model instanceof BusinessQueryProviderInterface )
        {    
            bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
            if (model instanceof OLAPDataSetInterface)
            {
                try
            	{
					cubeName = ((OLAPDataSetInterface)model).getCubeName();
					metadata = ((OLAPDataSetInterface)model).getDatabaseMetadata();
            	}
                catch(OLAPException e)
                {
    				// A failure reading the data set is logged and description continues with
    				// whatever cube name and metadata were set.
    				LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
            	}
            }
        }
        else if ( model instanceof DataSelection )
        {
            // A DataSelection gets its cube name from its first cube data source; its metadata
            // stays null.
            bq = (DataSelection)model;
            try
            {
                List dataSources = ((DataSelection)bq).getObjects(true, DataSourceCube.class);
                
                if (dataSources.size() > 0)
                {
                    cubeName = ((DataSourceCube)dataSources.get(0)).getCube().getCubeName();
                }
            }
            catch(MetadataException e)
            {
                LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
            }
        }
        if ( bq != null )
        {
        	// ROLAP filter items are rendered by processRolapBusinessQueryFilters whatever the
        	// output type value.
        	if (isRolap)
        	{
        		filters.addAll( processRolapBusinessQueryFilters( bq, bq.getFilters(), locale, conditionFormatMap, spanInfo, outputType) );
        	}
        	else if ( olapFilterOutputType != AppliedFiltersUtil.OLAPFILTERS_BUSINESSQUERY_STEPS_ONLY )
        	{
	        	List filterItems = bq.getFilters();
	        	for (Iterator iterator= filterItems.iterator(); iterator.hasNext();) {
					FilterItem filter = (FilterItem) iterator.next();
					if ((displayHiddenOLAPFilterItems || !filter.isHidden()) &&
							!ByGroupCreator.isByGroupFilter(bq, filter)) {
		        		// Each item's expression is rendered with output type 1 and labeled with
		        		// its first non-measure data item, with no separator and no span styles.
		        		String expressionText = AppliedFiltersUtil.getTextForExpression( bq, cubeName, filter.getExpression(), metadata, locale, conditionFormatMap, 1, useUnfilteredMetadata, fullyQualifyMemberNames);
		        		List dataItems = filter.getDataItems(1);
		        		Iterator dataItemIter = dataItems.iterator();
					    DataItem dataItem = null;
						while( dataItemIter.hasNext() )
						{
						    DataItem di = (DataItem)dataItemIter.next();
						    if ( di.getStructure() != StructureOfDataItem.STRUCTURE_MEASURE )
						    {
						        dataItem = di;
						        break;
						    }
						}
						String dataItemLabel = ( dataItem != null ? dataItem.getLabel() : null);
						String description = addLabelTextToFilterText(expressionText, dataItemLabel, "", conditionFormatMap, null);
						if (description != null)
						{
						    filters.add(description);
						}
					}
				}
        	}
        	
            // An ancestor query contributes only its filter items; the method stops before data
            // item steps, axis steps and slicer content.
            if ( treatAsAncestorQuery )
            {
                return filters;
            }
            
        	if (olapFilterOutputType != AppliedFiltersUtil.OLAPFILTERS_BUSINESSQUERY_STEPS_ONLY)
        	{
	            // Only DataItem result items are examined; other business items are passed over.
	            List items = bq.getResultItems();
	            
	            // Track all slicer and hidden ("axis-less") dataItems in metadata if the caller has provided this source object. 
	            // These dataItems, if at the last (most specific) tier of hierarchy dataItem type, should NOT display filters,
	            // while non-last hierarchy tiers should display stepFilters if present...:
	            List slicerAndHiddenItems = null;
	            // The provider's hidden items are appended to the slicer list it returns, and the
	            // combined list marks items whose trailing navigation step suppresses their step
	            // filters.
	            if( dataItemRoleProvider != null )
	            {
	                slicerAndHiddenItems = dataItemRoleProvider.getSlicerDataItems();
	                slicerAndHiddenItems.addAll(dataItemRoleProvider.getHiddenDataItems());
	            }
	            
	            int size = items.size();
	            // Loop through every result item and describe its step filters.
	            for ( int i = 0; i < size; i++ )
	            {
	                BusinessItem bi = (BusinessItem)items.get(i);
	                if( bi instanceof DataItem )
	                {
                        DataItem di = (DataItem)bi;
                        String text = null;
                        
                        List diSteps = di.getSteps();
                        
                        // Track what step types of this dataItem have been described, so that
                        // only the last step of each type is used.
                        List stepTypesList = new ArrayList(4);
                        
                        // Example: a slicer item whose steps are [member filter, navigation] is
                        // skipped entirely; a slicer item with a single navigation step is not
                        // skipped here, but navigation steps are not described anyway.
                        boolean ignoreDataItemFilter = false;
                        if (diSteps.size() > 1)
                        {
                            //we don't want to show the filter only if it's the most specific nav step
                            //i.e we only want to show the filter if there is another DI after it in the list
                            
                            //but we do want to show it for all other DIs regardless of position in the list
                            //(i.e. always show it if we have a regular DI)
                            
                            StepInterface lastStep = (StepInterface)diSteps.get(diSteps.size()-1);
                            if (slicerAndHiddenItems != null && slicerAndHiddenItems.contains(di) &&
                                (lastStep instanceof DataItemNavigationFilter))
                            {
                                ignoreDataItemFilter = true;
                            }
                        }
                        if (!ignoreDataItemFilter)
                        {
                            // Walking from the last step backwards means the first step seen of
                            // each class is the latest one. Example: steps [member filter A, time
                            // range T, member filter B] describe B and then T, and A is dropped.
                            for (int j = diSteps.size()-1; j >= 0; j--)
                            {
                                StepInterface step = (StepInterface)diSteps.get(j);
                    	        // Step classes, not instances, are tracked, so two steps of the
                    	        // same class count as one type.
                    	        Class stepClass = step.getClass();
                    	        
                    	        // Get the first filter retrieved for the first untracked class of this dataitem step:
                    	        
        	                	if ( !stepTypesList.contains(stepClass) && !(step instanceof DataItemNavigationFilter) )
        	                	{
        	                	    stepTypesList.add(stepClass);
        	                	    // Step text may be null, for example for parallel periods;
        	                	    // then addLabelTextToFilterText returns null and no entry is
        	                	    // added.
        	                	    text = AppliedFiltersUtil.getTextForStepUnencoded(model, cubeName, step, metadata, locale, conditionFormatMap, useUnfilteredMetadata, fullyQualifyMemberNames);
        	                	    String dataItemLabel = ( di != null ? di.getLabel() : null );
        	                	    // Data item step entries use the caller's label separator and
        	                	    // span styles, unlike the filter item entries above.
        	                	    String completeText = addLabelTextToFilterText(text, dataItemLabel, labelSeparator, conditionFormatMap, spanInfo);
        	                	    if (completeText != null)
        	                	    {
        	                	        filters.add(completeText);
        	                	    }
        	                	}
                            }
                        }
	                }
	            }
            }
            
            // Column steps are listed before row steps; each role adds at most one entry.
            if (olapFilterOutputType != AppliedFiltersUtil.OLAPFILTERS_IGNORE_BUSINESSQUERY_STEPS)
            {
	            filters.addAll(getBusinessQueryFiltersForRole( model, cubeName, Role.COLUMN, metadata, locale, wrapText, spanInfo, conditionFormatMap, labelSeparator, useUnfilteredMetadata, fullyQualifyMemberNames ));
	            filters.addAll(getBusinessQueryFiltersForRole( model, cubeName, Role.ROW, metadata, locale, wrapText, spanInfo, conditionFormatMap, labelSeparator, useUnfilteredMetadata, fullyQualifyMemberNames ));
            }
            
            // Slicer content is added whenever a query was found; it is empty without a role
            // provider or for a non-OLAP input structure.
            OLAPDataSetInterface dsi = (model instanceof OLAPDataSetInterface ? (OLAPDataSetInterface)model : null);
            filters.addAll(getSlicerContentUnencoded(dataItemRoleProvider, bq, dsi, spanInfo, conditionFormatMap, labelSeparator, locale, useUnfilteredMetadata, fullyQualifyMemberNames));
        }

        return filters;
    
    }
    
    /**
     * Replaces the span and space placeholders in a string, or in each non-empty string of a list,
     * quoting for XML first when the format map asks for HTML output. Other objects are returned unchanged.
     */
    private static Object encodeFilterText(Object toEncode, Map formatMap)
    {
        // Quoting needs a map whose OUTPUT_TYPE is the OUTPUT_TYPE_HTML constant itself; a null
        // map or any other type only swaps markers.
        boolean encodingRequired = false;
        if (formatMap != null)
        {
            if (formatMap.get(OUTPUT_TYPE) == OUTPUT_TYPE_HTML)
            {
                encodingRequired = true;
            }
        }
        if (toEncode instanceof String)
        {
            return encodeSpecialCharacters((String)toEncode, encodingRequired);
        }
        else if (toEncode instanceof List)
        {
            List listToEncode = (List)toEncode;
            List encodedList = new ArrayList(listToEncode.size());
            for (int i = 0, size = listToEncode.size(); i < size; i++)
            {
                Object obj = listToEncode.get(i);
                
                // Empty strings and non-string entries, such as the two-element arrays from
                // getRelationalStepFiltersUnencoded, are copied unchanged into the new list.
                if (obj instanceof String && ((String)obj).length() > 0)
                {
                    encodedList.add(encodeSpecialCharacters((String)obj, encodingRequired));
                }
                else
                {
                    encodedList.add(obj);
                }
            }
            return encodedList;
        }
        else
        {
            // Null and any other object are returned as they are, so a null description stays
            // null.
            return toEncode;
        }
    }
    
    /**
     * Replaces unique substrings in 'string' that may contain useful XML tags with pre-defined user values. Also
     * can quote for XML 1.0. If encoding is required in 'string', this operation is done first.
     */
    
    private static String encodeSpecialCharacters(String string, boolean encodingRequired)
    {
        if (string == null || string.length() == 0) {
            return string;    
        }
        // Quoting for XML runs before the placeholders are swapped for markup, so user text such
        // as a member label gets escaped while the span tags and the &#160; entity added below
        // stay as markup. If the order were reversed, the inserted tags would be quoted too and
        // show up as literal text.
        if (encodingRequired == true)
        {
            string = Strings.quoteForXML(string);
        }
        
        int length = string.length();
        
        // span placeholders added by addStyleInfo and getFormattedExpressionString
        string = Strings.replace(string, 0, length - 1, START_SPAN_BEGIN, "<span ");
        string = Strings.replace(string, 0, length - 1, START_SPAN_END, ">");
        string = Strings.replace(string, 0, length - 1, END_SPAN, "</span>");
        
        // non-breaking space placeholder
        string = Strings.replace(string, 0, length - 1, NBSPACE, "&#160;");
        return string;
    }
    /**
     * @return A Map from the labels of the hierarchies that are not used by the query and have no
     * accessible top member to their slicer or default member label.
     */
    @SuppressWarnings("unchecked")
	private static Map getSecuredSlicerInfo(BusinessQuery bq, OLAPDataSetInterface dsi, MetadataInterface metadata, String cubeName) {
    	// Collects the unique names of hierarchies the query does not use, with the slicer member
    	// label when a data set supplies one; resolveTopMembers then keeps only those whose top
    	// member cannot be read and rekeys them by label. Any OLAP or metadata failure gives an
    	// empty map.
    	Map map = new HashMap();
    	
    	try {
    		List ri = new ArrayList();
    		// Without a data set every hierarchy of the cube starts with no known member, and all
    		// result items count as using a hierarchy.
    		if (dsi == null) {
    			Filter f = new Filter();
    			f.setCubeName(cubeName);
    			
    			HierarchyInterface[] hiers = metadata.getHierarchies(f);
    			for (int k = 0; k < hiers.length; k++) {
					map.put((hiers[k]).getUniqueName(), null);
				}
    			ri = bq.getResultItems();
    		} else {
    			// With a data set, each slicer-axis hierarchy is mapped to the trimmed label of
    			// its element in the first slicer tuple, and only background and hidden result
    			// items count as using a hierarchy.
    			AxisInterface slicerAxis = dsi.getResultSetMetadata().getAxis(-1);
                String[] hierNames = slicerAxis.getHierarchyNames();
                TupleInterface[] tuples = slicerAxis.getTuples(0, -1);
    			for (int k = 0; k < hierNames.length; k++) {
    				map.put(hierNames[k], tuples[0].getElement(k).getLabel().trim());
    			}
    			
    			ri = bq.getResultItems(Role.BACKGROUND);
    			List l = bq.getResultItems(Role.HIDDEN);
    			Iterator iter = l.iterator();
    			while (iter.hasNext())
    				ri.add(iter.next());
    		}
    		
    		// Data items referenced by any effective filter also count as using their hierarchy.
    		List filterList = bq.getEffectiveFilters();
    		Iterator iter = filterList.iterator();
    		while (iter.hasNext()) {
    			FilterItem fi = (FilterItem)iter.next();
    			List diList = fi.getDataItems(0);
    			Iterator iter2 = diList.iterator();
    			while (iter2.hasNext())
    				ri.add(iter2.next());
    		}
    		
			// Every hierarchy used by a counted data item is removed, leaving the unused ones. For
			// example, keys H1, H2 and H3 with one counted item on H2 leave H1 and H3.
			int size = ri.size();
			for ( int i = 0; i < size; i++ ) {
				String riName = BusinessQueryOLAPUtil.getHierarchyName(bq.getBusinessModel(), (DataItem) ri.get(i)); 
				if (map.containsKey(riName)) {
					map.remove(riName);
				}
			}
			
			// mapping is Hierarchy unique name to slicer member label, or null when not known
			
    		if (metadata == null) {
    			// Without passed metadata, the data set's metadata and cube name are used for the
    			// top-member check.
    			metadata = dsi.getDatabaseMetadata();
    			cubeName = dsi.getCubeName();
    		}
    		
			// If an exception is thrown, an empty map is returned. After this call, it is keyed by
			// hierarchy label.
			map = resolveTopMembers(metadata, cubeName, map);
			
		} catch (OLAPException e) {
			LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
			map = new HashMap();
		} catch (MetadataException e) {
			LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
			map = new HashMap();
		}
    	
    	return map;
    }
    
    /**
     * Keeps only hierarchies whose getTopMember call throws. The value is the known slicer label,
     * or else the trimmed default member label; if that also fails the hierarchy is dropped, as
     * are hierarchies not found. Results are keyed by hierarchy label: {H1: null, H2: 'West'}
     * where only H2's top member fails gives {label of H2: 'West'}.
     */
    private static Map resolveTopMembers(MetadataInterface metadata, String cubeName, Map hierMap) throws OLAPException {
    	Map returnMap = new HashMap();
    	Iterator iter = hierMap.keySet().iterator();
    	while (iter.hasNext()) {
    		String hierName = (String)iter.next();
    		Filter f = new Filter();
    		f.setCubeName(cubeName);
    		f.setUniqueHierarchyName(hierName);
    		HierarchyInterface hier = metadata.getHierarchy(f);
    		if (hier != null) {
    			try {
    				hier.getTopMember();
    			} catch (Exception e) {
    				Object memName = hierMap.get(hierName);
    				if (memName == null) {
	    				try {
	    					memName = hier.getDefaultMember().getLabel().trim();
	    				} catch (Exception ex) {
	    					continue;
	    				}
    				}
    				returnMap.put(hier.getLabel(), memName);
    			}
    		}
    	}
    	
    	return returnMap;
    }
    
    
    /**
     * Shorter form reading metadata from the query itself.
     */
    public static List getSlicerContent(DataItemRoleProvider dataItemRoleProvider, BusinessQuery bq, OLAPDataSetInterface dsi, Map spanInfo,
            Map conditionFormatMap, String labelSeparator, Locale locale) {
    	return getSlicerContent(dataItemRoleProvider, bq, dsi, spanInfo, conditionFormatMap, labelSeparator, locale, false);
    }
    
    /**
     * Member names are fully qualified.
     */
    public static List getSlicerContent(DataItemRoleProvider dataItemRoleProvider, BusinessQuery bq, OLAPDataSetInterface dsi, Map spanInfo,
            Map conditionFormatMap, String labelSeparator, Locale locale, boolean useUnfilteredMetadata) {
    	return getSlicerContent(dataItemRoleProvider, bq, dsi, spanInfo, conditionFormatMap, labelSeparator, locale, useUnfilteredMetadata, true);
    }
        
    public static List getSlicerContent(DataItemRoleProvider provider, BusinessQuery bq, OLAPDataSetInterface dsi, Map spanInfo,
                Map conditionFormatMap, String labelSeparator, Locale locale, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames)
    {
        // Public form: encodes the slicer entries once before returning.
        List filters = getSlicerContentUnencoded(provider, bq, dsi, spanInfo, conditionFormatMap, labelSeparator, locale, useUnfilteredMetadata, fullyQualifyMemberNames);
        filters = (List)encodeFilterText(filters, conditionFormatMap);
        return filters;
    } 
    
    @SuppressWarnings("unchecked")
	private static List getSlicerContentUnencoded(DataItemRoleProvider provider, BusinessQuery bq, OLAPDataSetInterface dsi, Map spanInfo,
            Map conditionFormatMap, String labelSeparator, Locale locale, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames) {
    	// Describes slicer and hidden data items as label and member text. It needs a query with
    	// an OLAP input structure and a role provider; otherwise, or when there are no such items,
    	// the list is empty.
    	List filters = new ArrayList();
    	if (bq != null && bq.getInputStructure().isOLAP() && provider != null) {
    		List ri = new ArrayList();
			// The hidden items are appended to the slicer list the provider returns, and
			// hiddenResultItems is kept to recognize hidden measures below.
			ri =  provider.getSlicerDataItems();
			List hiddenResultItems = provider.getHiddenDataItems();
			ri.addAll(hiddenResultItems);
			if (ri.size() == 0) {
				return filters; // no slicer or hidden data items
			}
    		boolean iqCreatedMetadata = false;
    		MetadataInterface metadata = null;
    		String cubeName = null;
            CommonLoggerInterface logger = LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory());
	        try {
				
	    		// Metadata from a data set belongs to it and is not released here; metadata opened
	    		// from the query is flagged and released in the finally block.
	    		if (dsi != null) {
	    			try {
						metadata = dsi.getDatabaseMetadata();
		    			cubeName = dsi.getCubeName();
	    			} catch (OLAPException e) {
	    				logger.error(e.getMessage(), e);
		            }
	    		} else {
                    metadata = getMetadata(bq, useUnfilteredMetadata);
                    iqCreatedMetadata = true;
                    if (bq instanceof DataSelection) {
			    				List dataSources = ((DataSelection)bq).getObjects(true, DataSourceCube.class);
			    				if (dataSources.size() > 0)
			    				{
					    			cubeName = ((DataSourceCube)dataSources.get(0)).getCube().getCubeName();
			    				}
	    				}
	    		}
	            
				
				// Label used for slicer measures, which appear as this label followed by the
				// measure's own label.
				String measuresText = RB.getStringResource(RB_KEY, "measures.txt", locale);
				RB.getStringResource(RB_KEY, "allMembers.txt", locale);

	  			IQDataServices dataService = IQDataServicesFactory.newService();
	  			int size =  ri.size();
				for ( int i = 0; i < size; i++ ) {
					String text = "";
					String labelText = "";
					DataItem di = (DataItem) ri.get(i);
					// Hidden measures are skipped.
					if( di.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE && hiddenResultItems.contains(di))
						continue;
					List diSteps = di.getSteps();
					if (diSteps.size() > 0 && !( diSteps.get(diSteps.size()-1) instanceof DataItemNavigationFilter ))
					{
						//Has a step filter where the the last step is NOT DataItemNavigationFilter. Ignore. Go to next item.
						continue;
					}
					if (di.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE) {
                        labelText = measuresText;
                        text = di.getLabel();
					} else {
						labelText = di.getLabel();
						List steps = di.getSteps();
						ExpressionInterface expression = di.getExpression();
	
						// A whole hierarchy without steps is not described.
						if (expression instanceof com.ralnoro.iquery.metadata.physical.Hierarchy && steps.size() == 0)
							continue;
	
						// Dimension items are expanded into their members through the data
						// service, and each member's unique name is resolved to a label; labels
						// are joined with ', ' and elements without a name add nothing.
						List tupleElements = dataService.getMembers(di, -999);
	    	            int kSize = tupleElements.size();
	    	            for ( int k = 0; k < kSize; k++ )
	    	            {
	    	                TupleElementInterface element = (TupleElementInterface)tupleElements.get(k);
	
	    	                String memberText = null;
	                    	String memberUniqueName = element.getName();
	                        if ( memberUniqueName != null )
	                        {
	                            memberText = queryMetadataForMemberText( bq, metadata, cubeName, memberUniqueName, useUnfilteredMetadata, fullyQualifyMemberNames);
	                        }
	
	                        if ( memberText != null && memberText.length() > 0 )
	                        {
	                            if ( k != 0 )
	                                text += ", ";
	                            text += memberText;
	                        }
	    	            }
					}
					// Each item becomes one entry with the caller's label separator and span
					// styles; empty text with a non-empty label still yields an entry.
					String completeText = addLabelTextToFilterText(text, labelText, labelSeparator, conditionFormatMap, spanInfo);
	    	           if (completeText != null)
	    	           {
	    	               filters.add(completeText);
	    	           }
	  			}
	
	  	  			
	  		} catch (DataServicesException e) {
				// Any failure ends the loop; entries built before it are still returned.
				logger.error(e.getMessage(), e);
	        } catch (OLAPException e) {
				logger.error(e.getMessage(), e);
	        } catch (MetadataException e) {
				logger.error(e.getMessage(), e);
	        } catch (IQueryServicesException e) {
				logger.error(e.getMessage(), e);
	        } finally {
	            if (iqCreatedMetadata && metadata != null) {
	                BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
	            }
	        }
    	}
    	
    	return filters;
    }
    
    /**
     * Reads metadata from the query itself.
     */
    public static List getSecuredSlicerMembersFilters(BusinessQuery bq, OLAPDataSetInterface dsi, Map spanInfo,
            Map conditionFormatMap, String labelSeparator) {
    	return AppliedFiltersUtil.getSecuredSlicerMembersFilters(bq, dsi, spanInfo, conditionFormatMap, labelSeparator, false);
    }
    
    public static List getSecuredSlicerMembersFilters(BusinessQuery bq, OLAPDataSetInterface dsi, Map spanInfo,
            Map conditionFormatMap, String labelSeparator, boolean useUnfilteredMetadata) {
    	// Lists hierarchies the query does not use and whose top member cannot be read, each as
    	// its label and slicer or default member. A query with a non-OLAP input structure gives an
    	// empty list.
    	if(bq!=null && !bq.getInputStructure().isOLAP() ){
            return new ArrayList();
        }
    	List filters = new ArrayList();
    	
    	MetadataInterface metadata = null;
    	String cubeName = null;
    	boolean iqCreatedMetadata = false;
    	try {
    		// Metadata comes from the data set when one is given and is then not released;
    		// otherwise it is opened from the query and released in the finally block.
    		if (dsi != null) {
    			try {
					metadata = dsi.getDatabaseMetadata();
					cubeName = dsi.getCubeName();
				} catch (OLAPException e) {
					LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
				}
    		} else if (bq != null) {
                metadata = getMetadata(bq, useUnfilteredMetadata);
                iqCreatedMetadata = true;
                if (bq instanceof DataSelection) {
    				List dataSources = ((DataSelection)bq).getObjects(true, DataSourceCube.class);
    				if (dataSources.size() > 0)
    				{
		    			cubeName = ((DataSourceCube)dataSources.get(0)).getCube().getCubeName();
    				}
                }
    		}
    		// Keys of the returned map are hierarchy labels and values member labels; an empty map
    		// adds no entries.
    		Map securedMap = getSecuredSlicerInfo(bq, dsi, metadata, cubeName);
        	if (securedMap != null && securedMap.size() > 0) {
        		Iterator iterator =  securedMap.keySet().iterator();
        		while(iterator.hasNext())
        	   	{
        			String dimensionLabel = (String)iterator.next();
        			String memberName = (String)securedMap.get(dimensionLabel);
     	    	
           		   	// Each entry is the member label inside the OLAP_EQUAL_TO pattern, which must
           		   	// be present, labeled with the hierarchy label.
           		   	String format = conditionFormatMap.get(OLAP_EQUAL_TO).toString();
           		   	String memberText = Message.format(format, new Object[]{memberName});
           		   	String completeText = addLabelTextToFilterText(memberText, dimensionLabel, labelSeparator, conditionFormatMap, spanInfo);
        			if (completeText != null)
            	   	   	{
            	   	   		filters.add(completeText);
            	   	   	}
        	   	}
        	}
    	} catch (MetadataException e) {
    		LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
        } catch (IQueryServicesException e) {
        	LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
        } finally {
            if (iqCreatedMetadata && metadata != null) {
                BusinessQueryOLAPUtil.releaseMetadataInterface(metadata);
            }
        }
    	// Encoded after the metadata is released; after a failure, whatever entries were built are
    	// encoded and returned.
    	filters = (List)AppliedFiltersUtil.encodeFilterText(filters, conditionFormatMap);
    	return filters;
    }
    
    private static String addLabelTextToFilterText(String filterText, String label, String labelSeparator, Map conditionFormatMap, Map spanInfo)
    {
        // Joins a label and filter text. A null filter text gives null, which callers use to skip
        // the entry. The separator is added only to a non-empty label.
        String completeText = null;
    	if (filterText != null)
    	{
            if(label != null && (label.length() > 0) && labelSeparator != null)
		    {
	            label += labelSeparator;
		    }
	        // STEP_FILTER, when present, takes the styled label as {0} and the styled text as {1}.
	        // Without it, label and text are joined by one space: 'State:' and 'East' give 'State:
	        // East', an empty label gives just the text, and both empty give null.
	        Object format = conditionFormatMap.get(AppliedFiltersUtil.STEP_FILTER);
            String labelText = addStyleInfo(label, spanInfo, AppliedFiltersUtil.FILTER_LABEL_SPAN);
            String filterDescriptionText = addStyleInfo(filterText, spanInfo, AppliedFiltersUtil.FILTER_TEXT_SPAN);
            if ( format != null)
	        {
	            completeText = Message.format(format.toString(), new Object[]{ labelText, filterDescriptionText });
	        }
	        else
	        {
	            if (labelText != null && labelText.length() > 0)
	            {
	                completeText = labelText;
	            }
                if (filterDescriptionText != null && filterDescriptionText.length() > 0)
                {
                    if (completeText != null && completeText.length() > 0)
                        completeText += " ";
                    completeText = (completeText != null ? completeText + filterDescriptionText : filterDescriptionText);
                }
	        }
    	}
        return completeText;
    }
    
    private static String addStyleInfo(String text, Map spanInfoMap, String type)
    {
        // Wraps text in span markers when spanInfoMap holds a non-empty string style under type;
        // otherwise, or for null text or a null map, the text comes back unchanged. Example: a
        // style of class="op" around 'AND' becomes START_SPAN_BEGIN, the style, START_SPAN_END,
        // 'AND' and END_SPAN, which encodes to a span tag carrying that class around AND.
        String newText = text;
        if(text != null && spanInfoMap != null)
        {
            boolean addSpan = false;
            StringBuffer sb = new StringBuffer();
            
            Object s = spanInfoMap.get(type);
            if( s instanceof String && (((String)s).length() > 0) )
            {
                addSpan = true;
                sb.append(AppliedFiltersUtil.START_SPAN_BEGIN).append(s).append(AppliedFiltersUtil.START_SPAN_END); 
            }
            sb.append(text);
            if ( addSpan )
            {
                sb.append(AppliedFiltersUtil.END_SPAN);
            }
            newText = sb.toString();
        }
        return newText;
    }
    
    

    /**
     * Method that returns string elements that have 'filters and/or operators' within their open-and-close spanStyles
     * context if provided. Along with operators that connect these 'filters', the method returns them within the same
     * span context.
     * @param spanInfo a hashmap that applies style to filter text and/or operators separately.
     */
    public static List getAppliedFiltersAndOperatorsList(BusinessQuery bq, Locale locale, Map spanInfo, 
            Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator)
    {    
        // No role provider: no slicer content and no suppression of slicer navigation filters.
        return getAppliedFiltersAndOperatorsList( bq, (DataItemRoleProvider)null, locale, spanInfo, conditionFormatMap, relationalFilterValueFormatter, labelSeparator);
    }

    public static List getAppliedFiltersAndOperatorsList(BusinessQuery bq, DataItemRoleProvider dataItemRoleProvider, Locale locale, Map spanInfo, 
            Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator)
    {
        // Metadata comes from the query itself.
        return getAppliedFiltersAndOperatorsList(bq, dataItemRoleProvider, locale, spanInfo, conditionFormatMap, relationalFilterValueFormatter, labelSeparator, false );
    }
    
    /**
     * @param useUnfilteredMetadata Indicates whether to get metadata from the bq itself, or from the bq's unfiltered businessModel 
     */
    public static List getAppliedFiltersAndOperatorsList(BusinessQuery bq, DataItemRoleProvider dataItemRoleProvider, Locale locale, Map spanInfo, 
                Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator, boolean useUnfilteredMetadata)
        {
            // Not an ancestor query, so every OLAP section can be described.
            return getAppliedFiltersAndOperatorsList(bq, false, dataItemRoleProvider, locale, spanInfo, conditionFormatMap, relationalFilterValueFormatter, labelSeparator, useUnfilteredMetadata );
        }
        /**
     * @param treatAsAncestorQuery if true, only the filter items of an OLAP query are described, 
     * not its data item steps, axis steps or slicer content.
     * @param useUnfilteredMetadata Indicates whether to get metadata from the bq itself, or from the bq's unfiltered businessModel 
     */
    public static List getAppliedFiltersAndOperatorsList(BusinessQuery bq, boolean treatAsAncestorQuery, DataItemRoleProvider dataItemRoleProvider, Locale locale, 
            Map spanInfo, Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator, boolean useUnfilteredMetadata)
    {
    	// Defaults: fully qualified member names, hidden OLAP filter items shown, and every OLAP
    	// section described.
    	return getAppliedFiltersAndOperatorsList( bq, treatAsAncestorQuery, dataItemRoleProvider, locale, spanInfo, conditionFormatMap, relationalFilterValueFormatter, labelSeparator, useUnfilteredMetadata, true, true, AppliedFiltersUtil.OLAPFILTERS_ALL);
    }
    
    /**
     * @param treatAsAncestorQuery if true, only the filter items of an OLAP query are described, 
     * not its data item steps, axis steps or slicer content.
     * @param useUnfilteredMetadata Indicates whether to get metadata from the bq itself, or from the bq's unfiltered businessModel
     * @param fullyQualifyMemberNames flag to determine if membernames should be fully qualified 
     * @param hiddenOLAPFilters flag to determine if hidden OLAP Filters should be shown 
     * @param olapFilterOutputType determines which OLAP filter types to output [businessquery steps only, ignore businessquery steps, all] 
     */
    public static List getAppliedFiltersAndOperatorsList(BusinessQuery bq, boolean treatAsAncestorQuery, DataItemRoleProvider dataItemRoleProvider, Locale locale, 
            Map spanInfo, Map conditionFormatMap, Format relationalFilterValueFormatter, String labelSeparator, boolean useUnfilteredMetadata, boolean fullyQualifyMemberNames, boolean hiddenOLAPFilters, String olapFilterOutputType)
    {    
    	// Returns filter texts interleaved with styled logical operators, encoded once at the end.
    	// A null query or business model gives an empty list.
    	List filters = new ArrayList();
    	if (bq != null && bq.getBusinessModel() != null)
    	{
            boolean isRolap = false;
            try
            {
                isRolap = isROLAP(bq);
            }
            catch (MetadataException ex) {}
            
    		// OLAP and ROLAP queries are described with wrapText false and output type 1, and a
    		// styled AND is placed between consecutive non-empty entries. Example: entries ['A',
    		// '', 'B'] become ['A', AND, 'B'].
    		if (isRolap || bq.getBusinessModel().getStructure().isOLAP())
    		{
    			List olapFilters = AppliedFiltersUtil.getAppliedOLAPFilters(bq, treatAsAncestorQuery, dataItemRoleProvider, locale, false, spanInfo, conditionFormatMap, labelSeparator, isRolap, 1, useUnfilteredMetadata, fullyQualifyMemberNames, hiddenOLAPFilters, olapFilterOutputType);
    			String andString = com.ralnoro.dataselectors.format.RB.getStringResource("Util.", "Boolean.AND.Label.txt", locale);
    			andString = addStyleInfo(andString, spanInfo, AppliedFiltersUtil.LOGICAL_OPERATOR_SPAN);
        		for (int i = 0, size = olapFilters.size(); i < size; i++)
    			{
    				Object obj = olapFilters.get(i);
    				if (obj instanceof String && ((String)obj).length() > 0)
    				{
    					if (filters.size() > 0)
    					{	
    						filters.add(andString);
    					}
    					filters.add(obj);
    				}
    			}
        		
    		}
    		else
    		{
    			// Relational queries keep each condition's own logical operator from the adapter.
    			filters = getAppliedRelationalFilterAndOperatorList(bq, locale, spanInfo, conditionFormatMap, relationalFilterValueFormatter, 1);
    		}
    		
    	}

        filters = (List)encodeFilterText(filters, conditionFormatMap);
    	return filters;
    }
    
    /**
     * Returns a List containing the relational filter texts, each followed by its logical operator if any,
     * and then the step filters joined with AND. Span information is applied if provided by the user.
     */
    private static List getAppliedRelationalFilterAndOperatorList(BusinessQuery bq, Locale locale, Map spanInfo, 
                                                                      Map conditionFormatMap, Format relationalFilterValueFormatter, int outputType)
    { 
        // Adds each condition's text, then its logical operator when non-empty, then the step
        // filters, each preceded by a styled AND when the list already has entries. Example:
        // condition A with operator OR and B with none, plus step S, give [A, OR, B, AND, S].
        List filters = new ArrayList();
        if ( bq != null )
        {
	    	// The output type is passed through to getExpressionInfo; only the Text and Cond
	    	// values of each map are used here, not the nesting level.
	    	List list = getRelationalFilterMap( bq, conditionFormatMap, relationalFilterValueFormatter, outputType, locale);
	        if ( list != null )
	        {
	            int size = list.size();
	            for ( int i = 0; i < size; i++ )
	            {
	                Map currentFilter = (Map)list.get(i);                
	                String expText = (String)currentFilter.get("Text");
	                expText = addStyleInfo(expText, spanInfo, AppliedFiltersUtil.FILTER_TEXT_SPAN);
	                filters.add(expText);
	                
	                String logicalOperator = (String)currentFilter.get("Cond");
	                logicalOperator = addStyleInfo(logicalOperator, spanInfo, AppliedFiltersUtil.LOGICAL_OPERATOR_SPAN);
	                
                    if ( logicalOperator != null && logicalOperator.length() > 0 )
                    {
                        filters.add(logicalOperator);
                    }
	            }
	        }
	        
	        List stepFilters = getRelationalStepFiltersUnencoded(bq, locale, spanInfo, conditionFormatMap);
	        if ( stepFilters != null)
	        {
	            String andString = com.ralnoro.dataselectors.format.RB.getStringResource("Util.", "Boolean.AND.Label.txt", locale);
	            andString = addStyleInfo(andString, spanInfo, AppliedFiltersUtil.LOGICAL_OPERATOR_SPAN);
	            int stepsSize = stepFilters.size();
	            for ( int i = 0; i <  stepsSize; i++ )
	            {
	                String currStepFilter = (String)stepFilters.get(i);
	                if ( currStepFilter != null && currStepFilter.length() > 0 )
	                {
        	            if ( filters.size() > 0 )
        	            {
        	            	filters.add( andString ); 
        	            }
        	            filters.add( currStepFilter );
	                }
	            }
	        }
        }
        
        return filters;
    }
    
    private static List getRelationalFilterMap(BusinessQuery bq, Map conditionFormatMap, 
                                                   Format relationalFilterValueFormatter, int outputType, Locale locale)
    {
        // Builds the list of maps, one per condition, that getFormattedExpressionString and the
        // operator list read under the keys Text, Cond and Nest. A query whose only filter is a
        // by-group filter gives an empty list.
        List list = new ArrayList();
        if ( bq != null )
        {
            List currFilters = bq.getFilters();
            if (currFilters.size() == 1 && ByGroupCreator.isByGroupFilter(bq, (FilterItem)currFilters.get(0)))
            {
                //if only filter is by group filter, stop here, we don't want to return anything
                return list;
            }
            BusinessModel bm = bq.getBusinessModel();
            // The business model's data locale is given to the adapter, while the display locale
            // is used for the text itself below.
            Locale dataLocale = bm != null ? bm.getDataLocale() : locale;

            BusinessQueryToAdvancedFilterModelAdapter adapter = 
                new BusinessQueryToAdvancedFilterModelAdapter(bq, null, dataLocale);
            // The optional value formatter is installed on every understood condition that is a
            // DefaultFilterItem before any text is produced.
            if(relationalFilterValueFormatter != null)
            {
                Iterator filtersItems = adapter.getSelectionTree().getUnderstoodTestNodeList().iterator();
                while(filtersItems.hasNext())
                {
                    FilterLogicTestNodeInterface filterNode = (FilterLogicTestNodeInterface)filtersItems.next();
                    Object filterItem = filterNode.getFilterItem();
                    if(filterItem instanceof DefaultFilterItem)
                    {
                        DefaultFilterItem item = (DefaultFilterItem)filterItem;
                        item.setUserValueFormatter(relationalFilterValueFormatter);
                    }
                }
            }
            // The map's condition patterns replace the factory's own only when the adapter's
            // factory is a BaseAdvancedFilterObjectFactory.
            Object obj = adapter.getFilterObjectFactory();
            if(obj instanceof BaseAdvancedFilterObjectFactory)
            {
                BaseAdvancedFilterObjectFactory filterObjectFactory = (BaseAdvancedFilterObjectFactory)obj;
                setConditionMessageFormats(filterObjectFactory, conditionFormatMap);
            }
            list = com.ralnoro.dataselectors.filters.Util.getExpressionInfo(adapter.getSelectionTree(),
                    outputType,
                    locale, false);
        }
        return list;
    }
    
    private static List getAppliedRelationalFilters(BusinessQuery bq, Locale locale, boolean wrapText, Map spanInfo, 
                                                        Map conditionFormatMap, Format relationalFilterValueFormatter, int outputType)
    {
        // Joins all relational conditions into one string at the start of the list, then appends
        // one entry per data item with a step filter. An empty condition list adds no joined
        // entry.
        List filters = new ArrayList();
        List list = getRelationalFilterMap( bq, conditionFormatMap, relationalFilterValueFormatter, outputType, locale);
        if ( list != null && list.size() > 0 )
        {
            // wrapText and spanInfo decide layout and styling, and the full range of entries is
            // joined.
            String formattedText = getFormattedExpressionString(list, outputType, 0, list.size()-1, spanInfo, wrapText);
            filters.add(formattedText);
        }
        
        List stepFilters = getRelationalStepFiltersUnencoded(bq, locale, spanInfo, conditionFormatMap);
            
        filters.addAll(stepFilters);
        
        return filters;
    }
    
    /**
     * Public form: encodes the step filter entries before returning.
     */
    public static List getRelationalStepFilters(BusinessQuery bq, Locale locale, Map spanInfo, Map conditionFormatMap)
    {
        List filters = getRelationalStepFiltersUnencoded(bq, locale, spanInfo, conditionFormatMap);
        filters = (List)encodeFilterText(filters, conditionFormatMap);
        return filters;
    }
    
    
    private static List getRelationalStepFiltersUnencoded(BusinessQuery bq, Locale locale, Map spanInfo, 
            Map conditionFormatMap)
    {
        // For each result data item, steps are tried from last to first and the first one that
        // renders is described, so each data item adds at most one entry.
        List filters = new ArrayList();
        if ( bq != null )
        {
            List items = bq.getResultItems();
	        int size = items.size();
	        for ( int i = 0; i < size; i++ )
	        {
	            BusinessItem bi = (BusinessItem)items.get(i);
	            if ( bi instanceof DataItem )
	            {
	                DataItem di = (DataItem)bi;
	                List diSteps = di.getSteps();
	                for (int j = diSteps.size()-1; j >= 0; j--)
	                {
	                    StepInterface step = (StepInterface)diSteps.get(j);
	                    // No cube name or metadata is passed, so member labels are looked up with
	                    // metadata opened from the query on demand; member names are fully
	                    // qualified.
	                    String text = getTextForStepUnencoded(bq, null, step, null, locale, conditionFormatMap, false, true);
	                    if (text != null)
	                    {
	                        // The label is styled with the filter text span, not the label span,
	                        // and carries a trailing space.
	                        String label = addStyleInfo((di.getLabel() + " "), spanInfo, AppliedFiltersUtil.FILTER_TEXT_SPAN);
	                        String filterText = addStyleInfo(text, spanInfo, AppliedFiltersUtil.FILTER_TEXT_SPAN);
	                        Object format = conditionFormatMap.get(AppliedFiltersUtil.STEP_FILTER);
	                        if ( format != null)
	                        {
	                            // STEP_FILTER takes the styled label and text; without it a
	                            // two-element array of label and raw text is stored, which
	                            // encodeFilterText copies unchanged.
	                            text = Message.format(format.toString(), new Object[]{ label, filterText });
	                            filters.add( text );
	                        }
	                        else
	                        {
	                            filters.add( new String[] { label + " ", text} );
	                        }
	                        break;
	                    }
	                }
	            }
	        }
        }
        return filters;
    }
    
    /**
     * A query counts as ROLAP only when its input structure is relational and at least one result
     * item has the ROW or BACKGROUND role; a relational query with one ROW item is ROLAP, one
     * whose items are all COLUMN is not.
     */
    private static boolean isROLAP(BusinessQuery model) throws MetadataException
    {
        boolean isROLAP = false;
        if ( model != null && model.getInputStructure().isRelational() )
        {
            List dataItems = model.getResultItems();
            Iterator dataItemsIter = dataItems.iterator();
            while ( dataItemsIter.hasNext() )
            {
                DataItem dataItem = (DataItem)dataItemsIter.next();
                if (AppliedFiltersUtil._isRolapRole(model.getResultItemRole(dataItem)))
                {
                    isROLAP = true;
                    break;
                }
            }
        }
        return isROLAP;
    }
        
    private static boolean _isRolapRole(Role role)
    {
        boolean  isRolapRole = false;
        if (role != null)
        {
            if (role.equals(Role.ROW) || role.equals(Role.BACKGROUND))
            {
                isRolapRole = true;
            }
        }
        return (isRolapRole);
    }
    
    
    private static List processRolapBusinessQueryFilters(BusinessQuery bq, List bqFilters, Locale locale, Map conditionFormatMap, Map spanInfo, int outputType)
    {
        // Renders ROLAP filter items one by one. Data-based, IN, between, comparison and compound
        // expressions produce entries; other expression types produce nothing.
        List filters = new ArrayList();
        if( ( bq != null ) && ( bqFilters != null ) )
        {
        	Iterator iter = bqFilters.iterator();
        	while( iter.hasNext() )
        	{
    	        FilterItem filter = (FilterItem)iter.next();
    	        ExpressionInterface exp = filter.getExpression();
    	        
    	        if ( exp instanceof DataBasedFilterExpression )
    	        {
    	             String text = null;
    	            
    	            // The label of the data item being filtered prefixes the member text. For
    	            // example a data item labeled Product and left members rendered as 'East' give
    	            // 'Product.East'.
    	            ExpressionInterface whatToFilterExpression = ((DataBasedFilterExpression)exp).getWhatToFilter();
    	            // No cube name or metadata is passed; in a ROLAP query string expressions are
    	            // read from their bracketed text rather than looked up.
    	            String leftText = getReadableTextForMembers( bq, null, ((DataBasedFilterExpression)exp).getLeftExpression(), null, locale, ".", conditionFormatMap, false, true);
    	            if ( whatToFilterExpression instanceof DataItem )
    	            {
    	                leftText = ((DataItem)whatToFilterExpression).getLabel() + "." + leftText;
    	            }
    	            String rightText = getFormattedDataValueFromExpression( exp, locale );
    	            
    	            ComparisonOperator operator = ((DataBasedFilterExpression)exp).getComparisonOperator();
    	            String operatorText = ((DataBasedFilterExpression)exp).getComparisonOperator().toString();
    	            
    	            String format = getFormatForOperator(operator, conditionFormatMap);
    	            if(format != null)
    	            {
    	                text = Message.format(format, new Object[]{leftText, rightText});
    	            }
    	            else
    	            {
        	            String defaultFormat = RB.getStringResource(RB_KEY, "textFormat.fmt.txt", locale);
        	            text = Message.format(defaultFormat, new Object[]{leftText, operatorText, rightText});
    	            }
    	            
                    // Entries get the filter text span; no label is added.
                    String filterText = addStyleInfo(text, spanInfo, AppliedFiltersUtil.FILTER_TEXT_SPAN);
                    filters.add(filterText);
    	        }
    	        else if (exp instanceof SimpleConditionalExpression_In)
    	        {
    	            String text = null;
    	            String leftText = "";
    	            ExpressionInterface whatToCompareExpression = ((SimpleConditionalExpression_In)exp).getWhatToCompare();
    	            // The compared value is a data item label, a formatted function call, or the
    	            // expression's readable text.
    	            if (whatToCompareExpression instanceof DataItem)
    	            {
    	                leftText = ((DataItem)whatToCompareExpression).getLabel();
    	            }
    	            else if (whatToCompareExpression instanceof FunctionCall)
    	            {
    	                leftText = BaseFilterObjectFactory.formatFunctionCall((FunctionCall)whatToCompareExpression);
    	            }
    	            else
    	            {
    	                try 
    	                {
    	                    leftText = expressionUtil.getReadableText(whatToCompareExpression);
    	                } 
    	                catch (MetadataException e) 
    	                {
    	                    LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e);
    	                }
    	            }
	                // List values are joined with ', '. IS_IN_LIST_OR_EQUAL_TO is read with a
	                // String cast; when absent the default pattern gets an empty operator.
	                String rightText = AppliedFiltersUtil.getReadableText(((SimpleConditionalExpression_In)exp).getComparisonList(), locale);
    	            String format = (String) conditionFormatMap.get(IS_IN_LIST_OR_EQUAL_TO);
    	            if(format != null)
    	            {
    	                text = Message.format(format, new Object[]{leftText, rightText});
    	            }
    	            else
    	            {
        	            String defaultFormat = RB.getStringResource(RB_KEY, "textFormat.fmt.txt", locale);
        	            text = Message.format(defaultFormat, new Object[]{leftText, "", rightText});
    	            }
    	            String filterText = addStyleInfo(text, spanInfo, AppliedFiltersUtil.FILTER_TEXT_SPAN);
                    filters.add(filterText);
    	        }
    	        else if ((exp instanceof SimpleConditionalExpression_Between) ||
    	                (exp instanceof SimpleConditionalExpression_Comparison) ||
    	                (exp instanceof CompoundConditionalExpression))
    	        {
	            	String text = null;
		            // Describe the filter as a relational filter of a copy of the query holding only this filter
		            if ( text == null )
		            {
		                // Other conditions are described through the relational path on a copy of
		                // a DataSelection holding only this filter, as getFilterItemDescription
		                // does; any exception is logged and the filter is left out.
		                try{
		                    
			                if ( bq instanceof DataSelection )
			                {
			    	    		DataSelection ds = (DataSelection)bq;
			    		        DataSelection copy = (DataSelection)ds.copy();
			    		        List filterList = new ArrayList(1);
			    		        filterList.add(filter);
			    		        copy.setFilters(filterList);
			    		        FilterValueFormatter formatter = FilterValueFormatter.getInstance(locale);
			                    if (conditionFormatMap != null && (conditionFormatMap.get(PROMPT_FORMAT) != null))
			                    {
			                        formatter.setPromptFormatString(conditionFormatMap.get(PROMPT_FORMAT).toString());
			                    }
			    		        formatter.setBusinessQuery(copy);
			        	        List list = getRelationalFilterMap( copy, conditionFormatMap, formatter, 1, locale);
			        	        if ( list != null && list.size() > 0 )
			        	        {
			        	            // Joined with text spacing and no styles, so these entries,
			        	            // unlike the data-based and IN ones, carry no span markers.
			        	            text = getFormattedExpressionString(list, 1, 0, list.size()-1, null, true);
			        	        }
			                }
		                } catch (Exception e) { LoggerRepository2.getLogger( AppliedFiltersUtil.class.getPackage().getName(), new ServicesLogFactory()).error(e.getMessage(), e); }
		            }
		            if ( text != null && text.length() > 0 )
		            {
		                filters.add( text );
		            }
	            }  	           
        	}
        }
        return filters;
    }
    
    private static void setConditionMessageFormats(BaseAdvancedFilterObjectFactory filterObjectFactory, Map conditionMessageFormats)
    {
        // Pushes each condition pattern present in the map into the matching condition object of
        // the factory; absent keys leave the factory's own patterns. CONTAINS, DOES_NOT_CONTAIN
        // and LIKE also set their ALT_ counterparts, and NOT_LIKE sets ALT_NOT_LIKE. The map must
        // be non-null.
        if(filterObjectFactory != null)
        {
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_EQUALS))
            {
                filterObjectFactory.IS_EQUALS.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_EQUALS).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_NOT_EQUALS))
            {
                filterObjectFactory.IS_NOT_EQUALS.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_NOT_EQUALS).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_IN_LIST))
            {
                filterObjectFactory.IS_IN_LIST.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_IN_LIST).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_NOT_IN_LIST))
            {
                filterObjectFactory.IS_NOT_IN_LIST.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_NOT_IN_LIST).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_LESS_THAN))
            {
                filterObjectFactory.IS_LESS_THAN.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_LESS_THAN).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_LESS_THAN_OR_EQUAL))
            {
                filterObjectFactory.IS_LESS_THAN_OR_EQUAL.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_LESS_THAN_OR_EQUAL).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_GREATER_THAN))
            {
                filterObjectFactory.IS_GREATER_THAN.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_GREATER_THAN).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_GREATER_THAN_OR_EQUAL))
            {
                filterObjectFactory.IS_GREATER_THAN_OR_EQUAL.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_GREATER_THAN_OR_EQUAL).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_BEFORE))
            {
            	filterObjectFactory.IS_BEFORE.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_BEFORE).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_BEFORE_OR_EQUAL))
            {
            	filterObjectFactory.IS_BEFORE_OR_EQUAL.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_BEFORE_OR_EQUAL).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_AFTER))
            {
            	filterObjectFactory.IS_AFTER.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_AFTER).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_AFTER_OR_EQUAL))
            {
            	filterObjectFactory.IS_AFTER_OR_EQUAL.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_AFTER_OR_EQUAL).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_BETWEEN))
            {
                filterObjectFactory.IS_BETWEEN.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_BETWEEN).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_NOT_BETWEEN))
            {
                filterObjectFactory.IS_NOT_BETWEEN.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_NOT_BETWEEN).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_NULL))
            {
                filterObjectFactory.IS_NULL.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_NULL).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_NOT_NULL))
            {
                filterObjectFactory.IS_NOT_NULL.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_NOT_NULL).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.CONTAINS))
            {
                filterObjectFactory.CONTAINS.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.CONTAINS).toString());
                filterObjectFactory.ALT_CONTAINS.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.CONTAINS).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.DOES_NOT_CONTAIN))
            {
                filterObjectFactory.DOES_NOT_CONTAIN.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.DOES_NOT_CONTAIN).toString());
                filterObjectFactory.ALT_NOT_CONTAINS.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.DOES_NOT_CONTAIN).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.LIKE))
            {
                filterObjectFactory.LIKE.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.LIKE).toString());
                filterObjectFactory.ALT_LIKE.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.LIKE).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.NOT_LIKE))
            {
                filterObjectFactory.ALT_NOT_LIKE.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.NOT_LIKE).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_NOT_IN_LIST_OR_EQUAL_TO))
            {
                filterObjectFactory.IS_NOT_IN_LIST_OR_EQUAL_TO.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_NOT_IN_LIST_OR_EQUAL_TO).toString());
            }
            if(conditionMessageFormats.containsKey(AppliedFiltersUtil.IS_IN_LIST_OR_EQUAL_TO))
            {
                filterObjectFactory.IS_IN_LIST_OR_EQUAL_TO.setConditionMessageFormat(conditionMessageFormats.get(AppliedFiltersUtil.IS_IN_LIST_OR_EQUAL_TO).toString());
            }
        }
    }
    
    private static String getFormattedExpressionString(List expressionList, int outputType, int startSelection, int endSelection, Map spanInfoMap, boolean wrapText)
    {
        // Joins entries startSelection to endSelection of the condition list into one string; each
        // entry's Text is followed by its Cond operator, except the last. Output type 0 uses the
        // non-breaking space marker and HTML breaks; any other type uses plain text space and
        // newline.
        if (expressionList == null)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String space = null;
        String newline = null;
    
        if (outputType == 0)
        {
            space = NBSPACE;
            newline = com.ralnoro.dataselectors.filters.Util.HTML_BREAK;
        }
        else
        {
            space = com.ralnoro.dataselectors.filters.Util.TEXT_SPACE;
            newline = com.ralnoro.dataselectors.filters.Util.TEXT_NEWLINE;
        }
        // The range is clamped to the list and swapped if reversed. Example: 4 entries with start
        // 5 and end 2: start becomes 3, then the swap gives 2 to 3.
        int max = expressionList.size()- 1;
        int start = startSelection;
        int end = endSelection;
        if (start < 0)
        {
            start = 0;
        }
        if (start > max)
        {
            start = max;
        }
        if (end < 0)
        {
            end = max;
        }
        if (end > max)
        {
            end = max;
        }
        if (start > end) // user selected backwards
        {
            int swap = start;
            start = end;
            end = swap;
        }
        // check for start of parenthetical expression
        Map startMap = (Map) expressionList.get(start);
        // A nested start moves back to the first entry of its group. Example: Nest values [0, 1,
        // 1, 0] and start 2: stepping back reaches index 0 with Nest 0, so start becomes 1.
        int startIndent = ((Integer) startMap.get("Nest")).intValue();
        if (startIndent > 0) // only bother if the selected item is indented
        {
            while (start > 0)
            {
                start --;
                startMap = (Map) expressionList.get(start);
                startIndent = ((Integer) startMap.get("Nest")).intValue();
                if (startIndent == 0)
                {
                    start ++;
                    break;
                }
            }
        }
        // check for end of parenthetical expression
        Map endMap = (Map) expressionList.get(end);
        // A nested end moves forward to the last entry of its group. With Nest [0, 1, 1, 0] and
        // end 1, stepping forward reaches index 3 with Nest 0, so end becomes 2.
        int endIndent = ((Integer) endMap.get("Nest")).intValue();
        if (endIndent > 0) // only bother if the selected item is indented
        {
            while (end < max)
            {
                end ++;
                endMap = (Map) expressionList.get(end);
                endIndent = ((Integer) endMap.get("Nest")).intValue();
                if (endIndent == 0)
                {
                    end --;
                    break;
                }
            }
        }
        int prevIndent = 0;
        // Every entry but the last is written here. Leading indent is the smaller of this and the
        // previous entry's nesting, so the first entry of a deeper group keeps the outer indent;
        // two space units are written per level.
        for (int i = start; i < end; i ++)
        {
            Map currentFilter = (Map) expressionList.get(i);
            int currentIndent = ((Integer) currentFilter.get("Nest")).intValue();
            int indent = currentIndent;
            if (currentIndent > prevIndent)
            {
                indent = prevIndent;
            }
    
           // Indentation and line breaks are written only when wrapText is false; wrapped output
           // puts single spaces around operators instead.
           if (!wrapText)
           {
                for (int j = 0; j < indent; j ++)
                {
                    sb.append(space);
                    sb.append(space);
                }
            }
            boolean addSpan = false;
            if(spanInfoMap != null && spanInfoMap.containsKey(AppliedFiltersUtil.FILTER_TEXT_SPAN))
            {
                Object s = spanInfoMap.get(AppliedFiltersUtil.FILTER_TEXT_SPAN);
                if(s instanceof String && ((String)s).length() > 0)
                {
                    addSpan = true;
                    sb.append(AppliedFiltersUtil.START_SPAN_BEGIN).append(s).append(AppliedFiltersUtil.START_SPAN_END); 
                }
            }
            String expText = (String)currentFilter.get("Text");
            if (outputType == 0)
            {
                // For output type 0, runs of two spaces in the condition text become the
                // non-breaking space marker.
                expText = replaceSpecialChars(expText);
            }
            sb.append(expText.trim());
            if (addSpan)
            {
                sb.append(AppliedFiltersUtil.END_SPAN);
                addSpan = false;
            }
            if (!wrapText)
            {
                sb.append(newline);
            }
            if (i <= (end - 1)) // add condition operator
            {
                // The operator's indent is the smaller of this and the next entry's nesting; an
                // entry at Nest 1 followed by one at Nest 0 puts its operator at level 0.
                Map nextFilter = (Map) expressionList.get(i + 1);
                int nextIndent = ((Integer) nextFilter.get("Nest")).intValue();
                indent = currentIndent;
                if (currentIndent > nextIndent)
                {
                    indent = nextIndent;
                }
               if (!wrapText)
               {
                    for (int j = 0; j < indent; j ++)
                    {
                    	sb.append(space);
                   	    sb.append(space);
                    }
                }
                else
                {
                    sb.append(space);
                }
                
                addSpan = false;
                
                if(spanInfoMap != null && spanInfoMap.containsKey(AppliedFiltersUtil.LOGICAL_OPERATOR_SPAN))
                {
                    Object s = spanInfoMap.get(AppliedFiltersUtil.LOGICAL_OPERATOR_SPAN);
                    if(s instanceof String && ((String)s).length() > 0)
                    {
                        addSpan = true;
                        sb.append(AppliedFiltersUtil.START_SPAN_BEGIN).append(s).append(AppliedFiltersUtil.START_SPAN_END); 
                    }
                }
                // The operator comes from the current entry's Cond value, so Cond holds the link
                // to the next entry.
                sb.append((String)currentFilter.get("Cond"));
                if (addSpan)
                {
                    sb.append(AppliedFiltersUtil.END_SPAN);
                    addSpan = false;
                }
                if (!wrapText)
                {
                    sb.append(newline);
                }
                else
                {
                    sb.append(space);
                }
            }
            prevIndent = currentIndent;
        }
        // The last entry gets no operator and, unlike the others, is not trimmed.
        Map lastFilter = (Map) expressionList.get(end);
        int lastIndent = ((Integer) lastFilter.get("Nest")).intValue();
        int indent = lastIndent;
        if (lastIndent > prevIndent)
        {
            indent = prevIndent;
        }
        if (!wrapText)
        {
            for (int j = 0; j < indent; j ++)
            {
                sb.append(space);        
                sb.append(space);
            }
        }
        boolean addSpan = false;
        if(spanInfoMap != null && spanInfoMap.containsKey(AppliedFiltersUtil.FILTER_TEXT_SPAN))
        {
            Object s = spanInfoMap.get(AppliedFiltersUtil.FILTER_TEXT_SPAN);
            if(s instanceof String && ((String)s).length() > 0)
            {
                addSpan = true;
                sb.append(AppliedFiltersUtil.START_SPAN_BEGIN).append(s).append(AppliedFiltersUtil.START_SPAN_END); 
            }
        }
        String lastExpText = (String)lastFilter.get("Text");
        if (outputType == 0)
        {
            lastExpText = replaceSpecialChars(lastExpText);
        }
        sb.append(lastExpText);
        if (addSpan)
        {
            sb.append(AppliedFiltersUtil.END_SPAN);
        }
        return sb.toString();
    }
    
    private static String replaceSpecialChars(String inputString)
    {
        int length = inputString.length();
        // Each run of two spaces becomes one non-breaking space placeholder, so spacing survives
        // HTML output. Example: "a  b" becomes a, NBSPACE, b, which encodes to "a&#160;b".
        return Strings.replace(inputString, 0, length - 1, "  ", NBSPACE);
    }

}
