/*
 * Shows the elements of a list content provider as one-column rows in an SWT Table, with row text
 * taken from the label provider. A search text above the table can narrow the rows.
 * setPropertyEditor takes the label, list content and value providers from a property editor and
 * listens for its input changes. getControls then builds the table on the first call. Selections
 * reach the value provider as String arrays through updateModel, which detaches this listener
 * while it writes. It is called on search typing, on disabling and on input change.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.ui.model.IListEditor;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.border.Border;

/**
 * A field editor presenting a list of items in a table.
 */
public class TableFieldEditor extends QMSFieldEditor implements IListEditor, IFieldEditor, IPropertyFieldEditor, 
                                SelectionListener, PropertyChangeListener, IPropertyEditorListener {

    private Table tableField;
    private FocusAdapter focusAdapter;
    private DisposeListener disposeListener;
    protected IPropertyEditor propertyEditor;
    protected ILabelProvider labelProvider;
    protected IListContentProvider  listContentProvider;
    protected AccessibleListener accessibleListener;
    protected IValueProvider valueProvider;
    protected IValueChangeListener valueChangeListener;
    /**
     * Read only in getListControl, so it must be set before the table is first built.
     */
    boolean bSearchable=false;
    /**
     * The labels from the last getItems call; searchTextChanged filters from this copy.
     */
    String[] allItems;
    /**
     * Exists only when the table was built searchable.
     */
    Text textSearch;
    /**
     * Read once, when the table is created, to choose SWT.SINGLE or SWT.MULTI.
     */
    boolean singleSelection = false;
    /**
     * Present only when the settings give a "List.Border".
     */
    private BorderedControl borderedControl;
    
    
    /**
     * Creates the list field editor.
     */
    public TableFieldEditor() {
            // Uses null widget settings.
            this(null);
    }

    /**
     * Creates the list field editor.
     * 
     * @param settings
     */
    public TableFieldEditor(IWidgetSettings settings) {
            super(settings);
    }
    
    public Table getListField() {
        return tableField;
    }

    
    /**
     * The property editor must adapt to IValueProvider, since setValueProvider dereferences its
     * argument. Registering as a property editor listener is what delivers inputChangeEvent.
     */
    public void setPropertyEditor(IPropertyEditor editor) {
            propertyEditor = editor;
            if(propertyEditor != null) {
                setLabelProvider(propertyEditor.getAdapter(ILabelProvider.class));
                setListContentProvider(propertyEditor.getAdapter(IListContentProvider.class));
                setValueProvider(propertyEditor.getAdapter(IValueProvider.class));
                valueChangeListener = propertyEditor.getAdapter(IValueChangeListener.class);
                propertyEditor.addPropertyEditorListener(this);
            }
    }
    
    public void setSearchable(boolean searchable) {
            this.bSearchable = searchable;
    }
    
    public void setLabelProvider(ILabelProvider labelProvider) {
            this.labelProvider = labelProvider;
    }
    
    public void setListContentProvider(IListContentProvider listContentProvider) {
            this.listContentProvider = listContentProvider;
    }

    public void setValueProvider(IValueProvider valueProvider) {
            // Moves the value-change registration from the old provider to the new one.
            if (this.valueProvider != null) this.valueProvider.removeValueChangeListener(this);
            this.valueProvider = valueProvider;
            this.valueProvider.addValueChangeListener(this);
    }

    protected void doFillIntoGrid(Composite parent, int numColumns) {

    }

    /**
     * The label composite and the table, matching what getControls returns.
     */
    public int getNumberOfControls() {
            return 2;
    }

    protected void adjustForNumColumns(int numColumns) {

    }

    protected void doLoad() {
    }

    protected void doLoadDefault() {
    }

    protected void doStore() {
    }

    protected Table getListControl(Composite parent) {
    // The table is built once; later calls only check it against the given parent.
    if (tableField == null) {
        
        if (bSearchable) {
            createSearchText(parent);
        }
        
        String accessibleDescription;
        if (getQuestion() != null) {
            // Example: description "Name" on a required question gives "Name required field".
            accessibleDescription = StringUtils.trimToEmpty(getQuestion().getDescription() + ((getQuestion().getRequired().equals(Decision.TRUE))? " required field" : ""));
        }else {
            accessibleDescription = null;
        }
        
        setAccessibleDescription(accessibleDescription);
        int selection =  isSingleSelection()? SWT.SINGLE : SWT.MULTI ;
        // The settings style is combined with the selection mode and both scroll bars.
        int style = getSettings().getStyle("List.Style") | selection | SWT.H_SCROLL | SWT.V_SCROLL;
        Border border = getSettings().getBorder("List.Border");
        // With a border configured, the table sits inside a BorderedControl rather than directly
        // in the parent.
        if (border != null) {
            borderedControl = new BorderedControl(parent, SWT.NULL, border);
                getSettings().setupControl(borderedControl);
                tableField = new Table(borderedControl, style);
        } else {
            tableField = new Table(parent, style);
        }
        accessibleListener = new AccessibleAdapter() {
                public void getName(AccessibleEvent event) {
                    event.result = getAccessibleDescription();
                }
        };
        
        // The accessible name listener is added only when there is a question to describe.
        if (accessibleDescription != null)
            tableField.getAccessible().addAccessibleListener(accessibleListener);
        setAccessible(tableField.getAccessible());
        getSettings().setupControl(tableField);
        for (String s : getItems())
        {
                TableItem item=new TableItem(tableField, SWT.NONE);
                item.setText(0, s);
        }
        
        // Gaining focus re-runs validation.
        focusAdapter = new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                    refreshValidState();
            }
            public void focusLost(FocusEvent e) {
            }
        };
        // Disposing the table disposes the whole editor.
        disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                    dispose();
            }
        };
        tableField.addSelectionListener(this);
        tableField.addFocusListener(focusAdapter);
        tableField.addDisposeListener(disposeListener);
    } else {
        checkParent(tableField, parent);
    }
    return tableField;
    }


    public Text getTextControl() {
        return textSearch;
    }
    
    /**
     * A composite holds the search text, inside a bordered control when "Text.Border" is set,
     * followed by a "Matching values: " label. Every edit refilters the table.
     */
    private void createSearchText(Composite parent) {
        Border border = getSettings().getBorder("Text.Border");
        Composite main = WidgetToolkit.createComposite(parent, 5, 1);
        GridLayout layout = (GridLayout)main.getLayout();
        layout.marginHeight = 5;
        
        Composite textParent = main;
        if (border != null) {
            BorderedControl borderedControl = new BorderedControl(main, SWT.NULL, border);
            getSettings().setupControl(borderedControl);
            textParent = borderedControl;
            
        }

        
        textSearch = new Text(textParent, getSettings().getStyle("Text.Style"));
        
        textSearch.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        textSearch.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                Text t = (Text)e.widget;
                String s = t.getText();
                searchTextChanged(s);

            }
        });
        
        WidgetToolkit.createLabel(main, "Matching values: ", GridData.FILL_HORIZONTAL);
    }
    
    /**
     * Sorts and de-duplicates the labels case-sensitively, then keeps the first label starting
     * with the text (ignoring case) and every label after it. Example: labels pear, Apple, banana,
     * apple with text "b" sort as Apple, apple, banana, pear and leave banana and pear. Empty text
     * keeps all.
     */
    private void searchTextChanged(String text) {
        Set<String> items = new TreeSet<String>();
        for (String s : allItems)
        {
            items.add(s);
        }
        
        List<String> list=new ArrayList<String>();
        boolean found=false;
        for (String s : items)
        {
            if (found)
            {
                list.add(s);
            }
            else if (s.toLowerCase().startsWith(text.toLowerCase()))
            {
                list.add(s);
                //append rest of list to found.
                found=true;
            }
        }
        // The rows are rebuilt from the filtered list.
        tableField.removeAll();
        for (String s : list)
        {
            TableItem item=new TableItem(tableField, SWT.NONE);
            item.setText(0, s);
        }
        // The first remaining row is selected and written to the model. When nothing matches, the
        // table is emptied and the model is left as it was.
        if (!list.isEmpty()) {
            tableField.setSelection(0);
            updateModel(new String[] {tableField.getItem(0).getText()});
        }
   }

    public Control getFocusControl() {
        return tableField;
    };
    
    /**
     * Records the parent in fParent.
     */
    public Control[] getControls(Composite parent) {                
        fParent=parent;
        return new Control[] { getLabelComposite(parent), getListControl(parent) };
    }

    
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (tableField != null) {
            tableField.setEnabled(enabled);
            // Disabling clears the selection and writes an empty array to the model; enabling
            // leaves the selection alone.
            if (!enabled) {
                tableField.setSelection(new int[0]);
                updateModel(new String[0]);
            }
        }
    }

    public void dispose() {
    if (tableField != null && !tableField.isDisposed()) {
        // The dispose listener is removed before the table is disposed, because that listener
        // calls this method.
        tableField.removeFocusListener(focusAdapter);
        tableField.removeDisposeListener(disposeListener);
        tableField.removeSelectionListener(this);
        if (accessibleListener != null)
            tableField.getAccessible().removeAccessibleListener(accessibleListener);
        tableField.dispose();
    }
    tableField = null;
    focusAdapter = null;
    disposeListener = null;
    // Detaches from the provider and the property editor so neither calls back into a disposed
    // editor.
    if (valueProvider != null) {
            valueProvider.removeValueChangeListener(this);
        valueProvider = null;
    }
    if (propertyEditor != null) {
            propertyEditor.removePropertyEditorListener(this);
        propertyEditor = null;
    }
    if (borderedControl != null && !borderedControl.isDisposed()) borderedControl.dispose();
    borderedControl = null;
    labelProvider = null;
    listContentProvider = null;
    
    super.dispose();
    }

    /**
     * Relabels the provider's current elements into allItems on each call, so a label provider is
     * needed whenever a content provider is set. With no content provider, the previous allItems
     * is returned.
     */
    private String[] getItems() {
        if (listContentProvider != null) {
            Object[] elements = listContentProvider.getElements(this);
            allItems = new String[elements.length];
            for(int i = 0; i < elements.length; i++) {
                allItems[i] = labelProvider.getText(elements[i]);
            }
        }
            
        return allItems;
    }
    
    /*
     * Local copy actions not supported for list field.
     */

    public void cut() {
    }
    
    public void copy() {
    }
    
    public void paste() {                
    }

    public void delete() {
    }

