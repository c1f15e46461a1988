package com.ralnoro.dataselectors.filters;

import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * FilterLogicTestNodeObjectMap maintains mapping between objects
 * referenced from a Filter tree
 */
public class FilterLogicTestNodeObjectMap {

	/**
	 * Map of all Filter Items contained in the Filter Tree
	 */
	protected Map _filterItemMap = null;

	/**
	 * Map of all Qualifiers contained in the Filter Tree
	 */
	protected Map _filterQualifierMap = null;

	/**
	 * Map of all Conditions contained in the Filter Tree
	 */
	protected Map _filterConditionMap = null;

	/**
	 * Map of all Conditions of the qualified filter item
	 */
	protected Map _filterQualifiedConditionMap = null;

	/**
	 * Map of all Values contained in the Filter Tree
	 */
	protected Map _filterValueMap = null;

	/**
	 * Map of all Test Nodes contained in the Filter Tree
	 */
	protected Map _filterMap = null;

	/**
	 * Map of Persistent filters contained in the Filter Tree
	 */
	protected Map _persistentFilterMap = null;
	
	/**
	 * The Test Node that is currently being processed
	 */
	protected FilterLogicEditableTestNodeInterface _currentTestNode = null;
	
	/**
	 * The last FilterValuesInterface object set as the values of any filter item
	 */
	protected FilterValuesInterface filterValues = null;
	
	/**
	 * The transformer class
	 */
	protected TransformInterface transformer;
	
	/**
	 * Root node
	 */
	protected TreeNode rootNode;

	/**
	 * List of filter values in the tree. This might include hierarchical objects too
	 */
	protected List filterValuesList;

	/**
	 * Construct a FilterLogicTestNodeObjectMap
	 */
	public FilterLogicTestNodeObjectMap() {
		
		// The list starts non-null so values can be appended before any mapValues call.
		filterValuesList = new ArrayList();
		
	}
	
	/**
	 * Get the root node
	 * @return
	 */
	public TreeNode getRootNode() {
		return rootNode;
	}
	
	/**
	 * Get the last FilterValuesInterface object set as the filter item value
	 * @return
	 */
	public FilterValuesInterface getFilterValues() {
		return filterValues;
	}
	
	/**
	 * Set Transform Interface
	 * @param transform
	 */
	public void setTranformer(TransformInterface transform) {
		
		this.transformer  = transform;	
	
	}

	/**
	 * Get the Transform Interface
	 * @return
	 */
	public TransformInterface getTransformer() {
		return this.transformer;
	}

	/**
	 * Accessor for the Filter Item Map
	 * @return A map of all Filter Items from the Filter Tree
	 */
	public Map getFilterItemMap() {
		return _filterItemMap;
	}

	/**
	 * Accessor for the Filter Qualifier Map
	 * @return A map of all Filter Qualifiers from the Filter Tree
	 */
	public Map getFilterQualifierMap() {
		return _filterQualifierMap;
	}

	/**
	 * Accessor for the Filter Condition Map
	 * @return A map of all Filter Conditions from the Filter Tree
	 */
	public Map getFilterConditionMap() {
		return _filterConditionMap;
	}

	/**
	 * Accessor for the Filter Qualified Condition Map
	 * @return A map of all Conditions of the qualified filter item
	 */
	public Map getFilterQualifiedConditionMap() {
		return _filterQualifiedConditionMap;
	}

	/**
	 * Accessor for the Filter Value Map
	 * @return A map of all Filter Values from the Filter Tree
	 */
	public Map getFilterValueMap() {
		return _filterValueMap;
	}

	/**
	 * Accessor for the Filter Map
	 * The Filter map holds Test nodes
	 * @return A map of all filters from the Filter Tree
	 */
	public Map getFilterMap() {
		return _filterMap;
	}

	/**
	 * Filter items whose values have been mapped last
	 */
	protected FilterItemInterface _valuesMappedForItem = null;
	
	/**
	 * Accessor for the filter item whose values have been mapped last
	 * @return the filter item
	 * @see FilterItemInterface
	 */
	public FilterItemInterface getMappedFilterItem() {
		return _valuesMappedForItem; 
	}
		
