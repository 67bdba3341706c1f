package org.brinorel.qms.ui.model.attribute.editor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.MultiEditorInnerPane;
import org.eclipse.ui.internal.PartPane;
import org.eclipse.ui.internal.PartSite;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * The basic API needed by a cell editor wishing to use a JFace field editor
 * to edit its value.
 * 
 *
 */
public abstract class QMSFieldEditor extends FieldEditor implements IFieldEditor {

	/**
	 * Property name constant indicating a change in the validity of the value.
	 */
	public static final String IS_VALID = "field_editor_is_valid";

	/**
	 * Property name constant indicating a change in the value.
	 */
	public static final String VALUE = "field_editor_value";
	
	/**
	 * Returns the workbench part reference containing the given part or null if not found.
	 * 
	 * @param iep The workbench part to find.
	 * 
	 * @return The reference for the workbench part or null if not found. 
	 */
	public IWorkbenchPartReference getReference(IWorkbenchPart iep) {
		
		// A null part has no reference; this also covers having no active part.
		if (iep == null)
			return null;
		
		IWorkbenchPartSite iepSite = iep.getSite();
		// Only sites backed by the workbench's internal PartSite expose a pane, so any other site
		// implementation yields null.
		if (!(iepSite instanceof PartSite)) {
			return null;
		}
		
		PartSite partSite = (PartSite)iepSite;
		PartPane partPane = partSite.getPane();
		if (partPane instanceof MultiEditorInnerPane) {
			// Inner panes of a multi-editor use the reference of their parent pane
			MultiEditorInnerPane mep = (MultiEditorInnerPane)partPane;
			return mep.getParentPane().getPartReference();
		}
		
	    return partSite.getPartReference();
		
	}
	
	/**
	 * Chooses between the two label layouts. The alternative one is used only when all of these
	 * hold: the active part's id equals ID, the session has a "508OpeningAssessment" attribute,
	 * and "enable508features" is exactly "true". The comparison is case-sensitive and null-safe.
	 * Both builders reuse an existing labelComposite, so whichever layout is built first stays
	 * until dispose().
	 */
	public Control getLabelComposite(Composite parent) {
	      final IWorkbenchPart iep = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();       
	      IWorkbenchPartReference partRef = getReference(iep);
        if(partRef != null && partRef.getId().equals(ID)){
        	ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
            boolean asmntOpen = (session.getAttribute("508OpeningAssessment") != null);
            if(asmntOpen){
                String enable508 = (String)session.getAttribute("enable508features");
                if (StringUtils.equals(enable508, Boolean.TRUE.toString()))
                    return create508LabelComposite(parent);
                else
                    return createLabelComposite(parent);   
            }else
            	return createLabelComposite(parent);
        }
        else
        	return createLabelComposite(parent);
	}
	
	  /**
	   * Builds an empty 1x1 label that fills the first column of the alternative layout. It is
	   * stored in the same field as the normal label, so getLabelControl() returns this blank
	   * label in that layout.
	   */
	  protected Label createBlankLabelControl(Composite parent) {
		    if (label == null) {
		      int style = getSettings().getStyle("Label.Style");
		      if (style == -1)
		        style = SWT.NONE;
		      
		      label = new Label(parent, style);
		      getSettings().setupControl(label);
		      label.setBackground(parent.getBackground());
		      label.setText("");
		      label.addDisposeListener(new DisposeListener() {
		        public void widgetDisposed(DisposeEvent event) {
		        	label = null;
		        }
		      });
		      label.setSize(1, 1);
		    } else {
		      checkParent(label, parent);
		    }
		    return label;
		  }
 
