/*
 * Text field editor whose field starts out holding DEFAULT_VALUE, with input capped at that
 * value's length and each edit passed to SSNVerifyListener. Empty values are shown as
 * DEFAULT_VALUE, and formatStringValue turns that placeholder back into an empty string for
 * callers.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.UIImages;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PropertiesUtil;

public class SSNFieldEditor extends StringFieldEditorEx {

    private Label imageControl;
    private Composite composite;
    private SSNVerifyListener verifyListener = new SSNVerifyListener();
    public static final String DEFAULT_VALUE = SSNVerifyListener.DEFAULT_VALUE;

    /**
     * Input is capped at the placeholder's length, so a full entry is exactly as long as
     * DEFAULT_VALUE.
     */
    private static final int TEXT_LIMIT = DEFAULT_VALUE.length();
    
    /**
     * Read once per editor; the image switching in setTextComponentsEnabled runs only when this
     * reads "false", ignoring case, so the "na" fallback never enables it.
     */
    private String appPropFileValue = PropertiesUtil.getProperty("enable508features", "na");


    public SSNFieldEditor(IWidgetSettings settings) {
        super(settings);
    }

    @Override
    public Control createTextControl(Composite parent) {
        // Built once; the text limit is set first, before the text field exists.
        if (composite == null) {
            setTextLimit(TEXT_LIMIT);

            composite = new Composite(parent, SWT.NONE);
            composite.setBackground(parent.getBackground());

            // Four columns with no margins or spacing; the text field and a 5-pixel spacer are
            // placed inside it.
            GridLayout gridLayout = new GridLayout(4, false);
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            composite.setLayout(gridLayout);

            super.createTextControl(composite);

            // The placeholder is set before the verify listener is added, so that listener never
            // checks it.
            getTextField().setText(DEFAULT_VALUE);
            getTextField().addVerifyListener(verifyListener);

            Control spacer = new Label(composite, SWT.NONE);
            spacer.setBackground(parent.getBackground());
            GridData gd = new GridData();
            gd.widthHint = 5;
            spacer.setLayoutData(gd);


        }

        return getTextControl();
    }

    @Override
    protected Control createClientControl(Composite parent) {

        Control control = createTextControl(parent);
        createListControl(parent);
        return control;
    }

    public Label getImageControl() {
        return imageControl;
    }

    public void dispose() {

        if (getTextField() != null && !getTextField().isDisposed()) {
            if(accessibleListener!=null) {
                getTextField().getAccessible().removeAccessibleListener(accessibleListener);
                accessibleListener = null;
            }            
            if (verifyListener != null) {
                getTextField().removeVerifyListener(verifyListener);
                verifyListener = null;
                getTextField().dispose();
            }
        }

        super.dispose();
    }

    public void setStringValue(String value) {
        // When the provider reports isUTD, the value goes straight to the superclass and the
        // placeholder substitution below is skipped.
        if (valueProvider != null && valueProvider.isUTD()) {
            super.setStringValue(value, true);
            return;
        }

        Text textField = getTextField();
        if (textField != null) {
            String text = value;
            // Null, empty or blank values are shown as DEFAULT_VALUE, and valueChanged then
            // reports the new text.
            if (text == null || text.trim().length() == 0) {
                text = DEFAULT_VALUE;
            }
            textField.setText(text);
            valueChanged();
        }
    }

    public int getNumberOfControls() {
        return super.getNumberOfControls() + 1;
    }



    protected void setTextComponentsEnabled(boolean b) {
        super.setTextComponentsEnabled(b);

        if (imageControl != null && !imageControl.isDisposed() && appPropFileValue.equalsIgnoreCase("false")) {
            imageControl.setEnabled(b);
            if (b) {
                imageControl.setImage(UIImages.getImage("calendar.gif"));
            } else {
                imageControl.setImage(UIImages.getImage("Calendar-Disabled.gif"));
            }
        }
    }

    /**
     * Returns the proper string value for the given text value
     * 
     * @return String
     */
    public String formatStringValue() {
        String textValue = getStringValue();
        // Only the untouched placeholder maps to ""; any other text, even a partly filled one, is
        // returned as it is.
        if (textValue.equals(DEFAULT_VALUE))
            return "";
        else {

            return textValue;
        }
    }

}
