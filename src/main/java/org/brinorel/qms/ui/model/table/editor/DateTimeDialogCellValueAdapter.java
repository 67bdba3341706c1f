/*
 * Keeps a date-time cell value in a question's selected answers instead of holding it only in the
 * adapter. setValue stores only when the value really changes, by reference and by equals. store
 * replaces the selected answers with one Answer carrying the string as its name and description,
 * or leaves the list empty for the empty mask. Its list content provider offers the descriptions
 * of the question's answers, skipping null ones.
 */
package org.brinorel.qms.ui.model.table.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;

public class DateTimeDialogCellValueAdapter extends DefaultValueAdapter {

	public Object defaultEmptyValue() {
		return DateTimeDialogCellEditor.DEFAULT_VALUE;
	}

	public void setValue(Object newValue) {
		// A null old value with a non-null new one counts as a change; equal values return without
		// storing.
		if ((this.value != newValue) && ((null == this.value) || !this.value.equals(newValue))) {
			// Selection has changed
			String value = (String)this.value;
	    	this.value = newValue;
	    	store();
	    }  	
	}

	public void store() {
		List<Answer> selected = getQuestion().getSelected();
		selected.clear();
		// DEFAULT_VALUE is the empty mask, so an empty field leaves no selected answer.
		if (!defaultEmptyValue().equals(value) ){
			Answer answer = DatamodelFactory.eINSTANCE.createAnswer();
			answer.setName((String)value);
			answer.setDescription((String)value);
			selected.add(answer);
			getQuestion().getSelected().addAll(selected);
		}
	}
	@Override
	public boolean isUTD(){
		// True only when the question has at least one answer defined.
		return !getQuestion().getAnswer().isEmpty();
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IListContentProvider.class) {
			return new UTDListContentProvider();	
		} else {
			return super.getAdapter(adapter);
		}
	}
	
	/**
	 * A list content provider for the List.
	 */	
	private class UTDListContentProvider extends DefaultAttributeListContentProvider {
		public Object[] getElements(Object inputElement) {
			Collection<String> descriptions = new ArrayList<String>();
	        List<Answer> answers = DateTimeDialogCellValueAdapter.this.getQuestion().getAnswer();
	        for (Answer ans : answers) {
	        	if (ans.getDescription() != null) {
	        		descriptions.add(ans.getDescription());
	        	}
	        }
			return descriptions.toArray();
		}
	}		
}