	 /**
	  * Two-column layout: a blank label, then a read-only Text carrying the label text. Later
	  * calls only check that the parent matches.
	  */
	 public Control create508LabelComposite(Composite parent) {
		  if (labelComposite == null) {
			  labelComposite = new Composite(parent, SWT.NONE);
			  labelComposite.setBackground(parent.getBackground());
			  GridLayout layout = new GridLayout(2, false);
			  layout.marginHeight = 0;
			  layout.marginWidth = 0;
			  layout.horizontalSpacing = 2;
			  labelComposite.setLayout(layout);
			  
			  createBlankLabelControl(labelComposite);
			  
			  create508TextControl(labelComposite);
		    } else {
		      checkParent(labelComposite, parent);
		    }
		    return labelComposite;

	 }
	 
	 
	  /**
	   * The label text is shown in a read-only Text rather than a Label. It gets focus handling,
	   * wheel scrolling and an accessible name. It is created once, and the dispose listener
	   * clears the field.
	   */
	  protected Text create508TextControl(Composite parent) {
		    if (text == null) {
		      int style = getSettings().getStyle("Label.Style");
		      if (style == -1)
		        style = SWT.NONE;
		      
		      // READ_ONLY is added on top of the configured style, so the label text cannot be
		      // edited.
		      text = new Text(parent, style | SWT.READ_ONLY);
		      getSettings().setupControl(text);
		      String txt = getLabelText();
		      if (txt != null) {
		    	    // Each space found is replaced by one newline, so the length and later indices
		    	    // stay fixed. Example: with spaces at 9, 19, 29, ..., the first search starts
		    	    // at 140 and hits 149, and the next starts at 289. Text with no space at or
		    	    // after index 140 is left unchanged.
		    	    StringBuilder sb = new StringBuilder(txt);
		    	    int i = 0;
		    	    // wrap long label text at the next space after every 140 characters
		    	    while ((i = sb.indexOf(" ", i + 140)) != -1) {
		    	        sb.replace(i, i + 1, "\n");
		    	    }
		    	  text.setText(sb.toString());
		      }
		      text.addDisposeListener(new DisposeListener() {
		        public void widgetDisposed(DisposeEvent event) {
		        	text = null;
		        }
		      });
		      
		      // The bold font depends on isRequired() at creation time. Later setRequired calls
		      // only change the font of the label.
		      if (isRequired()) {
		    	    text.setFont(getSettings().getFont("Label.Font.Bold"));
		          }
			    
		      focusAdapter = new FocusAdapter(){
		    	    
		        // Scrolls this editor into view before revalidating, so keyboard focus never lands
		        // on a hidden field.
		        public void focusGained(FocusEvent e){
		        	 reveal();
		        	 refreshValidState();
		        	 
		        }
		        
		        public void focusLost(FocusEvent e){
		        	
		        }
		      };
		      text.addFocusListener(focusAdapter);
		      
		      text.addMouseWheelListener(new MouseWheelListener() {
		    	  
		    	  private static final int UP = 1;
		    	  private static final int DOWN = 2;

		    	  // Scrolls the nearest vertically scrollable ancestor by a fixed 100 pixels per
		    	  // event, whatever the size of count. A count of zero is treated as downward.
		    	  public void mouseScrolled(MouseEvent e) {
		    	   int count = e.count;
		    	      ScrolledComposite scrollable = getScrolledParent(text); 
		    	      if (scrollable != null) {
			    	      int direction = (count > 0) ? UP : DOWN;
		    	          Point origin = scrollable.getOrigin();
		    	          if(direction == UP)
		    	        	  scrollable.setOrigin(origin.x, origin.y - 100);
		    	          else
		    	        	  scrollable.setOrigin(origin.x, origin.y + 100);


		    	      }
		    	  }
		    	});
		      text.getAccessible().addAccessibleListener(
		    	        new AccessibleAdapter() {
		    	          @Override
		    	          public void getName(AccessibleEvent event) {
		    	            // The name depends on the question, not on isRequired(). getQuestion()
		    	            // must be non-null whenever an accessibility client asks for the name.
		    	            event.result = (getQuestion().getRequired().equals(Decision.TRUE))?"Required field.  ":"";
		    	          }
		    	        } );		            
		  
		    } else {
		      checkParent(text, parent);
		    }
		    return text;
	 }
	  
