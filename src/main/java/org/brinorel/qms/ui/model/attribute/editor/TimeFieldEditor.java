package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A time-formatted field editor.
 */
public class TimeFieldEditor extends StringFieldEditorEx
{
	/**
	 * The default valueof this <code>TimeFieldEditor</code>.
	 */
	public static final String DEFAULT_VALUE = "  :  ";
	
	
	/**
	 * Five characters, the length of the default value: two hour digits, a colon at offset 2 and
	 * two minute digits.
	 */
	private static final int TEXT_LIMIT = DEFAULT_VALUE.length();
	private Composite composite;

	/**
	 * Creates a new time field editor 
	 */
	public TimeFieldEditor(IWidgetSettings settings)
    {
		super(settings);
	}

    /* (non-Javadoc)
     * Method declared on StringFieldEditorEx.
     */
    @Override
	public Control createTextControl(Composite parent) {
    	// Guard so that repeated calls build the wrapper composite and attach the verify listener
    	// only once. Later calls just return the existing text control.
    	if (composite == null) {
			   setTextLimit(TEXT_LIMIT);
			   
			   composite = new Composite(parent, SWT.NONE);
		       composite.setBackground(parent.getBackground());
		       // Zero margins and spacing keep the wrapper composite from adding space around the
		       // text control.
		       final GridLayout gridLayout = new GridLayout(4, false);
		       gridLayout.marginHeight = 0;
		       gridLayout.marginWidth = 0;
		       gridLayout.horizontalSpacing = 0;
		       gridLayout.verticalSpacing = 0;
		       composite.setLayout(gridLayout);
	    	
		       super.createTextControl(composite);
		       final Text text = this.getTextField();
		       // The default value is set before the listener is attached, so it never passes
		       // through TimeVerifyListener.
		       text.setText(DEFAULT_VALUE);
		       text.addVerifyListener(new TimeVerifyListener());

    	}
    	
    	return this.getTextControl();
	}
	
    /**
     * Method declared on <code>StringFieldEditorEx</code>.
     * Creates the text control followed by the list control.
     */
    @Override
	protected Control createClientControl(Composite parent)
    {
    	final Control text = this.createTextControl(parent);
    	this.createListControl(parent);
    	
    	return text;
    }

    
    //NOTE: Also disposes the composite that holds the time text control.
    @Override
	public void dispose() {
    	if (composite != null && !composite.isDisposed())
    	 composite.dispose();
    	
    	// Cleared so that a later createTextControl call builds a new composite instead of reusing
    	// a disposed one.
    	composite = null;
    	
    	super.dispose();
	}
}
