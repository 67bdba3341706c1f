package org.brinorel.qms.ui.model.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;

/**
 * Implements the content provider for all grid controls, which is backed by a binding to a data model.
 */
public class GridContentProvider extends ArrayContentProvider
{

	/** Answer model object that backs this grid. */
	private Answer answer;

	/** Grid data that represents columns and rows to display. */
	private ArrayList<RowData> gridData = new ArrayList<RowData>();

	/** Indicates if the grid has been modified or not. */
	private boolean dirty = false;



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ArrayContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements( Object inputElement )
	{
		// The viewer input is ignored, and elements always come from gridData as built in
		// inputChanged.
		return super.getElements( this.gridData );
	}



	/**
	 * Remove all rows that are empty from the grid.
	 * 
	 * @return true if at least one row was removed
	 */
	public boolean removeBlankRows()
	{
		boolean removedAtLeastOne = false;
		// Walking from the end lets rows be removed without skipping the row that shifts into the
		// freed index.
		for( int i = this.gridData.size() - 1; i >= 0; i-- )
		{
			RowData row = this.gridData.get( i );
			if( row.isBlank() )
			{
				this.remove( row );
				this.dirty = true;
				removedAtLeastOne = true;
			}
		}
		return removedAtLeastOne;
	}



	/**
	 * Adds a grid row at a given position; rows below this position will be shifted down by one.
	 * 
	 * @param position
	 *            position to insert the new row
	 * @return the newly inserted row data object
	 */
	public RowData add( int position )
	{
		// The new row holds one fresh model Row per question, keyed by question name.
		Collection<Question> questions = this.answer.getQuestion();
		RowData gridRow = new RowData();
		for( Question q : questions )
		{
			Row row = DatamodelFactory.eINSTANCE.createRow();
			gridRow.put( q.getName(), row );
		}

		this.add( position, gridRow );
		return gridRow;
	}



	/**
	 * Add a new row at a given position.
	 * 
	 * @param position
	 *            position to insert the row (rows below will be shifted down)
	 * @param row
	 *            row data object to insert
	 * @return the newly inserted object (should be the same one passed in)
	 */
	public RowData add( int position, RowData row )
	{
		// preconditions
		Assert.isNotNull( this.gridData );
		Assert.isNotNull( this.answer );
		Assert.isNotNull( row );

		// add rows to data model
		Collection<Question> questions = this.answer.getQuestion();
		for( Question q : questions )
		{
			// Each question's Row is inserted at the same position as in gridData. This keeps
			// index i of gridData aligned with index i of every question's row list.
			q.getRow().add( position, row.get( q.getName() ) );
		}

		// add data object
		this.gridData.add( position, row );
		this.dirty = true;
		return row;
	}



	/**
	 * Adds a new row at the end of the grid.
	 * 
	 * @return the newly inserted row data object
	 */
	public RowData add()
	{
		return this.add( this.gridData.size() );
	}



	/**
	 * Remove all rows from the grid.
	 */
	public void clear()
	{
		// preconditions
		Assert.isNotNull( this.gridData );
		Assert.isNotNull( this.answer );

		// remove the rows from the data model
		Collection<Question> questions = this.answer.getQuestion();
		for( Question q : questions )
		{
			// Every question's rows are emptied, so the model keeps no rows the grid no longer
			// shows.
			q.getRow().clear();
		}

		// remove data objects
		this.gridData.clear();
		this.dirty = true;
	}



	/**
	 * Get a grid row by position.
	 * 
	 * @param position
	 *            position of the row (0-based index)
	 * @return the row data object for a given position
	 */
	public RowData get( int position )
	{
		// preconditions
		Assert.isNotNull( this.gridData );

		return this.gridData.get( position );
	}



	/**
	 * Remove a row by position.
	 * 
	 * @param position
	 *            position to remove the row (rows below will be shifted up)
	 * @return the row data object that was removed (0-based index)
	 */
	public RowData remove( int position )
	{
		// preconditions
		Assert.isNotNull( this.gridData );
		Assert.isNotNull( this.answer );
		// The position must be below the row count, and the same index is removed from every
		// question's rows.
		Assert.isTrue( this.gridData.size() > position );

		// remove the rows from the data model
		Collection<Question> questions = this.answer.getQuestion();
		for( Question q : questions )
		{
			q.getRow().remove( position );
		}

		// remove row data object
		this.dirty = true;
		return this.gridData.remove( position );
	}