	/**
	 * @return the accessibleDescription
	 */
	public String getAccessibleDescription() {
		return AccessibleDescription;
	}

	/**
	 * @param accessibleDescription the accessibleDescription to set
	 */
	public void setAccessibleDescription(String accessibleDescription) {
		AccessibleDescription = accessibleDescription;
	}

	/**
	 * @return the question
	 */
	public Question getQuestion() {
		return question;
	}

	/**
	 * @param question the question to set
	 */
	public void setQuestion(Question question) {
		this.question = question;
	}

	/**
	 * Name of the preference option.
	 */
	private String preferenceName;

	/**
	 * The preference store, or null if none.
	 */
	private IPreferenceStore preferenceStore = null;

	/**
	 * The label text.
	 */
	private String labelText;

	/**
	 * The composite holding the label.
	 */
	protected Composite labelComposite;

	/**
	 * The listener (registered with the preference store).
	 */
	private IPropertyChangeListener propertyChangeListener;

	/**
	 * The preference page.
	 */
	private PreferencePage page;
	
	 /**
	   * The Settings object used to lookup the default value for the text
	   * fields, so the tabs/labels sizes can be properly calculated.
	   */
	  private IWidgetSettings settings;
	  
	  /**
	   * Flag for whether 508 features are enable or not
	   */
	  private boolean enable508 = true;

	/**
	 * Indicates whether the default value is currently displayed (only
	 * meaningful if the field editor has a preference store).
	 */
	private boolean defaultSet = false;
	
	private boolean enabled = true;

	private boolean editable;
	
	private int maxLength = 0;

	private boolean required = false;
	


	/**
	 * The parent control.
	 */
	protected Composite fParent;

	protected IPropertyEditor propertyEditor;
	
	
	
	/**
	 * Validation mode: validate on every key stroke.
	 */
	public static final int VALIDATE_ON_KEY_STROKE = 0;

	/**
	 * Validation mode: validate only when focus is lost.
	 */
	public static final int VALIDATE_ON_FOCUS_LOST = 1;

	private boolean allowGridDataControl = false;
	private GridData labelControlGridData = null;
	private Accessible accessible;
	protected AccessibleListener accessibleListener;
	public KeyDownListener keyDownListener;
	protected Question question;
	/**
	 * Accessible Description for this field editor
	 */
	private String AccessibleDescription;
	private Label label;
	private Text text;

	/**
	 * Creates a field editor.
	 */
	public QMSFieldEditor() {
		super();
	}
	
	public QMSFieldEditor(Question question){
		super();
		setQuestion(question);
	}
	
	/**
	 * Creates a field editor.
	 * 
	 * @param settings
	 *            The settings object used to determine the size for the labels,
	 *            so the tabs can be properly aligned.
	 */
	public QMSFieldEditor(IWidgetSettings settings) {
		this();
		this.settings = settings;
	}
	
	/**
	 * Initialize the field editor.
	 *
	 * @param name the name of the preference option
	 * @param text the label text of the field editor
	 */
	protected void init(String name, String text) {
		// Both values are required here, but setPreferenceName and setLabelText can change them
		// later.
		Assert.isNotNull(name);
		Assert.isNotNull(text);
		preferenceName = name;
		labelText = text;
	}
	
	/**
	 * Creates the controls for this field editor.
	 * The default implementation of this framework method
	 * creates the basic parent control
	 * It calls the framework method <code>doFillIntoGrid</code>
	 * to create all of the controls.
	 *
	 * @param parent the parent
	 */

