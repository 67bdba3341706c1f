package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.FilteredCombo;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.border.Border;

/**
 * A field editor for a combo box type preference.
 */
public class FilteredComboBoxFieldEditor extends ComboBoxFieldEditor {

	/**
	 * The <code>Combo</code> widget.
	 */
	private FilteredCombo filteredCombo;
	protected Listener scrollPageListener;

	/**
	 * Creates a new combo box field editor
	 */
  public FilteredComboBoxFieldEditor(IWidgetSettings widgetSet) {
    super(widgetSet);
  }//end constructor

  public FilteredCombo getFilteredCombo() {
    return filteredCombo;
  }//end getFilteredCombo()

  public void setFilteredCombo(FilteredCombo filteredCombo) {
    this.filteredCombo = filteredCombo;
  }//end setFilteredCombo()

  public FilteredCombo getFilteredComboField() {
    return filteredCombo;
  }//end getFilteredComboField()

	/**
	 * Closes an open drop down when the page is moved while the text field
	 * has focus.
	 */
	private void registerListener() {
	  Control focus = getFocusControl();
	  Composite scroll = super.getScrolledParent(focus);

	  if (scroll == null) {
	    return;
	  }//end if - not using scroll pane
	  
	  // Only acts on a focused combo whose text was typed into, so moving the page never closes a
	  // list the user opened without typing.
	  scrollPageListener = new Listener() {
	    public void handleEvent(Event event) {
	      if (filteredCombo != null && !filteredCombo.isDisposed() &&
	      	  !filteredCombo.getTextField().isDisposed() &&
	      	  filteredCombo.getTextField().isFocusControl() &&
	      	  filteredCombo.isTextModified()) {
	      	if (filteredCombo.isDropped()) {
	      	  filteredCombo.dropDown(false);
	      	}//end if - drop down showing

	      }//end if - field has focus

	    }//end handleEvent()

	   };//end Listener
	   
	   // The filter is global to the display and keeps this editor reachable until dispose()
	   // removes it. It must be added on the UI thread, where Display.getCurrent() is set.
	   Display.getCurrent().addFilter(SWT.Move, scrollPageListener);
	   
	}//end registerListener()

	/**
	 * The label takes the first column, so the combo spans the rest; with 2 columns the span is 1
	 * and the combo grabs the spare width. The layout data must be a GridData.
	 */
	protected void adjustForNumColumns(int numColumns) {
	  GridData gd = (GridData) filteredCombo.getLayoutData();
		gd.horizontalSpan = numColumns - 1;
		// If only one column, force the combo to be as big as
		// the content string dictates
		gd.grabExcessHorizontalSpace = (gd.horizontalSpan == 1);
	}//end adjustForNumColumns()

	/**
	 * The store holds the element value, but the combo shows its matching item, so the value is
	 * mapped before display while stringValue keeps the raw stored value.
	 */
	protected void doLoad() {
		if (filteredCombo != null) {
			String value = getPreferenceStore().getString(getPreferenceName());
			Object listValue = mapFromTo(listContentProvider.getElements(this),
										 getItems(), value);
			filteredCombo.setText(listValue.toString());
			stringValue = value;
		}//end if filteredCombo != null
	}//end doLoad()

	protected void doLoadDefault() {
		if (filteredCombo != null) {
			String value = getPreferenceStore().getDefaultString(getPreferenceName());
			Object listValue = mapFromTo(listContentProvider.getElements(this),
										 getItems(), value);
			filteredCombo.setText(listValue.toString());
			valueChanged();
		}//end if filteredCombo != null
	}//end doLoadDefault()

	protected void doStore() {
	  // Reverse of doLoad(): the shown item is mapped back to its element before storing.
	  Object val = mapFromTo(getItems(), listContentProvider.getElements(this),
	    filteredCombo.getText());
	  getPreferenceStore().setValue(getPreferenceName(), val.toString());

	}//end doStore()

