/*
 * Holds the state of one checkbox choice (name, selected, allowed, accessible description) and
 * builds an SWT check Button from it when asked. Each setter stores its value and passes it to the
 * button only while a live button exists, so setters work both before and after create. create
 * copies the stored state and listeners onto a new button. dispose detaches the listeners and
 * drops the references. lastSelected, previousSelected, firstTime and lastButton are plain state
 * that callers read and write through the accessors.
 */
package com.eldano.qutf.ui.model.attribute.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public abstract class AbstractChoiceItem {
    protected String name;
    protected boolean selected;
    protected boolean allowed;
    protected Accessible accessible;
    protected AccessibleListener accessibleListener;
    protected String accessibleDescription;

    protected Button box;
    protected IWidgetSettings settings;
    protected SelectionListener selectionListener;
    protected FocusListener focusListener;
    public boolean lastSelected = true;
    protected boolean previousSelected = false;
    public boolean firstTime = true;
    protected String lastButton = "";

    public AbstractChoiceItem(String name, IWidgetSettings settings) {
        // Assert.isTrue throws when its condition is false, so a null name or null settings never
        // gets past construction.
        Assert.isTrue(name != null, "Name cannot be null.");
        Assert.isTrue(settings != null, "Settings cannot be null.");
        allowed = true;
        this.name = name;
        this.settings = settings;
        accessibleDescription = null;
    }
    
    public AbstractChoiceItem(String name, IWidgetSettings settings, String accessibleDescription) {
    	// Delegating keeps the null checks, and the description is used only if create is called
    	// with accessibility enabled.
    	this(name, settings);
    	this.accessibleDescription = accessibleDescription;

	}

	public FocusListener getFocusListener() {
		return focusListener;
	}

	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
	}

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        // With no live box yet, the listener is only stored, and create attaches it later.
        if (box != null && !box.isDisposed()) {
            box.addSelectionListener(selectionListener);
        }
    }
    
    public void create(Composite buttonsParent, boolean enableAccessibility) {
        if (buttonsParent == null || buttonsParent.isDisposed()) {
            return;
        }
        // A live box is never rebuilt, so a repeated create does nothing, even when given another
        // parent.
        if (box == null || box.isDisposed()) {
        	box = new Button(buttonsParent, SWT.CHECK);
            box.setText(name);
            accessible = box.getAccessible();
            settings.setupControl(box);
            // Setters called before create only updated fields, so their values are copied onto
            // the new button here.
            box.setSelection(selected);
            // Calling setAllowed again applies the foreground colour now that a box exists.
            setAllowed(allowed);
            // The accessible name is replaced only when a description is set and accessibility is
            // requested; otherwise the button's own text is used.
            if(accessibleDescription != null && enableAccessibility)
            {
            	accessibleListener = new AccessibleAdapter() {
            		public void getName(AccessibleEvent e) {
            			e.result = accessibleDescription;
            		}
            	};
            	box.getAccessible().addAccessibleListener(
            			accessibleListener);
            }

            if (selectionListener != null) {
                box.addSelectionListener(selectionListener);
            }
            
            if(focusListener != null) {
            	box.addFocusListener(focusListener);
            }
        }
    }
    
    public void create(Composite buttonsParent) {
    	if (buttonsParent == null || buttonsParent.isDisposed()) {
            return;
        }
    	// The one-argument form always turns accessibility on.
    	create(buttonsParent, true);
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (box != null && !box.isDisposed()) {
            // The stored listener is taken off while the selection is set and then put back, so
            // only user clicks reach it.
            if (selectionListener != null) {
                box.removeSelectionListener(selectionListener);
            }
            box.setSelection(selected);
            if (selectionListener != null) {
                box.addSelectionListener(selectionListener);
            }
        }
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
        if (box != null && !box.isDisposed()) {
            int color = allowed ? SWT.COLOR_BLACK : SWT.COLOR_DARK_RED;
            // Allowed choices are drawn in black and disallowed ones in dark red.
            // Display.getCurrent() gives a display only on the UI thread, so this must run there.
            box.setForeground(Display.getCurrent().getSystemColor(color));
        }
    }
    
    public void setEnabled(boolean enable) {
    	if (box != null && !box.isDisposed()) {
            box.setEnabled(enable);
        }
    }
    
    /**
     * Only the button text changes; the name field stays the same, so create and the owning
     * editor's map key still use the old name. Packing the box and then its parent lets the new
     * text length take effect in the layout.
     */
    public void setCheckBoxName(String name) {
    	if (box != null && !box.isDisposed()) {
    		box.setText(name);
    		box.pack();
    		box.getParent().pack();
    	}
    }

    /**
     * Listeners are removed before the button is disposed. Because settings is set to null
     * afterwards, create must not be called on this item again.
     */
    public void dispose() {
        if (box != null && !box.isDisposed()) {
            if (selectionListener != null) {
                box.removeSelectionListener(selectionListener);
            }
            if (focusListener != null) {
                box.removeFocusListener(focusListener);
            }
            if(accessibleListener != null) {
            	(box.getAccessible()).removeAccessibleListener(
            			accessibleListener);
            }
            box.dispose();
        }
        selectionListener = null;
        focusListener = null;
        box = null;
        settings = null;
        accessibleListener = null;
    }
    
    /**
     * Returns null before create and after dispose.
     */
    public Control getControl() {
    	return box;
    }

	public Button getBox() {
		return box;
	}
	
	/**
	 * Swaps in a button without disposing the old one or attaching the stored listeners.
	 */
	public void setBox(Button b) {
		box = b;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public boolean isSelected() {
		return selected;
	}

	public Accessible getAccessible() {
		return accessible;
	}

	public void setAccessible(Accessible a) {
		accessible = a;
	}

	public String getAccessibleDescription() {
		return accessibleDescription;
	}

	public void setAccessibleDescription(String accessibleDescription) {
		this.accessibleDescription = accessibleDescription;
	}

	public boolean isLastSelected() {
		return lastSelected;
	}

	public void setLastSelected(boolean lastSelected) {
		this.lastSelected = lastSelected;
	}

	public String getLastButton() {
		return lastButton;
	}

	public void setLastButton(String lastButton) {
		this.lastButton = lastButton;
	}

	public boolean isPreviousSelected() {
		return previousSelected;
	}

	public void setPreviousSelected(boolean previousSelected) {
		this.previousSelected = previousSelected;
	}
    
}