	protected void createControl(Composite parent) {
		// One grid column per basic control, with no margins and 8 pixels between controls. This
		// replaces any layout the parent already had.
		GridLayout layout = new GridLayout();
		layout.numColumns = getNumberOfControls();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 8;
		parent.setLayout(layout);
		doFillIntoGrid(parent, layout.numColumns);
	}

	
	/**
	 * Returns the scaled value of dialog unit for the given Control
	 * for horizontal axis, using the control's font.
	 * 
	 * @param control
	 * @param dlus
	 * 
	 * @return scaled value in pixels
	 * 
	 */
	protected int convertHorizontalDLUsToPixels(Control control, int dlus) {
		//setup a new GC for the computation
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		// Example: an average width of 7 pixels gives 1.75 pixels per DLU, so 10 DLUs round to 18
		// pixels. The GC is disposed before the result is used.
		int averageWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();
		//1 DLU = 1/4 * averageCharWidthInPixels
		double horizontalDialogUnitSize = averageWidth * 0.25;
		return (int) Math.round(dlus * horizontalDialogUnitSize);
	}

	/**
	 * Returns the scaled value of dialog unit for the given Control
	 * for vertical axis, using the control's font.
	 * 
	 * @param control
	 * @param dlus
	 * 
	 * @return scaled value in pixels
	 * 
	 */
	protected int convertVerticalDLUsToPixels(Control control, int dlus) {
		//setup a new GC for the computation
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		// Example: a font height of 16 pixels gives 2 pixels per DLU, so 14 DLUs give 28 pixels.
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		//1 DLU = 1/8 * heightInPixels
		double verticalDialogUnitSize = height * 0.125;
		return (int) Math.round(dlus * verticalDialogUnitSize);
	}

	/**
	 * Fills this field editor's controls into the given parent.
	 * Subclasses must implement.
	 *
	 * @param parent the composite used as a parent for the basic controls;
	 * the parent's layout must be a <code>GridLayout</code>
	 * @param numColumns the number of columns
	 */
	protected abstract void doFillIntoGrid(Composite parent, int numColumns);

	/**
	 * Returns the number of basic controls this field editor consists of.
	 * Subclasses must implement.
	 *
	 * @return the number of controls
	 */
	public abstract int getNumberOfControls();

	/**
	 * Informs this field editor's basic controls that the number
	 * of columns needed to be adjusted.
	 * Subclasses must implement.
	 *
	 * @param numColumns the number of columns
	 */
	protected abstract void adjustForNumColumns(int numColumns);

	/**
	 * Loads this field editor's value from the preference store.
	 * Subclasses must implement.
	 */
	protected abstract void doLoad();

	/**
	 * Loads this field editor's default value from the preference store.
	 * Subclasses must implement.
	 */
	protected abstract void doLoadDefault();

	/**
	 * Stores this field editor's value back into the preference store.
	 * Subclasses must implement.
	 */
	protected abstract void doStore();

	/**
	 * Fills this field editor's basic controls into the given parent.
	 *
	 * <p>
	 * This method is called by the field editor framework.
	 * It should not be called by clients.
	 * </p>
	 * <p>
	 * Subclasses may override if they need to adjust the number of columns.
	 * The default implementation simply delegates to <code>doFillIntoGrid</code>.
	 * </p>
	 * @param parent the composite used as a parent for the basic controls;
	 * the parent's layout must be a <code>GridLayout</code>.
	 * @param numColumns the number of columns
	 */
	public void fillIntoGrid(Composite parent, int numColumns) {
		// The parent must offer at least as many columns as this editor has controls and must use
		// a GridLayout, or the assertion fails.
		Assert.isTrue(numColumns >= getNumberOfControls());
		Assert.isTrue(parent.getLayout() instanceof GridLayout);
		doFillIntoGrid(parent, numColumns);
	}
	
	public void clearOutContents(){
		
	}