	/**
	 * Accessor for the Persistent Filter Map
	 * @return A map of all Persistent filters from the Filter Tree
	 */
	public Map getPersistentFilterMap() {
		return _persistentFilterMap;
	}

	/**
	 * Mutator for the Filter Item Map
	 * @param map A map of all Filter Items in a Filter Tree
	 */
	public void setFilterItemMap(Map map) {
		_filterItemMap = map;
	}

	/**
	 * Mutator for the Filter Map
	 * NOTE: The Filter Map actually consists of Test Nodes
	 * @param map A map of all Filters in a Filter Tree
	 */
	public void setFilterMap(Map map) {
		_filterMap = map;
	}

	/**
	 * Mutator for the Persistent Filter Map
	 * @param map A map of all Persistent filters in a Filter Tree
	 */
	public void setPersistentFilterMap(Map map) {
		_persistentFilterMap = map;
	}

	/**
	 * Mutator for the Filter Qualifier Map
	 * @param map A map of all Filter Qualifiers in a Filter Tree
	 */
	public void setFilterQualifierMap(Map map) {
		_filterQualifierMap = map;
	}

	/**
	 * Mutator for the Filter Condition Map
	 * @param map A map of all Filter Conditions in a Filter Tree
	 */
	public void setFilterConditionMap(Map map) {
		_filterConditionMap = map;
	}

	/**
	 * Mutator for the Filter Qualified Condition Map
	 * @param map A map of all Conditions of the qualified filter item
	 */
	public void setFilterQualifiedConditionMap(Map map) {
		_filterQualifiedConditionMap = map;
	}

	/**
	 * Mutator for the Filter Value Map
	 * @param map A map of all Filter Values in a Filter Tree
	 */
	public void setFilterValueMap(Map map) {
		_filterValueMap = map;
	}

	/**
	 * Map the filter item's condition and its possible qualified conditions into
	 * an  internal map with key as ID
	 * 
	 * @param filterItem the filter item whose condition's need to be mapped
	 */
	public void mapCondition(FilterItemInterface filterItem) {
		// Both condition maps are rebuilt on every call, so they only describe the last item
		// passed in.
		if (_filterConditionMap == null) {
			_filterConditionMap = new HashMap();
		} else {
			_filterConditionMap.clear();
		}
		if (_filterQualifiedConditionMap == null) {
			_filterQualifiedConditionMap = new HashMap();
		} else {
			_filterQualifiedConditionMap.clear();
		}

		FilterConditionListInterface origConditionList = null, qualifiedConditionList = null;
		origConditionList = filterItem.getConditionList();
		if (origConditionList != null) {
			mapObjectsInList(_filterConditionMap, origConditionList.getConditionList());
		}
		// Qualified conditions are looked up only when the item has a non-null inner condition
		// list and a qualifier list.
		if (filterItem.getConditionList() != null && filterItem.getConditionList().getConditionList() != null) {
			if ( filterItem.getQualifierList() != null )
			{			
				FilterItemInterface qualifiedItem = filterItem.getQualifiedItem(filterItem.getQualifierList().getFilterQualifierList());
				qualifiedConditionList = qualifiedItem.getConditionList();
				if (qualifiedConditionList != null) {
					mapObjectsInList(_filterQualifiedConditionMap, qualifiedConditionList.getConditionList());
				}
			}
		}
	}

	/**
	 * Map the filter item's qualifiers into
	 * an  internal map with key as ID
	 * 
	 * @param filterItem the filter item whose qualifiers needs to be mapped
	 */
	public void mapQualifier(FilterItemInterface filterItem) {
		// Rebuilt on each call, so only the last item's qualifiers are held.
		if (_filterQualifierMap == null) {
			_filterQualifierMap = new HashMap();
		}
		else {
			_filterQualifierMap.clear();
		}
		FilterQualifierListInterface qualifierList = null;
		qualifierList = filterItem.getQualifierList();
		if (qualifierList != null) {
			mapObjectsInList(_filterQualifierMap, qualifierList.getFilterQualifierList());
		}
	}

