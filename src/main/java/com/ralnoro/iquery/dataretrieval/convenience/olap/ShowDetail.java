package com.ralnoro.iquery.dataretrieval.convenience.olap;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.sql.ResultSet;

/**
 * Show detail (drill-through): the rows of the cube's table behind a cell of an OLAP result, the cell being named
 * by the elements of its row and column tuples.
 */
public final class ShowDetail {

    private ShowDetail() {
    }

    /**
     * @return true when the elements name a cell whose detail rows can be shown: there is at least one, and none
     *         is a total.
     */
    public static boolean isShowDetailValid(OLAPDataSetInterface model, TupleElementInterface[] elements)
            throws OLAPException {
        if (model == null || elements == null || elements.length == 0) {
            return false;
        }
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] == null || elements[i].getMemberType() == MemberInterface.TYPE_ALL) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the detail rows behind the cell the elements name.
     * @throws IllegalArgumentException when the elements name no such cell (see isShowDetailValid).
     * @throws IllegalStateException when the rows cannot be read, such as when the cube does not allow it.
     */
    public static ResultSet getDetailData(OLAPDataSetInterface model, TupleElementInterface[] elements) {
        try {
            if (!isShowDetailValid(model, elements)) {
                throw new IllegalArgumentException(
                        IQDataServicesResourceBundle.getStringResource("ShowDetail.NoCell.Message.txt"));
            }
            return model.getDetailData(elements);
        } catch (OLAPException e) {
            IllegalStateException ise = new IllegalStateException(
                    IQDataServicesResourceBundle.getStringResource("ShowDetail.ShowDetailException.Message.txt"));
            ise.initCause(e);
            throw ise;
        }
    }

    /**
     * @param detailType the kind of detail asked for; the OLAP server has one kind, the table's rows.
     * @see #getDetailData(OLAPDataSetInterface, TupleElementInterface[])
     */
    public static ResultSet getDetailData(OLAPDataSetInterface model, TupleElementInterface[] elements, int detailType) {
        return getDetailData(model, elements);
    }
}
