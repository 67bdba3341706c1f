/*
 * Shows the child questions of a question's selected answer as a one-column table, with a button
 * that opens a Grid dialog to edit them. getMainPanelControl builds the panel once and adds the
 * button and table only when the question has an answer with child questions. getAnswer resolves
 * the shown answer and seeds the question's selection with its first answer when none is selected.
 * After the dialog closes, openGrid fires a GRID_CONTENT value change and reloads the table.
 * setPropertyEditor must run before controls are built, because valueProvider and
 * valueChangeListener come from it.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.Messages;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.table.Grid;
import org.brinorel.qms.ui.model.table.GridCellModifier2;
import org.brinorel.qms.ui.model.table.GridContentProvider2;
import org.brinorel.qms.ui.model.table.GridUtil;
import org.brinorel.qms.ui.model.table.IGridTable;
import org.brinorel.qms.ui.model.table.RowData;
import org.brinorel.qms.ui.model.table.editor.CellEditorFactory;
import org.brinorel.qms.ui.model.util.ImageUtil;
import org.brinorel.qms.ui.util.DelegatingTableLabelProvider;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class GridFieldEditor extends QMSFieldEditor  implements IFieldEditor,IPropertyFieldEditor,
																  IPropertyChangeListener, PropertyChangeListener, IGridTable {
    /**
     * Source of the value provider and value change listener adapters, both resolved in
     * setPropertyEditor.
     */
    private IPropertyEditor propertyEditor;                                                   
    private IValueChangeListener valueChangeListener;
    /**
     * Cast to DefaultValueAdapter wherever it is used, and its model object must be a Question.
     */
    private IValueProvider valueProvider;
	
	/**
	 * Only stored and returned through getStyle and setStyle; control creation here uses the
	 * settings styles instead.
	 */
	private int style=0;
	
	private Composite panel;

	/**
	 * Created once by getGridButton; getFocusControl returns it whenever it exists.
	 */
	private Button gridButton; // row grid

    private TableViewer tableViewer; 

    /**
     * Shared with the cell editors and the Grid dialog, and disposed in dispose.
     */
    private GridUtil util = GridUtil.getInstance();
    /**
     * Receives this editor as its IGridTable and also serves as the table's label provider through
     * DelegatingTableLabelProvider.
     */
    private GridCellModifier2 gridCellModifier = new GridCellModifier2(this);
    private GridContentProvider2 gridContentProvider = new GridContentProvider2();
    
	/**
	 * Last value passed to setStringValue; reset to an empty string when the dialog closes with an
	 * empty grid.
	 */
	private String stringValue="";

	/**
	 * Set when the grid button is created and passed to the Grid dialog in openGrid.
	 */
	private Question question;
    
	public GridFieldEditor() {
		super();
	}

	public GridFieldEditor(IWidgetSettings settings) {
		super(settings);
	}

    /**
     * Initialises name and label, then builds the controls under parent immediately.
     */
    public GridFieldEditor(String name, String labelText, List<String> items, Composite parent) {
		super();
        init(name, labelText);
        createControl(parent);
	}

	/**
	 * The label occupies one column, so the panel spans the rest: with numColumns 3 the span is 2
	 * and no excess width is grabbed, with numColumns 2 the span is 1 and it is.
	 */
	protected void adjustForNumColumns(int numColumns) {
		GridData gd = (GridData) panel.getLayoutData();
		gd.horizontalSpan = numColumns - 1;
		// We only grab excess space if we have to
		// If another field editor has more columns then
		// we assume it is setting the width.
		gd.grabExcessHorizontalSpace = (gd.horizontalSpan == 1);
	}

	/**
	 * The label composite is created first so it precedes the panel in the parent's layout order.
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelComposite(parent);
		panel = getMainPanelControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns - 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		panel.setLayoutData(gd);
	}

	/**
	 * The label composite and the main panel, matching the two controls returned by getControls.
	 */
	public int getNumberOfControls() {
		return 2;
	}

	/**
	 * fParent's shell later becomes the parent of the Grid dialog in openGrid.
	 */
	public Control[] getControls(Composite parent) {
		fParent = parent;
		return new Control[] { 
 				getLabelComposite(parent), 
                getMainPanelControl(parent)
 		};			
	}
	
	/**
	 * Returns -1 when the property is not a column; with the single column built here only the
	 * first child question's name maps to 0.
	 */
	public int indexOf(String property) {
		return Arrays.asList(getTableViewer().getColumnProperties()).indexOf(property);
	}
	
	public GridUtil getGridUtil() {
		return util;
	}
	
    public TableViewer getTableViewer() {
        return tableViewer;
    }
    
    /**
     * Indexes the child questions of the answer from getAnswer, so that answer must be non-null
     * and which must be within its question list.
     */
    public Question getQuestion(int which) {
    	return getAnswer().getQuestion().get(which);
    }

    /**
     * Builds the viewer only on the first call; later calls return the existing one unchanged.
     */
    public TableViewer createTableViewer(final Composite parent) {
        if (tableViewer==null) {
	        tableViewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );
	        getSettings().setupControl(tableViewer.getControl());
	        tableViewer.getTable().setHeaderVisible(true);
	        tableViewer.getTable().setLinesVisible(true);
	        // Requires a non-null answer with at least one question, since index 0 is read
	        // unconditionally. This is met when called from getMainPanelControl, which builds the
	        // table only after hasChildQuestions succeeds for the answer it shows.
	        final List<Question> questions = getAnswer().getQuestion();
	        int questionSize = questions.size();
	        // Both arrays are sized by the number of child questions, but only index 0 receives a
	        // column name and cell editor below.
	        final CellEditor editors[] = new CellEditor[questionSize];
	        String[] columnNames = new String[questionSize];
	
	        TableColumn tableColumn = new TableColumn(tableViewer.getTable(), SWT.NONE);
	        // Header reads "short description (name)", e.g. "Weight (W1)" for short description
	        // Weight and name W1.
	        tableColumn.setText(MessageFormat.format("{0} ({1})", questions.get(0).getShortdescription(),questions.get(0).getName()));
	        tableColumn.setWidth(500);
	        tableColumn.setMoveable(false);
	        tableColumn.setResizable(true);
	        tableColumn.setToolTipText(MessageFormat.format("{0} ({1})", questions.get(0).getDescription(),questions.get(0).getName()));
	        columnNames[0] = questions.get(0).getName();
	        editors[0] = CellEditorFactory.createCellEditor(tableViewer.getTable(), questions.get(0), util);
	
	        tableViewer.setColumnProperties(columnNames);
	        tableViewer.setCellEditors(editors);
	        tableViewer.setContentProvider(gridContentProvider);
	        DelegatingTableLabelProvider dlp = new DelegatingTableLabelProvider();
	        dlp.setTableLabelProvider(gridCellModifier);
	        tableViewer.setLabelProvider(dlp);
	        // Input is set after the content and label providers so the content provider builds
	        // its rows from the answer.
	        tableViewer.setInput(getAnswer());
		        
	        // Starts editing the first row at column index 1; any failure is printed and swallowed
	        // so the rest of the setup still runs.
	        try {
		        if (!gridContentProvider.isEmpty()) {
		        	RowData data = gridContentProvider.get(0);
		 			tableViewer.editElement(data, 1);
		        }
			} catch (Exception err) {
				err.printStackTrace();
			}
			
	        // The name is built when requested, so the item count always reflects the current
	        // rows.
	        tableViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent event) {
				       String accessibilityString = questions.get(0).getDescription()+",  "+questions.get(0).getName();
				       int itemCount = tableViewer.getTable().getItemCount();
				       if (itemCount == 0) {
				    	   accessibilityString += ".  There are currently no items in the list.  ";
				       } else {
				    	   accessibilityString += ".  There are currently "+tableViewer.getTable().getItemCount()+" items in the list.  "; 
				       }
				       accessibilityString += "  To modify this list, press back tab and then space bar.";
				       event.result = accessibilityString;				}
			});
			
			// Forwards wheel scrolling to an enclosing ScrolledComposite, moving its origin 100
			// pixels per event whatever the count's size; e.g. count 3 scrolls up 100, count -3
			// down 100.
			tableViewer.getTable().addMouseWheelListener(new MouseWheelListener() {
				private static final int UP = 1;
				private static final int DOWN = 2;

				public void mouseScrolled(MouseEvent e) {
					int count = e.count;
					ScrolledComposite scrollable = getScrolledParent(tableViewer.getTable());
					// Without a scrolled ancestor the wheel event is left to the table.
					if (scrollable != null) {
						int direction = count > 0 ? UP : DOWN;
						Point origin = scrollable.getOrigin();
						if (direction == UP) {
								scrollable.setOrigin(origin.x, origin.y - 100);
						} else {
								scrollable.setOrigin(origin.x, origin.y + 100);
						}
					}
				}

			});
			
			final FocusListener listener = new FocusListener() {
				public void focusGained(FocusEvent event) {
					// Selects the first row when nothing is selected, so keyboard focus lands on a
					// row.
					if (tableViewer.getTable().getSelection().length==0 &&
						tableViewer.getTable().getItemCount()>0) {
						tableViewer.getTable().select(0);
					}
					reveal();
				}
				
				public void focusLost(FocusEvent event) {

				}
			};
			
			tableViewer.getTable().addFocusListener(listener);	
        }
		return tableViewer;
    }
	
    public GridContentProvider2 getGridContentProvider() {
    	return gridContentProvider;
    }
    
	public Button getGridButton(Composite parent) {
		if (gridButton == null) {
			gridButton = new Button(parent, getSettings().getStyle("Button"));
	        getSettings().setupControl(gridButton);
			gridButton.setSize(20,20);
			gridButton.setText("Grid");	
			gridButton.setImage(ImageUtil.getImage(Messages.getString("Grid.Button.icon")));		

			// Requires setPropertyEditor to have supplied a DefaultValueAdapter whose model object
			// is a Question.
			DefaultValueAdapter adapter = (DefaultValueAdapter) valueProvider;
			final Question question = (Question) adapter.getModelObject();
			this.question = question;
			List<Answer> answers = question.getAnswer();
			// Hidden when there are no answers, since openGrid would return at once in that case.
			gridButton.setVisible(!answers.isEmpty());

			gridButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					openGrid();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}});
			
			if (gridButton.getAccessible()!=null) {
				gridButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						// E.g. description "Parts" on a required question yields "Parts required
						// field"; otherwise just the description.
						event.result = StringUtils.trimToEmpty(question.getDescription()+(
							Decision.TRUE.equals(question.getRequired())?" required field":""));
					}
				});			
			}
			
			gridButton.addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					reveal();
				}

				public void focusLost(FocusEvent e) {
					
				}
			});
		}
		return gridButton;
	}
	
	/**
	 * Returns null when the question has no answers; otherwise it may add the first answer to the
	 * question's selected list, so this getter changes the model on first use.
	 */
	private Answer getAnswer() {
		DefaultValueAdapter adapter = (DefaultValueAdapter) valueProvider;
		Question question = (Question) adapter.getModelObject();
		List<Answer> answers = question.getAnswer();
		if (answers.isEmpty()) {
			return null;
		}
		List<Answer> selected = question.getSelected();
		if (selected.isEmpty() && !answers.isEmpty()) {
			selected.add(answers.get(0));
		}
		return selected.get(0);
	}
	
	/**
	 * Repeats the selection seeding of getAnswer, then shows the dialog for the first selected
	 * answer and reads its size and dirty flag after open returns.
	 */
	private void openGrid() {
		try {
			DefaultValueAdapter adapter = (DefaultValueAdapter) valueProvider;
			Question question = (Question) adapter.getModelObject();
			List<Answer> answers = question.getAnswer();
			if (answers.isEmpty()) {
				return;
			}
			List<Answer> selected = question.getSelected();
			if (selected.isEmpty() && !answers.isEmpty()) {
				selected.add(answers.get(0));
			}
	    	
	    	Grid gridDialog = new Grid(fParent.getShell(), getSettings(), 
				question.getDescription(),
				this.question,
				util);
	    	
			Answer answer = selected.get(0);
			gridDialog.setAnswer(answer);
	    	gridDialog.create();
	    	gridDialog.open();
	    	int gridSize = gridDialog.getSizeOnClose();
	    	
	    	// An empty grid clears the string value and always notifies; a non-empty grid notifies
	    	// only when the dialog reports it dirty, and otherwise nothing is refreshed.
	    	if (gridSize==0) { 
	    		setStringValue("");
	    		adapter.fireValueChange(IPropertyEditor.GRID_CONTENT, null, adapter.getValue());
	    		// The button and table are created together, so tableViewer is set whenever the
	    		// dialog could be opened.
	    		tableViewer.setInput(getAnswer());
	    		packTable();
	    	} else if (gridDialog.isDirty())  {
	    		adapter.fireValueChange(IPropertyEditor.GRID_CONTENT, null, adapter.getValue());
	    		tableViewer.setInput(getAnswer());
	    		packTable();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Packs the table and its five nearest ancestors so the new table size propagates outward; the
	 * table must have that many ancestors.
	 */
	private void packTable() {
		tableViewer.getTable().pack();
		tableViewer.getControl().getParent().pack();
		tableViewer.getControl().getParent().getParent().pack();
		tableViewer.getControl().getParent().getParent().getParent().pack();
		tableViewer.getControl().getParent().getParent().getParent().getParent().pack();
		tableViewer.getControl().getParent().getParent().getParent().getParent().getParent().pack();
	}

	public Composite getMainPanelControl(Composite parent) {
	  	if (panel==null) {
	  		// Building the button and table requires valueProvider, so setPropertyEditor must have
	  		// run first.
	  		panel = new Composite(parent, getSettings().getStyle("Composite"));
	        getSettings().setupControl(panel);
	        int columns = 1;
	  		GridLayout layout = new GridLayout(columns, false);
	  		panel.setLayout(layout);
			panel.setSize(500,100);
			// The button and table are created only when some answer of the question has child
			// questions, and the answer the grid shows is one of them.
			if (hasChildQuestions((Question) ((DefaultValueAdapter) valueProvider).getModelObject()) && hasChildQuestions(getAnswer())) {
				getGridButton(panel);
				createTableViewer(panel);
			}
	  	} 
		// Runs on every call, not just the first. It fires a grid-content change and reloads the
		// table input, when there is a table, each time.
		DefaultValueAdapter adapter = (DefaultValueAdapter) valueProvider;
		adapter.fireValueChange(IPropertyEditor.GRID_CONTENT, null, adapter.getValue());
		if (tableViewer != null) tableViewer.setInput(getAnswer());
		return panel;
	}
	
	/**
	 * False for a question without answers; true as soon as one answer has child questions.
	 */
	private boolean hasChildQuestions(Question q) {
		List<Answer> answers = q.getAnswer();
		for (Answer answer : answers) {
			if (hasChildQuestions(answer)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * answer must be non-null; in getMainPanelControl the && short-circuits, so getAnswer is only
	 * called after the question is shown to have answers.
	 */
	private boolean hasChildQuestions(Answer answer) {
		return !answer.getQuestion().isEmpty();
	}

	/**
	 * Returns the style bits.
	 *
	 * @see SWT
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * Sets the style bits.
	 *
	 * @see SWT
	 */
	public void setStyle(int newStyle) {
		style=newStyle;
	}	
	
	/**
	 * valueChangeListener must already be set by setPropertyEditor, or this throws.
	 */
	public void setStringValue(String newValue) {
		String oldValue = stringValue;
		stringValue = newValue;
		PropertyChangeEvent event = new PropertyChangeEvent(this, IPropertyEditor.VALUE, oldValue, newValue);
		valueChangeListener.valueChange(event);
	}

	/**
	 * With a null editor the adapters keep their previous values, and valueProvider must already
	 * be non-null for the last line.
	 */
	public void setPropertyEditor(IPropertyEditor editor) {
		propertyEditor = editor;
        if(propertyEditor != null) {
			valueProvider = propertyEditor.getAdapter(IValueProvider.class);
            valueChangeListener =
            		propertyEditor.getAdapter(IValueChangeListener.class);
        }
		setPropertyChangeListener(this);
		valueProvider.addValueChangeListener(this);
	}
	
	/*
	 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
		// The listener is detached while forwarding so the resulting notification cannot re-enter
		// this method.
		if (VALUE.equals(event.getProperty())) {
			setPropertyChangeListener(null);			
			PropertyChangeEvent e = new PropertyChangeEvent(this, IPropertyEditor.VALUE, event.getOldValue(), event.getNewValue()); 
			valueChangeListener.valueChange(e);
			setPropertyChangeListener(this);						
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (IPropertyEditor.VALUE.equals(evt.getPropertyName()) ) {
			Object value = evt.getNewValue();
			// Unregistered during setStringValue so the change it reports is not delivered back
			// here.
			valueProvider.removeValueChangeListener(this);
			setStringValue(value != null? value.toString() :"");
			valueProvider.addValueChangeListener(this);
		}		
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (gridButton != null) {
			gridButton.setEnabled(enabled);
		}
		if (tableViewer!=null) {
			// Disabling removes all rows and repacks; enabling does not reload them, which happens
			// on the next setInput in openGrid or getMainPanelControl.
			if (tableViewer.getTable()!=null && !enabled) {
				tableViewer.getTable().removeAll();
				tableViewer.getTable().clearAll();
				packTable();
			}
			tableViewer.getTable().setEnabled(enabled);
		}
	}
	
	/**
	 * Disposes the button, then the panel, which holds the table when one was built; the table is
	 * disposed separately only if it is still live.
	 */
	public void dispose() {
		if (gridButton != null && !gridButton.isDisposed()) gridButton.dispose();
		gridButton = null;
		if (panel!=null && !panel.isDisposed()) panel.dispose();
		panel = null;
		// util comes from GridUtil.getInstance(), so this disposes the instance that getInstance
		// returned.
		if (util!=null && !util.isDisposed()) util.dispose();
		if (tableViewer!=null && tableViewer.getTable()!=null && !tableViewer.getTable().isDisposed()) tableViewer.getTable().dispose();
		super.dispose();
	}
	public void setFocus() {
		getFocusControl().setFocus();
		reveal();
	}

	/**
	 * Falls back to the label when no grid button was created, e.g. when no answer has child
	 * questions.
	 */
	public Control getFocusControl() {
		if (gridButton == null)
			return getLabelControl();
		return gridButton;
	}
	
	/**
	 * Clipboard actions do nothing for this editor.
	 */
	@Override
	public void cut() {
		
	}

	@Override
	public void copy() {
		
	}

	@Override
	public void paste() {
		
	}

	@Override
	public void delete() {
		
	}

	/**
	 * Loading and storing do nothing here; values reach the model through the value provider and
	 * value change listener instead.
	 */
	@Override
	protected void doLoad() {
		
	}

	@Override
	protected void doLoadDefault() {
		
	}

	@Override
	protected void doStore() {
		
	}

	/**
	 * Null until setPropertyEditor has supplied an adapter.
	 */
	public IValueProvider getValueProvider() {
		return valueProvider;
	}
}