	/**
	 * Informs this field editor's listener, if it has one, about a change 
	 * to one of this field editor's properties.
	 *
	 * @param property the field editor property name,
	 *   either <code>VALUE</code> or <code>IS_VALID</code>
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	protected void fireStateChanged(final String property, final boolean oldValue, final boolean newValue) {
		// Unchanged states are never reported, so listeners only see real transitions. The
		// booleans are boxed into the event.
		if (oldValue == newValue) {
			return;
		}
		fireValueChanged(property, oldValue, newValue);
	}

	/**
	 * Informs this field editor's listener, if it has one, about a change 
	 * to one of this field editor's properties.
	 *
	 * @param property the field editor property name,
	 *   either <code>VALUE</code> or <code>IS_VALID</code>
	 * @param oldValue the old value object, or <code>null</code>
	 * @param newValue the new value, or <code>null</code>
	 */
	protected void fireValueChanged(final String property, final Object oldValue, final Object newValue) {
		// There is at most one listener. Without one, changes are dropped silently.
		if (propertyChangeListener == null) {
			return;
		}
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this,	property, oldValue, newValue));
	}

	/**
	 * Clears the error message from the message line.
	 */
	protected void clearErrorMessage() {
		if (page != null) {
			page.setErrorMessage(null);
		}
	}

    /**
	 * Clears the message from the message line.
	 */
  protected void clearMessage() {
      if (page != null) {
          page.setMessage(null);
      }
  }

	
