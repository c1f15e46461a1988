/*
 * Builds a detail table for one cell of an OLAP result and decides whether that action can be
 * offered. Callers either set tuple elements directly or set row and column tuple arrays with
 * their indices, and every setter clears the cached table model so the next getShowDetailDataModel
 * call rebuilds it. A rebuild collects the tuple elements, asks ShowDetail for the detail rows as
 * a ResultSet, wraps that in a table model adapter and closes the ResultSet. isSupported and
 * getCommandStatus read the model from an action filter and combine the cube's drill-through flag
 * with the first DrillThroughToDetail rule of the business model.
 */
package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.dataretrieval.convenience.olap.ShowDetail;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DrillThroughToDetail;
import com.ralnoro.storage.flattened.sasmdx.FlattenResultSetToTableModelAdapter;
import com.ralnoro.storage.olap.CubeInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.TableModel;

public class ShowDetailDataCommand extends BaseOLAPCommand
{
	/**
	 * Prefix for resource keys of this command; it matches the prefix literal passed in
	 * getShowDetailModel.
	 */
	public static final String RB_KEY = "ShowDetailDataCommand.";

	/**
	 * When non-null, these elements are used as they are, and the row and column tuples are not
	 * read.
	 */
	private TupleElementInterface tupleElements[];

	/**
	 * Cached detail table; null means the next getShowDetailDataModel call must build it again.
	 */
	private TableModel tableModel;

	/**
	 * A value of -1 means not set. It is rejected only when the matching tuple array is set.
	 */
	private int rowIndex = -1;
	private int columnIndex = -1;

	/**
	 * The elements of the chosen row tuple are collected before those of the chosen column tuple.
	 */
	private TupleInterface rowTuples[];
	private TupleInterface columnTuples[];

	public ShowDetailDataCommand()
	{
		super();
	}

	public ShowDetailDataCommand(String modelName)
	{
		super(modelName);
	}

	public ShowDetailDataCommand(String modelName, boolean hasModelName)
	{
		super(modelName, hasModelName);
	}

	/**
	 * Does nothing; the detail table is produced through getShowDetailDataModel instead.
	 */
	public void execute(Object object)
	{
	}

	public TupleElementInterface[] getTupleElements()
	{
		return tupleElements;
	}

	public void setRowTuples(TupleInterface rowTuples[])
	{
		this.rowTuples = rowTuples;
		// Reset the table model
		this.tableModel = null;
	}

	public TupleInterface[] getRowTuples()
	{
		return this.rowTuples;
	}

	public void setColumnTuples(TupleInterface[] columnTuples)
	{
		this.columnTuples = columnTuples;
		// Reset the table model
		this.tableModel = null;
	}

	public TupleInterface[] getColumnTuples()
	{
		return columnTuples;
	}

	/**
	 * Clears the cache so the next build uses these elements.
	 */
	public void setTupleElements(TupleElementInterface[] tuples)
	{
		tupleElements = tuples;
		this.tableModel = null;
	}
	
	public int getRowIndex()
	{
		return rowIndex;
	}

