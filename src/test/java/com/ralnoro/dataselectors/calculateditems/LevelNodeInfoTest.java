/*
 * Checks that LevelNodeInfo and MemberNodeInfo build a tree from the Orders Cube's Period levels.
 * The year level node reports two children before populateChildren is called, and populating turns
 * them into MemberNodeInfo nodes. The 2021 member in turn loads three children, and the third, Q4,
 * has none. Unique names nest the member under the dimension and the quarter under its year.
 */
package com.ralnoro.dataselectors.calculateditems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.TestMaps;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.storage.iquery.IQUeryUtil;
import com.ralnoro.storage.olap.LevelInterface;

import org.junit.Test;

public class LevelNodeInfoTest {

    @Test
    public void levelAndMemberNodesReadTheirChildrenFromTheCube() throws Exception {
        InformationMap map = TestMaps.map("Orders Cube");
        LevelInterface[] levels = IQUeryUtil.getLevels(TestMaps.item(map, "Period"));
        LevelNodeInfo year = new LevelNodeInfo(levels[0]);
        assertEquals("[Period].[Yr]", year.getUniqueName());
        assertEquals(2, year.getChildCount());
        assertTrue(year.populateChildren());
        MemberNodeInfo y2021 = (MemberNodeInfo) year.getChildAt(0);
        assertEquals("2021", y2021.toString());
        assertEquals("[Period].[2021]", y2021.getUniqueName());
        assertTrue(y2021.populateChildren());
        assertEquals(3, y2021.getChildCount());
        assertEquals("[Period].[2021].[Q4]", ((NodeInfo) y2021.getChildAt(2)).getUniqueName());
        assertEquals(0, ((MemberNodeInfo) y2021.getChildAt(2)).getChildCount());
    }
}