	/**
	 * Remove a set of rows by positions in the grid.
	 * 
	 * @param positions
	 *            positions to remove the rows (rows below will be shifted up)
	 * @return the row data objects that were removed, in reverse order of the specified positions
	 */
	public RowData[] remove( int[] positions )
	{
		// preconditions
		Assert.isNotNull( this.gridData );
		Assert.isNotNull( this.answer );
		Assert.isNotNull( positions );
		// Only the last position is checked, so positions must be in ascending order. Removing
		// from the end then leaves earlier positions valid. For example, {1, 3} removes row 3 and
		// then row 1.
		Assert.isTrue( this.gridData.size() > positions[ positions.length - 1 ] );

		// remove positions in reverse order so the other positions don't need to be adjusted
		List<RowData> removed = new ArrayList<RowData>( positions.length );
		for( int index = positions.length - 1; index >= 0; index-- )
		{
			removed.add( this.remove( positions[index] ) );
		}
		return removed.toArray( new RowData[removed.size()] );
	}



	/**
	 * Remove a grid row by object reference.
	 * 
	 * @param data
	 *            row data object to remove
	 * @return true if the row was removed; false if it was not found
	 */
	public boolean remove( RowData data )
	{
		// preconditions
		Assert.isNotNull( data );
		Assert.isNotNull( this.gridData );
		Assert.isNotNull( this.answer );

		// remove the rows from the data model
		Collection<Question> questions = this.answer.getQuestion();
		for( Question q : questions )
		{
			Row row = data.get( q.getName() );
			// Model rows are removed by object reference rather than by position.
			q.getRow().remove( row );
		}

		// remove row data object
		this.dirty = true;
		return this.gridData.remove( data );
	}



	/**
	 * Get the number of rows in the grid.
	 * 
	 * @return the number of rows in the grid (can be zero; never negative)
	 */
	public int size()
	{
		// gridData is null after dispose. size and isEmpty tolerate that, while the other methods
		// assert against it.
		if( this.gridData == null )
		{
			return 0;
		}
		return this.gridData.size();
	}



	/**
	 * Checks if the grid is empty.
	 * 
	 * @return true if there are no rows in the grid; false otherwise
	 */
	public boolean isEmpty()
	{
		if( this.gridData == null )
		{
			return true;
		}
		return this.gridData.isEmpty();
	}



	/**
	 * Gets the position of the specified row.
	 * 
	 * @param row
	 *            row data object in the grid
	 * @return position of the row data object in the grid (will be -1 if not found)
	 */
	public int indexOf( RowData row )
	{
		// preconditions
		Assert.isNotNull( this.gridData );
		Assert.isNotNull( row );

		return this.gridData.indexOf( row );
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose()
	{
		this.answer = null;
		if( this.gridData != null )
		{
			this.gridData.clear();
			this.gridData = null;
		}
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object,
	 * java.lang.Object)
	 */
	@Override
	public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
	{
		// A new input rebuilds all row data, and the dirty flag is left as it was.
		this.answer = (Answer) newInput;

		if( !this.gridData.isEmpty() )
		{
			this.gridData.clear();
		}

		if( this.answer != null )
		{
			List<Question> questions = this.answer.getQuestion();

			// add rows to data object
			int size = this.getHighestRowCount( questions );
			for( int i = 0; i < size; i++ )
			{
				RowData rowMap = new RowData();
				this.gridData.add( rowMap );
				for( Question q : questions )
				{
					List<Row> rows = q.getRow();
					Row cur = null;
					if( rows.size() > i )
					{
						cur = rows.get( i );
					}
					else
					{
						cur = DatamodelFactory.eINSTANCE.createRow();
						rows.add( cur );
					}
					rowMap.put( q.getName(), cur );
				}
			}
		}
	}



	/**
	 * Gets the highest number of rows for any question in the grid.
	 * 
	 * @param questions
	 *            collection of questions that form the grid
	 * @return the highest number of rows for any question; will be -1 if the questions are empty
	 */
	private int getHighestRowCount( List<Question> questions )
	{
		// Starting at -1 means an empty question list yields -1, so the row-building loop in
		// inputChanged runs zero times.
		int highest = -1;
		for( Question q : questions )
		{
			int size = q.getRow().size();
			if( size > highest )
			{
				highest = size;
			}
		}
		return highest;
	}

	/**
	 * Indicate if the grid has been modified or not.
	 * 
	 * @return true if the grid has been modified; false otherwise
	 */
	public boolean isDirty()
	{
		return this.dirty;
	}



	/**
	 * Set if the grid has been modified or not.
	 * 
	 * @param dirty
	 *            true if the grid has been modified; false otherwise
	 */
	public void setDirty( boolean dirty )
	{
		this.dirty = dirty;
	}

}
