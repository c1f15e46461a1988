/*
 * Indexes the parts of a filter definition in hash maps: filter items, qualifiers, conditions,
 * qualified conditions, values, filter logic lists and persistent filters. Each map is keyed by a
 * hex string of an object's identity hash, so an object can be found again from its ID string.
 * Some mapping methods clear and rebuild a map for one item, while mapFilterItem,
 * mapFilterLogicTestNodeValues, mapFilterLogicList and setQualifiedMeasure only add to theirs. The
 * value methods also track the chosen filterValues and a flat filterValuesList. For OLAP items
 * they build a Swing tree through the transformer, so setTranformer must be called before
 * mapOLAPValues. Getters hand out the live maps and list, so callers see later remaps.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.util.Logger;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class FilterLogicTestNodeObjectMap
{
    /**
     * These maps are null until first mapped or set. Mapping methods create a HashMap lazily and
     * afterwards clear and refill that same instance, so a map obtained earlier from a getter
     * reflects later calls.
     */
    protected Map _filterItemMap = null;
    protected Map _filterQualifierMap = null;
    protected Map _filterConditionMap = null;
    protected Map _filterQualifiedConditionMap = null;
    protected Map _filterValueMap = null;
    protected Map _filterMap = null;
    /**
     * Keyed by the ID of each persistent filter's wrapped filter object, not of the wrapper, so a
     * filter's own ID finds its persistent wrapper.
     */
    protected Map _persistentFilterMap = null;
    protected FilterLogicEditableTestNodeInterface _currentTestNode = null;
    /**
     * Values chosen by the last mapValues or mapOLAPValues call; reset to null when none are found
     * or OLAP mapping fails.
     */
    protected FilterValuesInterface filterValues = null;
    protected TransformInterface transformer;
    protected TreeNode rootNode;
    /**
     * Flat list of the values or nodes last mapped. getFilterValuesList returns this same
     * instance, and both mapFilterLogicTestNodeValues and the tree walks append to it.
     */
    protected List filterValuesList;
    private boolean onlyLeafSelectable=false;
    /**
     * Qualifiers added by setQualifiedMeasure, keyed by getID; it only grows, nothing here clears
     * it.
     */
    protected Map qualifiedMeasure;
// Constructor
    public FilterLogicTestNodeObjectMap( )
    {
      // Starts as an empty list so the append paths work before any mapping call.
      filterValuesList = new ArrayList();
    }

    public TreeNode getRootNode() {
      return this.rootNode;
    }

    public FilterValuesInterface getFilterValues() {
      return this.filterValues;
    }

// Method used to set the transform object to be used
    public void setTranformer(TransformInterface transform) {
      this.transformer = transform;
    }

// Method used to retrieve the tranform object
  public TransformInterface getTransformer() {
    return this.transformer;
  }

// Methods used to retrieve the mapped filter objects
    public Map getFilterItemMap( )
    {
        return _filterItemMap;
    }

    public Map getFilterQualifierMap( )
    {
        return _filterQualifierMap;
    }

    public Map getFilterConditionMap( )
    {
        return _filterConditionMap;
    }

    public Map getFilterQualifiedConditionMap( )
    {
        return _filterQualifiedConditionMap;
    }

    public Map getFilterValueMap( )
    {
        return _filterValueMap;
    }

    public Map getFilterMap( )
    {
        return _filterMap;
    }

    public Map getPersistentFilterMap( )
    {
        return _persistentFilterMap;
    }

