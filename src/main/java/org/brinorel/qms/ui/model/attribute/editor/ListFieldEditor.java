package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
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
import org.eclipse.swt.widgets.List;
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
 * QMS list field editor.
 * 
 */
public class ListFieldEditor extends QMSFieldEditor implements
		IListEditor, IPropertyFieldEditor, SelectionListener,
		PropertyChangeListener, IPropertyEditorListener {

	// The list control.
	private List listField;

	// dispose listener to remove listeners from the list field.
	private DisposeListener disposeListener;

	// The property editor to get object values from.
	protected IPropertyEditor propertyEditor;

	// Provider for list labels.
	protected ILabelProvider labelProvider;

	// Provider for list items.
	protected IListContentProvider listContentProvider;

	// Listener for accessibility events.
	protected AccessibleListener accessibleListener;

	// Provider for values.
	protected IValueProvider valueProvider;

	// Change listener for selections.
	protected IValueChangeListener valueChangeListener;
	
	/**
	 * Only read when the list control is first created, so setSearchable must be called before
	 * getControls or getListControl.
	 */
	boolean bSearchable = false;
	
	/**
	 * Labels from the last getItems call. The search box filters from this array, and it stays
	 * null until a content provider has supplied elements.
	 */
	String[] allItems;
	
	Text textSearch;

	// SingleSelection fro list control, default value is multiple selection
	boolean singleSelection = false;
	
	// A border decorator for the list control.
	private BorderedControl borderedControl;

	/**
	 * Constructor.
	 */
	public ListFieldEditor() {
		this(null);
	}

	/**
	 * Constructor.
	 * 
	 * @see org.brinorel.qms.ui.widget.IWidgetSettings
	 */
	public ListFieldEditor(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * Get the list field control.
	 * 
	 * @return the list field.
	 */
	public List getListField() {
		return listField;
	}

	/**
	 * Set the model provider for this editor.
	 * 
	 * @see IPropertyEditor
	 */
	@Override
	public void setPropertyEditor(IPropertyEditor editor) {
		propertyEditor = editor;
		if (propertyEditor != null) {
			// Get providers and listeners.
			setLabelProvider(propertyEditor
					.getAdapter(ILabelProvider.class));
			setListContentProvider(propertyEditor
					.getAdapter(IListContentProvider.class));
			setValueProvider(propertyEditor
					.getAdapter(IValueProvider.class));
			valueChangeListener = propertyEditor
					.getAdapter(IValueChangeListener.class);
			propertyEditor.addPropertyEditorListener(this);
		}
	}

	public void setSearchable(boolean searchable) {
		this.bSearchable = searchable;
	}
	/**
	 * Set the label provider for this editor.
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider
	 */
	@Override
	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	/**
	 * Set the list item provider for this editor.
	 * 
	 * @see org.brinorel.qms.ui.model.attribute.IListContentProvider
	 */
	@Override
	public void setListContentProvider(IListContentProvider listContentProvider) {
		this.listContentProvider = listContentProvider;
	}

	/**
	 * Set the value provider for this editor.
	 * 
	 * @see org.brinorel.qms.ui.model.IValueProvider
	 */
	public void setValueProvider(IValueProvider valueProvider) {
		// The previous provider, if any, stops sending its value changes here.
		if (this.valueProvider != null) {
			this.valueProvider.removeValueChangeListener(this);
		}
		this.valueProvider = valueProvider;
		// The provider must be non-null. This editor then receives its value changes through
		// propertyChange.
		this.valueProvider.addValueChangeListener(this);
	}

	/**
	 * Not used by this editor.
	 */
	@Override
	protected void doFillIntoGrid(Composite composite, int numColumns) {
	}

	/**
	 * Get the number of columns utilised by this editor.
	 */
	@Override
	public int getNumberOfControls() {
		// One column for the label composite and one for the list, matching the two controls
		// returned by getControls.
		return 2;
	}

	/**
	 * Column difference notification method.
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {
	}

	/**
	 * Override parent load.
	 */
	@Override
	protected void doLoad() {
	}

	/**
	 * Override parent load default.
	 */
	@Override
	protected void doLoadDefault() {
	}

	/**
	 * Override parent store.
	 */
	@Override
	protected void doStore() {
	}

	/**
	 * Get list field control, will create control if one doesn't exist.
	 * 
	 * @param parent the widget parent.
	 * @return list field control.
	 */
	protected List getListControl(Composite parent) {
		
		
		// The control is built only once. Later calls only check the parent, so search, selection
		// mode and accessibility settings apply only to the first call.
		if (listField == null) {
			
			if(bSearchable)
			{
				createSearchText(parent);
			}
			String accessibleDescription = null;
			
			if(getQuestion() != null)
			{
				// The description gets " required field" appended when the question is marked
				// required. trimToEmpty strips outer whitespace.
				accessibleDescription = StringUtils.trimToEmpty(this.getQuestion().getDescription() + (this.getQuestion().getRequired().equals(Decision.TRUE)? " required field":""));
			}
			else
			{
				accessibleDescription = null;
			}
			setAccessibleDescription(accessibleDescription);
			
			// Read once at creation, so setSingleSelection has no effect on a list that already
			// exists.
			int selection = isSingleSelection()?SWT.SINGLE:SWT.MULTI;
			// Create list control.
			int style = getSettings().getStyle("List.Style") | selection
					| SWT.V_SCROLL | SWT.H_SCROLL;
			
			Border border = getSettings().getBorder("List.Border");
			
			if(border != null)
			{
				// With a border, the list becomes a child of the bordered control, which dispose
				// also disposes.
				borderedControl = new BorderedControl(parent, SWT.NONE, border);
				getSettings().setupControl(borderedControl);
				listField = new List(borderedControl, style);
			}
			else
			{
				listField = new List(parent, style);
			}
			
			accessibleListener = new AccessibleAdapter() {
				
				@Override
				public void getName(AccessibleEvent event) {
					event.result = ListFieldEditor.this.getAccessibleDescription();					
				}
			};
			// The name listener is attached only when a question exists. Without one, the
			// accessible name is left to the platform.
			if(accessibleDescription != null)
			{
				listField.getAccessible().addAccessibleListener(accessibleListener);
			}
			
			
			setAccessible(listField.getAccessible());
			
			getSettings().setupControl(listField);

			
			// Fill the list with items from the content provider.
			listField.setItems(getItems());
			
		
			// Listen for focus changes, model integrity errors will be
			// displayed on focus gained.
			focusAdapter = new FocusAdapter() {

				public void focusGained(FocusEvent e) {
					refreshValidState();
				}

				public void focusLost(FocusEvent e) {
				}
				
				
			};
			// Dispose of this editor when the list field is disposed.
			disposeListener = new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					ListFieldEditor.this.dispose();
				}
			};
			// Add listeners.
			listField.addSelectionListener(this);
			listField.addFocusListener(focusAdapter);
			listField.addDisposeListener(disposeListener);

		} else {
			
			
			checkParent(listField, parent);
		}
		return listField;
	}

	
	public Text getTextControl(){
		return this.textSearch;
	}
	private void createSearchText(Composite parent) {
		 
		Border border = getSettings().getBorder("Text.Border");
		Composite main = WidgetToolkit.createComposite(parent, 5,1);
		
		GridLayout layout = (GridLayout) main.getLayout();
		layout.marginHeight = 5;
		
		Composite textParent = main;
		
		if(border != null)
		{
			BorderedControl borderedControl = new BorderedControl(main, SWT.NONE, border);
			getSettings().setupControl(borderedControl);
			textParent = borderedControl;
		}

		 
		textSearch = new Text(textParent, getSettings().getStyle("Text.Style"));
		textSearch.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		textSearch.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				Text t = (Text) e.widget;
				String s = t.getText();

				searchTextChanged(s);
			}
		});
		
		WidgetToolkit.createLabel(main, "Matching values: ", GridData.FILL_HORIZONTAL);
	}
	private void searchTextChanged(String text) {
		
		// The TreeSet sorts the labels and drops duplicates. The ordering is case-sensitive, so
		// "Alpha" comes before "alpha".
		Set<String> items = new TreeSet<String>();
		
		for(String s: allItems)
		{
			items.add(s);
		}
		
		
		java.util.List<String> list = new ArrayList<String>();
		boolean found = false;
		// Keep the sorted items starting at the first match.
		for(String s:items)
		{	
			if(found)
			{
				list.add(s);
				continue;
			}
			// This is a jump, not a filter: every item after the first prefix match is kept. For
			// example, with items "beta", "Alpha", "gamma" and text "b", the list shows "beta" and
			// "gamma". Empty text matches the first item, so the whole sorted list is shown.
			if(s.toLowerCase().startsWith(text.toLowerCase()))
			{
				list.add(s);
				found = true;
			}
		}
		listField.setItems(list.toArray(new String[0]));
		if(!list.isEmpty())
		{
			// The first shown item is selected and written to the model. When nothing matches, the
			// list empties and the model keeps its old value.
			listField.setSelection(0);
			updateModel(new String[]{listField.getItem(0)});
		}
	}

	/**
	 * Get the focus control for this editor.
	 */
	@Override
	public Control getFocusControl() {
		return listField;
	}

	/**
	 * Get the controls associated with this editor.
	 */
	@Override
	public Control[] getControls(Composite parent) {
		fParent = parent;
		return new Control[] { getLabelComposite(parent),
				getListControl(parent) };
	}

	/**
	 * Set the enabled state for this editor. Overrides parent setting.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (listField != null) {
			listField.setEnabled(enabled);
			if(!enabled)
			{
				// Disabling also clears both the selection and the stored value.
				listField.setSelection(new int[0]);
				updateModel(new String[0]);
			}
		}
	}

	/**
	 * Dispose of class objects for garbage collection.
	 */
	@Override
	public void dispose() {
		if (listField != null && !listField.isDisposed()) {
			listField.removeFocusListener(focusAdapter);
			// The dispose listener is removed before listField.dispose(), so disposing the widget
			// does not call this method again.
			listField.removeDisposeListener(disposeListener);
			listField.removeSelectionListener(this);
			if(accessibleListener != null)
			{
				listField.getAccessible().removeAccessibleListener(accessibleListener);
			}
			listField.dispose();
		}
		listField = null;
		focusAdapter = null;
		disposeListener = null;
		if (valueProvider != null) {
			valueProvider.removeValueChangeListener(this);
			valueProvider = null;
		}
		if (propertyEditor != null) {
			propertyEditor.removePropertyEditorListener(this);
			propertyEditor = null;
		}
		
		if(borderedControl != null && !borderedControl.isDisposed())
		{
			borderedControl.dispose();
		}
		borderedControl = null;
		
		
		labelProvider = null;
		listContentProvider = null;
		super.dispose();
	}

	/**
	 * Get the list items from the content provider.
	 *
	 */
	private String[] getItems() {
		if (listContentProvider != null) {
			// Each element must get a label, so a label provider is required whenever a content
			// provider is set.
			Object[] elements = listContentProvider.getElements(this);
			allItems = new String[elements.length];
			for (int i = 0; i < elements.length; i++) 
			{
				allItems[i] = labelProvider.getText(elements[i]);
			}
		}
		// Without a content provider, this returns the previous labels, which may be null.
		return allItems;
	}

	/**
	 * Cut method, not required for list fields at this time.
	 */
	@Override
	public void cut() {
	}

	/**
	 * Copy method, not required for list fields at this time.
	 */
	@Override
	public void copy() {
	}

	/**
	 * Paste method, not required for list fields at this time.
	 */
	@Override
	public void paste() {
	}

	/**
	 * Delete method, not required for list fields at this time.
	 */
	@Override
	public void delete() {
	}

	/**
	 * Update the list model from the list field selection.
	 * 
	 * @param selected
	 *            the selected items.
	 */
	private void updateModel(String[] selected) {
		
		if (valueProvider != null) {
			// The listener is detached around setValue so the model change is not echoed back
			// through propertyChange into updateEditor.
			valueProvider.removeValueChangeListener(this);
			valueProvider.setValue(selected);
			valueProvider.addValueChangeListener(this);
		}

	}

	/**
	 * Selection listener implementation.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (listField != null && !listField.isDisposed()) {
			// The selection listener is detached while the model is updated, so selection changes
			// caused by the update are not handled again.
			listField.removeSelectionListener(this);
			String[] selected = listField.getSelection();
			updateModel(selected);
			listField.addSelectionListener(this);
		}
	}

	/**
	 * Default selection - not used by this editor.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
	}

	/**
	 * The property change event fired off by the property editor.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The value provider must still be set. The new value must be a String[] or null, and null
		// clears the selection.
		valueProvider.removeValueChangeListener(this);
		updateEditor((String[]) evt.getNewValue());
		valueProvider.addValueChangeListener(this);
	}

	/**
	 * Utility method to set the selection state of the list field.
	 * 
	 * @param value
	 *            set of selected items.
	 */
	private void updateEditor(String[] value) {
		if (listField != null) {
			if (value == null) {
				listField.deselectAll();
			} else {
				listField.setSelection(value);
			}
		}
	}

	@Override
	public void inputChangeEvent(PropertyEditorEvent e) {
		// The event source must be a PropertyEditor. The old editor's listener is removed first
		// because setPropertyEditor registers this editor again. The list is then reloaded and the
		// stored value cleared, so listField must already exist.
		PropertyEditor pe = (PropertyEditor) e.getSource();
		if (propertyEditor != null) {
			propertyEditor.removePropertyEditorListener(this);
		}
		setPropertyEditor(pe);
		listField.setItems(getItems());
		updateModel(new String[0]);
	}

	@Override
	public void valueChangeEvent(PropertyEditorEvent e) {
	}
	
	public boolean isDisposed() {
		// Also true when no list exists, as before getControls or after dispose().
		return listField == null || listField.isDisposed();
	}

	public boolean isSingleSelection() {
		return singleSelection;
	}

	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	public int getSelectionCount() {
		
		if(listField != null && !listField.isDisposed())
		{
			return listField.getSelectionCount();
		}
		
		// -1, rather than 0, signals that no live list control exists.
		return -1;
	}

	public int[] getSelectionIndices() {
		if(listField != null && !listField.isDisposed())
		{
			return listField.getSelectionIndices();
		}
		
		return new int[0];
	}

	public String[] getSelection() {
		
		if(listField != null && !listField.isDisposed())
		{
			return listField.getSelection();
		}
		return new String[0];
	}

	public void setSelection(int index) {
		if(listField != null && !listField.isDisposed())
		{
			listField.setSelection(index);
		}
	}

	public void setItems(String[] items) {
		if(listField != null && !listField.isDisposed())
		{
			listField.setItems(items);
		}
	}

	public String getItem(int index) {
		if(listField != null && !listField.isDisposed())
		{
			return listField.getItem(index);
		}
		
		// An empty string is returned when there is no live list control, whatever the index.
		return "";
	}
	
	public void setSelection(String s[]) {
		if(listField != null && !listField.isDisposed())
		{
			listField.setSelection(s);
		}
	}

	public void deselectAll() {
		if(listField != null && !listField.isDisposed())
		{
			listField.deselectAll();
		}
	}
	
}
