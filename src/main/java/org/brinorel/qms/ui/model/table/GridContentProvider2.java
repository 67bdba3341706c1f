/*
 * Turns an Answer into table rows for a JFace viewer. When the viewer receives a new Answer,
 * inputChanged builds one RowData per row position, mapping each question's name to that
 * question's Row at the same position. Questions with fewer rows are padded with new Rows appended
 * to the model, so afterwards every question holds the same number of rows. getElements ignores
 * the viewer's input and hands out the built list, and get and indexOf let callers address rows by
 * position.
 */
package org.brinorel.qms.ui.model.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;

public class GridContentProvider2 extends ArrayContentProvider {
    private Answer answer;
    private ArrayList<RowData> gridData;

    public GridContentProvider2() {
        super();
        gridData = new ArrayList<RowData>();
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The argument is ignored; the elements come from gridData, which inputChanged filled.
        return super.getElements(gridData);
    }

    public RowData get(int position) {
        Assert.isNotNull(gridData);
        return gridData.get(position);
    }

    public boolean isEmpty() {

        if (gridData == null) {
            return true;
        }

        return gridData.isEmpty();
    }

    public int indexOf(RowData row) {
        Assert.isNotNull(gridData);
        Assert.isNotNull(row);
        return gridData.indexOf(row);
    }

    /**
     * Leaves gridData null, so isEmpty reports true afterwards.
     */
    public void dispose() {
        answer = null;
        if (gridData != null) {
            gridData.clear();
            gridData = null;
        }
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        try {
            answer = (Answer) newInput;
            if (!gridData.isEmpty()) {
                gridData.clear();
            }
            if (answer != null) {
                List<Question> questions = answer.getQuestion();
                // Example: question A with 3 rows and question B with 1 give size 3; B gets two
                // new Rows appended, and the grid holds 3 RowData.
                int size = getHighestRowCount(questions);
                for (int i = 0; i < size; i++) {
                    RowData rowMap = new RowData();
                    Row cur = null;
                    for (Question q : questions) {
                        List<Row> rows = q.getRow();
                        if (rows.size() > i) {
                            cur = rows.get(i);
                        } else {
                            cur = DatamodelFactory.eINSTANCE.createRow();
                            rows.add(cur);
                        }
                        rowMap.put(q.getName(), cur);
                    }
                    gridData.add(rowMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest row count among the questions, or -1 for an empty list, which makes the
     * row loop in inputChanged run zero times.
     */
    private int getHighestRowCount(List<Question> questions) {
        int highest = -1;
        for (Question q : questions) {
            int size = q.getRow().size();
            if (size > highest) {
                highest = size;
            }
        }
        return highest;
    }

}