/**
	 * Returns the label composite for this field editor.
	 *
	 * @return the label composite, or <code>null</code> if none
	 */
	public Control getLabelComposite() {
		return labelComposite;
	}

	/**
	 * Returns this field editor's label component.
	 * <p>
	 * The label is a <code>Label</code> object.
	 * </p>
	 *
	 * @return the label control, or <code>null</code>
	 * if no label widget has been created
	 */
	protected Label getLabelControl() {
		return label;
	}

	/**
	 * Returns this field editor's label component.
	 * <p>
	 * The label is a <code>Label</code> object.
	 * </p>
	 *
	 * @param parent the parent
	 * @return the label control
	 */
	public Label getLabelControl(Composite parent) {
		getLabelComposite(parent);
		return getLabelControl();
	}
	
	public void setLabelControlGridData(GridData data) {
	    allowGridDataControl = true;
	    this.labelControlGridData = data;
	}

	/**
	 * Returns the label composite for this field editor.
	 *
	 * @param parent the parent
	 * @return the label composite
	 */
	public Control createLabelComposite(Composite parent) {
	    // Built once and then reused. Layout data is applied only after setLabelControlGridData
	    // has been called, and then even if the data given was null.
	    if (labelComposite == null) {
	        labelComposite = new Composite(parent, SWT.NONE);
	        labelComposite.setBackground(parent.getBackground());
	        GridLayout layout = new GridLayout(2, false);
	        layout.marginHeight = 0;
	        layout.marginWidth = 0;
	        layout.horizontalSpacing = 2;
	        labelComposite.setLayout(layout);
	        
	        if (allowGridDataControl)
	            labelComposite.setLayoutData(labelControlGridData);
	        
	        createLabelControl(labelComposite);
	    } else {
	        checkParent(labelComposite, parent);
	    }
	    return labelComposite;
	}

	/**
	 * Creates this field editor's main label control containing the label text.
	 * <p>
	 * The default implementation of this framework method creates
	 * a label widget, using the <code>getLabelText</code> method to get
	 * the text.  Subclasses may override.
	 * </p>
	 *
	 * @param parent the parent
	 * @return the label control
	 */
	protected Label createLabelControl(Composite parent) {
	    // Uses the bold font when required, and sets the text only when it is non-null. The
	    // dispose listener lets a later call recreate the label.
	    if (label == null) {
	        int style = getSettings().getStyle("Label.Style");
	        if (style == -1)
	            style = SWT.NONE;
	        
	        label = new Label(parent, style);
	        getSettings().setupControl(label);
	        label.setBackground(parent.getBackground());
	        if (isRequired())
	        	label.setFont(getSettings().getFont("Label.Font.Bold"));
	        String text = getLabelText();
	        if (text != null)
	        	 label.setText(text);
	        label.addDisposeListener(new DisposeListener() {
	            public void widgetDisposed(DisposeEvent event) {
	                label = null;
	            }
	        });
	    } else {
	        checkParent(label, parent);
	    }
	    return label;
	}


	/**
	 * Returns this field editor's label text.
	 *
	 * @return the label text.
	 */
	public String getLabelText() {
		return labelText;
	}

	/**
	 * Returns the name of this field editor's preference.
	 * 
	 * @return the name of this field editor's preference
	 */
	public String getPreferenceName() {
		return preferenceName;
	}

	/**
	 * Returns this field editor's preference page.
	 *
	 * @return the preference page, or <code>null</code> if none
	 */
	protected PreferencePage getPreferencePage() {
		return page;
	}

	/**
	 * Returns this field editor's preference store.
	 *
	 * @return the preference store, or <code>null</code> if none
	 */
	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	/*
	 * (non-Javadoc)
	 * Method declared on IFieldEditor.
	 */
	public boolean isValid() {
	    // Always reports valid. Subclasses that validate must override this.
	    return true;
	}

	/*
	 * (non-Javadoc)
	 * Method declared on IFieldEditor.
	 */
	public void load() {
		// Without a preference store, loading does nothing, and the default flag and valid state
		// stay as they are.
		if (preferenceStore != null) {
			defaultSet = false;
			doLoad();
			refreshValidState();
		}
	}


	/*
	 * (non-Javadoc)
	 * Method declared on IFieldEditor.
	 */
	public void loadDefault() {
		if (preferenceStore != null) {
			// The flag is set before doLoadDefault so that a later store() resets the preference
			// instead of writing the shown value.
			defaultSet = true;
			doLoadDefault();
			refreshValidState();
		}
	}

	/**
	 * Returns whether or not the field editor currently 
	 * presents the default value.
	 *
	 * @return <code>true</code> if the default value is being
	 *  presented, and <code>false</code> otherwise
	 */
	public boolean presentsDefaultValue() {
		return defaultSet;
	}

	/**
	 * Invoked when a valid state change in the field editor is
	 * detected. The default implementation does nothing.
	 * Subclasses may extend.
	 */
	protected void refreshValidState() {

	}
	
  /*
   * (non-Javadoc)
   * Method declared on IFieldEditor.
   */
  public void setFocus() {
    Control focusControl = getFocusControl();
    if(focusControl != null && !focusControl.isDisposed()) {
    	focusControl.setFocus();
    // Reveal happens only after focus is set, and only for a live control.
    reveal(focusControl);
    }
  }
  
  /**
   * Reveals the label composite first, then the focus control. Subclasses may return a different
   * focus control, and it should end up visible as well.
   */
  protected final void reveal() {
	Control label = getLabelComposite();
    reveal(label);
    Control focusControl = getFocusControl();
    if(focusControl != null && !focusControl.isDisposed()) {
    	reveal(focusControl);
    }
 }
  
  public void reveal(Control element) {
      if (element == null)
          return;
      
      // reveal(scrollable) first brings any outer scrolled composites into view, working outward.
      // Only the element's top edge is tested. When it lies outside the visible band, the origin
      // moves so that edge sits at the top.
      ScrolledComposite scrollable = getScrolledParent(element);
      if (scrollable != null) {
          reveal(scrollable);
          
          Rectangle clientArea = scrollable.getClientArea();
          int offset = calcOffset(scrollable, element);
          
          Point origin = scrollable.getOrigin();
          int minY = origin.y;
          int maxY = minY + clientArea.height;
          
          if (minY > offset || maxY < offset) {
              scrollable.setOrigin(origin.x, offset);
          }
      }
  }
  
  /**
   * The search starts at the parent, never at ctrl itself. It skips scrolled composites without a
   * vertical bar and returns null once it passes the top of the tree.
   */
  public ScrolledComposite getScrolledParent(Control ctrl) {
      if (ctrl == null)
          return null;
      
      Composite parent = ctrl.getParent();
      if (parent == null)
          return null;
      
      if (parent instanceof ScrolledComposite) {
          ScrollBar vertical = parent.getVerticalBar();
          if (vertical != null)
              return (ScrolledComposite)parent;
      }
      
      return getScrolledParent(parent);
  }
  
  /**
   * Sums the y bounds up to the scrolled composite and adds its origin back, giving a position in
   * content coordinates. Example: a control at y 40 inside content at y -300, with origin 300,
   * gives 40 - 300 + 300 = 40. Reaching null adds 0.
   */
  private int calcOffset(ScrolledComposite parent, Control ctrl) {
      if (ctrl == null)
          return 0;
      
      if (ctrl == parent)
          return parent.getOrigin().y;
      
      Rectangle bounds = ctrl.getBounds();
      return bounds.y + calcOffset(parent, ctrl.getParent());
      
  }
	