	/**
	 * Map filter item's values into an  internal map with key as ID
	 * @param filterItem the filter item whose values are to be mapped
        * @param vp
        * @param locale
	 */
	public void mapValues(FilterItemInterface filterItem,ValueProviderInterface vp, java.util.Locale locale)
          throws Exception {
		

		if (_filterValueMap == null) {
			_filterValueMap = new HashMap();
		}
		else {
			_filterValueMap.clear();
		}

		filterValues = null;
		boolean mapped = false;
		
		this._valuesMappedForItem = filterItem;
		
		if( vp != null ) { 
			Object newPossibleValues = vp.getValues(locale);
			// Only a List result is used. It becomes filterValuesList by reference, so later
			// additions from mapFilterLogicTestNodeValues go into that same list object.
			if(newPossibleValues instanceof List) {
				filterValuesList =  (List)newPossibleValues;
				mapObjectsInList(_filterValueMap, filterValuesList);
				mapped = true;
			}
		}
		
		if( !mapped ) {
			// Without a usable provider result the held list is emptied in place. If it is a list
			// taken from an earlier provider call, that list object is emptied as well.
			if(filterValuesList == null){
				filterValuesList = new ArrayList(0);
			}else{
				filterValuesList.clear();
			}
		}
	}

	/**
	 * Map filter item's values into an  internal map with key as ID
	 * @param filterItem the filter item whose values are to be mapped
	 */
	public void mapValues(FilterItemInterface filterItem) 
          throws Exception {
		if (_filterValueMap == null) {
			_filterValueMap = new HashMap();
		} else {
			_filterValueMap.clear();
                        
		}

		filterValues = null;
		FilterValuesInterface newActualValues = null;
		FilterValuesInterface newPossibleValues = null;
		boolean noValuesAvailable = false;

		this._valuesMappedForItem = filterItem;	
		
		List actualValues = null, possibleValues = null;

		newActualValues = filterItem.getActualValues();
		newPossibleValues = filterItem.getPossibleValues();
                
		try {
		    actualValues =(newActualValues != null) ? newActualValues.getFirstValues(0) : null;
		    possibleValues = (newPossibleValues != null )? newPossibleValues.getFirstValues(0) : null;

		    // An empty list counts as no values, so an item with empty actual values falls through
		    // to its possible values.
		    if (actualValues != null && actualValues.size() == 0)
			newActualValues = null;	
					
		    if (possibleValues != null && possibleValues.size() == 0)
			newPossibleValues = null;
		} 
                catch (DataRetrievalError dre) {
		    noValuesAvailable = true;
		    newActualValues = newPossibleValues = null;
		}
                

		// Actual values take precedence over possible values, and only one of the two is mapped.
		if (newActualValues != null) {
			filterValues = newActualValues;
			// The held list is replaced by the returned list itself, not copied into.
			filterValuesList = actualValues;
		} else if (newPossibleValues != null) {
			filterValues = newPossibleValues;
			filterValuesList = possibleValues;
		} else {
			noValuesAvailable = true;
		}

		if (filterValues != null) {
		    
		    mapObjectsInList(_filterValueMap, filterValuesList);
		    
		}
		else if(filterValuesList != null) {
		    // a new list, so an earlier item's own values are not emptied
		    filterValuesList = new ArrayList();
		}


	}

	private boolean onlyLeafSelectable = false;
	
	/**
	 * Get flag onlyLeafSelectable
	 * @return
	 */
	public boolean isOnlyLeafSelectable() {
		return onlyLeafSelectable;
	}

