/*
 * Base editor for a multiple-choice field. setPropertyEditor takes the value, list-content and
 * label providers as adapters of a property editor, starts empty choice collections, and registers
 * for value changes. A VALUE property change then makes the subclass rebuild its choices through
 * updateChoices. Choices are kept twice, in a map keyed by trimmed name and in a list in insertion
 * order. getControls returns the label plus one composite for the buttons. dispose unregisters,
 * disposes widgets and items, and clears every reference.
 */
package com.eldano.qutf.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.IListEditor;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * edit multiple choice.
 *
 */
public abstract class AbstractMultipleChoiceFieldEditor extends QMSFieldEditor
	implements IListEditor, IPropertyFieldEditor, PropertyChangeListener {
	
	/**
	 * Keys into the shared JFace color registry; every construction puts these RGB values under
	 * both keys again.
	 */
	public static final String COLOR_LIGHT_BLUE = "lightBlue";
	
	public static final String COLOR_WHTE = "white";

	protected IValueProvider valueProvider;
	protected ILabelProvider labelProvider;
	protected IListContentProvider listContentProvider;
	protected Composite list;
	protected Composite buttonsParent;
	
	protected String lastButton = "";
	
	/**
	 * This is the global JFace registry, so the colours registered here can be looked up anywhere
	 * in the application.
	 */
	protected final ColorRegistry colorRegistry = JFaceResources.getColorRegistry();

	protected Map<String, AbstractChoiceItem> choicesMap;
	protected List<AbstractChoiceItem> choicesArray;

	public AbstractMultipleChoiceFieldEditor(Question question) {
		super(question);
		
		registerColors();
	}

	public AbstractMultipleChoiceFieldEditor(IWidgetSettings settings) {
		super(settings);
		
		registerColors();
	}
	
	private void registerColors() {
	    colorRegistry.put(COLOR_LIGHT_BLUE, new RGB(0xDB, 0xE1, 0xEE));
	    colorRegistry.put(COLOR_WHTE, new RGB(0xFF, 0xFF, 0xFF));
	}

	/**
	 * set valueProvider listener.
	 */
	protected void init() {
		// valueProvider stays null until setPropertyEditor finds one, and in that case nothing is
		// registered.
		if (valueProvider != null) {
		    valueProvider.addValueChangeListener(this);
		}
	}

	/**
	 * fire value change.
	 */
	protected abstract void fireValueChange();

	/**
	 * create list.
	 *
	 * @param parent Composite.
	 * @return Composite
	 */
	protected Composite createListControl(Composite parent) {
		// The buttons composite is built once, and only that first build runs updateChoices. Later
		// calls hand the existing composite to checkParent along with the requested parent.
		if(buttonsParent == null || buttonsParent.isDisposed()) {
			buttonsParent = new Composite(parent, SWT.NONE);
			getSettings().setupControl(buttonsParent);
			buttonsParent.setLayout(new GridLayout());
			updateChoices();
		}
		else {
			checkParent(buttonsParent, parent);
		}
		return buttonsParent;
	}

	@Override
	public Control[] getControls(Composite parent) {
		 fParent = parent;
		// The label comes first and the buttons composite second, which gives the two controls
		// getNumberOfControls reports.
		return new Control[] {getLabelComposite(parent), createListControl(parent)};
	}

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    	 // The property name is compared without regard to case, and any other property is
    	 // ignored.
    	 if (IPropertyEditor.VALUE.equalsIgnoreCase(evt.getPropertyName())) {
         	updateChoices();
         }
    }

	/**
	 * Return the list control.
	 *
	 * @return Control
	 */
	protected Control getListControl() {
		return list;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The base editor is updated first; each item is then updated, and the loop is skipped
		// when no choices exist, for example before setPropertyEditor.
		super.setEnabled(enabled);
		if(choicesArray == null || choicesArray.isEmpty()) {
			return;
		}
		for(AbstractChoiceItem aci : choicesArray) {
			aci.setEnabled(enabled);
		}
	}

	@Override
	public Control getFocusControl() {
		if(choicesArray == null || choicesArray.isEmpty()) {
			return null;
		}
		// Focus goes to the first choice in insertion order; its control is null if that item has
		// not been created.
		return choicesArray.get(0).getControl();
	}
	
	@Override
	public void setPropertyEditor(IPropertyEditor editor) {
		propertyEditor = editor;
		// A null editor keeps the current providers and choices, and init then registers with
		// whatever provider is already set.
		if (propertyEditor != null) {
		    // init() below registers with the new provider, so the old one lets go of this editor.
		    if (valueProvider != null) {
		        valueProvider.removeValueChangeListener(this);
		    }
		    valueProvider = propertyEditor.getAdapter(IValueProvider.class);

		    listContentProvider = propertyEditor.getAdapter(IListContentProvider.class);
		    labelProvider = propertyEditor.getAdapter(ILabelProvider.class);
    		// Each new editor starts the choices empty, and addChoice and removeChoice depend on
    		// these collections being non-null.
    		choicesMap = new HashMap<String, AbstractChoiceItem>();
    		choicesArray = new ArrayList<AbstractChoiceItem>();
		}

		init();
	}
	
	@Override
	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	@Override
	public void setListContentProvider(IListContentProvider listContentProvider) {
		this.listContentProvider = listContentProvider;
	}

	/**
	 * Layout, load, store and clipboard hooks do nothing here, because the controls are produced
	 * by getControls.
	 */
	@Override
	protected void doFillIntoGrid(Composite composite, int numColumns) {

	}

	@Override
	public int getNumberOfControls() {
	    return 2;
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {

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

	@Override
	public void dispose() {
	    // Order: stop listening to the provider, dispose the composites, dispose the choice items,
	    // then the base editor.
	    propertyEditor = null;

	    if (valueProvider != null) {
    	    valueProvider.removeValueChangeListener(this);
    	    valueProvider = null;
	    }
	    labelProvider = null;
	    listContentProvider = null;

	    if (list != null && !list.isDisposed()) {
	        list.dispose();
	    }
	    list = null;
	    
	    if(buttonsParent != null && !buttonsParent.isDisposed()) {
	    	buttonsParent.dispose();
	    }
	    buttonsParent = null;
	    
	    // Each item sits in both collections, so it gets dispose twice; the second call finds box
	    // null and only clears fields again.
	    AbstractChoiceItem aci = null;
	    if(choicesMap != null) {
		    for(String choiceName : choicesMap.keySet()) {
			   	choiceName = choiceName.trim();
			   	aci = choicesMap.get(choiceName);
			   	aci.dispose();
		    }
		    choicesMap.clear();
		    choicesMap = null;
	    }
	    if(choicesArray != null) {
		    for(AbstractChoiceItem item : choicesArray) {
			   	item.dispose();
		    }
		    choicesArray.clear();
		    choicesArray = null;
	    }
	    super.dispose();
	}
	
	/**
	 * The map key is the trimmed name, so "A" and "A " share one entry: the map keeps the later
	 * item while the list holds both.
	 */
	protected void addChoice(AbstractChoiceItem choice) {		
   		choicesMap.put(choice.getName().trim(), choice);
   		choicesArray.add(choice);
	}
	
	/**
	 * The item is looked up by trimmed name, removed from both collections, and disposed.
	 */
	protected void removeChoice(AbstractChoiceItem choice) {
		choicesMap.remove(choice.getName().trim());
		choicesArray.remove(choice);
		choice.dispose();
	}

	protected abstract void updateChoices();
	
	/**
	 * The live list is returned, so changes the caller makes show up here; it is null before
	 * setPropertyEditor and after dispose.
	 */
	public List<AbstractChoiceItem> getChoices() {
		return choicesArray;
	}
}