/**
	 * Returns the field editor's focus control.
	 * 
	 * The focus control is the widget that should receive focus if focus is
	 * set to this field editor.
	 * 
	 * @return the focus control, or <code>null</code> if no label composite
	 * has been created
	 */
	public Control getFocusControl() {
		// This is the label composite unless a subclass overrides it. It is null until a label
		// composite exists.
		return labelComposite;		
	}

	/**
	 * Sets the label text.
	 *
	 * @param text the label text.
	 */
	public void setLabelText(String text) {
		Assert.isNotNull(text);
		labelText = text;
		// Updates a live label at once. Otherwise the new text is used when the label is next
		// created.
		if (getLabelControl() != null) {
			getLabelControl().setText(text);
		}
	}

	/**
	 * Sets the name of this field editor's preference.
	 * 
	 * @param name the name, or <code>null</code> if none
	 */
	public void setPreferenceName(String name) {
		preferenceName = name;
	}

	/**
	 * Sets this field editor's preference page.
	 * 
	 * @param preferencePage the preference page, or <code>null</code> if none
	 */
	public void setPreferencePage(PreferencePage preferencePage) {
		page = preferencePage;
	}

	/**
	 * Sets this field editor's preference store.
	 * 
	 * @param store the preference store, or <code>null</code> if none
	 */
	public void setPreferenceStore(IPreferenceStore store) {
		preferenceStore = store;
	}

	/**
	 * Sets whether the default value is currently displayed.
	 */
	protected void setPresentsDefaultValue(boolean b) {
		defaultSet = b;
	}

	/**
	 * Sets this field editor's property change listener.
	 * <p>
	 * Note that field editors have only one such listener.
	 * </p>
	 *
	 * @param listener a property change listener, or <code>null</code>
	 * if there is no listener
	 */
	public void setPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListener = listener;
	}

	/**
	 * Shows the given error message in the page for this field editor.
	 * 
	 * @param msg the error message
	 */
	protected void showErrorMessage(String msg) {
		if (page != null) {
			page.setErrorMessage(msg);
		}
	}

	/**
	 * Shows the given message in the page for this field editor.
	 * 
	 * @param msg the message
	 */
	protected void showMessage(String msg) {
		if (page != null) {
			page.setErrorMessage(msg);
		}
	}

	/*
	 * (non-Javadoc)
	 * Method declared on IFieldEditor.
	 */
	public void store() {
		if (preferenceStore == null) {
			return;
		}
		// While the default is shown, store() resets the preference key rather than calling
		// doStore.
		if (defaultSet) {
			preferenceStore.setToDefault(preferenceName);
		} else {
			doStore();
		}
	}

	/**
	 * 
	 * @param button the button to be given a grid data layout data 
	 * determined by the size needed for the current button text
	 */
	protected void setButtonLayoutData(Button button) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		GC gc = new GC(button);
		gc.setFont(button.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		data.heightHint = Dialog.convertVerticalDLUsToPixels(fontMetrics,
				IDialogConstants.BUTTON_HEIGHT);
		int horizontal = Dialog.convertHorizontalDLUsToPixels(fontMetrics,
				IDialogConstants.BUTTON_WIDTH);
		data.widthHint = Math.max(horizontal, button.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true).x);
		button.setLayoutData(data);
	}

	/**
	 * The parent is ignored. Only the label widget is enabled or disabled.
	 */
	public void setEnabled(boolean enabled, Composite parent) {
		setEnabled(enabled);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (label != null && !label.isDisposed())
			label.setEnabled(this.enabled);
	}

	public void setEditable(boolean editable, Composite parent) {
		setEditable(editable);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
		 // The font is swapped only on a live label. An unbuilt label picks up the flag when it is
		 // created.
		 if (label != null && !label.isDisposed()){
		        if (required){
		        	label.setFont(getSettings().getFont("Label.Font.Bold"));
		        }
		        else{
		        	label.setFont(getSettings().getFont("Label.Font"));
		        }
		      }
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isRequired() {
		return required;
	}

	public boolean isEditable() {
		return editable;
	}
	
	  /**
	   * Returns the Settings to use to determine how to format the labels when
	   * setting up the composite for the field editor.
	   * 
	   * @return The settings; will not return <code>null</code>
	   */
	  public IWidgetSettings getSettings() {
	    // Created lazily, so setSettings(null) falls back to a fresh DefaultSettings on the next
	    // call.
	    if (settings == null) {
	      settings = new DefaultSettings();
	    }
	    
	    return settings;
	  }

	  /**
	   * Sets the settings to use to determine how to format the labels when
	   * setting up the composite for the field editor.
	   * 
	   * @param settings
	   *            The settings to set; a <code>null</code> value indicates
	   *            a reset back to the default behavior.
	   */
	  public void setSettings(IWidgetSettings settings) {
	    this.settings = settings;
	  }
	  
	  public abstract void cut();
	  
	  public abstract void copy();
	  
	  public abstract void paste();
	  
	  public abstract void delete();
	  
	  
	  @Override
	  public void dispose() {
		  fParent = null;
		  settings = null;

		  labelText = null;
		  propertyChangeListener = null;
		  page = null;

	        // Disposing the composite also disposes its children. The isDisposed checks keep the
	        // label and text from being disposed twice.
	        if (label != null && !label.isDisposed())
	            label.dispose();
	        
	        label = null;
	        
			if (labelComposite != null && !labelComposite.isDisposed()) {
				labelComposite.dispose();
			}
			labelComposite = null;
			if (text != null && !text.isDisposed()) {
				text.dispose();
			}
			text = null;
			
	        // Fields are cleared before the superclass runs, so getters return null or defaults
	        // afterwards.
	        super.dispose();
	 }

	public Accessible getAccessible() {
		return accessible;
	}

	public void setAccessible(Accessible accessible) {
		this.accessible = accessible;
	}

	/**
	 * @return the accessibleListener
	 */
	public AccessibleListener getAccessibleListener() {
		return accessibleListener;
	}

	/**
	 * @param accessibleListener the accessibleListener to set
	 */
	public void setAccessibleListener(AccessibleListener accessibleListener) {
		this.accessibleListener = accessibleListener;
	}

	public void onError() {
		
	}

	/**
	 * @return Boolean whether or not 508 features have been enable
	 */
	public boolean isEnable508() {
		return enable508;
	}

	/**
	 * @param enable508 Set enable 508 features true or false
	 */
	public void setEnable508(boolean enable508) {
		this.enable508 = enable508;
	}
	
	public class KeyDownListener implements KeyListener{

		@Override
		public void keyPressed(KeyEvent e) {
			
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Releasing DEL clears the editor's contents. The base clearOutContents does nothing
			// unless a subclass overrides it.
			if (e.keyCode == SWT.DEL)
				clearOutContents();
		}
	}
	
	public KeyDownListener getKeyDownListener() {
		return keyDownListener;
	}

	public void setKeyDownListener(KeyDownListener keyDownListener) {
		this.keyDownListener = keyDownListener;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	  /**
	   * This is the same part id that getLabelComposite(Composite) compares against.
	   */
	  public static final String ID = "com.eldano.app.topic.ui.edit.editors.abstractioneditor";

	

		protected FocusAdapter focusAdapter;

}