	/**
	 * Map filter item's OLAP values into an  internal map with key as ID
	 * @param filterItem the filter item whose values are to be mapped
	 */
	public void mapOLAPValues(FilterItemInterface filterItem) {
		 
		try {

			Object _filterValues = filterItem.getActualValues();
                        
			// A tree-model value set returns before the map is cleared, so the previous value map,
			// mapped item and root node all stay in place.
			if ( _filterValues instanceof DefaultTreeModel) {
				return;
			}

			if (_filterValueMap == null) {
				_filterValueMap = new HashMap();

			} else {
				_filterValueMap.clear();

			}

			
			this._valuesMappedForItem = filterItem;
			
			// Anything other than a single value, including null, makes only leaves selectable.
			if (_filterValues instanceof FilterValueInterface )
				onlyLeafSelectable = false;
			else
				onlyLeafSelectable = true;
		
			// A non-null value that is not a FilterValuesInterface fails this cast. The catch
			// below logs it and drops the held values; the map is already cleared and the item
			// recorded.
			filterValues = (FilterValuesInterface)_filterValues;

			if ( filterValues != null) { 
			
				rootNode = new DefaultMutableTreeNode();
	
				TransformInterface transform = getTransformer();
				
				// setTranformer must have been called first, or this call fails and is logged.
				// filterValuesList starts as a new list here, so getAllNodes collects only this
				// item's values, and the mapping below covers all of it.
				filterValuesList = new ArrayList();
				rootNode = this.getAllNodes(filterValues, (TreeNode)transform.transform(filterValues));
	
				mapObjectsInList(_filterValueMap, filterValuesList);
			}
			
		} catch (Exception e) {
			filterValues = null;
			LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
		}
	}

	/**
	 * @param filterItems The filter item list
	 */
	public void mapFilterItems(FilterItemListInterface filterItems) {
		// Cleared first, so the map holds only the items of the list passed in.
		if (_filterItemMap == null) {
			_filterItemMap = new HashMap();
		}
		else {
			_filterItemMap.clear();
		}
		List itemList = filterItems.getFilterItemList();
		if (itemList != null) {
			Iterator itemIterator = itemList.iterator();
			while (itemIterator.hasNext()) {
				FilterItemInterface filterItem = (FilterItemInterface) itemIterator.next();
				_filterItemMap.put(getID(filterItem), filterItem);
			}
		}
	}

	/**
	 * @param persistentFilterList The persistent filter list
	 */
	public void mapPersistentFilters(List persistentFilterList) {
		if (_persistentFilterMap == null) {
			_persistentFilterMap = new HashMap();
		}
		else {
			_persistentFilterMap.clear();
		}
		if (persistentFilterList != null) {
			Iterator i = persistentFilterList.iterator();
			while (i.hasNext()) {
				PersistentFilterInterface persistentFilter = (PersistentFilterInterface) i.next();
				// Entries are keyed by the ID of the wrapped filter object, not of the persistent
				// wrapper, so look them up with the filter object's ID.
				_persistentFilterMap.put(getID(persistentFilter.getFilterObject()), persistentFilter);
			}
		}
	}


	/**
	 * Map a provided filter item
	 * @param filterItemToMap an individual filter item
	 * @return True if the item was not previously in the mapped set of filter items
	 */
	public boolean mapFilterItem(FilterItemInterface filterItemToMap) {
		boolean uniqueFilterItem = false;
		if (_filterItemMap == null) {
			_filterItemMap = new HashMap();
		}

		String id = getID(filterItemToMap);
		// Unlike mapFilterItems, this adds without clearing. A null item, or one already mapped,
		// leaves the map unchanged and returns false.
		if (id != null && !_filterItemMap.containsKey(id)){
			_filterItemMap.put(id, filterItemToMap);
			uniqueFilterItem = true;
		}
		return uniqueFilterItem;
	}

	/**
	 * Extract the list of values from any list of values passed in that are
	 * are to be added to this node's available filter values. If the ID for these
	 * list of similar values doesn't exist yet in the (ID->values) map then 
	 * add them to the map
	 * 
	 * Any test node filter values that exist in the list are extracted and 
	 * checked against the node test's filter values. If they do not already
	 * exist in that node then they are added to that node's available values
	 * 
	 * @param testNodeValues The list of test node values to extract
	 * @return True if any value was added to the mapping
	 */
	public boolean mapFilterLogicTestNodeValues(List testNodeValues) {
		boolean mappingModified = false;

		if (testNodeValues != null) {
			Iterator valueIterator = testNodeValues.iterator();
			while (valueIterator.hasNext()) {
				Object testNodeObj = valueIterator.next();
				// Entries that are not single values are skipped. A new value goes into both the
				// map and filterValuesList so the two stay in step; a value whose ID is already
				// mapped is ignored.
				if (testNodeObj instanceof FilterValueInterface) {
					String id = getID((FilterValueInterface) testNodeObj);
					if (_filterValueMap == null) {
						_filterValueMap = new HashMap();
					}
					if (_filterValueMap.get(id) == null) {
						_filterValueMap.put(id, testNodeObj);
						filterValuesList.add(testNodeObj);
						mappingModified = true;
					}
				}
			}
		}
		return mappingModified;
	}

