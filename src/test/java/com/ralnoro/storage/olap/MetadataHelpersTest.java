package com.ralnoro.storage.olap;

import static org.junit.Assert.assertEquals;

import com.ralnoro.TestMaps;
import com.ralnoro.dataselectors.MetadataProvider;
import com.ralnoro.storage.olap.tree.LevelNode;
import com.ralnoro.storage.olap.tree.MetadataEntityTreeNode;
import com.ralnoro.storage.olap.tree.MetadataTreeModel;

import java.util.Arrays;

import javax.swing.tree.TreeNode;

import org.junit.Test;

public class MetadataHelpersTest {

    @Test
    public void membersSortByLevelSoAncestorsComeFirst() throws Exception {
        MetadataInterface md = MetadataProvider.getMetadata(TestMaps.map("Orders Cube"));
        Filter f = new Filter();
        f.setTreeOperator(Filter.SELF_TREE_OPERATOR | Filter.CHILDREN_TREE_OPERATOR);
        f.setUniqueMemberName("[Period].[2022]");
        MemberInterface[] m = md.getMembers(f, 0, -1);
        MemberInterface[] reversed = { m[3], m[2], m[1], m[0] };
        Arrays.sort(reversed, MemberLevelComparator.defaultInstance);
        assertEquals("[Period].[2022]", reversed[0].getUniqueName());
        assertEquals("[Period].[2022].[Q3]", reversed[1].getUniqueName());
    }

    @Test
    public void levelNodeIsTheRootOfAMemberTree() throws Exception {
        MetadataInterface md = MetadataProvider.getMetadata(TestMaps.map("Orders Cube"));
        Filter f = new Filter();
        f.setUniqueLevelName("[Goods].[Category]");
        MetadataTreeModel model = new MetadataTreeModel(new LevelNode(md.getLevel(f), MetadataEntityTreeNode.MEMBER_TREE));
        TreeNode root = (TreeNode) model.getRoot();
        assertEquals("Category", root.toString());
        assertEquals(2, model.getChildCount(root));
        TreeNode food = root.getChildAt(1);
        assertEquals("Food", food.toString());
        assertEquals("Pasta", food.getChildAt(2).toString());
        assertEquals(0, new LevelNode(md.getLevel(f), 0).getChildAt(0).getChildCount());
    }
}