	/**
	 * Returns this field editor's combo control.
	 * 
	 * @param parent
	 *            the parent control
	 * @return the combo control
	 */
	protected FilteredCombo getFilteredComboControl(Composite parent) {
		// Built once. Later calls only check that the same parent is passed.
		if (filteredCombo == null) {
		  String accessibleDescription = null;
	    
	    if (getQuestion() != null) {
	      // The spoken description gets " required field" appended when the question is marked
	      // required.
	      accessibleDescription = StringUtils.trimToEmpty(getQuestion().getDescription() +
	   	    			(getQuestion().getRequired().equals(Decision.TRUE) ?
	   	    			    " required field" : ""));
	    }//end if - not null
      else {
        accessibleDescription = null;
      }//end if - no schema attr
	    
	    setAccessibleDescription(accessibleDescription);
	    
	    
	    int style = getSettings().getStyle("Combo.Style");
	    Color bg = getSettings().getColor("Combo.Background");
	    if (bg == null) bg = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	    Color fg = getSettings().getColor("Combo.Foreground");
	    Font font = getSettings().getFont("Combo.Font");

		  Border border = getSettings().getBorder("Combo.Border");
		  
		  // With a border, the combo is nested inside a BorderedControl, which is then the combo's
		  // parent.
		  if (border != null) {
		    borderedControl = new BorderedControl(parent, SWT.NONE, border);
			  filteredCombo = new FilteredCombo(borderedControl, style);
		  }//end if not null
		  else {  
			  filteredCombo = new FilteredCombo(parent, style);
		  }//end if no border
		  
		  setAccessible(filteredCombo.getAccessible());
	
		  filteredCombo.setFont(font);
		  filteredCombo.setBackground(bg);
		  filteredCombo.setForeground(fg);
		  
			filteredCombo.setItems(getItems());
			
      if (accessibleDescription != null) {
		    accessibleListener = new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = getAccessibleDescription();
					}
				};

        filteredCombo.getAccessible().addAccessibleListener(accessibleListener);
      }//end if description exists

		  setAccessible(filteredCombo.getAccessible());
			
		  if (valueProvider != null) {
		    stringValue = labelProvider.getText(valueProvider.getValue());
		  }//end if valueProvider not null
		  
      // This runs after the Combo.Font setting above, so the parent's font is the one that stays.
      filteredCombo.setFont(parent.getFont());
      focusAdapter = new FocusAdapter() {
          public void focusGained(FocusEvent e) {
              reveal();
              refreshValidState();
          }//end focusGained()

          public void focusLost(FocusEvent e) {
          	if (validateStrategy == VALIDATE_ON_FOCUS_LOST) {
          	  valueChanged();	
          	}//end if we should validate on focus lost
          	
          }//end focusLost()

      }; //end FocusAdapter()

			modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
	      	if (validateStrategy == VALIDATE_ON_KEY_STROKE) {
	      		
						// valueChanged() can set the combo text again, which fires this listener
						// again; the lock stops that loop.
						if (modifyLock == true) {
							return;
						}
						modifyLock = true;
						valueChanged();
						modifyLock = false;
	      	}
				}
			};

			disposeListener = new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					FilteredComboBoxFieldEditor.this.dispose();
				}
			};

			filteredCombo.addFocusListener(focusAdapter);
			
			// The initial text is set before the modify listener is added, so building the control
			// does not count as an edit.
			setStringValue(stringValue);
			filteredCombo.addModifyListener(modifyListener);
			
			filteredCombo.addDisposeListener(disposeListener);
			
			// Must come after the combo exists, because the scrolled parent is found from
			// getFocusControl().
			registerListener();
			
		} else {
			checkParent(filteredCombo, parent);
		}
		return filteredCombo;
	}//end getFilteredComboControl()

  protected void setStringValue(String newValue) {
		// Skipped while a keystroke is being validated, so the text being typed is not replaced
		// halfway.
		if (modifyLock == true) {
			return;
		}
		String oldValue = stringValue;
		stringValue = labelProvider.getText(mapFromTo(elements, 
													  items, newValue));
		if (filteredCombo != null) {
			// The lock keeps the modify listener from treating this programmatic setText as a user
			// edit.
			modifyLock = true;
			filteredCombo.setText(stringValue);
			modifyLock = false;
		}
    // Fires whenever a listener is set, even if the value did not change.
    if (valueChangeListener != null) {
      PropertyChangeEvent event = new PropertyChangeEvent(this, 
				  IPropertyEditor.VALUE, oldValue, newValue);			
      valueChangeListener.valueChange(event);			
    } 

	}//end setStringValue()


  protected void valueChanged() {
  	setPresentsDefaultValue(false);
		boolean oldState = isValid;
		refreshValidState();

		// A state event fires only when validity flips.
		if (isValid != oldState) {
			fireStateChanged(IS_VALID, oldState, isValid);
		}

		String oldValue = stringValue;
		String newValue = filteredCombo.getText();
		
		newValue.equals(oldValue);
	 
	  if (valueProvider != null) {
	    if (valueChangeListener != null) {
	      stringValue = labelProvider.getText(mapFromTo(getItems(),
				  listContentProvider.getElements(this), newValue));
	      // Fires only with a value provider and listener present, and only when the mapped label
	      // differs from the previous one.
	      if ((stringValue != null) && !stringValue.equals(oldValue)) {
					PropertyChangeEvent event = new PropertyChangeEvent(this, 
								IPropertyEditor.VALUE, oldValue, stringValue);
					valueChangeListener.valueChange(event);
      	}//end if value changed
		  }//end if valueChangeListener param not null
		}//end if valueProvider != null
	}//end valueChanged()


	/**
	 * Returns this field editor's text field.
	 * 
	 * @return the text field
	 */
	private Text getTextField() {
		return filteredCombo.getTextField();
	}

	/**
	 * Performs a cut operation inside the text field.
	 */
	public void cut() {
	  // Acts only when the combo has focus, so the edit command reaches the focused field alone.
	  if (filteredCombo != null && !filteredCombo.isDisposed() &&
	      filteredCombo.isFocusControl()) {
		  Text text = getTextField();
		  if (text != null) {
			  text.cut();
		  }
	  }
	}

	/**
	 * Performs a copy operation inside the text field.
	 */
	public void copy() {
    if (filteredCombo != null && !filteredCombo.isDisposed() &&
      filteredCombo.isFocusControl()) {
	    Text text = getTextField();
	    if (text != null) {
		    text.copy();
	    }
    }//end if
	}

	/**
	 * Performs a paste operation inside the text field.
	 */
	public void paste() {
    if (filteredCombo != null && !filteredCombo.isDisposed() &&
      filteredCombo.isFocusControl()) {
	    Text text = getTextField();
	    if (text != null) {
		    text.paste();
	    }
    }//end if
	}

	public Control getFocusControl() {
		return filteredCombo;
	}//end getFocusControl()

	public Control[] getControls(Composite parent) {
		fParent = parent;
		return new Control[] {getLabelComposite(parent), 
				  getFilteredComboControl(parent)};
	}//end getControls()

	public void propertyChange(PropertyChangeEvent evt) {
	  
		if (IPropertyEditor.VALUE.equals(evt.getPropertyName())) {
			super.propertyChange(evt);
		}//end if
		if (IPropertyEditor.LIST_CONTENT.equals(evt.getPropertyName())) {
			String v = filteredCombo.getText();
		  // This editor stops listening to the provider while the items are replaced, so the
		  // resets below do not reach it as value changes.
		  valueProvider.removeValueChangeListener(this);
		  String[] tags = getItems();
		  filteredCombo.setItems(tags);
		  // Keeps the current text. If it matches no new item, the first item is chosen; with no
		  // items the text is left as is.
		  filteredCombo.setText(v);
		  int i = filteredCombo.getSelectionIndex();
		  valueProvider.addValueChangeListener(this);
		  if (i < 0 && tags != null && tags.length > 0) {
		    filteredCombo.setText(tags[0]);
		  }//end if no selection
		}//end if
	  
	}//end propertyChange

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
	  if (filteredCombo != null) {
  	  if (accessibleListener != null) {
  	    filteredCombo.getAccessible().removeAccessibleListener(accessibleListener);
  	    // added back, so the field keeps its spoken name whether enabled or not
  	    filteredCombo.getAccessible().addAccessibleListener(accessibleListener);
      }//end if not null

  		filteredCombo.setEnabled(enabled);
  		Color bg;

  		// Enabled and disabled states each use their own background and border keys. A missing
  		// color falls back to white or the system widget background.
  		if (enabled) {
  		  bg = getSettings().getColor("Combo.Background");
  	    if (bg == null) bg = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
  		  if (borderedControl != null && !borderedControl.isDisposed()) {
  		    borderedControl.setBorder(getSettings().getBorder("Combo.Border"));
  		  }//end if not null
  		}//end if enabled
  		else {
  		  bg = getSettings().getColor("Combo.Background.Disabled");
  	    if (bg == null) bg = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    		if (borderedControl != null && !borderedControl.isDisposed()) {
    		  borderedControl.setBorder(getSettings().getBorder("Combo.Border.Disabled"));
    		}//end if not null
  		}//end if not enabled
  
  		filteredCombo.setBackground(bg);
		}//end if filteredCombo not null
		
	}//end setEnabled()

	/**
	 * Calling this method will force widget disposal, hence garbage collection
	 * of objects referred to by this class and its members.
	 */
	public void dispose() {
  	// The display filter goes first, because it outlives the widgets and holds a reference to this
  	// editor.
  	if (scrollPageListener != null) {
  	  Display.getCurrent().removeFilter(SWT.Move, scrollPageListener);    
	  }//end if not null
  	scrollPageListener = null;
  	
	  if (filteredCombo != null && !filteredCombo.isDisposed()) {
  	  if (focusAdapter != null) {
  	    filteredCombo.removeFocusListener(focusAdapter);  
  	  }//end if not null
  	  
  	  if (modifyListener != null) {
  	    filteredCombo.removeModifyListener(modifyListener);  
  	  }//end if not null
  	  
  	  // The dispose listener is removed before the combo is disposed. Otherwise disposing the
  	  // combo would call dispose() again.
  	  if (disposeListener != null) {
  	    filteredCombo.removeDisposeListener(disposeListener);  
  	  }//end if not null
  	  
  	  if (getAccessible() != null && accessibleListener != null) {
  	    getAccessible().removeAccessibleListener(accessibleListener);
  	  }//end if not null
  	  
  	  if (accessibleListener != null) {
  	    filteredCombo.getAccessible().removeAccessibleListener(accessibleListener);
  	  }//end if not null
  	  
  	  if (keyAdapter != null) {
  	    filteredCombo.removeKeyListener(keyAdapter);
  	  }//end if not null
  	  
  	  // With a border, the BorderedControl is disposed separately below.
  	  filteredCombo.dispose();
	  }//end if not null or disposed
	  filteredCombo = null;
	  
  	if (borderedControl != null && !borderedControl.isDisposed()) {
  	  borderedControl.dispose();
	  }//end if not null or disposed
	  borderedControl = null;

  	// The editor must stop listening before the provider reference is dropped, or the provider
  	// keeps calling it.
  	if (valueProvider != null) {
		  valueProvider.removeValueChangeListener(this);
		  valueProvider = null;
  	}//end if valueProvider not null
		propertyEditor = null;
		
  	if (labelProvider != null) {
  	  labelProvider.dispose(); 
  	  labelProvider = null;
  	}//end if not null
  	if (listContentProvider != null) {
  	  listContentProvider.dispose(); 
  	  listContentProvider = null;
  	}//end if not null
  	
  	super.dispose();
	}//end dispose()



}//end class FilteredComboBoxFieldEditor
