/*
 * Shows a question's answer choices as a column of radio buttons next to a label. A "..." grid
 * button beside them opens a Grid dialog for follow-up questions. setPropertyEditor takes the
 * value provider, value change listener, label provider and list content provider from the
 * property editor; getItems turns content elements into labels, and setItems builds one button per
 * label. Mouse, space and arrow-key choices go through selectButton to valueChanged, which sends
 * the chosen label to the value change listener. Model changes arrive through the two
 * propertyChange methods and are applied while this editor is detached from the provider.
 * setPropertyEditor must run before getMainPanelControl, which casts the value provider to read
 * the question.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.ModelUIImages;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.Messages;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.table.Grid;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class RadioArrayFieldEditor extends QMSFieldEditor implements IFieldEditor,
        IPropertyFieldEditor, IPropertyChangeListener, PropertyChangeListener {

    /**
     * These adapters come from the property editor in setPropertyEditor and stay null until then.
     */
    private IPropertyEditor propertyEditor;
    private IValueChangeListener valueChangeListener;
    private IValueProvider valueProvider;
    private ILabelProvider labelProvider;
    private IListContentProvider listContentProvider;
    /**
     * Last value sent to or received from the model; RadioSelectionListener compares button text
     * against it, and valueChanged reports it as the old value.
     */
    private String stringValue = "";
    /**
     * radioButtons[i] shows items[i], and radioAccessibleListener[i] belongs to that button or is
     * null; getSelectedValue, setSelectedValue and dispose(Button, int) rely on these indexes
     * lining up.
     */
    private Button[] radioButtons;
    private AccessibleListener[] radioAccessibleListener;
    private String[] items = new String[0];
    private int style = 0;
    /**
     * Model objects from the list content provider, parallel to items; while this is null,
     * mapFromTo hands values through unchanged.
     */
    Object[] elements;
   
    private boolean isValid;
    /**
     * radioPanel holds the buttons; panel is the outer two-column composite that holds radioPanel
     * and the grid button.
     */
    private Composite radioPanel;
    private Composite panel;
    private Button gridButton;
    private AccessibleListener gridButtonAccessibleListener;

    /**
     * Keeps a radio button's selection in sync with the current string value
     * when it is selected by the platform.
     */
    class RadioSelectionListener implements SelectionListener {
        public void widgetSelected(SelectionEvent e) {
            Button btn = (Button) e.widget;
            // The button keeps its checked state only if its text equals stringValue, so a
            // platform selection that did not go through selectButton is reset to match the stored
            // value.
            btn.setSelection(btn.getText().equals(RadioArrayFieldEditor.this.stringValue));
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    };

    /**
     * The selection listener registered with each radio button.
     */
    private RadioSelectionListener selectionListener = new RadioSelectionListener();

    private TraverseListener traverseListener = new TraverseListener() {
        public void keyTraversed(TraverseEvent e) {
            // Position of the traversing button within radioButtons.
            int index = find((Button) e.widget);
            switch (e.keyCode) {
            case SWT.ARROW_RIGHT:
            case SWT.ARROW_DOWN:
                // Moving forward wraps around: with 3 buttons, index 2 goes to (2 + 1) % 3 = 0.
                selectButton(radioButtons[(index + 1) % radioButtons.length]);
                break;
            case SWT.ARROW_LEFT:
            case SWT.ARROW_UP:
                // Java's % keeps the sign, so from index 0 this gives -1, which the check below
                // wraps to the last button; with 3 buttons, 0 moves to 2.
                index = (index - 1) % radioButtons.length;
                if (index < 0) {
                    index = radioButtons.length - 1;
                }
                selectButton(radioButtons[index]);
                break;
            }
        }

        private int find(Button btn) {
            for (int i = 0; i < radioButtons.length; i++) {
                if (btn == radioButtons[i]) {
                    return i;
                }
            }
            return -1;
        }
    };

    /**
     * The keyboard listener registered with this radio button. Used for the
     * space key which selects this widget.
     */
    private KeyListener keyListener = new KeyListener() {
        public void keyPressed(KeyEvent e) {
            // Space chooses the focused button and notifies listeners through selectButton.
            if (e.keyCode == ' ') {
                selectButton((Button) e.widget);
            }
        }

        public void keyReleased(KeyEvent e) {
        }
    };

    /**
     * Selects a radio button on a left mouse button press.
     */
    MouseListener mouseListener = new MouseListener() {
        public void mouseDoubleClick(MouseEvent e) {
        }

        public void mouseDown(MouseEvent e) {
            // Only mouse button 1 makes a choice; other buttons are ignored.
            if (e.button == 1) {
                selectButton((Button) e.widget);
            }
        }

        public void mouseUp(MouseEvent e) {
        }
    };

    /**
     * Creates a new radio group field editor
     */
    public RadioArrayFieldEditor() {
    }

    /**
     * Creates an editor with the properties defined in the IWidgetSettings
     * object
     * 
     * @param settings
     *            Widget property settings
     */
    public RadioArrayFieldEditor(IWidgetSettings settings) {
        super(settings);
    }

    /**
     * Creates a radio group field editor.
     * 
     * @param name
     *            the name of the preference this field editor works on
     * @param labelText
     *            the label text of the field editor
     * @param items
     *            the labels for the fields shown on the radio group, may be
     *            <code>null</code>
     * @param parent
     *            the parent of the field editor's control
     */
    public RadioArrayFieldEditor(String name, String labelText, List<String> items, Composite parent) {
        init(name, labelText);
        // A null list becomes an empty array, so items is never null before createControl runs.
        if (items != null) {
            this.items = items.toArray(new String[0]);
        } else {
            this.items = new String[0];
        }

        createControl(parent);
    }

    protected void adjustForNumColumns(int numColumns) {
        GridData gd = (GridData) radioPanel.getLayoutData();
        // One column is left for the label; with numColumns 3 the span is 2, so
        // grabExcessHorizontalSpace becomes false.
        gd.horizontalSpan = numColumns - 1;
        // We only grab excess space if we have to
        // If another field editor has more columns then
        // we assume it is setting the width.
        gd.grabExcessHorizontalSpace = gd.horizontalSpan == 1;
    }

    protected void doFillIntoGrid(Composite parent, int numColumns) {
        getLabelComposite(parent);

        // getPanelControl reuses an existing radioPanel, so the layout data goes onto whichever
        // panel already holds the buttons.
        radioPanel = getPanelControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns - 1;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        radioPanel.setLayoutData(gd);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfControls() {
        // The label composite and the main panel, matching what getControls returns.
        return 2;
    }

    @Override
    public Control[] getControls(Composite parent) {
        // Kept so openGrid can parent the grid dialog on this shell.
        fParent = parent;
        return new Control[] { getLabelComposite(parent), getMainPanelControl(parent) };
    }

    public Button getGridButton(Composite parent) {
        // Built once and cached; later calls return the same button whatever parent they pass.
        if (gridButton == null) {

            //create and set accessibility properties
            String accessibleDescription = null;
            if (getQuestion() != null) {
                // The question description plus a required marker when the question's required
                // flag is Decision.TRUE; trimToEmpty makes the result non-null and trimmed.
                accessibleDescription = StringUtils.trimToEmpty(getQuestion().getDescription()+ (getQuestion().getRequired().equals(Decision.TRUE)? " required field":""));
            } else {
                accessibleDescription = null;
            }
            setAccessibleDescription(accessibleDescription);


            gridButton = new Button(parent, getSettings().getStyle("Button"));
            getSettings().setupControl(gridButton);
            gridButton.setSize(20, 20);
            gridButton.setText("...");
            gridButton.setImage(ModelUIImages.getImage(Messages.getString("Grid.Button.icon")));
            // Hidden until setSelectedValue finds that the model's selected answer has child
            // questions.
            gridButton.setVisible(false);

            // Attached only when a question exists; the name it reports is read from
            // getAccessibleDescription at the time it is asked for.
            if(accessibleDescription != null){
                gridButtonAccessibleListener = new AccessibleAdapter() {
                    @Override
                    public void getName(AccessibleEvent event) {
                        event.result = getAccessibleDescription();
                    }
                };
                gridButton.getAccessible().addAccessibleListener(gridButtonAccessibleListener);
            }

            setAccessible(gridButton.getAccessible());
            gridButton.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    openGrid();
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });

        }
        return gridButton;
    }

    private void openGrid() {
        try {
            // Assumes the value provider is a DefaultValueAdapter wrapping a Question; any
            // exception here, including a failed cast or an empty selection list, is caught and
            // printed below.
            DefaultValueAdapter adapter = (DefaultValueAdapter) valueProvider;

            Question q = (Question) adapter.getModelObject();

            Grid gridDialog = new Grid(fParent.getShell(), getSettings(), q.getDescription());
            // The grid works on the first selected answer of the question.
            Answer answer = q.getSelected().get(0);
            gridDialog.setAnswer(answer);

            gridDialog.create();
            gridDialog.open();

            // Read once open() has returned.
            int gridSize = gridDialog.getSizeOnClose();
            // A grid closed with zero rows clears this field's value; otherwise a dirty grid is
            // announced as a GRID_CONTENT change that carries the adapter's current value.
            if (gridSize == 0) {
                setStringValue("");
            } else if (gridDialog.isDirty()) {
                adapter.fireValueChange(IPropertyEditor.GRID_CONTENT, null, adapter.getValue());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Composite getMainPanelControl(Composite parent) {
        // Built once: a two-column grid holding the radio panel and, when any answer leads to
        // child questions, the grid button.
        if (panel == null) {
            panel = new Composite(parent, getSettings().getStyle("Composite"));
            getSettings().setupControl(panel);
            int columns = 2;
            GridLayout layout = new GridLayout(columns, false);
            panel.setLayout(layout);

            getPanelControl(panel);

            // Needs setPropertyEditor to have supplied a DefaultValueAdapter whose model object is
            // a Question.
            Question q = (Question) ((DefaultValueAdapter) valueProvider).getModelObject();
            if (hasChildQuestions(q)) {
                getGridButton(panel);
            }

        }
        return panel;
    }

    public Composite getPanelControl(Composite parent) {
        // Built once; radioPanel is assigned before setItems runs, because setItems makes no
        // buttons while radioPanel is null.
        if (radioPanel == null) {
            radioPanel = new Composite(parent, SWT.FLAT);
            getSettings().setupControl(radioPanel);

            GridLayout layout = new GridLayout(1, false);
            radioPanel.setLayout(layout);

            setItems(getItems());

            // When the platform disposes the panel, both references are dropped, so a later call
            // builds the panel and its buttons again.
            radioPanel.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    radioPanel = null;
                    radioButtons = null;
                }
            });
        }
        return radioPanel;
    }

    private List<Question> getChildQuestions(Answer answer) {
        return answer.getQuestion();
    }

    private void valueChanged() {
        setPresentsDefaultValue(false);
        boolean oldState = isValid;
        refreshValidState();

        // IS_VALID is fired only when validity actually changes.
        if (isValid != oldState) {
            fireStateChanged(IS_VALID, oldState, isValid);
        }

        String oldValue = stringValue;
        // Label of the first checked button, or "" when none is checked.
        String newValue = getSelectedValue();

        if (valueProvider != null) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, IPropertyEditor.VALUE,
                    oldValue, newValue);
            valueChangeListener.valueChange(event);
            // stringValue changes only after the listener has seen the old and new values, and
            // only while a value provider is set.
            stringValue = newValue;
        }
    }

    /**
     * Reloads the items from the list content provider and returns their
     * labels.
     * 
     * @return the item labels, or without a list content provider the items
     *         last given, as by the constructor
     */
    private String[] getItems() {
        if (listContentProvider != null) {
            // Elements are fetched again on each call and items is rebuilt as their labels, so
            // items[i] is always the label of elements[i] for mapFromTo.
            elements = listContentProvider.getElements(this);
            items = new String[elements.length];
            for (int i = 0; i < elements.length; i++) {
                items[i] = labelProvider.getText(elements[i]);
            }
            return items;
        }
        return items;
    }

    /**
     * Returns this field editor's style.
     * 
     * @return the style
     */
    public int getStyle() {
        return style;
    }

    /**
     * Sets this field editor's style.
     * 
     * @param style
     *            the style
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Sets the value, selects the matching radio button and notifies the
     * value change listener.
     * 
     * @param newValue
     *            the new value
     */
    public void setStringValue(String newValue) {
        String oldValue = stringValue;

        // stringValue is updated first, then the buttons, then the listener is told; the listener
        // is notified even when the value has not changed.
        stringValue = newValue;

        setSelectedValue(newValue);

        PropertyChangeEvent event = new PropertyChangeEvent(this, IPropertyEditor.VALUE,
                oldValue, newValue);
        valueChangeListener.valueChange(event);
    }

    static Object mapFromTo(Object[] from, Object[] to, Object value) {
        // Translates a value by position between two parallel arrays: with from {"Yes", "No"} and
        // to {a, b}, "No" maps to b. A null or empty array, or a value not found in from, returns
        // the value unchanged.
        if (from == null || from.length == 0 || to == null || to.length == 0) {
            return value;
        }

        int index = Arrays.asList(from).indexOf(value);
        return index != -1 ? to[index] : value;
    }

    public void setPropertyEditor(IPropertyEditor editor) {
        propertyEditor = editor;

        if (propertyEditor != null) {
            // Each adapter is looked up by its interface; getMainPanelControl, openGrid and
            // setSelectedValue later cast the value provider to DefaultValueAdapter.
            valueProvider = propertyEditor.getAdapter(IValueProvider.class);
            valueChangeListener = propertyEditor
            .getAdapter(IValueChangeListener.class);
            labelProvider = propertyEditor.getAdapter(ILabelProvider.class);
            listContentProvider = propertyEditor
            .getAdapter(IListContentProvider.class);
        }

        // This editor receives its own field editor events and the provider's model events; each
        // kind is handled by one of the two propertyChange methods.
        setPropertyChangeListener(this);
        valueProvider.addValueChangeListener(this);

    }

    public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
        if (VALUE.equals(event.getProperty())) {
            // The listener is detached while forwarding and attached again afterwards, so events
            // raised during forwarding are not handled here.
            setPropertyChangeListener(null);

            // Labels in the event are mapped to the model elements at the same index before
            // forwarding; a label equal to items[1] becomes elements[1].
            PropertyChangeEvent e = new PropertyChangeEvent(this, IPropertyEditor.VALUE,
                    mapFromTo(items, elements, event.getOldValue()), mapFromTo(items, elements,
                            event.getNewValue()));

            valueChangeListener.valueChange(e);
            setPropertyChangeListener(this);
        }
    }

    public void propertyChange(java.beans.PropertyChangeEvent evt) {
        if (IPropertyEditor.VALUE.equals(evt.getPropertyName())) {
            Object v = evt.getNewValue();
            // The provider listener is removed while the value is applied, so model events raised
            // by setStringValue do not re-enter this method.
            valueProvider.removeValueChangeListener(this);
            // A null model value is applied as an empty string.
            setStringValue(v != null ? v.toString() : "");
            valueProvider.addValueChangeListener(this);
        } else if (IPropertyEditor.LIST_CONTENT.equals(evt.getPropertyName())) {
            // The checked label is saved, the buttons are rebuilt from fresh items, and the same
            // label is checked again if it still exists.
            String v = getSelectedValue();
            valueProvider.removeValueChangeListener(this);

            setItems(getItems());
            setSelectedValue(v);

            valueProvider.addValueChangeListener(this);

        }
    }

    /**
     * Sets this field editor's radio group controls to the given values
     * 
     * @param tags
     *            the selection controls
     */
    public void setItems(String[] tags) {
        // Stored even when no panel exists; getPanelControl later builds buttons from getItems,
        // which returns these labels when there is no list content provider.
        this.items = tags;

        // Proceeding the complete cleaning-up process
        if (radioButtons != null) {
            for (int i = 0; i < radioButtons.length; i++) {
                dispose(radioButtons[i], i);
                radioButtons[i] = null;
            }
            radioButtons = null;
        }

        // if there is no radio panel do nothing
        if (radioPanel == null) {
            return;
        }


        // Both arrays are sized to tags, so index i matches across radioButtons,
        // radioAccessibleListener and items.
        radioButtons = new Button[tags.length];

        //create accessibility properties for each radio button
        radioAccessibleListener = new AccessibleListener[tags.length];

        for (int i = 0; i < tags.length; i++) {
            radioButtons[i] = createRadio(tags[i]);


            String radioDescription = null;
            // The description and the label are joined with no separator. radioDescription only
            // decides whether a listener is attached; the reported name comes from
            // getAccessibleDescription().
            if (getQuestion() != null) {
                radioDescription = getQuestion().getDescription() + tags[i];
            } else {
                radioDescription = null;
            }

            if(radioDescription != null){
                radioAccessibleListener[i] = new AccessibleAdapter() {
                    @Override
                    public void getName(AccessibleEvent event) {
                        event.result = getAccessibleDescription();
                    }
                };
                radioButtons[i].getAccessible().addAccessibleListener(radioAccessibleListener[i]);
            }
        }
    }

    private Button createRadio(String tag) {
        Button button = new Button(radioPanel, SWT.RADIO);
        getSettings().setupControl(button);

        // Each button grabs horizontal space in the one-column radioPanel.
        GridData data = new GridData(GridData.GRAB_HORIZONTAL);
        button.setLayoutData(data);
        button.setText(tag);

        // add the various listeners

        button.addSelectionListener(selectionListener);
        // These shared listeners are removed again in dispose(Button, int).
        button.addMouseListener(mouseListener);
        button.addTraverseListener(traverseListener);
        button.addKeyListener(keyListener);

        button.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                Control control = (Control) e.widget;
                reveal(control);
            }

            public void focusLost(FocusEvent e) {
            }
        });

        return button;
    }

    private void selectButton(Button target) {
        if (target == null)
            return;

        // The other buttons are cleared by hand before the target is checked, so getSelectedValue
        // in valueChanged finds the target.
        for (Button radio : radioButtons) {
            if (radio != target)
                radio.setSelection(false);
        }

        target.setSelection(true);
        valueChanged();

        // If the grid button is visible, the grid opens straight after the choice.
        if ((gridButton != null) && (gridButton.isVisible())) {
            openGrid();
        }
    }

    private String getSelectedValue() {
        if (radioButtons == null) {
            return "";
        }
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].getSelection()) {
                // The first checked button wins; its label comes from items at the same index.
                return items[i];
            }
        }
        return "";
    }

    private boolean hasChildQuestions(Question q) {
        // True when any answer of the question has at least one child question; a null answer list
        // counts as none.
        List<Answer> answers = q.getAnswer();
        if (answers == null) {
            return false;
        }
        for (Answer answer : answers) {
            if (hasChildQuestions(answer)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasChildQuestions(Answer answer) {
        return !answer.getQuestion().isEmpty();
    }

    private void setSelectedValue(String v) {
        if (radioButtons == null) {
            return;
        }

        // update grid button
        if (gridButton != null) {
            Question q = (Question) ((DefaultValueAdapter) valueProvider).getModelObject();
            List<Answer> selected = q.getSelected();
            boolean visible = false;
            if (!selected.isEmpty()) {
                List childQuestions = getChildQuestions(selected.get(0));
                visible = (!childQuestions.isEmpty());
            }

            gridButton.setVisible(visible);
        }

        // Redraw is paused while every button is updated, then changed() tells the layout that
        // these buttons need laying out again.
        radioPanel.setRedraw(false);
        for (int i = 0; i < radioButtons.length; i++) {
            // v must not be null; a value that matches no label leaves every button unchecked.
            radioButtons[i].setSelection(v.equals(items[i]));
        }

        radioPanel.setRedraw(true);
        radioPanel.changed(radioButtons);
    }

    /**
     * Sets the enabled state of this field editor's grid button and radio
     * buttons.
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The grid button is updated even when there are no radio buttons.
        if (gridButton != null && !gridButton.isDisposed()) {
            gridButton.setEnabled(enabled);
        }

        if (radioButtons == null) {
            return;
        }

        radioPanel.setRedraw(false);

        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i].setEnabled(enabled);
        }

        radioPanel.setRedraw(true);
        radioPanel.changed(radioButtons);
    }

    private void dispose(Button radioButton, int i) {

        if (radioButton != null && !radioButton.isDisposed()) {
            // Uses the accessible listener stored at the same index by setItems.
            if(radioAccessibleListener[i] != null){

                radioButton.getAccessible().removeAccessibleListener(radioAccessibleListener[i]);
            }
            radioButton.removeSelectionListener(selectionListener);
            radioButton.removeTraverseListener(traverseListener);
            radioButton.removeKeyListener(keyListener);
            radioButton.removeMouseListener(mouseListener);

            radioButton.dispose();
        }
    }

    public void dispose() {

        // Buttons, the grid button and both panels are disposed in turn. Each reference is set to
        // null even if its widget was already disposed, and the provider listener is removed
        // before the superclass cleanup.
        if (radioButtons != null) {
            for (int i = 0; i < radioButtons.length; i++) {
                dispose(radioButtons[i], i);
                radioButtons[i] = null;
            }
        }
        radioButtons = null;

        if (gridButton != null && !gridButton.isDisposed()) {
            if(gridButtonAccessibleListener != null){
                gridButton.getAccessible().removeAccessibleListener(gridButtonAccessibleListener);

            }
            gridButton.dispose();
        }
        gridButton = null;

        if (panel != null && !panel.isDisposed()) {
            panel.dispose();
        }
        panel = null;

        if (radioPanel != null && !radioPanel.isDisposed()) {
            radioPanel.dispose();
        }
        radioPanel = null;

        if (valueProvider != null) {
            valueProvider.removeValueChangeListener(this);
        }

        super.dispose();
    }

    public void setFocus() {
        if ((radioButtons != null) && (radioButtons.length > 0)) {
            // Focus goes to the checked button; if none is checked, it goes to the first button,
            // which is then set unchecked.
            Button focus = getSelected();
            if (focus != null) {
                focus.setFocus();
            } else {
                focus = (Button) getFocusControl();
                if (focus != null) {
                    focus.setFocus();
                    focus.setSelection(false);
                }
            }
            reveal();
        }
    }

    private Button getSelected() {
        if ((radioButtons == null) || (radioButtons.length <= 0)) {
            return null;
        }

        for (Button btn : radioButtons) {
            if (btn.getSelection()) {
                return btn;
            }
        }

        return null;
    }

    public Control getFocusControl() {
        Control focus = null;

        if ((radioButtons != null) && (radioButtons.length > 0)) {
            // The first radio button, or null when there are none.
            focus = radioButtons[0];
        }

        return focus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doLoad() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doLoadDefault() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doStore() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cut() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copy() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paste() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete() {
    }
}
