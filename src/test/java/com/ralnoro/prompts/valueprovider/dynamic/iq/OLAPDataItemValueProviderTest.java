/*
 * Tests the OLAP data-item value provider over the Place hierarchy of a cube map. It checks which
 * members are listed for a hierarchy item and for a level item, and how the descendent level adds
 * deeper members. It covers paging, tree form and the children of one member. It covers searches
 * by each operator, including negated ones. It checks member validity and an XML round trip that
 * keeps the descendent level and then takes the threshold from a data provider.
 */
package com.ralnoro.prompts.valueprovider.dynamic.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.prompts.DynamicPromptValueContext;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.prompts.valueprovider.dynamic.DataProviderUtil;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.storage.valueprovider.OLAPSearchCriteria;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.TreeModel;

import org.junit.Test;

public class OLAPDataItemValueProviderTest {

    static List labels(Object values) {
        List l = new ArrayList();
        for (Iterator it = ((Collection) values).iterator(); it.hasNext();) {
            l.add(((ValueItem) it.next()).getLabel());
        }
        return l;
    }

    /**
     * Runs a case-insensitive search with the operator and text and returns the labels.
     */
    static List search(OLAPDataItemValueProvider vp, Object operator, String text) throws Exception {
        return labels(vp.getValues(Locale.US, new SearchCriteria(operator, text, false)));
    }

    /** @return a data item on the level of the Place hierarchy at the depth. */
    static DataItem levelItem(InformationMap map, int depth) throws Exception {
        // The Place item's expression is a Hierarchy whose levels are indexed by depth; depth 1
        // gives the level whose members are the cities.
        Hierarchy place = (Hierarchy) TestMaps.item(map, "Place").getExpression();
        DataItem di = map.newDataItem();
        di.setLabel("Place level " + depth);
        di.setExpression((Level) place.getLevels().get(depth));
        map.addBusinessItem(di);
        return di;
    }

    @Test
    public void givesTheMembersOfAHierarchyAndItsLevels() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        OLAPDataItemValueProvider vp = new OLAPDataItemValueProvider(TestMaps.item(map, "Place"));
        List values = (List) vp.getValues(Locale.US);
        assertEquals(Arrays.asList(new Object[] {"North", "South"}), labels(values));
        ValueItem north = (ValueItem) values.get(0);
        // Member values are bracketed unique names; PARENT holds the path of names to the member,
        // here Place then North.
        assertEquals("[Place].[North]", north.getValue());
        assertEquals(Arrays.asList(new Object[] {"Place", "North"}), north.getAttribute(ValueItem.PARENT));
        // Descendent level 1 adds the members one level down, after the regions: Bergen and Oslo
        // under North, then Milan and Rome under South.
        vp.setDescendentLevel(1);
        assertEquals(Arrays.asList(new Object[] {"North", "South", "Bergen", "Oslo", "Milan", "Rome"}),
                labels(vp.getValues(Locale.US)));

