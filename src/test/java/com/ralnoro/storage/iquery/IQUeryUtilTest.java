/*
 * Tests IQUeryUtil and MetadataProvider against test maps and a test metadata server. The tests
 * cover cube metadata, legend members, time dimensions and dimension types, and hierarchy levels.
 * They also cover first and last level members found through MDX, cached information-map metadata,
 * and identity-driven properties and prompts. The static block points the identity stubs at a
 * classpath properties file before any test runs. labels turns a data set's first axis into a
 * comma-separated label list for compact asserts.
 */
package com.ralnoro.storage.iquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.MetadataProvider;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class IQUeryUtilTest {

    static {
        // The property is set during class initialisation so it is in place before any identity
        // lookup.
        System.setProperty("stubs.identity", "classpath:/testdata/identity.properties");
    }

    /**
     * Joins, with commas, the label of element 0 of each tuple that axis 0 returns for start 0 and
     * count -1.
     */
    private static String labels(OLAPDataSetInterface ds) throws Exception {
        TupleInterface[] t = ds.getResultSetMetadata().getAxis(0).getTuples(0, -1);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < t.length; i++) {
            sb.append(i > 0 ? "," : "").append(t[i].getElement(0).getLabel());
        }
        return sb.toString();
    }

    @Test
    public void metadataProviderGivesTheCubesMetadata() throws Exception {
        MetadataInterface md = MetadataProvider.getMetadata(TestMaps.map("Orders Cube"));
        // An OLAP map yields metadata whose first cube is ORDERCUBE; a relational map yields null.
        assertEquals("ORDERCUBE", md.getCubes(null)[0].getName());
        assertNull(MetadataProvider.getMetadata(TestMaps.map("Orders")));
    }

    @Test
    public void legendMembersFollowTheItemsStepsAndTimeIsAscending() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        DataItem goods = TestMaps.item(map, "Goods");
        DataItemMemberFilter remove = new DataItemMemberFilter();
        // A negated member filter on Drink removes it, so the Goods legend shows only Food.
        remove.setIsNegated(true);
        remove.setMemberNames(Arrays.asList(new String[] { "[Goods].[Drink]" }));
        goods.addStep(remove);
        assertEquals("Food", labels(IQUeryUtil.getLegendMembers(goods)));
        // Period's legend members come in ascending order, 2021 then 2022.
        assertEquals("2021,2022", labels(IQUeryUtil.getLegendMembers(TestMaps.item(map, "Period"))));
        // The map holds no DataSelection objects after these calls, so getting legend members
        // leaves no query behind in the map.
        assertTrue(map.getObjects(0, com.ralnoro.iquery.metadata.business.DataSelection.class).isEmpty());
    }

    @Test
    public void timeDimensionsAndDimensionTypes() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        // Period counts as a time dimension and Place does not; Cost reports the measure dimension
        // type.
        assertTrue(IQUeryUtil.isTimeDimension(map, TestMaps.item(map, "Period")));
        assertFalse(IQUeryUtil.isTimeDimension(map, TestMaps.item(map, "Place")));
        assertEquals(DimensionInterface.TYPE_MEASURE, IQUeryUtil.getDimensionType(map, TestMaps.item(map, "Cost")));
    }

    @Test
    public void levelsOfAnItemsHierarchy() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        // Place's hierarchy has two levels, the second being [Place].[City]; an item from the
        // relational map has no levels and gives null.
        LevelInterface[] levels = IQUeryUtil.getLevels(TestMaps.item(map, "Place"));
        assertEquals(2, levels.length);
        assertEquals("[Place].[City]", levels[1].getUniqueName());
        assertNull(IQUeryUtil.getLevels(TestMaps.item(TestMaps.map("Orders"), "City")));
    }

    @Test
    public void firstAndLastMemberOfALevelViaMdx() throws Exception {
        Object connection = MetadataProvider.getMetadata(TestMaps.map("Orders Cube")).getConnection();
        // true asks for the first member and false for the last; a level with no match or an
        // unknown cube gives null rather than an error.
        assertEquals("[Period].[2021].[Q1]", IQUeryUtil.getFirstLastMemberUniqueNameViaMDX(true, "ORDERCUBE", "[Period].[Qtr]", connection));
        assertEquals("[Period].[2022].[Q3]", IQUeryUtil.getFirstLastMemberUniqueNameViaMDX(false, "ORDERCUBE", "[Period].[Qtr]", connection));
        assertEquals("[Place].[South]", IQUeryUtil.getFirstLastMemberUniqueNameViaMDX(false, "ORDERCUBE", "[Place].[Region]", connection));
        assertNull(IQUeryUtil.getFirstLastMemberUniqueNameViaMDX(true, "ORDERCUBE", "[Period].[Week]", connection));
        assertNull(IQUeryUtil.getFirstLastMemberUniqueNameViaMDX(true, "OTHERCUBE", "[Period].[Qtr]", connection));
    }

    @Test
    public void informationMapMetadataIsFetchedOnceAndCached() throws Exception {
        MetadataServer server = new MetadataServer("Test");
        String key = server.getInformationMapKey("Orders Cube");
        // The first call fetches with the server; a repeat with the same key and version 1 returns
        // the same instance even with a null server, so it comes from a cache.
        InformationMapMetaData md = IQUeryUtil.getInfoMapMetaData(key, 1L, (com.ralnoro.services.information.RepositoryInterface) server);
        assertTrue(md.isOLAP());
        assertFalse(md.isRelational());
        assertSame(md, IQUeryUtil.getInfoMapMetaData(key, 1L, (com.ralnoro.services.information.ServerInterface) null));
        // Version 2 with no server gives null; the relational map and an unknown map show the
        // other two outcomes.
        assertNull(IQUeryUtil.getInfoMapMetaData(key, 2L, (com.ralnoro.services.information.RepositoryInterface) null));
        assertTrue(IQUeryUtil.getInfoMapMetaData(server.getInformationMapKey("Orders"), 1L,
                (com.ralnoro.services.information.ServerInterface) server).isRelational());
        assertNull(IQUeryUtil.getInfoMapMetaData(server.getInformationMapKey("No Map"), 1L,
                (com.ralnoro.services.information.ServerInterface) server));
    }

    @Test
    public void identityDrivenPropertiesOfTheUser() throws Exception {
        MetadataServer server = new MetadataServer("Test");
        // The user has three identity properties; PersonName holds the person's display name.
        Map values = IQUeryUtil.getIdentityDrivenPropertyValues((com.ralnoro.services.information.MetadataServerInterface) server, null);
        assertEquals(3, values.size());
        assertEquals("Ann Lee", values.get("PersonName"));
        // a property without a value gives "", an unknown one null
        assertEquals("", IQUeryUtil.getIdentityDrivenPropertyValue((com.ralnoro.services.information.OMIRepositoryInterface) server, null, "Region"));
        assertNull(IQUeryUtil.getIdentityDrivenPropertyValue((com.ralnoro.services.information.MetadataServerInterface) server, null, "Age"));
        assertTrue(IQUeryUtil.getIdentityGroups(server, null).isEmpty());
    }

    @Test
    public void identityDrivenPromptsAreFixedHiddenSystemPrompts() throws Exception {
        MetadataServer server = new MetadataServer("Test");
        // Three identity prompts are built, and the first, UserID, is fixed and hidden. Its
        // identity value provider holds the user's login.
        List prompts = IQUeryUtil.getIdentityDrivenPrompts((com.ralnoro.services.information.MetadataServerInterface) server, null);
        assertEquals(3, prompts.size());
        TextDefinition userId = (TextDefinition) prompts.get(0);
        assertEquals("UserID", userId.getPromptName());
        assertEquals("The user's login ID", userId.getPromptDescription(Locale.getDefault()));
        assertTrue(userId.isFixed() && userId.isHidden());
        assertEquals("ann", ((com.ralnoro.prompts.valueprovider.dynamic.iq.IQIdentityValueProvider) userId.getValueProvider()).getValue());
        Prompt prompt = new Prompt();
        // A prompt counts as a system identity prompt only once it holds an identity prompt
        // definition; an empty Prompt does not.
        assertFalse(IQUeryUtil.isSystemIdentityPrompt(prompt));
        prompt.setPromptDefinition(userId);
        assertTrue(IQUeryUtil.isSystemIdentityPrompt(prompt));
        TextDefinition viaRepository = (TextDefinition) IQUeryUtil.getIdentityDrivenPrompts(
                (com.ralnoro.services.information.OMIRepositoryInterface) server, null).get(1);
        // Through the repository interface, the second prompt's provider holds the person's
        // display name.
        assertEquals("Ann Lee", ((com.ralnoro.prompts.valueprovider.dynamic.iq.IQIdentityValueProvider) viaRepository.getValueProvider()).getValue());
    }
}