// Methods used to set specific maps
  public void setFilterItemMap(Map map) {
      this._filterItemMap = map;
    }

    public void setFilterMap(Map map) {
      this._filterMap = map;
    }

    public void setPersistentFilterMap(Map map) {
      this._persistentFilterMap = map;
    }

    public void setFilterQualifierMap(Map map) {
      this._filterQualifierMap = map;
    }

    public void setFilterConditionMap(Map map) {
      this._filterConditionMap = map;
    }

    public void setFilterQualifiedConditionMap(Map map) {
      this._filterQualifiedConditionMap = map;
    }

    public void setFilterValueMap(Map map) {
      this._filterValueMap = map;
    }

    /**
     * Rebuilds both condition maps for one item. The item's own conditions go into
     * _filterConditionMap. The conditions of the item that getQualifiedItem returns for its
     * qualifiers go into _filterQualifiedConditionMap; for an OLAPFilterItem that is its numeric
     * or character qualified item. Both maps are cleared even when nothing is added, and a null
     * filterItem throws.
     */
    public void mapCondition( FilterItemInterface filterItem )
    {
        if( _filterConditionMap == null )
        {
            _filterConditionMap = new HashMap();
        }
        else
        {
            _filterConditionMap.clear( );
        }

        if( _filterQualifiedConditionMap == null )
        {
            _filterQualifiedConditionMap = new HashMap();
        }
        else
        {
            _filterQualifiedConditionMap.clear( );
        }

        FilterConditionListInterface filterConditionListI = filterItem.getConditionList( );
        if( filterConditionListI != null )
        {
            mapObjectsInList( _filterConditionMap, filterConditionListI.getConditionList( ) );
        }

        FilterConditionListInterface filterConditionListII = null;
        // The qualified lookup runs only when the item has a non-null condition list with a
        // non-null inner list and a qualifier list; otherwise the qualified map stays empty.
        if( filterItem.getConditionList( ) != null
            && filterItem.getConditionList( ).getConditionList( ) != null
            && filterItem.getQualifierList( ) != null )
        {
            FilterItemInterface qualifiedItem = filterItem.getQualifiedItem( filterItem.getQualifierList( ).getFilterQualifierList( ) );
            if( qualifiedItem != null )
            {
                filterConditionListII = qualifiedItem.getConditionList( );
            }
        }

        if( filterConditionListII != null )
        {
            mapObjectsInList( _filterQualifiedConditionMap, filterConditionListII.getConditionList( ) );
        }
    }

    /**
     * Rebuilds _filterQualifierMap; an item with no qualifier list leaves it empty rather than
     * holding an earlier item's qualifiers.
     */
    public void mapQualifier( FilterItemInterface filterItem )
    {
        if( _filterQualifierMap == null )
        {
            _filterQualifierMap = new HashMap();
        }
        else
        {
            _filterQualifierMap.clear( );
        }

        FilterQualifierListInterface filterQualifierListI = filterItem.getQualifierList( );
        if( filterQualifierListI != null )
        {
            mapObjectsInList( _filterQualifierMap, filterQualifierListI.getFilterQualifierList( ) );

        }
    }

    /**
     * Rebuilds _filterValueMap from one item's first-level values, preferring actual values over
     * possible values. Example: actual values give an empty first list and possible values give
     * [a, b]; actual values are dropped, filterValues becomes the possible values, and the map
     * gets entries for getID(a) and getID(b). Exceptions from getActualValues or getPossibleValues
     * propagate.
     */
    public void mapValues( FilterItemInterface filterItem ) throws Exception
    {
        if( _filterValueMap == null )
        {
            _filterValueMap = new HashMap();
        }
        else
        {
            _filterValueMap.clear( );
        }
        // Reset first so that finding no values leaves nothing from an earlier item.
        filterValues = null;
        FilterValuesInterface _filterValues = null;
        FilterValuesInterface _filterPossibleValues = null;

        boolean validNodeFound = false;
        List firstValues = null;
        List firstPossibleValues = null;

        _filterValues = filterItem.getActualValues();
        _filterPossibleValues = filterItem.getPossibleValues();

        // An empty list of first values is treated as no values
        try {
            firstValues = (_filterValues != null) ? _filterValues.getFirstValues( 0 ) : null;
            firstPossibleValues = (_filterPossibleValues != null) ? _filterPossibleValues.getFirstValues( 0 ) : null;

            if ((firstValues != null) && (firstValues.size() == 0)) {
                _filterValues = null;
            }

            if ((firstPossibleValues != null) && (firstPossibleValues.size() == 0)) {
                _filterPossibleValues = null;
            }
        }
        catch (DataRetrievalError dre) {
            // If exception thrown then it means no values available.
            validNodeFound = false;
            // A DataRetrievalError from either lookup discards both sources, even if the
            // actual-values lookup had already succeeded.
            _filterValues = null;
            _filterPossibleValues = null;
        }
        if( _filterValues != null )
        {
            filterValues = _filterValues;
            // The list from getFirstValues becomes filterValuesList itself, so later appends by
            // mapFilterLogicTestNodeValues go into that same list object.
            filterValuesList = firstValues;
            validNodeFound = true;
        }
        else if( _filterPossibleValues != null )
        {
            filterValues = _filterPossibleValues;
            filterValuesList = firstPossibleValues;
            validNodeFound = true;
        }
        if( validNodeFound )
        {
            mapObjectsInList( _filterValueMap, filterValuesList);
        } else if (filterValuesList != null) {
            // a new list, so an earlier item's own values are not emptied
            filterValuesList = new ArrayList();
        }

    }

  public boolean isOnlyLeafSelectable() {
    return this.onlyLeafSelectable;
  }

  /**
   * Builds a Swing tree of the item's actual values through the transformer and records every
   * group and value visited in filterValuesList and _filterValueMap. A DefaultTreeModel makes it
   * return before touching any state. An exception that reaches the outer catch, such as a failed
   * cast or a missing transformer, leaves filterValues null and prints the stack trace.
   */
  public void mapOLAPValues( FilterItemInterface filterItem )
    {
    try {
      Object _filterValues = filterItem.getActualValues();
      if (_filterValues instanceof DefaultTreeModel) {
        return;
      }

      if( _filterValueMap == null )
      {
          _filterValueMap = new HashMap();
      }
      else
      {
          _filterValueMap.clear( );
      }
      // A fresh list each call, so the list handed out for an earlier item is not appended to.
      filterValuesList = new ArrayList();
      // onlyLeafSelectable is false only when the actual values are one FilterValueInterface; null
      // or any other object sets it true.
      if( _filterValues instanceof FilterValueInterface ) {
        this.onlyLeafSelectable=false;
      }
      else {
        this.onlyLeafSelectable=true;
      }

      this.filterValues = (FilterValuesInterface)_filterValues;
        // With null actual values the map and list stay empty and rootNode keeps its earlier tree.
        if( this.filterValues != null )
        {
          this.rootNode = new DefaultMutableTreeNode( );
          TransformInterface transform = this.getTransformer();
          // The transformer makes the root node from the values object and getAllNodes fills it.
          // filterValuesList is only populated during that walk, so the map step has to come after
          // it.
          this.rootNode = getAllNodes(this.filterValues,(TreeNode)transform.transform(this.filterValues));
          mapObjectsInList( _filterValueMap, filterValuesList);
       }
      } catch (Exception ex) {
        this.filterValues = null;
        ex.printStackTrace();
      }
    }

    /**
     * Rebuilds _filterItemMap keyed by each item's getID. A null filterItemList throws; a null
     * inner list leaves the map empty.
     */
    public void mapFilterItems( FilterItemListInterface filterItemList )
    {
        if( _filterItemMap == null )
        {
            _filterItemMap = new HashMap( );
        }
        else
        {
            _filterItemMap.clear( );
        }

        List itemList = filterItemList.getFilterItemList( );
        if( itemList != null )
        {
            Iterator i;
            for( i=itemList.iterator( ); i.hasNext( ); )
            {
                FilterItemInterface filterItem = ( FilterItemInterface )i.next( );
                _filterItemMap.put( getID( filterItem ), filterItem );
            }
        }
    }

    /**
     * Rebuilds _persistentFilterMap. A wrapped filter that is null gives a null key, so a second
     * such entry replaces the first.
     */
    public void mapPersistentFilters( List persistentFilterList )
    {
        if( _persistentFilterMap == null )
        {
            _persistentFilterMap = new HashMap( );
        }
        else
        {
            _persistentFilterMap.clear( );
        }

        if( persistentFilterList != null )
        {
            Iterator i;
            for( i=persistentFilterList.iterator( ); i.hasNext( ); )
            {
                PersistentFilterInterface persistentFilter = ( PersistentFilterInterface )i.next( );
                _persistentFilterMap.put( getID( persistentFilter.getFilterObject( ) ), persistentFilter );
            }
        }
    }

    /**
     * Adds one item without clearing the map and reports whether it was new. A null item, which
     * has a null ID, or one already present returns false, so adding the same object twice stores
     * it once.
     */
    public boolean mapFilterItem( FilterItemInterface filterItem )
    {
        if( _filterItemMap == null )
        {
            _filterItemMap = new HashMap();
        }
        // If there is no entry yet for this filter item, add it to the map
        String id = getID( filterItem );
        if( id != null && !_filterItemMap.containsKey( id ) )
        {
            Logger.debug("_DEBUG_:Adding mapping for filter item: " +filterItem.getItemLabel( ),getClass());
            _filterItemMap.put( id, filterItem );
            return true;
        }
        return false;
    }




    /**
     * Adds each FilterValueInterface from the list that is not yet in _filterValueMap and appends
     * it to filterValuesList; other object types are skipped. Example: with value a already
     * mapped, the list [a, b, "x"] adds only b and returns true.
     */
    public boolean mapFilterLogicTestNodeValues( List objectList )
    {
        Object object;
        boolean modified = false;
        String id;

        if( objectList != null )
        {
            Iterator i;
            for( i=objectList.iterator( ); i.hasNext( ); )
            {
                object = i.next( );
                if( object instanceof FilterValueInterface )
                {
                    id = getID( ( FilterValueInterface )object );
                    if( _filterValueMap == null )
                    {
                        _filterValueMap = new HashMap( );
                    }
                    if( _filterValueMap.get( id) == null )
                    {
                        _filterValueMap.put( id, object );
                        this.filterValuesList.add(object);
                        modified = true;
                    }
                }
            }
        }
        return modified;
    }

  /**
   * Copies the children of a Swing node into root depth first, transforming each child and
   * recursing into children that have children. Each source child, not its transformed copy, is
   * appended to filterValuesList before its descendants, and the starting node is never listed.
   * Transformed nodes must be DefaultMutableTreeNode. An exception ends the loop at that level and
   * returns root as filled so far.
   */
  private TreeNode transformSwingNodes(TreeNode nodes, TreeNode root) {
    try {
      int childCount;
      TreeNode node;
      TransformInterface transform = this.getTransformer();

      childCount = nodes.getChildCount();
      for (int j = 0; j < childCount; j++) {
        node = nodes.getChildAt(j);
        this.filterValuesList.add(node);
        int count = node.getChildCount();

        if (count > 0) {
          ( (DefaultMutableTreeNode) root).add( (DefaultMutableTreeNode) transformSwingNodes(node, (TreeNode) transform.transform(node)));
        }
        else {
          ( (DefaultMutableTreeNode) root).add( (DefaultMutableTreeNode) transform.transform(node));
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return root;
  }


  /**
   * Fills node with the tree under fvi and returns the node that stands for it. A TreeModel goes
   * to transformSwingNodes from a fresh transform of its root, and the passed node is dropped.
   * Otherwise nested groups become recursively filled children and values become transformed
   * leaves. Example: entries [g, v] with g holding [w] give node containing g' (holding w') and
   * v', and list order w, g, v.
   */
  private TreeNode getAllNodes(FilterValuesInterface fvi, TreeNode node) {
    try {
      if (fvi instanceof TreeModel) {
        TreeModel treeModel = (TreeModel)fvi;
        Object root=treeModel.getRoot();

        TransformInterface transform = this.getTransformer();
        node=transformSwingNodes((TreeNode)root, (TreeNode)transform.transform((TreeNode)root));
        return node;
      }
      else {
        List firstValues = fvi.getFirstValues(0);
        Iterator i;
        TransformInterface transform = this.getTransformer();
        for (i = firstValues.iterator(); i.hasNext(); ) {
          Object o = i.next();
          if (o instanceof FilterValuesInterface) {
            ( (DefaultMutableTreeNode) node).add( (DefaultMutableTreeNode) getAllNodes( (FilterValuesInterface) o, (TreeNode) transform.transform(o)));
            filterValuesList.add((FilterValuesInterface) o);
          }
          else if (o instanceof FilterValueInterface) {
            // A value whose transform or add fails is skipped without being listed, and its
            // siblings are still processed.
            try {
              ( (DefaultMutableTreeNode) node).add( (DefaultMutableTreeNode) transform.transform(o));
              filterValuesList.add((FilterValueInterface)o);
            }
            catch (Exception te) {
            }
          }
        }
      }
    }
    catch (Exception ex) {
      // A failure outside the per-value guard, such as from getFirstValues, ends this level and
      // returns node as filled so far.
      ex.printStackTrace();
    }
    return node;
  }

    private List getAllList(FilterValuesInterface fvi, List list) {
     List firstValues = fvi.getFirstValues(0);
     Iterator i;
     for (i=firstValues.iterator(); i.hasNext();) {
       Object o=i.next();
       if (o instanceof FilterValuesInterface) {
         list.add((FilterValuesInterface)o);
         getAllList((FilterValuesInterface)o,list);
       }
       else if (o instanceof FilterValueInterface) {
         list.add((FilterValueInterface)o);
       }
      }
     return list;
    }

    /**
     * Puts each object under getID(object). A null map or list does nothing, and existing entries
     * are kept, so callers clear first when they want a rebuild.
     */
    private void mapObjectsInList( Map map, List objectList )
    {
        if( objectList == null || map == null )
        {
            return;
        }

        Object object;
        Iterator i;
        for( i=objectList.iterator( ); i.hasNext( ); )
        {
            object = i.next( );
            map.put( getID( object ), object );
        }
    }

    /**
     * Adds to _filterMap without clearing, so filters from earlier calls stay; a null list leaves
     * the map as it was, possibly still null.
     */
    public void mapFilterLogicList( FilterLogicListInterface filterLogicList )
    {
        if( filterLogicList != null )
        {
            if( _filterMap == null )
            {
                _filterMap = new HashMap( );
            }
            mapObjectsInList( _filterMap, filterLogicList.getFilterList( ) );
        }
    }


    /**
     * IDs follow object identity, not equals: equal but distinct objects get separate entries,
     * while one object keeps the same ID for its lifetime. Example: an identity hash of 255 gives
     * "ff"; a null object gives null.
     */
    public static String getID( Object object )
    {
        String id = null;

        if( object != null )
        {
            id = Integer.toHexString( System.identityHashCode( object ) );
        }
        return id;
    }

    /**
     * Takes the identity of the first non-null of the unformatted value, the data and the
     * formatted value, falling back to the value object itself. So two value objects holding the
     * same unformatted object share an ID; null input gives null.
     */
    public static String getValueID( FilterValueInterface value )
    {
        String id = null;

        if( value != null )
        {
            if( value.getUnformattedValue() != null )
            {
                id = Integer.toHexString( System.identityHashCode( value.getUnformattedValue( ) ) );
            }
            else if( value.getData( ) != null )
            {
                id = Integer.toHexString( System.identityHashCode( value.getData( ) ) );
            }
            else if( value.getFormattedValue( ) != null )
            {
                id = Integer.toHexString( System.identityHashCode( value.getFormattedValue( ) ) );
            }
            else
            {
                id = Integer.toHexString( System.identityHashCode( value ) );
            }
        }
        return id;
    }

    public FilterLogicEditableTestNodeInterface getTestNode( )
    {
        return _currentTestNode;
    }

    public void setTestNode( FilterLogicEditableTestNodeInterface editableTestNode )
    {
        _currentTestNode = editableTestNode;
    }

  public List getFilterValuesList() {
    return this.filterValuesList;
  }

  public Map getQualifiedMeasure() {
    return this.qualifiedMeasure;
  }

  /**
   * Creates the map on first use. Adding the same qualifier object again replaces its entry, and a
   * null qualifier is stored under a null key.
   */
  public void setQualifiedMeasure(FilterQualifierInterface fqi) {
    if (this.qualifiedMeasure==null) {
      this.qualifiedMeasure=new HashMap();
    }
    this.qualifiedMeasure.put(getID(fqi),fqi);
  }

}