	/*
	 * Create the transformed tree nodes for the children of a Swing tree node,
	 * recursively adding them to the root until leaf level nodes are reached
	 * 
	 * @param node The Swing tree node whose children are transformed
	 * @param root The node to which the transformed children are added
	 * @return The root with the added transformed nodes
	 */
	private TreeNode transformSwingNodes( TreeNode node, TreeNode root ) {
		
		try {
						
			TransformInterface transform = getTransformer();
			
			// The transformer must return DefaultMutableTreeNode instances for the root and for
			// every child. Any exception stops the remaining siblings, and the partly built root
			// is returned.
			int count = node.getChildCount();
			
			for ( int i=0; i<count; i++ ) {

				TreeNode currNode = node.getChildAt(i);
			
				// Every child, branch or leaf, is appended to filterValuesList before its own
				// children, giving depth-first pre-order.
				filterValuesList.add(currNode);
				
				int currCount = currNode.getChildCount();
				
				if ( currCount > 0 ) {
					
					( ( DefaultMutableTreeNode ) root ).add(
								(DefaultMutableTreeNode) transformSwingNodes( currNode, (TreeNode) transform.transform( currNode ) ) );

				} else {
					
					( ( DefaultMutableTreeNode ) root ).add( ( DefaultMutableTreeNode ) transform
											
						.transform( currNode ));
			
				}
			}
			
		} catch( Exception e ) {
			LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
		}
		return root;
	}
	
	/*
	 * Add the filter values objects as nodes to the parent Tree Node
	 * 
	 * @param values The Filter Values object that needs to be added as nodes
	 * @param parent The parent node to which the nodes from values are added
	 * @return The parent node with added nodes from values
	 */
	private TreeNode getAllNodes( FilterValuesInterface values, TreeNode parent ) {
		
		List itemList;
		
		try {
			
			//Check the values object. If it contains tree nodes of it is a hiararchical object then 
			//create transformer nodes for the top level of the hierarchical object
			if( values instanceof TreeModel ) {
				
				TreeModel tree = (TreeModel)values; 
				Object treeRoot = tree.getRoot();
				
				TransformInterface transform = getTransformer();
				
				return transformSwingNodes( (TreeNode)treeRoot, (TreeNode) transform.transform((TreeNode)treeRoot));

			}

			itemList = values.getFirstValues(0);
		
			TransformInterface transform = getTransformer();
			
				for(Iterator i = itemList.iterator();i.hasNext();){
				
					Object o = i.next();
					
					// A nested value set is expanded before it is added to filterValuesList, so
					// its members come before it in the list.
					if( o instanceof FilterValuesInterface ) {
						
						( ( DefaultMutableTreeNode ) parent ).add(
								(DefaultMutableTreeNode) getAllNodes( (FilterValuesInterface) o, (TreeNode) transform.transform( o ) ) );

						filterValuesList.add((FilterValuesInterface)o);
						
					} else if(o instanceof FilterValueInterface) {
						// A failing leaf is logged and skipped, and the loop goes on with the next
						// value. A failure while expanding a nested set ends the whole loop
						// through the outer catch instead.
						try {
							
							( ( DefaultMutableTreeNode ) parent ).add( ( DefaultMutableTreeNode ) transform
											
								.transform( o ));
							
							filterValuesList.add((FilterValueInterface)o);
							
						}
						catch (Exception e) {
							LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
						}
					}
				}
			} catch (Exception e) {
				LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
			}
			return parent;
	}
		
