/*
 * Highlights whichever control has keyboard focus inside a multiple-choice field editor. On focus
 * gain it asks the editor to reveal the control, then tints its background with the editor's
 * light-blue registry color. On focus loss it restores the editor's white color key.
 */
package com.eldano.qutf.ui.model.attribute.editor.listeners;

import com.eldano.qutf.ui.model.attribute.editor.AbstractMultipleChoiceFieldEditor;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Control;

public class ChoiceFieldEditorFocusAdapter extends FocusAdapter {
    private final AbstractMultipleChoiceFieldEditor editor;
    
    public ChoiceFieldEditorFocusAdapter(AbstractMultipleChoiceFieldEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public void focusGained(FocusEvent e) {                
        // The cast expects this listener to be attached only to SWT Control widgets.
        Control control = (Control)e.widget;
        
        editor.reveal(control);
        
        control.setFocus();
        control.setBackground(JFaceResources.getColorRegistry().get(AbstractMultipleChoiceFieldEditor.COLOR_LIGHT_BLUE));
    }
    
    @Override
    public void focusLost(FocusEvent e) {                
        Control control = (Control)e.widget;
                
        control.setBackground(JFaceResources.getColorRegistry().get(AbstractMultipleChoiceFieldEditor.COLOR_WHTE));
    }
}
