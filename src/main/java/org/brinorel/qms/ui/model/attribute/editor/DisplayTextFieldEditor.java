package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Field editor shown as a label composite next to a main panel, which holds a single nested sub
 * panel.
 */
public class DisplayTextFieldEditor extends QMSFieldEditor {

	public static int UNLIMITED = -1;
	
	private boolean isValid = true;

	private boolean emptyStringAllowed = true;

	private boolean enableUpperCase = false;
	
	private boolean enableTrim = false;

	private String errorMessage;

	private BorderedControl borderedControl;

	private Composite panel;
	
	private Composite radioPanel;
	
	private StringFieldFocusListener stringFieldFocusListener = new StringFieldFocusListener();

	public DisplayTextFieldEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	public void cut(){
		
	}

	@Override
	public void copy(){
		
	}

	@Override
	public void paste(){
		
	}

	@Override
	protected void adjustForNumColumns(int numColumns){
		
	}

	protected boolean doCheckState()
	{
		return true;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns)
	{
		
	}

	@Override
	protected void doLoad()
	{
		
	}

	@Override
	protected void doLoadDefault()
	{

	}

	@Override
	protected void doStore(){

	}

	@Override
	public int getNumberOfControls(){

		// Matches the two controls returned by getControls: the label composite and the main
		// panel.
		return 2;
	}

	/**
	 * Returns whether an empty string is valid value or not.
	 * 
	 * @return <code>true</code> if an empty string is a valid value, and
	 *         <code>false</code> if an empty string is invalid
	 * 
	 */
	public boolean isEmptyStringAllowed() {
		return emptyStringAllowed;
	}

	/*
	 * (non-Javadoc) Method declared on FieldEditor.
	 */
	@Override
	public boolean isValid() {
		return isValid;
	}

	@Override
	protected void refreshValidState(){
		
	}

	/**
	 * Sets whether the empty string is a valid value or not.
	 * 
	 * @param b
	 *            <code>true</code> if the empty string is allowed, and
	 *            <code>false</code> if it is considered invalid
	 */
	public void setEmptyStringAllowed(boolean b) {
		emptyStringAllowed = b;
	}

	/**
	 * Sets the error message that will be displayed when and if an error
	 * occurs.
	 * 
	 * @param message
	 *            the error message
	 */
	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	/**
	 * Accepts a strategy for validating the text; the value is currently
	 * ignored.
	 * 
	 * @param value
	 *            the validation strategy
	 */
	public void setValidateStrategy(int value) {
	}

	public void showErrorMessage() {
		// Shows the message last given to setErrorMessage. After dispose() this is null.
		showErrorMessage(errorMessage);
	}

	@Override
	public void setEnabled( boolean enable )
	{
		// The base class is updated first, then the border is changed to match the new enabled
		// state.
		super.setEnabled( enable );
		setClientComponentsEnabled( enable );
	}

	public void setClientComponentsEnabled( boolean enable )
	{
		// The border is changed only while the bordered control exists and has not been disposed.
		if (borderedControl != null && !borderedControl.isDisposed())
		{
			if (enable){
				borderedControl.setBorder( getSettings().getBorder( "Text.Border" ) );
			}else{
				borderedControl.setBorder( getSettings().getBorder( "Text.Border.Disabled" ) );
			}
		}
	}

	public boolean isUppercaseEnabled() {
		return enableUpperCase;
	}

	public void enableUpperCase(){
		enableUpperCase = true;
	}

	@Override
	public void delete(){
		
	}

	@Override
	public void dispose(){
		// The owned control is disposed before its reference is cleared and before the base class
		// disposes. A second call finds null and does nothing.
		if ( borderedControl != null && !borderedControl.isDisposed() )
		{
			borderedControl.dispose();
		}
		borderedControl = null;
		errorMessage = null;
		super.dispose();
	}

	@Override
	public Control [] getControls(Composite parent){
		fParent = parent;
		return new Control[] { getLabelComposite(parent), getMainPanelControl(parent) };
	}
	
	public BorderedControl getBorderedControl(){
		return borderedControl;
	}

	/**
	 * @param parent
	 * @return the main panel that client content is attached to.
	 */
	public Composite getMainPanelControl(Composite parent)
	{
		// A panel is built only for the two display types checked here. Any other type returns
		// null, so callers must handle a null control. The panel is cached, so the first call
		// decides its layout, and later parents are ignored.
		if(getQuestion().getDisplayType().getValue() == Display.DISPLAYTEXT2.getValue()){
			if ( panel == null ){
				panel = new Composite( parent, getSettings().getStyle( "Composite" ) );
				getSettings().setupControl( panel );
				// For this display type, content is laid out two columns per row.
				final int columns = 2;
				GridLayout layout = new GridLayout(columns,false);
				panel.setLayout(layout);
			
				getPanelControl(panel);
			}
			return panel;
		}else if(getQuestion().getDisplayType().getValue() == Display.DISPLAYTEXT.getValue()){
			if ( panel == null ) {
				panel = new Composite( parent, getSettings().getStyle( "Composite" ) );
				getSettings().setupControl( panel );
				final int columns = 1;
				GridLayout layout = new GridLayout(columns,false);
				panel.setLayout(layout);
			
				getPanelControl(panel);
			}
			if ( panel != null ) {
				// The background is copied from the parent on every call, not only when the panel
				// is first created.
				panel.setBackground(parent.getBackground());
			}
			return panel;
		}
		return null;
	}
	
	/**
	 * @param parent
	 * @return the sub panel inside the qms panel..
	 */
	public Composite getPanelControl(Composite parent)
	{
		// The sub panel is created once, in a single-column layout, and then reused. Parents
		// passed in later are ignored.
		if ( radioPanel == null )
		{
			radioPanel = new Composite( parent, SWT.FLAT );
			getSettings().setupControl( radioPanel);
			GridLayout layout = new GridLayout(1,false);
			radioPanel.setLayout(layout);
		}
		return radioPanel;
	}

	private class StringFieldFocusListener implements FocusListener {

		/**
		 * On focus gain, reveal() runs and validity is refreshed. On focus loss, the error message
		 * is cleared.
		 */
		public void focusGained( FocusEvent e )
		{
			reveal();
			refreshValidState();
		}

		public void focusLost( FocusEvent e )
		{
			clearErrorMessage();
		}

	}

	public StringFieldFocusListener getStringFieldFocusListener()
	{
		return stringFieldFocusListener;
	}

	public void setStringFieldFocusListener(
			StringFieldFocusListener stringFieldFocusListener )
	{
		this.stringFieldFocusListener = stringFieldFocusListener;
	}

	public boolean isEnableTrim() {
		return enableTrim;
	}

	public void setEnableTrim(boolean enableTrim) {
		this.enableTrim = enableTrim;
	}
	
	public boolean isEnableUpperCase() {
		return enableUpperCase;
	}

	public void setEnableUpperCase(boolean enableUpperCase){
		this.enableUpperCase = enableUpperCase;
	}

}