	/**
	 * Map each of the objects in the list into the passed in map,
	 * keyed by the ID that uniquely identifies the object
	 * @param map The actual internal map that the objects should be added to
	 * @param objectList The list of objects that need to be added to the passed in map
	 */
	private void mapObjectsInList(Map map, List objectList) {
		if (objectList != null && map != null) {
			Iterator objectIterator = objectList.iterator();
			while (objectIterator.hasNext()) {
				Object currObj = objectIterator.next();
				// Objects with the same ID overwrite earlier ones. A null element is stored under
				// the null key.
				map.put(getID(currObj), currObj);
			}
		}
	}

	/**
	 * Mapping the references(FilterLogicEditableTestNode)in the FilterLogicListInterface
	 * into the internal filter map
	 * @param filterList FilterLogicListInterface An object reference to the root 
          *of the Filter Tree
	 */
	public void mapFilterLogicList(FilterLogicListInterface filterList) {
		if (filterList != null) {
			// This map is not cleared first, so repeated calls accumulate test nodes. A null list
			// leaves it untouched.
			if (_filterMap == null) {
				_filterMap = new HashMap();
			}
			mapObjectsInList(_filterMap, filterList.getFilterList());
		}
	}

	/**
	  * Returning a string here so that there is no
          * possibility for strings being mapped to the same key in the map.
          *
	  * Returns an object id string, or null if the input object is null.
          */
	public static String getID(Object o) {
		String result = null;
		if (o != null) {
			// Keys follow object identity, not equals(). The same instance always yields the same
			// hex string, while two equal but distinct objects normally get different ones. Every
			// map in this class is keyed this way, so a lookup must use the very instance that was
			// mapped.
			result = Integer.toHexString( System.identityHashCode(o) );
		}
		return result;
	}

	/**
	  * See getID(Object o) comment; the value may
          * or may not be of type String, as the information normally 
          * associated with a FilterValue may change over its lifetime.
          *
	  * Returns an object id string, or null if the input object is null.
          */
	public static String getValueID(FilterValueInterface aValueInterface) {
          String result = null;
          if (aValueInterface != null) {
             // The key comes from the first non-null of the unformatted value, the data and the
             // formatted value, falling back to the wrapper itself. Two value wrappers that share
             // one unformatted object therefore get the same ID.
             if (aValueInterface.getUnformattedValue() != null) {
               	result = Integer.toHexString( System.identityHashCode( aValueInterface.getUnformattedValue() ) );
             }
             else if (aValueInterface.getData() != null) {
               	result = Integer.toHexString( System.identityHashCode( aValueInterface.getData() ) );
             }
             else if (aValueInterface.getFormattedValue() != null) {
                result = Integer.toHexString( System.identityHashCode( aValueInterface.getFormattedValue() ) );
             }
             else {
                result = Integer.toHexString( System.identityHashCode( aValueInterface ) );
             }
           }
         return result;
	}

	/**
	 * Accessor for the currently set Test Node
	 * @return The current selected Test Node
	 * @see FilterLogicEditableTestNodeInterface
	 */
	public FilterLogicEditableTestNodeInterface getTestNode() {
		return _currentTestNode;
	}
	
	/**
	 * Mutator for the currently set Test Node
	 */
	public void setTestNode( FilterLogicEditableTestNodeInterface currentNode ) {
		_currentTestNode = currentNode;
	}

	/**
	 * Accessor for the list of values in the tree
	 * @return The list of filter values objects in the tree. Includes hierarchical objects too
	 */
	public List getFilterValuesList() {
		return filterValuesList;
	}

	protected Map qualifiedMeasure; 
	
	/**
	 * Get the map of associated qualified measure
	 * @return
	 */
	public Map getQualifiedMeasure () {
		return qualifiedMeasure;  
	}
	
	/**
	 * @param filterItemToMap
	 */
	public void setQualifiedMeasure (FilterQualifierInterface filterItemToMap) {
		// Entries accumulate across calls and are never cleared here. A null argument is stored
		// under the null key.
		if (qualifiedMeasure == null) {
			qualifiedMeasure = new HashMap();
		}

		String id = getID(filterItemToMap);
		qualifiedMeasure.put(id, filterItemToMap);
	}
}