	public void setRowIndex(int rowIndex)
	{
		// Reset the table model
		this.tableModel = null;
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex)
	{
		// Reset the table model
		this.tableModel = null;
		this.columnIndex = columnIndex;
	}

	
	/**
	 * Returns the cached table if present. Otherwise it uses the tuple elements set directly or,
	 * failing that, merges the elements of the selected row and column tuples, then builds and
	 * caches a new table.
	 */
	public TableModel getShowDetailDataModel()
	{
		if (tableModel == null)
		{
			Object model = getModel();
			// A build cannot start without the model, so this fails before any tuple work is done.
			if (model == null)
			{
				throw new IllegalStateException("model not set");
			}
			TupleElementInterface[] tupleElements = null;
			try
			{
				tupleElements = getTupleElements();
			}
			catch (Exception e)
			{
				IllegalStateException ise = new IllegalStateException(
						IQDataServicesResourceBundle
								.getStringResource("ShowDetail.ShowDetailException.Message.txt"));
				ise.initCause(e);
				throw ise;
			}
			// Falls back to the tuple arrays only when no elements were set directly.
			if (tupleElements == null)
			{
				TupleInterface[] rowTuples = getRowTuples();
				TupleInterface[] columnTuples = getColumnTuples();
				if (rowTuples == null && columnTuples == null)
				{
					throw new IllegalStateException("Neither row or column Tuples set");
				}
				// For example, with row tuples set and rowIndex 3, rowTuples[3] is used; with row
				// tuples set and rowIndex still -1, the call fails here.
				int rowIndex = 0;
				rowIndex = getRowIndex();
				if (rowTuples != null && rowIndex == -1)
					throw new IllegalStateException("rowIndex not set");

				int columnIndex = 0;
				columnIndex = getColumnIndex();
				if (columnTuples != null && columnIndex == -1)
					throw new IllegalStateException("columnIndex not set");

				TupleElementInterface[] elements = null;

				Vector tupleElementVector = new Vector();
				try
				{
					if (rowTuples != null)
					{
						// Asking for elements from 0 up to the tuple depth takes every element of
						// that tuple.
						elements =
								rowTuples[rowIndex].getElements(0, rowTuples[rowIndex].getTupleDepth());
						if (elements != null)
						{
							for (int rt = 0; rt < elements.length; rt++)
							{
								tupleElementVector.addElement(elements[rt]);
							}
						}
					}

					if (columnTuples != null)
					{
						elements =
								columnTuples[columnIndex].getElements(
										0,
										columnTuples[columnIndex].getTupleDepth());
						for (int rt = 0; rt < elements.length; rt++)
						{
							tupleElementVector.addElement(elements[rt]);
						}
					}
				}
				catch (OLAPException oe)
				{
					IllegalStateException ise = new IllegalStateException(
							IQDataServicesResourceBundle
									.getStringResource("ShowDetail.ShowDetailException.Message.txt"));
					ise.initCause(oe);
					throw ise;
				}

				// Copies the raw Vector into the typed array that ShowDetail expects, keeping row
				// elements first.
				Object objs[] = tupleElementVector.toArray();
				tupleElements = new TupleElementInterface[objs.length];
				for (int ob = 0; ob < objs.length; ob++)
				{
					tupleElements[ob] = (TupleElementInterface) objs[ob];
				}
			}

			try
			{
				// getShowDetailModel also stores the result in tableModel, which is how the cache
				// gets filled.
				return getShowDetailModel(tupleElements);
			}
			catch (Exception ex)
			{
				// The exception is logged in full here, but only its cause is attached to the
				// rethrown exception.
				LoggerRepository2.getLogger(this.getClass().getName(), null).error(ex.getMessage(), ex);
				IllegalStateException ise = new IllegalStateException(
						IQDataServicesResourceBundle
								.getStringResource("ShowDetail.ShowDetailException.Message.txt"));
				ise.initCause(ex.getCause());
				throw ise;
			}
		}
		return tableModel;
	}

	/**
	 * Fetches detail rows for the given elements from the inherited model and wraps them in a
	 * table model, storing it in tableModel.
	 */
	private TableModel getShowDetailModel(TupleElementInterface[] tupleElements)
	{
		ResultSet fsr = null;
		try
		{
			fsr = ShowDetail.getDetailData(model, tupleElements, 2);
			tableModel = new FlattenResultSetToTableModelAdapter(fsr, true);
		}
		catch (Exception e)
		{
			// Runtime exceptions pass through unchanged; checked ones are wrapped with a localized
			// message.
			if (e instanceof RuntimeException)
			{
				throw (RuntimeException) e;
			}
			IllegalStateException ise = new IllegalStateException(RB.getStringResource(
					"ShowDetailDataCommand.", "showDetailError.ex.txt"));
			ise.initCause(e);
			throw ise;
		}
		finally
		{
			// Runs on success and on failure, so the ResultSet is closed either way; a failed
			// close is logged and not thrown.
			try
			{
				if (fsr != null)
				{
					fsr.close();
				}
			}
			catch (SQLException e)
			{
				LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
			}
		}
		return tableModel;
	}

	/**
	 * A model set here is returned by getShowDetailDataModel until a tuple or index setter clears
	 * it.
	 */
	public void setShowDetailDataModel(TableModel tModel)
	{
		this.tableModel = tModel;
	}

