package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.Messages;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.table.GridCellModifierReadOnly2;
import org.brinorel.qms.ui.model.table.GridContentProvider2;
import org.brinorel.qms.ui.model.table.GridReadOnly;
import org.brinorel.qms.ui.model.table.GridUtil;
import org.brinorel.qms.ui.model.table.IGridTable;
import org.brinorel.qms.ui.model.table.RowData;
import org.brinorel.qms.ui.model.table.editor.CellEditorFactory;
import org.brinorel.qms.ui.model.util.ImageUtil;
import org.brinorel.qms.ui.util.DelegatingTableLabelProvider;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * The GridFieldEditorReadOnly is a QMSFieldEditor which displays the child
 * questions of a question in a read-only table.
 *
 *
 * @see org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor
  */
public class GridFieldEditorReadOnly extends QMSFieldEditor implements IPropertyFieldEditor,
                                                             IPropertyChangeListener,  PropertyChangeListener, IGridTable {

	/**
	 * the property editor this field editor was built from
	 */
	private IPropertyEditor propertyEditor;

    /**
     * Provides access to the model object associated with this list
     */
    private IValueProvider valueProvider;

	/**
	 * The style to use for this control
	 */
    private int style = SWT.NONE;

	/**
	 * The PanelControl which contains this widget.
	 */
	private Composite panel;

    /**
     * The Grid Button
     */
    private Button gridButton;

    /**
     * the TableViewer the table is found in
     */
    private TableViewer tableViewer;

    /**
     * a GridUtil used to get information from the table data
     */
	private GridUtil util = GridUtil.getInstance();

	/**
	 * the cell modifier the table will use
	 */
	private GridCellModifierReadOnly2 gridCellModifier = new GridCellModifierReadOnly2(this);
	
	/**
	 * the content provider the table will use.
	 */
	private GridContentProvider2 gridContentProvider = new GridContentProvider2();

    /**
     * Construct the field editor without initialization.
     */
    public GridFieldEditorReadOnly() {
    }

    /**
     * Construct the field editor without initialization.
     * @param settings the values to use for styling
     */
    public GridFieldEditorReadOnly(IWidgetSettings settings) {
        super(settings);
    }

	/**
	 * Construct the grid editor.
	 *
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
	 * @param items unused
     * @param parent the parent of the field editor's control
	 */
    public GridFieldEditorReadOnly(String name, String labelText, List<String> items,
                           Composite parent) {
        init(name, labelText);
        createControl(parent);
    }

	/*
	 * (non-Javadoc) Method declared on FieldEditor.
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {
		GridData gd = (GridData) panel.getLayoutData();
		// The label composite takes the first grid column, so the panel spans the rest; with 3
		// columns the panel spans 2.
		gd.horizontalSpan = numColumns - 1;
		// We only grab excess space if we have to
		// If another field editor has more columns then
		// we assume it is setting the width.
		gd.grabExcessHorizontalSpace = gd.horizontalSpan == 1;
	}

	/*
	 * (non-Javadoc) Method declared on FieldEditor.
	 */
	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// The label composite is created before the panel so it takes the first grid cell; the
		// panel then fills the remaining numColumns - 1 columns.
		getLabelComposite(parent);
		panel = getMainPanelControl(parent);

		GridData gd = new GridData();
		gd.horizontalSpan = numColumns - 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;

		panel.setLayoutData(gd);
	}

	@Override
    public int getNumberOfControls() {
		// One label composite plus one main panel, the same two controls getControls returns.
		return 2;
	}

	@Override
    public Control[] getControls(Composite parent) {
		// openGrid uses this parent's shell for the dialog, so getControls must run before the
		// grid button can be pressed.
		fParent = parent;

		return new Control[] { getLabelComposite(parent), getMainPanelControl(parent) };
	}

    /**
     * Get the selected (or first available) Answer for a Question
     * @return the Answer, or null if the question has no answers
     */
    private Answer getAnswer() {

        // The value provider must be a DefaultValueAdapter wrapping a Question, otherwise this
        // cast fails; setPropertyEditor must have set it first.
        DefaultValueAdapter adapter = (DefaultValueAdapter)valueProvider;
        Question q = (Question)adapter.getModelObject();

        List<Answer> answers = q.getAnswer();
        if(answers.isEmpty()) return null;

        List<Answer> selected = q.getSelected();
        // When nothing is selected, the first answer is added to the question's selected list, so
        // this call changes the model and later calls see that answer as selected.
        if(selected.isEmpty() && !answers.isEmpty()) selected.add(answers.get(0));

        // Use the first selected answer
        return selected.get(0);
    }

	/*
	 * Returns this field editor's table viewer, creating it if necessary.
	 * <p>
	 * Clients should not dispose or resize the control if they wish not to
	 * create additional controls in this field editor's parent composite.
	 * </p>
	 *
	 * @param parent
	 *            The parent composite to use if the table viewer is not created yet.
	 * @return the table viewer
	 */
	public TableViewer createTableViewer(Composite parent) {

        // The viewer is built once; later calls return it and ignore the parent argument.
        if(tableViewer == null) {

            tableViewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
            getSettings().setupControl(tableViewer.getControl());

            // Set up the table
            Table table = tableViewer.getTable();
            table.setHeaderVisible(true);
            table.setLinesVisible(true);

            // One cell editor slot and column name per child question
            final List<Question> questions = getAnswer().getQuestion();

            int questionSize = questions.size();
            CellEditor[] editors = new CellEditor[questionSize];

            String[] columnNames = new String[questionSize];

            // Column 1 : Question shortdescription
            TableColumn tableColumn = new TableColumn(table, SWT.NONE);
            // Header reads "shortdescription (name)" and the tooltip "description (name)", e.g.
            // "Age (Q1)" for short description "Age" and name "Q1".
            tableColumn.setText(MessageFormat.format("{0} ({1})", questions.get(0).getShortdescription(),questions.get(0).getName()));
            tableColumn.setWidth(500);
            tableColumn.setMoveable(false);
            tableColumn.setResizable(true);
            tableColumn.setToolTipText(MessageFormat.format("{0} ({1})", questions.get(0).getDescription(),questions.get(0).getName()));
            // The column property is the question name; indexOf looks columns up by this same
            // name.
            columnNames[0] = questions.get(0).getName();
            editors[0] = CellEditorFactory.createCellEditor(table, questions.get(0), util);

            // Assign the cell editors to the viewer
            tableViewer.setColumnProperties(columnNames);
            tableViewer.setCellEditors(editors);

            // Set the content provider
            tableViewer.setContentProvider(gridContentProvider);

            // Use the GridCellModifier as the table label provider
            DelegatingTableLabelProvider dlp = new DelegatingTableLabelProvider();

            // The read-only cell modifier also supplies the cell labels, through the delegating
            // label provider.
            dlp.setTableLabelProvider(gridCellModifier);
            tableViewer.setLabelProvider(dlp);

            // Set the input (keep this after setting the cell editors)
            tableViewer.setInput(getAnswer());

            // Captures the current viewer instance for the accessibility listener.
            final TableViewer viewer = tableViewer;
            tableViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
                public void getName(AccessibleEvent event) {
                    String accessibilityString = (questions.get(0)).getDescription() + ",  " + (questions.get(0)).getName() ;

                    // The item count is read each time the accessible name is requested, so the
                    // announcement matches the rows shown at that moment.
                    int itemCount = viewer.getTable().getItemCount();
                    if (itemCount == 0) {
                        accessibilityString += ".  There are currently no items in the list.  ";
                    } else {
                        accessibilityString += ".  There are currently " + viewer.getTable().getItemCount() + " items in the list.  ";
                    }

                    accessibilityString += "  To modify this list, press tab and then space bar.";
                    event.result = accessibilityString;
                }
            });

            // <---------- Start editing the first row ---------->//
            try {
                // Only tries to edit when there is at least one row; any exception is printed and
                // swallowed so viewer setup still completes.
                if (!gridContentProvider.isEmpty()) {
                    RowData row = gridContentProvider.get(0);
                    tableViewer.editElement(row, 1);
                }
             } catch (Exception e) {
                 e.printStackTrace();
             }

            org.eclipse.swt.events.FocusListener focusListener =
                new org.eclipse.swt.events.FocusListener() {

                        public void focusGained(final org.eclipse.swt.events.FocusEvent e) {
                            // Selects row 0 only if nothing is selected and rows exist, so tabbing
                            // back in keeps an earlier selection.
                            if (tableViewer.getTable().getSelection().length == 0
                                    && tableViewer.getTable().getItemCount() > 0) {
                                tableViewer.getTable().select(0); // select 1st item when tabbing into grid
                            }

                            // some widgets need this to stop drawing artifacts
                            // like text cursors leaving trails behind
                            reveal();
                        }

                        public void focusLost(final org.eclipse.swt.events.FocusEvent e) {
                        }
                    };

            tableViewer.getTable().addFocusListener(focusListener);
        }
	    return tableViewer;
	}

    /**
     * Get (or create) the Grid Button
     * @param parent the parent Composite
     * @return the Button
     */
    public Button getGridButton(Composite parent) {
        if (gridButton == null) {
            // The button style comes from the widget settings entry keyed "Button".
            gridButton = new Button(parent, getSettings().getStyle("Button"));
            getSettings().setupControl(gridButton);
            // The panel's GridLayout sets the button's bounds when it lays out its children, so
            // this size does not last.
            gridButton.setSize(20, 20);
            gridButton.setText("Grid");
            gridButton.setImage(ImageUtil.getImage(Messages.getString("Grid.Button.icon")));

            DefaultValueAdapter adapter = (DefaultValueAdapter)valueProvider;
            // Final so the accessibility listener below can read the question's description and
            // required flag.
            final Question q = (Question)adapter.getModelObject();

            // Only display if the question has answers
            gridButton.setVisible(!q.getAnswer().isEmpty());

            // Add the selection listener
            gridButton.addSelectionListener(
                    new SelectionListener() {
                        @Override
                        public void widgetSelected(final SelectionEvent e) {
                            openGrid();
                        }

                        @Override
                        public void widgetDefaultSelected(final SelectionEvent e) {
                        }
                    }
            );

            // The accessible name listener is only registered when an Accessible is available.
            if(gridButton.getAccessible() != null) {
                gridButton.getAccessible().addAccessibleListener(
                    new AccessibleAdapter() {
                        @Override
                        public void getName(final AccessibleEvent event) {
                            // The name is the description, with " required field" appended only
                            // when required equals Decision.TRUE, then trimmed.
                            event.result = StringUtils.trimToEmpty(q.getDescription() +
                                (Decision.TRUE.equals(q.getRequired()) ? " required field" : ""));
                        }
                    }
                );
            }

            // Add the focus listener
            gridButton.addFocusListener(
                new FocusListener() {
                    public void focusGained(final FocusEvent e) {
                        // some widgets need this to stop drawing artifacts
                        // like text cursors leaving trails behind
                        reveal();
                    }

                    public void focusLost(final FocusEvent e) {
                    }
                }
            );

        }
        return gridButton;
    }

    /**
     * Open the read-only grid dialog
     */
    private void openGrid() {

            // All failures are printed and swallowed, so the button's selection listener never
            // throws into the event loop.
            try {

                DefaultValueAdapter adapter = (DefaultValueAdapter)valueProvider;
                Question q = (Question)adapter.getModelObject();

                List<Answer> answers = q.getAnswer();
                // No answers means there is nothing to show, so no dialog opens.
                if(answers.isEmpty()) return;

                List<Answer> selected = q.getSelected();
                // Same side effect as getAnswer: the first answer becomes selected when none was.
                if(selected.isEmpty() && !answers.isEmpty()) selected.add(answers.get(0));

                // Get a new grid dialog
                GridReadOnly gridDialog = new GridReadOnly(fParent.getShell(), getSettings(), q.getDescription(), util);

                // Use the first selected answer
                final Answer a = selected.get(0);

                // display the dialog
                gridDialog.setAnswer(a);
                gridDialog.create();
                gridDialog.open();

                // Read after open returns.
                int gridSize = gridDialog.getSizeOnClose();

                if(gridSize == 0) {
                    this.setStringValue("");
                } else {
                    gridDialog.isDirty();
                }

            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
    }


	/**
	 * Returns this field editor's main Panel control.
	 * <p>
	 * Clients should not dispose or resize this control, or create other
	 * controls in it.
	 * </p>
	 *
	 * @param parent
	 *            The parent composite to use if panel is not created yet.
	 * @return this field editor's main control
	 */
	public Composite getMainPanelControl(Composite parent) {

		// The panel is built once; later calls return it and ignore the parent argument.
		if (panel == null) {
			panel = new Composite(parent, getSettings().getStyle("Composite"));
            getSettings().setupControl(panel); 
			// A single column stacks the grid button above the table.
			int columns = 1;
			GridLayout layout = new GridLayout(columns, false);
			panel.setLayout(layout);

            // Get the Question being edited
            DefaultValueAdapter adapter = (DefaultValueAdapter)valueProvider;
            Question q = (Question)adapter.getModelObject();

            // Add the grid button and table viewer if the question has child questions, and the
            // answer the grid shows is one with them
            if(this.hasChildQuestions(q) && this.hasChildQuestions(getAnswer())) {
                getGridButton(panel);
                createTableViewer(panel);
            }

		}

		return panel;
	}

    /**
     * True if the question has a child question in any Answer.
     * @param q the Question to check
     * @return true if there is at least one child question.
     */
    private boolean hasChildQuestions(Question q) {
        // Stops at the first answer with child questions; a question with no answers gives false.
        List<Answer> answers = q.getAnswer();
        for(Answer a : answers) {
            if(hasChildQuestions(a)) return true;
        }
        return false;
    }

    /**
     * True if there is at least one child questions in this Answer
     * @param a the Answer to check
     * @return true if there is at least one child question.
     */
    private boolean hasChildQuestions(Answer a) {
        return !a.getQuestion().isEmpty();
    }

    /**
     * Get the style to use for this control
     * @return the style to use for this control
     */
    public int getStyle() {
        return style;
    }

    /**
     * Set the style to use for this control
     * @param s the style to use for this control
     */
    public void setStyle(final int s) {
        this.style = s;
    }

    public void setStringValue(String newValue) {
		// do nothing
	}

    public void setPropertyEditor(IPropertyEditor editor) {
        this.propertyEditor = editor;
        // A null editor leaves the previous value provider in place.
        if(this.propertyEditor != null) {
            this.valueProvider = propertyEditor.getAdapter(IValueProvider.class);
        }
    }

    public void propertyChange(PropertyChangeEvent event) {

    }

    public void propertyChange(java.beans.PropertyChangeEvent evt) {

    }

    /**
     * Enable or disable the table; the grid button always stays disabled.
     * @param enabled <code>true</code> to enable it, <code>false</code>
	 * otherwise
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(gridButton != null) {
            gridButton.setEnabled(false);
        }

        // The table follows the enabled flag, while the button is disabled above regardless of it.
        if(tableViewer != null && tableViewer.getTable() != null) {
        	tableViewer.getTable().setEnabled(enabled);
        }
    }

    /**
     * @see org.eclipse.jface.preference.FieldEditor#dispose()
     */
    @Override
    public void dispose() {
        // The button is disposed before its parent panel, and each control only if not already
        // disposed; both fields are then cleared so the getters would build new controls.
        if((gridButton != null) && !gridButton.isDisposed()) {
            gridButton.dispose();
        }
        gridButton = null;

        if((panel != null) && !panel.isDisposed()) {
            panel.dispose();
        }
        panel = null;

        super.dispose();
    }

    @Override
    public void setFocus() {
        // This is the grid button, or the label when no button was created.
        getFocusControl().setFocus();

        // some widgets need this to stop drawing artifacts
        // like text cursors leaving trails behind
        reveal();
    }

    /**
     * Returns the control to use to show the current focus.
     */
    @Override
    public Control getFocusControl() {
        if(gridButton == null) {
            return getLabelControl();
        } else {
            return gridButton;
        }
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void doLoadDefault() {

    }

    @Override
    protected void doStore() {

    }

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
	 * Return the index of the specified column  
	 * @param columnName the name of the column you are looking for
	 * @return the index of the column named columnName, or -1 if there is none
	 */
	public int indexOf(String columnName) {
		// getTableViewer returns null until createTableViewer has run, so this needs the table to
		// exist.
		return Arrays.asList(getTableViewer().getColumnProperties()).indexOf(columnName);
	}

	/**
	 * Get the GridUtil which wraps the data
	 * @return the GridUtil
	 */
	public GridUtil getGridUtil() {
		return util;
	}

	/**
	 * Get the TableViewer which displays the grid information
	 * @return the TableViewer
	 */
	public TableViewer getTableViewer() {
		return tableViewer;
	}

    /**
     * Get the question to edit by index
     * @param i the index of the question
     * @return the Question
     */
    public Question getQuestion(int i) {
        // Indexes the child questions of the selected (or first) answer, with the same selection
        // side effect as getAnswer.
        return getAnswer().getQuestion().get(i);
    }
	
	/**
	 * Get the ContentProvider used on the Table
	 * @return the ContentProvider
	 */
	public GridContentProvider2 getGridContentProvider() {
		return gridContentProvider;
	}

}
