package org.brinorel.qms.ui.model.table;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.topic.util.DataModelUtil;

/**
 * Implements the label provider and cell modifier for the readonly grid table viewer.
 * It is also the base of GridCellModifier2, for GridFieldEditor.
 */
public class GridCellModifierReadOnly2 implements ICellModifier, ITableLabelProvider
{

	/** Reference to the enclosing grid component. */
	private IGridTable grid;



	/**
	 * Creates a new grid cell modifier (and label provider).
	 * 
	 * @param grid
	 *            reference to the enclosing grid component
	 */
	public GridCellModifierReadOnly2( IGridTable grid )
	{
		this.grid = grid;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object, java.lang.String)
	 */
	public boolean canModify( Object element, String property )
	{
		// No cell is editable in the read-only grid.
		return false;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object, java.lang.String)
	 */
	public Object getValue( Object element, String property )
	{
		Object value = null;
		try
		{
			// In getValue the element is the RowData itself, and the column property is the key of
			// its Row.
			RowData data = (RowData) element;
			Row row = data.get( property );

			// get the heading for the column from the property, which matches the question key
			int columnIndex = this.grid.indexOf( property );
			Question question = this.grid.getQuestion( columnIndex );

			Display display = question.getDisplayType();
			List<Answer> selected = row.getSelected();
			// An empty cell gives the display type's empty default, so the editor opens blank. For
			// example, TEXT gives an empty string and CHECKBOX gives -1.
			if( selected.isEmpty() )
			{
				value = this.getDefaultValue( display );
			}
			else
			{
				// multi-selection display: return all selected names
				if( display.getValue() == Display.LIST.getValue() )
				{
					String[] selections = new String[selected.size()];
					for( int i = 0; i < selections.length; i++ )
					{
						selections[i] = selected.get( i ).getName();
					}
					value = selections;
				}
				else
				{
					// Single-value displays pass only the first selection, and any further
					// selections are ignored here.
					Answer a = selected.get( 0 );
					value = a.getName();
				}
			}
		}
		catch( Exception e )
		{
			// A failure is only printed, and the editor then receives null.
			e.printStackTrace();
		}
		return value;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String)
	 */
	public void modify( Object element, String property, Object value )
	{
		// get the heading for the column from the property, which matches the question key
		int columnIndex = this.grid.indexOf( property );
		Question question = this.grid.getQuestion( columnIndex );

		try
		{
			// In modify the element is the TableItem, not the RowData, so the row data is read
			// from the item.
			TableItem item = (TableItem) element;
			RowData data = (RowData) item.getData();
			Row row = data.get( property );
			Display display = question.getDisplayType();
			List<Answer> selected = row.getSelected();
			// The previous selection is cleared before the null check, so a null value leaves the
			// cell empty rather than unchanged.
			selected.clear();
			if( value == null )
			{
				return;
			}
			if( Display.SUBJECT_VALUES.contains( display ) )
			{
				String stringvalue = value.toString().trim();
				String stringdefault = this.getDefaultValue(display).toString().trim();

				// A value that matches the display's empty default after trimming counts as no
				// entry. For example, a TIME value of "  :  " trims to ":" just like the default
				// and selects nothing.
				boolean isEmptyCell = stringdefault.equals(stringvalue);

				Answer row_answer = null;
				if( !isEmptyCell )
				{
					// First lets see if the value is from the list
					List<Answer> childAnswers = question.getAnswer();
					// A matching answer from the question's list is reused before a new free-text
					// answer is created.
					row_answer = DataModelUtil.getGridAnswer( childAnswers, (String) value );
				}
				if( row_answer != null )
				{
					row.getSelected().add( row_answer );
				}
				else
				// we have to create a new answer
				{
					if( !isEmptyCell )
					{
						// The new answer is added only to this row's selection, not to the
						// question's answer list.
						row_answer = DatamodelFactory.eINSTANCE.createAnswer();
						row_answer.setName( value.toString() );
						row_answer.setDescription( value.toString() );
						selected.add( row_answer );
					}
				}
			}
			else
			{
				// this is a lookup question so we have to create new lookup answers if needed.
				String type = question.getLookup();
				if( StringUtils.isEmpty( type ) == false )
				{
					List<Answer> childAnswers = question.getAnswer();
					if( value instanceof String )
					{
						String stringValue = (String) value;
						if( stringValue.trim().length() > 0 )
						{
							// A single string is skipped when blank, but array entries are passed
							// on without that check.
							GridUtil.createAnswer( stringValue, row, childAnswers );
						}
					}
					else if( value instanceof String[] )
					{
						Collection<String> values = Arrays.asList( (String[]) value );
						for( String stringValue : values )
						{
							GridUtil.createAnswer( stringValue, row, childAnswers );
						}
					}
				}
				else
				// this is a picklist question
				{
					List<Answer> childAnswers = question.getAnswer();
					if( value instanceof Integer )
					{
						int intValue = (Integer) value;
						// A negative index, such as the CHECKBOX default of -1, means nothing is
						// selected.
						if( intValue >= 0 )
						{
							selected.add( childAnswers.get( ( ( Integer ) value ).intValue() ) );
						}
					}
					else if( value instanceof String )
					{
						String stringValue = (String) value;
						for( Iterator iterator = childAnswers.iterator(); iterator.hasNext(); )
						{
							Answer a = (Answer) iterator.next();
							// Only the first answer whose description matches is selected.
							if( a.getDescription().equals( stringValue ) )
							{
								selected.add( a );
								break;
							}
						}
					}
					else if( value instanceof String[] )
					{
						Collection<String> values = Arrays.asList( (String[]) value );
						// Selections follow the order of the question's answers, not the order of
						// the array.
						for( Answer a : childAnswers )
						{
							if( values.contains( a.getDescription() ) )
							{
								selected.add( a );
							}
						}
					}
				}
			}

			// Only the edited column of this row is refreshed.
			this.grid.getTableViewer().update( data, new String[]
					{ property } );
		}
		catch( Exception e )
		{
			ExceptionHandler.handleException( e, true );
		}
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage( Object element, int columnIndex )
	{
		// there are no images
		return null;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText( Object element, int columnIndex )
	{
		String columnText = null;
		try
		{
			RowData data = (RowData) element;
			// Every column, including index 0, maps straight to a question and to the column
			// property at the same index.
			Question question = this.grid.getQuestion( columnIndex );
			String property = (String) this.grid.getTableViewer().getColumnProperties()[columnIndex];

			Row row = data.get( property );
			Display display = question.getDisplayType();

			List<Answer> selected = row.getSelected();
			if( selected.isEmpty() )
			{
				columnText = "";
			}
			else
			{
				// For this display type the label shows a fixed text instead of the selected
				// names.
				if( display.getValue() == Display.LIST.getValue() )
				{

					columnText = "Entered";
				}
				else
				{
					columnText = selected.get( 0 ).getName();
				}
			}
		}
		catch( Exception e )
		{
			// On failure the error is reported and the cell is shown blank.
			ExceptionHandler.handleException( e, true );
			columnText = "";
		}
		return columnText;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener( ILabelProviderListener listener )
	{
		// unsupported
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#dispose()
	 */
	public void dispose()
	{
		// nothing to do
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty( Object element, String property )
	{
		// always a label
		return true;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener( ILabelProviderListener listener )
	{
		// unsupported
	}



	/**
	 * Get a default object for a cell by display type.
	 * 
	 * @param display
	 *            display type for a cell value
	 * @return default object for a cell value by display type or null if the type is not supported
	 */
	public Object getDefaultValue( Display display )
	{
		// Each default is what getValue hands an editor for an empty cell, and what modify
		// compares against to detect an empty entry. Types not listed here give null.
		switch( display )
		{
			case RADIO:
			case COMBO:
			case TEXT:
			case TEXTAREA:
				return "";
			case CHECKBOX:
				return new Integer( -1 );
			case DATE:
				return "  -  -    "; // empty date mask
			case LIST:
				return new String[0];
				case TIME:
					return "  :  ";	// represents two fields of ' ' and one ':'
			case DATETIME:
				return "  -  -       :  "; // empty date and time mask
		}
		return null;
	}
}
