package org.brinorel.qms.ui.model.table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Row;

/**
 * One row of a table grid: the Row of each question, keyed by the question
 * name.
 */
public class RowData {

  /**
   * One Row per question name; putting an existing name replaces its Row.
   */
  private Map<String, Row> data = new HashMap<String, Row>();

  public void put(String key, Row row) {
    data.put(key, row);
  }

  public Row get(String key) {
    return data.get(key);
  }

  public void clear() {
    data.clear();
  }
  
  /**
   * Return true if no selected answer in the row has a non-blank
   * description, false otherwise.
   */

  public boolean isBlank() {
    // A row with no entries, or whose descriptions are null or only whitespace, counts as blank.
    for (Row row : data.values()) {
      List<Answer> selected = row.getSelected();
      if (!selected.isEmpty()) {
        for (Answer answer : selected) {
          String description = answer.getDescription();
          if (description != null && description.trim().length() != 0) {
            return false;
          }
        }
      }
    }
    return true;
  }

}