	/**
	 * Returns true only for an OLAP data set that has a cube name and whose drill-through setting,
	 * after any business-model rule, allows it. Any exception is logged and treated as
	 * unsupported.
	 */
	@Override
	public boolean isSupported(ActionSupportFilter actionFilter)
	{
		try
		{
			Object model = actionFilter.getAttribute("model");
			if (model instanceof OLAPDataSetInterface)
			{
				String cubeName = ((OLAPDataSetInterface) model).getCubeName();
				if (cubeName == null)
				{
					return false;
				}

				Filter f = new Filter();
				f.setCubeName(cubeName);
				MetadataInterface metadata = ((OLAPDataSetInterface) model).getDatabaseMetadata();
				// Only the first cube that matches the cube-name filter is checked.
				CubeInterface[] cube = metadata.getCubes(f);
				boolean isDrillThroughEnabled = cube[0].isDrillThroughEnabled();

				// a drill-through rule in the business model overrides the cube setting
				if (isDrillThroughEnabled && model instanceof BusinessQueryProviderInterface)
				{
					BusinessQuery businessQuery =
							((BusinessQueryProviderInterface) model).getBusinessQuery();
					BusinessModel businessModel = businessQuery.getBusinessModel();
					if (businessModel != null)
					{
						List rules =
								businessModel
										.getObjects(
												true, com.ralnoro.iquery.metadata.business.DrillThroughToDetail.class);
						if (rules != null && !rules.isEmpty())
						{
							// Only the first drill-through rule is consulted, even when several
							// exist.
							DrillThroughToDetail dttdRule = (DrillThroughToDetail) rules.get(0);
							isDrillThroughEnabled = dttdRule.isDrillThroughAllowed();
						}
					}
				}
				return isDrillThroughEnabled;
			}
			return false;
		}
		catch (Exception e)
		{
			LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Returns 0 when detail data can be shown for the selected cell and 2 otherwise, including on
	 * any exception.
	 */
	@Override
	public int getCommandStatus(ActionSupportFilter filter)
	{
		try
		{
			Object model = filter.getAttribute("model");
			TupleElementInterface tupleElement = null;
			// A single tuple element in the filter takes priority; its whole tuple supplies the
			// elements.
			tupleElement = (TupleElementInterface) filter.getAttribute("tupleElement");
			List teList = new ArrayList();
			if (tupleElement == null)
			{
				
				Object tuples = filter.getAttribute("rowTuples");
				if(tuples != null)
				{
					TupleInterface[] rowTuples = (TupleInterface[])tuples;
					// The row index is read from the "row" attribute, and that attribute must be
					// present whenever "rowTuples" is.
					int rowIndex = ((Integer)filter.getAttribute("row")).intValue();

					// Unlike the table build, this asks for elements from 0 to -1 rather than
					// passing the tuple depth.
					TupleElementInterface te[] = rowTuples[rowIndex].getElements(0, -1);

					for (int i = 0; i < te.length; i++)
					{
						teList.add(te[i]);
					}
				}
				
				tuples = filter.getAttribute("columnTuples");
				if(tuples != null)
				{
					TupleInterface[] colTuples = (TupleInterface[])tuples;
					// The column index is read from the "column" attribute and used in the same
					// way as the row index.
					int colIndex = ((Integer)filter.getAttribute("column")).intValue();
		
					TupleElementInterface[] te = colTuples[colIndex].getElements(0, -1);
		
					for (int i = 0; i < te.length; i++)
					{
						teList.add(te[i]);
					}
				}
			}
			else if (tupleElement != null)
			{

				TupleElementInterface[] te = tupleElement.getTuple().getElements(0, -1);

				for (int i = 0; i < te.length; i++)
				{
					teList.add(te[i]);
				}
			}
			TupleElementInterface te[] = (TupleElementInterface[]) teList.toArray(new TupleElementInterface[0]);
			boolean isIQShowDetailEnabled = false;
			if (model instanceof OLAPDataSetInterface)
			{
				// ShowDetail must accept the elements before the cube and business-model checks
				// run.
				isIQShowDetailEnabled = ShowDetail.isShowDetailValid((OLAPDataSetInterface) model, te);
			}
			if (!isIQShowDetailEnabled)
			{
				return 2;
			}
			
			// This line is reached only when the model is an OLAPDataSetInterface, because
			// otherwise the ShowDetail check stays false and the method has already returned.
			String cubeName = ((OLAPDataSetInterface) model).getCubeName();
			if (cubeName == null)
			{
				return 2;
			}

			Filter f = new Filter();
			f.setCubeName(cubeName);
			MetadataInterface metadata = ((OLAPDataSetInterface) model).getDatabaseMetadata();
			CubeInterface[] cube = metadata.getCubes(f);
			// Repeats the drill-through check from isSupported, so a rule in the business model
			// can override the cube setting here too.
			boolean isDrillThroughEnabled = cube[0].isDrillThroughEnabled();

			// a drill-through rule in the business model overrides the cube setting
			if (isDrillThroughEnabled && model instanceof BusinessQueryProviderInterface)
			{
				BusinessQuery businessQuery =
						((BusinessQueryProviderInterface) model).getBusinessQuery();
				BusinessModel businessModel = businessQuery.getBusinessModel();
				if (businessModel != null)
				{
					List rules =
							businessModel
									.getObjects(
										true, com.ralnoro.iquery.metadata.business.DrillThroughToDetail.class);
					if (rules != null && !rules.isEmpty())
					{
						DrillThroughToDetail dttdRule = (DrillThroughToDetail) rules.get(0);
						isDrillThroughEnabled = dttdRule.isDrillThroughAllowed();
					}
				}
			}
			if(!isDrillThroughEnabled)
				return 2;
			
			return 0;
		}
		catch (Exception e)
		{
			// Failures such as missing index attributes or bad casts end here and disable the
			// command.
			LoggerRepository2.getLogger(this.getClass().getName(), null).error(e.getMessage(), e);
			return 2;
		}
	}


}
