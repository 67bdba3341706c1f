/*
 * Keeps a lazily created shared instance whose disposal also disposes the lookup object factory,
 * and provides a helper that records a text value as a selected answer on a grid row.
 */
package org.brinorel.qms.ui.model.table;

import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.lookup.dataaccess.DataLookupObjectFactory;
import org.brinorel.qms.util.LogUtils;

public class GridUtil {

  /**
   * Shared instance; dispose clears it, so the next getInstance call builds a new one.
   */
  private static GridUtil gridUtil = null;

  public static GridUtil getInstance() {
    if (gridUtil == null) {
      gridUtil = new GridUtil();
    }

    return gridUtil;
  }

  public void dispose() {
    gridUtil = null;

    DataLookupObjectFactory.dispose();
  }

  /**
   * Tests the shared field rather than this object: on any instance it is true from dispose until
   * getInstance runs again.
   */
  public boolean isDisposed() {
    if (gridUtil == null) {
      return true;
    }

    return false;
  }

  public static void createAnswer(String text, Row row,
      List<Answer> childAnswers) {
    LogUtils.log("createAnswer(String text, Row row, List<Answer> childAnswers): " + text + ":"
        + row + ":" + childAnswers, "EC");
    Answer foundLookupAnswer = null;
    String valueToLookFor = text;

    // A child answer whose name equals the text is reused, so repeated values share one Answer. A
    // null text never matches, since equals(null) is false.
    for (Answer childAnswer : childAnswers) {
      if (childAnswer.getName() != null
          && childAnswer.getName().equals(valueToLookFor)) {
        foundLookupAnswer = childAnswer;
        break;
      }
    }

    // With no match, a new Answer named and described by the text is added to the children, so the
    // next lookup of the same text finds it.
    if (foundLookupAnswer == null) {
      foundLookupAnswer = DatamodelFactory.eINSTANCE.createAnswer();
      String codeName = text;
      String codeDescription = text;
      if (codeName == null) {
        codeName = valueToLookFor;
        codeDescription = valueToLookFor;
      }
      foundLookupAnswer.setName(codeName);
      foundLookupAnswer.setDescription(codeDescription);
      childAnswers.add(foundLookupAnswer);
    }

    // In either case, the answer is appended to the row's selection.
    row.getSelected().add(foundLookupAnswer);
  }
}
