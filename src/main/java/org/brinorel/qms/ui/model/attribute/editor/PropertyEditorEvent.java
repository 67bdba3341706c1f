/*
 * Event whose source is the property editor that fired it; getPropertyEditor casts that source
 * back to IPropertyEditor.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.util.EventObject;

public class PropertyEditorEvent extends EventObject {
    private static final long serialVersionUID = 3689069551690135600L;

    public PropertyEditorEvent(Object source) {
        super(source);
    }
    
    public IPropertyEditor getPropertyEditor() {
        return (IPropertyEditor)source;
    }

}