// Listener interface impementation
    
    private void updateModel(String[] selected) {
            if (valueProvider != null) {
                    valueProvider.removeValueChangeListener(this);
                    valueProvider.setValue(selected);
                    valueProvider.addValueChangeListener(this);
            }
    }
    
    public void widgetSelected(SelectionEvent e) {
    }
    public void widgetDefaultSelected(SelectionEvent event) {
    }

    /**
     * The new value must be a String array, because of the cast. The listener is detached for the
     * same reason as in updateModel.
     */
    public void propertyChange(PropertyChangeEvent evt) {
            valueProvider.removeValueChangeListener(this);
            updateEditor((String[])evt.getNewValue());
            valueProvider.addValueChangeListener(this);
    }

    private void updateEditor(String[] value) {
    }

    /**
     * Swaps to the event's source editor, which must be a PropertyEditor. The old editor's
     * registration is dropped first, and setPropertyEditor registers with the new one. A row is
     * then added for each new item, and the model selection is cleared.
     */
    public void inputChangeEvent(PropertyEditorEvent e) {
        PropertyEditor pe = (PropertyEditor)e.getSource();
        if(propertyEditor != null) {
                propertyEditor.removePropertyEditorListener(this);
        }
        setPropertyEditor(pe);
        for (String s : getItems())
        {
            TableItem item=new TableItem(tableField, SWT.NONE);
            item.setText(0, s);
        }
        updateModel(new String[0]);

    }
    public void valueChangeEvent(PropertyEditorEvent e) {
        // we don't need to do anything.
    }

    /**
     * Also true before the table has been built.
     */
    public boolean isDisposed() {
        return this.tableField == null || this.tableField.isDisposed();
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }
    
    /**
     * Returns -1 when there is no live table, which tells it apart from zero selected rows.
     */
    public int getSelectionCount(){
        if(tableField!=null && !tableField.isDisposed())
        {
            return tableField.getSelectionCount();
        }
        return -1;
    }
    
    /**
     * No live table gives an empty array, as with getSelection.
     */
    public int[] getSelectionIndices(){     
        if(tableField!=null && !tableField.isDisposed())
        {
        return tableField.getSelectionIndices();
        }
        return new int[0];
    }

    public TableItem[] getSelection(){
        if(tableField!=null && !tableField.isDisposed())
        {
            return tableField.getSelection();
        }
        return new TableItem[0];
    }
    
    public void setSelection(int index){
    if(tableField!=null && !tableField.isDisposed())
    {
        tableField.setSelection(index);
    }
    }
    
    /**
     * Appends rows after any existing ones; it does nothing without a live table.
     */
    public void setItems(String[] items){
     if(tableField!=null && !tableField.isDisposed())
     {
        for(String s:items){
            TableItem ti=new TableItem(tableField, SWT.NONE);
            ti.setText(0, s);   
          }   
     }
    }
    /**
     * Null when there is no live table.
     */
    public TableItem getItem(int index){
        if(tableField!=null && !tableField.isDisposed())
        {
            return tableField.getItem(index);
        }
        return null;
    }

    public void deselectAll() {
        if (tableField!=null && !tableField.isDisposed())
        tableField.deselectAll();
    }
}
