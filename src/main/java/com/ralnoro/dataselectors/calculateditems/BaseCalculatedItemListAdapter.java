package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.expressions.visuals.DataSourceTreeInterface;
import com.ralnoro.expressions.visuals.FunctionTreeInterface;
import com.ralnoro.expressions.visuals.OperationListInterface;
import com.ralnoro.swing.visuals.dataselectors.format.FormatAdapterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * This class provides an abstract implementation of the CalculatedItemListInterface interface.
 *
 * This class encapsulates the calculated item storage logic.
 */

public abstract class BaseCalculatedItemListAdapter implements CalculatedItemListInterface {
    protected String _name;
    protected String _description;
    protected List _calculatedItemList;
    protected CalculatedObjectFactoryInterface _objectFactory;
    protected int _selectionIndex = -1;

    BaseCalculatedItemListAdapter(CalculatedObjectFactoryInterface factory) {
        _objectFactory = factory;
        // create an inner list of calculated items to save
        _calculatedItemList = new InnerListOfCalculatedItems(false);
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public List getCalculatedItemList() {
        return _calculatedItemList;
    }

    public boolean commitChanges() {
        if (_calculatedItemList == null) {
            return false;
        } else {
            // The cast relies on the constructor having set this field to an
            // InnerListOfCalculatedItems. A list of any other type assigned here fails with
            // ClassCastException.
            return ((InnerListOfCalculatedItems) _calculatedItemList).commitChanges();
        }
    }

    /*
     * Methods that are delegated to and retrieve data from the underlying object factory.
     */

    public boolean getLevelHasMembers() {
        return _objectFactory.getLevelHasMembers();
    }

    public String[] getMeasureNames() {
        return _objectFactory.getMeasureNames();
    }

    public String[] getMemberNames(String levelName) {
        return _objectFactory.getMemberNames(levelName);
    }

    public String[] getLevelNames(boolean includeHierarchyName) {
        return _objectFactory.getLevelNames(includeHierarchyName);
    }

    public Map getMeasureNameMap() {
        return _objectFactory.getMeasureNameMap();
    }

    public Map getLevelNameMap(boolean includeHierarchyName) {
        return _objectFactory.getLevelNameMap(includeHierarchyName);
    }

    public DataSourceTreeInterface getDataSourceTree() {
        return _objectFactory.getDataSourceTree();
    }

    public FunctionTreeInterface getFunctionListTree() {
        return _objectFactory.getFunctionListTree();
    }

    public OperationListInterface getOperationList() {
        return _objectFactory.getOperationList();
    }

    public DataSourceTreeInterface getPhysicalDataSourceTree() {
        return _objectFactory.getPhysicalDataSourceTree();
    }

    public DataSourceTreeInterface getBusinessDataSourceTree() {
        return _objectFactory.getBusinessDataSourceTree();
    }

    public DataSourceTreeInterface getPromptDataSourceTree() {
        return _objectFactory.getPromptDataSourceTree();
    }

    public void removeAllCalculatedItems() {
        _calculatedItemList.clear();
    }

    public class InnerListOfCalculatedItems implements List {
        List _calculatedItemsToSave = null;
        List _businessModelItemsToUpdate = null;
        List _businessModelItemsToDelete = null;

        public InnerListOfCalculatedItems(boolean includeBaseModels) {
            _businessModelItemsToDelete = new ArrayList();

            _calculatedItemsToSave = new ArrayList();

            // start with the calculated items of the business model
            _businessModelItemsToUpdate = _objectFactory.getBusinessModelCalculatedItemObjects(includeBaseModels);
            int size = _businessModelItemsToUpdate.size();
            for (int i = 0; i < size; i++) {
                Object bmObject = _businessModelItemsToUpdate.get(i);
                CalculatedItemInterface item = _objectFactory.newCalculatedItemFromBusinessObject(bmObject);
                _calculatedItemsToSave.add(item);
            }
        }

        /**
         * Commit changes.
         */
        public boolean commitChanges() {

            // Deletions run before any item is committed. Each entry is dropped from the delete
            // list as it is processed, so a later commit does not delete it again.
            Iterator iterDelete = _businessModelItemsToDelete.iterator();

            while (iterDelete.hasNext()) {
                Object item = iterDelete.next();

                if (item != null) {
                    _objectFactory.removeBusinessModelCalculatedItemObject(item);
                }

                iterDelete.remove();
            }

            int size = _calculatedItemsToSave.size();

            // Items are committed in list order and the first failure returns false at once. Later
            // items stay uncommitted, while deletions already applied stay applied.
            for (int i = 0; i < size; i++) {
                boolean ok = false;

                CalculatedItemInterface item = (CalculatedItemInterface) _calculatedItemsToSave.get(i);
                ok = item.commitChanges();

                if (ok == false) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Replaces the element at the specified position in this list with the specified
         * element.
         *
         * @param index index of element to replace.
         * @param calculatedItem element to be stored at the specified position.
         * @return the calculated item previously at the specified position.
         */
        Object setCalculatedItemAt(int index, CalculatedItemInterface calculatedItem) {
            return _calculatedItemsToSave.set(index, calculatedItem);
        }

        /**
         * Inserts the specified element at the specified position in this list.  Shifts
         * the element currently at that position (if any) and any subsequent elements to
         * the right.
         *
         * @param index        index at which the specified element is to be inserted.
         * @param calculatedItem element to be inserted.
         */
        void addCalculatedItemAt(int index, CalculatedItemInterface calculatedItem) {
            // The two lists are kept index-aligned. A new item gets a null placeholder, so the
            // item at position i always pairs with the business object at position i.
            _businessModelItemsToUpdate.add(index, null); // a new item has no business model object yet
            _calculatedItemsToSave.add(index, calculatedItem);
        }

        /**
         * Removes the Object at the specified position in this list.  Shifts any subsequent
         * elements to the left by one.
         *
         * @param index the index of the node to removed.
         *
         * @return the calculated item previously at the specified position.
         */
        Object removeCalculatedItemAt(int index) {
            // Removing moves the paired business object onto the delete list. Deletion happens
            // only on commitChanges, and a null placeholder from a newly added item is skipped
            // there.
            Object item = _businessModelItemsToUpdate.get(index);

            _businessModelItemsToDelete.add(item);

            _businessModelItemsToUpdate.remove(index);
            return _calculatedItemsToSave.remove(index);
        }

        /**
         * Returns the element at the specified position in this list.
         *
         * @param index index of element to return.
         * @return the calculated item at the specified position in this list.
         */
        CalculatedItemInterface getCalculatedItemAt(int index) {
            return (CalculatedItemInterface) _calculatedItemsToSave.get(index);
        }

        /**
         * Replaces the element at the specified position in this list with the specified
         * element.
         *
         * @param index index of element to replace.
         * @param element element to be stored at the specified position.
         * @return the calculated item previously at the specified position.
         */
        public Object set(int index, Object element) {
            // Same checks as add: null is rejected with IllegalArgumentException and any other
            // non-item type with ClassCastException. Replacing an item does not touch its paired
            // business object.
            if (element == null) {
                throw new IllegalArgumentException("attempt to add a null node");
            } else if (!(element instanceof CalculatedItemInterface)) {
                throw new ClassCastException("attempt to add node not of class FilterLogicCalculatedItemInterface");
            }

            return setCalculatedItemAt(index, (CalculatedItemInterface) element);
        }

        /**
         * Inserts the specified element at the specified position in this list.  Shifts the
         * element currently at that position (if any) and any subsequent elements to
         * the right.
         *
         * @param index index at which the specified element is to be inserted.
         * @param element  element to be inserted.
         */
        public void add(int index, Object element) {
            if (element == null) {
                throw new IllegalArgumentException("attempt to add a null node");
            } else if (!(element instanceof CalculatedItemInterface)) {
                throw new ClassCastException("attempt to add node not of class FilterLogicCalculatedItemInterface");
            }

            addCalculatedItemAt(index, (CalculatedItemInterface) element);
        }

        /**
         * Removes the Object at the specified position in this list.  Shifts any subsequent
         * elements to the left by one.
         *
         * @param index the index of the node to removed.
         */
        public Object remove(int index) {
            return removeCalculatedItemAt(index);
        }

        /**
         * Returns the element at the specified position in this list.
         *
         * @param index index of element to return.
         * @return the calculated item at the specified position in this list.
         */
        public Object get(int index) {
            return getCalculatedItemAt(index);
        }

        /**
         * Inserts the specified collection of elements at the specified position in this
         * list.  Shifts the element currently at that position (if any) and any subsequent
         * elements to the right.
         *
         * @param index index at which the specified collection is to be inserted.
         * @param collection the collection of elements to be added.
         * @return true if the list changed as a result of this method.
         */
        public boolean addAll(int index, Collection collection) {
            Iterator iter = collection.iterator();
            Object element;

            // check that the collection is valid
            while (iter.hasNext()) {
                element = iter.next();

                if (element == null) {
                    throw new IllegalArgumentException("attempt to add a null node");
                } else if (!(element instanceof CalculatedItemInterface)) {
                    throw new ClassCastException("attempt to add node not of class CalculatedItemInterface");
                }
            }

            int newIndex = index;

            // Insert all of the elements
            iter = collection.iterator();

            // Inserting at a moving index keeps the collection's order. For example, three items
            // added at index 2 land at positions 2, 3 and 4.
            while (iter.hasNext()) {
                Object e = iter.next();
                add(newIndex, e);

                newIndex++;
            }

            // Reports a change whenever the collection is non-empty, because every element was
            // inserted.
            return !collection.isEmpty();
        }

        /**
         * Returns true if this list contains all of the elements of the specified
         * collection.
         *
         * @param collection the collection to be checked for containment in this list.
         * @return true if this list contains all of the elements of the specified
         *         collection.
         */
        public boolean containsAll(Collection collection) {
            Iterator iter = collection.iterator();
            Object element;

            while (iter.hasNext()) {
                element = iter.next();

                if (contains(element) == false) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Removes from this list all of its elements that are contained in the specified
         * collection.
         *
         * @param collection the collection that defines which elements will be removed
         *                   from this list.
         * @return true if this list changed as a result of the call.
         */
        public boolean removeAll(Collection collection) {
            Object element;
            boolean changed = false;

            Iterator iter = collection.iterator();

            while (iter.hasNext()) {
                element = iter.next();
                // remove(element) is evaluated first so it runs for every element. Each occurrence
                // in the collection removes at most one matching item, the first found by equals.
                changed = remove(element) || changed;
            }

            return changed;
        }

        /*
         * Methods that allow you to add/remove items easily since they call the methods above
         */
        /**
         * Removes a single instance of the specified element from this list, if it is
         * present.
         *
         * @param object element to be removed from this list, if present.
         * @return true if this list contained the node.
         */
        public boolean remove(Object object) {
            // Matches by equals through indexOf, so only the first equal item is removed. A
            // missing item returns false with no side effects.
            int index = indexOf(object);

            if (index < 0) {
                return false;
            }

            remove(index);

            return true;
        }

        /**
         * Appends the specified element at the end of this list.
         *
         * @param element to be appended to this list.
         * @return true(as per the general contract of the Collection.add method).
         */
        public boolean add(Object element) {
            // Appends by inserting at size(), so the same validation and placeholder pairing
            // apply.
            add(size(), element);
            return true;
        }

        /**
         * Removes all of the elements from this list.
         */
        public void clear() {
            // Clears through remove(int) so each business object is queued for deletion and the
            // paired list shrinks with it. Clearing the item list directly would break the index
            // pairing.
            while (_calculatedItemsToSave.isEmpty() == false) {
                remove(0);
            }
        }

        /**
         * Returns true if this list contains the specified element.
         *
         * @param element element whose presence in this List is to be tested.
         * @return true if this list contains the specified element.
         */
        public boolean contains(Object element) {
            return _calculatedItemsToSave.contains(element);
        }

        /**
         * Returns an iterator over the elements in this list in proper sequence.
         *
         * @return an iterator over the elements in this list in proper sequence.
         */
        public Iterator iterator() {
            return new Iterator() {
                private int _cursor = 0;
                private int _last = -1;

                public boolean hasNext() {
                    return _cursor < size();
                }

                public Object next() {
                    if (_cursor >= size()) {
                        throw new NoSuchElementException();
                    }
                    _last = _cursor++;
                    return get(_last);
                }

                public void remove() {
                    if (_last < 0) {
                        throw new IllegalStateException();
                    }
                    removeCalculatedItemAt(_last);
                    _cursor = _last;
                    _last = -1;
                }
            };
        }

        /**
         * Returns a list iterator of the elements in this list.
         *
         * @return a list iterator of the elements in this list.
         */
        public ListIterator listIterator() {
            return _calculatedItemsToSave.listIterator();
        }

        /**
         * Returns a list iterator of the elements in this list starting at the specified
         * position in the list.
         *
         * @param index index of first element to be returned from the list iterator.
         * @return a list iterator of the elements in this list.
         */
        public ListIterator listIterator(int index) {
            return _calculatedItemsToSave.listIterator(index);
        }

        /**
         * Retains only the elements in this list that are contained in the specified
         * collection.
         *
         * @param collection the collection that defines which elements this list will
         *                   retain.
         * @return true if this list changed as a result of the call.
         */
        public boolean retainAll(Collection collection) {
            boolean changed = false;
            for (int i = size() - 1; i >= 0; i--) {
                if (!collection.contains(get(i))) {
                    remove(i);
                    changed = true;
                }
            }
            return changed;
        }

        /**
         * Appends all of the elements in the specified collection to the end of this list.
         *
         * @param collection the collection whose elements are to be added into this list.
         * @return true if this list changed as a result of the call.
         */
        public boolean addAll(Collection collection) {
            return addAll(size(), collection);
        }

        /**
         * Not supported by this list.
         * @param fromIndex low endpoint (inclusive) of the subList.
         * @param toIndex high endpoint (exclusive) of the subList.
         * @return never returns normally.
         */
        public List subList(int fromIndex, int toIndex) {
            // Unsupported, because a view could change items without keeping the paired
            // business-object list aligned.
            throw new UnsupportedOperationException("subList is not supported for this list");
        }

        /**
         * Returns the index in this list of the first occurrence of the specified node,
         * or -1 if the list does not contain this node.
         *
         * @param object node to search for.
         * @return the index in this list of the specified calculated item.
         */
        public int indexOf(Object object) {
            return _calculatedItemsToSave.indexOf(object);
        }

        /**
         * Compares the specified object with this list for equality.
         *
         * @param object the object to be compared for equality with this list.
         * @return true if the specified object is equal to this list.
         */
        public boolean equals(Object object) {
            return _calculatedItemsToSave.equals(object);
        }

        /**
         * Returns the hash code value for this list.
         *
         * @return the hash code value for this list.
         */
        public int hashCode() {
            return _calculatedItemsToSave.hashCode();
        }

        /**
         * Returns true if this list contains no elements.
         *
         * @return true if this list contains no elements.
         */
        public boolean isEmpty() {
            return _calculatedItemsToSave.isEmpty();
        }

        /**
         * Returns the index in this list of the last occurrence of the specified element,
         * or -1 if the list does not contain this element.
         *
         * @param object element to search for.
         * @return the index in this list of the last occurrence of the specified element,
         *         or -1 if the list does not contain this element.
         */
        public int lastIndexOf(Object object) {
            return _calculatedItemsToSave.lastIndexOf(object);
        }

        /**
         * Returns the number of calculated items in this list.
         *
         * @return the number of calculated items in this list.
         */
        public int size() {
            return _calculatedItemsToSave.size();
        }

        /**
         * Returns an array containing all of the elements in the list in correct order.
         *
         * @return an object array containing all of the elements in the list in correct
         *         order.
         */
        public Object[] toArray() {
            return _calculatedItemsToSave.toArray();
        }

        /**
         * Returns an array containing all of the elements in the list in correct order.
         *
         * @param array the array into which the elements of the list are to be stored,
         *              if it is big enough; otherwise, a new array of the same run-time type
         *              is allocated for this purpose.
         * @return an object array containing all of the elements in the list in correct
         *         order.
         */
        public Object[] toArray(Object[] array) {
            return _calculatedItemsToSave.toArray(array);
        }
    }

    public CalculatedItemInterface newCalculatedItem() {
        // call the factory to create the object
        return _objectFactory.newCalculatedItemFromBusinessObject(null);
    }

    public CalculatedItemInterface newCalculatedItem(CalculatedItemInterface toBeCloned) {
        // call the factory to create the object
        return _objectFactory.newCalculatedItem(toBeCloned);
    }

    public boolean addCalculatedItem(CalculatedItemInterface value) {
        return getCalculatedItemList().add(value);
    }

    public boolean isCalculatedItemSelected() {
        return _selectionIndex != -1;
    }

    public void clearSelectionCursor() {
        _selectionIndex = -1;
    }

    public int getSelectionCount() {
        // Returns the number of items in the list, whatever the cursor holds.
        return getCalculatedItemList().size();
    }

    public int getSelectionCursor() {
        return _selectionIndex;
    }

    public void setSelectionCursor(int index) {
        _selectionIndex = index;
    }

    /**
     * A cursor of -1 means no selection, and null is returned. Any other value is used as a list
     * index without a range check.
     */
    public CalculatedItemInterface getSelectedCalculatedItem() {
        if (_selectionIndex == -1) {
            return null;
        }

        return (CalculatedItemInterface) getCalculatedItemList().get(_selectionIndex);
    }

    public void updateSelectedCalculatedItem(CalculatedItemInterface value) {
        // The cursor must hold a valid index here. The list rejects -1 or an out-of-range value
        // with an exception.
        getCalculatedItemList().set(_selectionIndex, value);
    }

    public void removeSelectedCalculatedItem() {
        getCalculatedItemList().remove(_selectionIndex);
    }

    public boolean canRemoveAllCalculatedItems() {
        return _objectFactory.canRemoveAllCalculatedItems();
    }

    public int getMaxOutputObservations() {
        // Without a factory, the default governing limit is returned and setMaxOutputObservations
        // has no effect.
        if (_objectFactory != null) {
            return _objectFactory.getMaxOutputObservations();
        }

        return BaseCalculatedObjectFactory.DEFAULT_GOVERNING_LIMIT;
    }

    public void setMaxOutputObservations(int max) {
        if (_objectFactory != null) {
            _objectFactory.setMaxOutputObservations(max);
        }
    }

    public FormatAdapterInterface getFormatAdapter() {
        // this is not implemented in this implementation
        return null;
    }

    public int getMaxLengthOfItemName() {
        // No length limit is imposed on item names.
        return Integer.MAX_VALUE;
    }
}
