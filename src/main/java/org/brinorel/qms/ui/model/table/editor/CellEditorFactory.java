package org.brinorel.qms.ui.model.table.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.attribute.editor.CheckBoxCellEditorEx;
import org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener;
import org.brinorel.qms.ui.model.table.GridUtil;

/**
 * A factory that creates cell editors for the grid table.
 */
public class CellEditorFactory {
	/**
	 * Creates a cell editor for the given question, based on its display type.
	 * 
	 * @param table
	 *            The table control.
	 * @param question
	 *            The question being edited.
	 * @param gridUtil
	 *            The grid helper.
	 * 
	 * @return The cell editor, or null if the display type has none.
	 */
    public static CellEditor createCellEditor(Table table, final Question question, GridUtil gridUtil) {

            return createCellEditor(table, question.getDisplayType(), question, gridUtil);
    }

    /**
     * Picks the editor by display type. Every branch except RADIO, CHECKBOX and DATETIME also
     * passes the question's short description as the popup title. Unhandled types only print a
     * message and return null.
     */
    public static CellEditor createCellEditor(Table table, final Display display, final Question question, GridUtil gridUtil) {
            CellEditor ce = null;

                    // display must not be null; a switch on a null enum throws
                    // NullPointerException.
                    switch(display) {
                    
                    case RADIO:    		
            			ce = new ComboBoxCellEditor(table, getItems(question, gridUtil));
            			break;
                    case CHECKBOX:
            			// Adds an Answer to the question's answer list for each check box item
            			// that has none yet, so an editor created again for this question adds
            			// nothing.
            			ce = new CheckBoxCellEditorEx(table, SWT.FLAT);
            			// Add answer object for the check box cell editor.
            			List<Answer> answers = question.getAnswer();
            			for (String item : ((CheckBoxCellEditorEx)ce).getItems()) {
            				if (DataModelUtil.getGridAnswer(answers, item) != null) continue;
            				Answer booleanAnswer = DatamodelFactory.eINSTANCE.
            					createAnswer();
            				booleanAnswer.setName(item);
            				booleanAnswer.setDescription(item);
            				answers.add(booleanAnswer);
            			}
            			break;
                    case COMBO:
            			ce = new TextFieldCellEditor(table, getItems(question, gridUtil), question.getShortdescription());
            			break;
                    case DATE:
            			ce = new DateDialogCellEditor(table,getItems(question, gridUtil), question.getShortdescription());
            			((DateVerifyListener) ((DateDialogCellEditor) ce).getVerifyListener()).setQuestion(question);
            			break;
                    case TEXT:
            			ce = new TextDialogCellEditor(table,
            				getItems(question, gridUtil), question.getShortdescription());
            			break;
            		case TEXTAREA:
            			ce = new TextAreaDialogCellEditor(table, 
             				getItems(question, gridUtil), question.getShortdescription());
            			break;
            		case LIST:
            			ce = new ListDialogCellEditor(table,
            				getItems(question, gridUtil), question.getShortdescription());
            			break;
            		case TIME:
            			ce = new TimeDialogCellEditor(table,
            				getItems(question, gridUtil), question.getShortdescription());
	            			break;
            		case DATETIME:
            			ce = new DateTimeDialogCellEditor(table,question);
            			break;
                    default:
            			System.out.println(
            				"Unable to find a cell editor for displaytype: " +
            				display.getName()
            			);
            			break;
                    }
            return ce;
    }

    /**
     * Creates a read-only text cell editor for the given question.
     */
    public static CellEditor createCellEditorReadOnly(Table table, final Question question, GridUtil gridUtil) {
    	// Always a read-only text editor, whatever the question's display type.
    	return new TextDialogCellEditorReadOnly(table, getItems(question, gridUtil), question.getShortdescription());
    }
    
    /**
     * Lists answer descriptions in answer order and skips null descriptions. For example, answers
     * described "Yes", null and "No" give ["Yes", "No"]. An empty answer list gives an empty
     * array, never null.
     */
    private static String[] getItems(Question question, GridUtil gridUtil) {
    	String[] items = null;
    	if(!DataModelUtil.isLookupQuestion(question)) {
            Collection<Answer> answers = question.getAnswer();
            List<String> tempItems = new ArrayList<String>();
            for(Answer answer : answers) {
            	String description = answer.getDescription();
            	if (description != null) {
            		tempItems.add(description);
            	}
            }
    		items = tempItems.toArray(new String[tempItems.size()]);
    	} else {
    		// Lookup questions get an empty item list.
    		items = new String[0];
    	}
    	return items;
    }


}
