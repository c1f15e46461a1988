package com.ralnoro.dataselectors.filters;

import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.PropertyInterface;

import java.util.Iterator;
import java.util.List;

/**
 * A DefaultFilterItem that holds two separate qualified items: one for numeric qualifiers and one
 * for character qualifiers. getQualifiedItem chooses between them.
 */
public class OLAPFilterItem
    extends com.ralnoro.dataselectors.filters.DefaultFilterItem
{
  /**
   * Both fields stay null until their setters are called.
   */
  FilterItemInterface numQualifiedItem, charQualifiedItem;

  public OLAPFilterItem()
    {
      super();
    }

    public OLAPFilterItem( String itemLabel )
    {
        super( itemLabel );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues )
    {
        super( itemLabel, itemConditions, allowUserValues );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues, Object [] itemPossibleValues, Object [] itemActualValues )
    {
        super( itemLabel, itemConditions, allowUserValues, itemPossibleValues, itemActualValues );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues, Object [] itemPossibleValues, Object [] itemActualValues, FilterItemListInterface itemSubitems, boolean subitemsRequired )
    {
        super( itemLabel, itemConditions, allowUserValues, itemPossibleValues, itemActualValues, itemSubitems, subitemsRequired );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues, List itemPossibleValues, List itemActualValues )
    {
        super( itemLabel, itemConditions, allowUserValues, itemPossibleValues, itemActualValues );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues, List itemPossibleValues, List itemActualValues, FilterItemListInterface itemSubitems, boolean subitemsRequired )
    {
        super( itemLabel, itemConditions, allowUserValues, itemPossibleValues, itemActualValues, itemSubitems, subitemsRequired );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues, Object [] itemPossibleValues, Object [] itemActualValues, FilterQualifierListInterface itemQualifiers, boolean qualifiersRequired )
    {
        super( itemLabel, itemConditions, allowUserValues, itemPossibleValues, itemActualValues, itemQualifiers, qualifiersRequired );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues, Object [] itemPossibleValues, Object [] itemActualValues, FilterQualifierListInterface itemQualifiers, boolean qualifiersRequired, FilterItemListInterface itemSubitems, boolean subitemsRequired )
    {
        super( itemLabel, itemConditions, allowUserValues, itemPossibleValues, itemActualValues, itemQualifiers, qualifiersRequired, itemSubitems, subitemsRequired );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues, List itemPossibleValues, List itemActualValues, FilterQualifierListInterface itemQualifiers, boolean qualifiersRequired )
    {
        super( itemLabel, itemConditions, allowUserValues, itemPossibleValues, itemActualValues, itemQualifiers, qualifiersRequired );
    }

    public OLAPFilterItem( String itemLabel, FilterConditionListInterface itemConditions, boolean allowUserValues, List itemPossibleValues, List itemActualValues, FilterQualifierListInterface itemQualifiers, boolean qualifiersRequired, FilterItemListInterface itemSubitems, boolean subitemsRequired )
    {
        super( itemLabel, itemConditions, allowUserValues, itemPossibleValues, itemActualValues, itemQualifiers, qualifiersRequired, itemSubitems, subitemsRequired );
    }

    /**
     * Particular to an OLAP FilterItem, an item may be either qualified by a numeric property
     * or a character property. Accordingly, as a OLAP FilterItem may have two "qualified" FilterItem objects
     * associated with it. Given a list of qualifiers, this method returns the appropriate "qualified"
     * item based on the qualifier's data type.
     * NOTE: The numeric qualified item is returned only if every qualifier is a member property
     * with a known, non-character data type; otherwise the character qualified item is returned.
     * @param itemQualifierList List of qualifiers
     * @return FilterItemInterface the qualified item, or null if the list is null or empty
     */
    public FilterItemInterface getQualifiedItem( List itemQualifierList )
    {
      FilterItemInterface rc = null;

      // A null or empty qualifier list returns null without consulting either qualified item.
      if ( (itemQualifierList != null) && (!itemQualifierList.isEmpty()) ) {
        // Starts as numeric. A single qualifier that fails the checks below switches the whole
        // list to character, and the loop stops there.
        boolean bNumericProperty = true;

        Iterator i;
        for( i=itemQualifierList.iterator( ); i.hasNext( ); )
        {
            FilterQualifierInterface qualifier = ( FilterQualifierInterface )i.next( );
            MemberPropertyQualifierData mpqd = null;
            Object obj = qualifier.getQualifier();

            if ( obj instanceof MemberPropertyQualifierData ) {
                mpqd = (MemberPropertyQualifierData) obj;

                PropertyInterface pi = mpqd.getProperty();
                try {
                  // A missing property or a String data type counts as character. Any other data
                  // type counts as numeric.
                  if ( (pi == null) || (pi.getDataType() == String.class) ) {
                    bNumericProperty = false;
                    break;
                  }
                } catch (OLAPException e) {
                  bNumericProperty = false;
                  break;
                }

            } else {
                // Any qualifier that is not member property data also forces the character item.
                bNumericProperty = false;
                break;
            }
        }

        // There is no fallback to the other item, so this returns null if the chosen item was
        // never set.
        if(bNumericProperty) {
          rc = getNumericQualifiedItem();
        } else {
          rc = getCharacterQualifiedItem();
        }
      }
      return rc;
    }

    /**
     * A Character Qualified Item contains items where the qualifier is some additional property with character data type
     * @return FilterItemInterface
     */
    public FilterItemInterface getCharacterQualifiedItem() {
      return this.charQualifiedItem;
    }

    /**
     * A Character Qualified Item contains items where the qualifier is some additional property with character data type
     * @param charQualifiedItem FilterItemInterface
     */
    public void setCharacterQualifiedItem(FilterItemInterface charQualifiedItem) {
      this.charQualifiedItem = charQualifiedItem;
    }

    /**
     * A Numeric Qualified Item contains items where the qualifier is some additional property with numeric data type
     * @return FilterItemInterface
     */
    public FilterItemInterface getNumericQualifiedItem() {
      return this.numQualifiedItem;
    }

    /**
     * A Numeric Qualified Item contains items where the qualifier is some additional property with numeric data type
     * @param numQualifiedItem FilterItemInterface
     */
    public void setNumericQualifiedItem(FilterItemInterface numQualifiedItem) {
      this.numQualifiedItem = numQualifiedItem;
    }
}