        OLAPDataItemValueProvider cities = new OLAPDataItemValueProvider(levelItem(map, 1));
        // For a level item, descendent level 0 gives that level's own members.
        cities.setDescendentLevel(0);
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Oslo", "Milan", "Rome"}), labels(cities.getValues(Locale.US)));
        // Start 1 with count 2 gives Oslo and Milan, in hierarchy order.
        assertEquals(Arrays.asList(new Object[] {"Oslo", "Milan"}), labels(cities.getValues(Locale.US, 1, 2)));
        // Unlike the relational provider, this one gives a tree, as a Swing TreeModel.
        assertTrue(cities.getValues(Locale.US, ValueType.TREE, 0, -1) instanceof TreeModel);
        // the children of a member
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Oslo"}),
                labels(vp.getValues(Locale.US, new OLAPSearchCriteria("[Place].[North]"), 0, -1)));
    }

    @Test
    public void searchesRunAsMdxByContainsAndByPattern() throws Exception {
        OLAPDataItemValueProvider vp = new OLAPDataItemValueProvider(TestMaps.item(TestMaps.map("Orders Cube"), "Place"));
        // Contains "o" gives matches in hierarchy order, North, Oslo, South, Rome, not
        // alphabetical order; Bergen and Milan have no o.
        assertEquals(Arrays.asList(new Object[] {"North", "Oslo", "South", "Rome"}), search(vp, SearchCriteria.OPERATOR_CONTAINS, "o"));
        assertEquals(Arrays.asList(new Object[] {"Oslo", "South"}),
                labels(vp.getValues(Locale.US, new SearchCriteria(SearchCriteria.OPERATOR_CONTAINS, "o", false), 1, 2)));
        // "*o" must match the whole name, and only Oslo ends in o; "R*" gives only Rome.
        assertEquals(Arrays.asList(new Object[] {"Oslo"}), search(vp, SearchCriteria.OPERATOR_MATCH_PATTERN, "*o"));
        assertEquals(Arrays.asList(new Object[] {"Rome"}), search(vp, SearchCriteria.OPERATOR_MATCH_PATTERN, "R*"));
        // Starts-with and equal searches ignore case: "mi" finds Milan and "oslo" finds Oslo.
        assertEquals(Arrays.asList(new Object[] {"Milan"}), search(vp, SearchCriteria.OPERATOR_STARTS_WITH, "mi"));
        assertEquals(Arrays.asList(new Object[] {"Oslo"}), search(vp, SearchCriteria.OPERATOR_EQUAL, "oslo"));
        try {
            // A case-sensitive search is refused with ValueProviderException.
            vp.getValues(Locale.US, new SearchCriteria(SearchCriteria.OPERATOR_CONTAINS, "o", true));
            fail("case-sensitive search");
        } catch (ValueProviderException expected) {
        }
    }

    @Test
    public void aLevelItemWithTheDefaultDescendentLevelListsTheLevelsMembers() throws Exception {
        OLAPDataItemValueProvider cities = new OLAPDataItemValueProvider(levelItem(TestMaps.map("Orders Cube"), 1));
        // With no descendent level set, a level item still lists its own level's members, the same
        // as level 0 above.
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Oslo", "Milan", "Rome"}), labels(cities.getValues(Locale.US)));
    }

    @Test
    public void negatedSearchesGiveTheMembersThatDoNotMatch() throws Exception {
        OLAPDataItemValueProvider vp = new OLAPDataItemValueProvider(TestMaps.item(TestMaps.map("Orders Cube"), "Place"));
        // Not-contains "o" leaves Bergen and Milan; not-equal "oslo" leaves the five other members
        // in hierarchy order.
        assertEquals(Arrays.asList(new Object[] {"Bergen", "Milan"}), search(vp, SearchCriteria.OPERATOR_NOT_CONTAINS, "o"));
        assertEquals(Arrays.asList(new Object[] {"North", "Bergen", "South", "Milan", "Rome"}),
                search(vp, SearchCriteria.OPERATOR_NOT_EQUAL, "oslo"));
    }

    @Test
    public void aSearchFirstAskedPastItsEndGivesItsMembersFromTheStart() throws Exception {
        OLAPDataItemValueProvider vp = new OLAPDataItemValueProvider(TestMaps.item(TestMaps.map("Orders Cube"), "Place"));
        SearchCriteria sc = new SearchCriteria(SearchCriteria.OPERATOR_CONTAINS, "o", false);
        // Start 10 is past the four matches and gives an empty result; the next request, from 0,
        // must still give North and Oslo.
        assertEquals(0, ((Collection) vp.getValues(Locale.US, sc, 10, 2)).size());
        assertEquals(Arrays.asList(new Object[] {"North", "Oslo"}), labels(vp.getValues(Locale.US, sc, 0, 2)));
    }

    @Test
    public void aMemberOfTheHierarchyIsValidAndAnUnknownOneIsNot() throws Exception {
        OLAPDataItemValueProvider vp = new OLAPDataItemValueProvider(TestMaps.item(TestMaps.map("Orders Cube"), "Place"));
        // A full unique name along the hierarchy is valid; a name in another hierarchy, or an
        // unknown member under a known parent, is not.
        assertTrue(vp.isValid("[Place].[North].[Oslo]", null));
        assertFalse(vp.isValid("[Goods].[Food]", null));
        assertFalse(vp.isValid("[Place].[North].[Nowhere]", null));
    }

    @Test
    public void writtenXmlReadBackGivesAnEqualProviderAndTheDataProvidersThresholdApplies() throws Exception {
        OLAPDataItemValueProvider vp = new OLAPDataItemValueProvider(TestMaps.item(TestMaps.map("Orders Cube"), "Place"));
        vp.setDescendentLevel(1);
        Map options = new HashMap();
        UserContext user = new UserContext("tester");
        options.put("USER_CONTEXT", user);
        OLAPDataItemValueProvider copy = (OLAPDataItemValueProvider) DataItemValueProviderTest.roundTrip(vp,
                new PromptsWritingContext(null), new PromptsReadingContext(null, options, null));
        // The descendent level survives the round trip; no threshold was set, and the copy reports
        // DEFAULT_OLAP_THRESHOLD.
        assertEquals(1, copy.getDescendentLevel());
        assertEquals(DataProviderUtil.DEFAULT_OLAP_THRESHOLD, copy.getThreshold());
        assertEquals(labels(vp.getValues(Locale.US)), labels(copy.getValues(Locale.US)));

        DataProvider dp = new DataProvider(user);
        dp.getThresholdMap().put(DataProviderUtil.OLAP_LIST_THRESHOLD, Integer.valueOf(5));
        // A getValues call with a data provider whose OLAP list threshold is 5 changes the
        // provider's own threshold to 5.
        copy.getValues(Locale.US, new DynamicPromptValueContext(dp, null), ValueType.LIST);
        assertEquals(5, copy.getThreshold());
    }
}
