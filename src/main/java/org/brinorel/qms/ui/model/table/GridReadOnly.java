/*
 * Shows an Answer's questions as a modal, read-only table window: a leading index column, then one
 * column per question, filled by a GridContentProvider with the Answer as input. setAnswer has to
 * be called before the window opens, because createTableViewer reads the Answer's questions to
 * build the columns. Below the table, a vertical sash holds a legend label and a list of
 * validation edits produced by the expression service. verify fills that list and decides whether
 * closing may go ahead. Close is the only action, offered in the toolbar and in the Grid menu.
 */
package org.brinorel.qms.ui.model.table;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.service.ExpressionService;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.ui.model.ModelUIImages;
import org.brinorel.qms.ui.model.attribute.Messages;
import org.brinorel.qms.ui.model.table.action.AbstractGridActionReadOnly;
import org.brinorel.qms.ui.model.table.action.CloseActionReadOnly;
import org.brinorel.qms.ui.model.table.editor.CellEditorFactory;
import org.brinorel.qms.ui.util.DelegatingTableLabelProvider;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class GridReadOnly extends Window implements IGrid {
  private Answer answer;

  /**
   * This is the row count captured on close, before dispose drops the content provider; it is read
   * through getSizeOnClose.
   */
  private int sizeOnClose;

  private GridContentProvider gridContentProvider;

  private GridCellModifierReadOnly gridCellModifier;

  private TableViewerKeyBoardSupporter keyboardSupport;

  private AbstractGridActionReadOnly closeAction;

  private SashForm sashForm;

  private IWidgetSettings settings;

  private TableViewer tableViewer;

  private ToolBarManager toolBarManager;

  private MenuManager rowMenuManager;

  private MenuManager gridMenuManager;

  private ValidationTableContentProvider validationTableContentProvider;

  private TableViewer validationTableViewer;

  private ControlAdapter tableResizeAdapter;

  private String title;

  private GridUtil util;

  /**
   * When true, createContents runs a validation that keeps blank rows as soon as the window is
   * built.
   */
  private boolean verifyOnOpen = false;

  private Label infoLabel;

  public GridReadOnly(Shell parent, IWidgetSettings settings, String title,
      GridUtil util) {
    super(parent);
    gridContentProvider = new GridContentProvider();
    // Cells open read-only editors; what they hand back is not written to the rows.
    gridCellModifier = new GridCellModifierReadOnly(this) {
      @Override
      public void modify(Object element, String property, Object value) {
      }
    };
    validationTableContentProvider = new ValidationTableContentProvider(
        gridContentProvider);
    this.settings = settings;
    this.title = title;
    // The window is application-modal, with a title bar and trim; setBlockOnOpen makes open() wait
    // until the window closes.
    setShellStyle(SWT.SHELL_TRIM | SWT.BORDER | SWT.APPLICATION_MODAL);
    setBlockOnOpen(true);
    this.util = util;
  }

  @Override
  protected void configureShell(Shell newShell) {
    // Centres a 640x480 shell on the primary monitor; on a 1920x1080 monitor, x is 960-320=640 and
    // y is 540-240=300.
    Point defaultSize = new Point(640, 480);
    Rectangle bounds = newShell.getDisplay().getPrimaryMonitor().getBounds();
    newShell.setBounds(bounds.width / 2 - defaultSize.x / 2, bounds.height / 2
        - defaultSize.y / 2, defaultSize.x, defaultSize.y);
    newShell.setText(title);
    super.configureShell(newShell);
  }

  protected void createActions(Composite parent) {
    // Get menu managers
    MenuManager mm = new MenuManager();
    // The managers are created once and cached, so emptying them first keeps a repeated call from
    // adding Close twice.
    MenuManager rmm = createRowMenuManager(parent);
    rmm.removeAll();

    MenuManager gmm = createGridMenuManager(parent);
    gmm.removeAll();

    ToolBarManager tmb = createToolBarManager(parent);
    tmb.removeAll();

    ActionContributionItem aci = null;

    // Close Action
    closeAction = new CloseActionReadOnly(this);
    closeAction.setText(Messages.getString("Grid.Close.Text"));
    closeAction.setAccelerator(SWT.ALT | 'C');
    closeAction.setToolTipText(Messages.getString("Grid.Close.ToolTip"));
    closeAction
        .setDescription(Messages.getString("Grid.Close.Description"));
    closeAction.setImageDescriptor(ModelUIImages.getImageDescriptor(Messages
        .getString("Grid.Close.Icon")));

    aci = new ActionContributionItem(closeAction);
    // Forces the label text to show beside the icon on the toolbar button.
    aci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
    tmb.add(aci);
    gmm.add(closeAction);

    // Update the menu and toolbars
    rmm.updateAll(true);

    gmm.updateAll(true);

    // The Row menu has no items of its own but still appears in the menu bar next to Grid.
    mm.add(rmm);
    mm.add(gmm);
    getShell().setMenuBar(mm.createMenuBar(getShell()));

    tmb.update(true);
  }

  public void quit() {
    handleShellCloseEvent();
  }

  @Override
  protected Control createContents(Composite parent) {
    try {
      // The toolbar is created in the parent before the sash, so it sits above the grid. Filling
      // it packs its parent, the shell, which keeps the bounds that configureShell gave it.
      Rectangle bounds = getShell().getBounds();
      createActions(parent);
      getShell().setBounds(bounds);
      SashForm sashComposite = createSashForm(parent);
      TableViewer tv = createTableViewer(sashComposite);

      createEditViewer(sashComposite);
      // Weights are relative, one per sash child in creation order: table, legend label,
      // validation list.
      sashComposite.setWeights(new int[] { 80, 13, 20 });
      // At first only the table shows; verify un-maximizes the sash when it has edits to list.
      sashComposite.setMaximizedControl(tv.getTable());

      if (verifyOnOpen)
        verify(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return parent;
  }

  private TableViewer createEditViewer(Composite parent) {
    /*
     * The edit viewer may be requested again after it has been hidden, so it
     * is created only once.
     */
    if (infoLabel == null) {
      infoLabel = new Label(parent, SWT.BORDER);
      Font defaultFont = JFaceResources.getDefaultFont();
      FontData fd = defaultFont.getFontData()[0];

      // This is a bold variant of the default font, with the same name and height.
      infoLabel.setFont(new Font(Display.getCurrent(), fd.getName(), fd
          .getHeight(), SWT.BOLD));
      // The bold font is the label's own, so it goes with the label.
      infoLabel.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          infoLabel.getFont().dispose();
        }
      });

      infoLabel
          .setText("! Error Edit\n# Warning Edit\n? Informational Edit");
    }

    if (validationTableViewer == null) {
      // The validation list takes its style bits from the settings, plus single selection and both
      // scroll bars; its one column property is message.
      validationTableViewer = new TableViewer(parent, settings
          .getStyle("Table.Style")
          | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
      Table table = validationTableViewer.getTable();
      settings.setupControl(table);
      TableLayout layout = new TableLayout();
      table.setLinesVisible(false);
      table.setHeaderVisible(false);
      validationTableViewer.setContentProvider(validationTableContentProvider);
      DelegatingTableLabelProvider dlp = new DelegatingTableLabelProvider();
      dlp.setTableLabelProvider(validationTableContentProvider);
      validationTableViewer.setLabelProvider(dlp);
      validationTableViewer.setColumnProperties(new String[] { "message" });
      table.setLayout(layout);
    }
    // A fresh input object on each call makes the viewer ask the content provider for its current
    // edits again.
    validationTableViewer.setInput(new Object());
    return validationTableViewer;
  }

  private SashForm createSashForm(Composite parent) {
    if (sashForm == null) {
      sashForm = new SashForm(parent, SWT.VERTICAL);
      settings.setupControl(sashForm);
      sashForm.setBackground(getShell().getBackground());
      sashForm.setForeground(getShell().getForeground());
      sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
    }
    return sashForm;
  }

  /*
   * column width approx 20 1:[window's client width - 20] : (no of columns -
   * 1)
   */
  private void resizeColumns() {
    // The index column gets 20 pixels; the rest of the sash's client width is split evenly, and
    // the remainder of the division goes to the last column. Example: width 520 with four columns
    // leaves 500 for three, so columns 1 and 2 get 166 and column 3 gets 168.
    TableColumn[] columns = getTableViewer().getTable().getColumns();
    int indexColumnWidth = 20;
    int remainderColumns = columns.length - 1;
    int width = sashForm.getClientArea().width - indexColumnWidth;
    columns[0].setWidth(indexColumnWidth);
    int allocatedwidth = width / remainderColumns;
    int remainder = width % remainderColumns;
    for (int i = 1; i < columns.length; i++) {
      int columnwidth = allocatedwidth;
      if (i == columns.length - 1) {
        columnwidth += remainder;
      }
      columns[i].setWidth(columnwidth);
    }
  }

  public TableViewer createTableViewer(Composite parent) {
    if (tableViewer == null) {
      tableViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.MULTI
          | SWT.HIDE_SELECTION);
      Table table = tableViewer.getTable();
      getSettings().setupControl(table);
      table.setHeaderVisible(true);
      table.setLinesVisible(true);

      // Reads the Answer set through setAnswer. Slot 0 of editors and columnNames stays null, so
      // the index column has no editor and no property.
      List<Question> questions = answer.getQuestion();
      int questionSize = questions.size() + 1;
      CellEditor[] editors = new CellEditor[questionSize];
      String[] columnNames = new String[questionSize];

      // ----------- create table column for index ------------
      TableColumn indexColumn = new TableColumn(table, SWT.NONE);
      indexColumn.setMoveable(false);
      indexColumn.setResizable(true);

      // ------------create table column for each question ----------

      int i = 0;
      for (Question q : questions) {
        i++;

        TableColumn tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setText(MessageFormat.format("{0} ({1})", q
            .getShortdescription(), q.getName()));
        tableColumn.setMoveable(false);
        tableColumn.setResizable(true);
        tableColumn.setToolTipText(MessageFormat.format("{0} ({1})", q
            .getDescription(), q.getName()));

        // Column i, counting from 1, belongs to question i-1; getQuestion and indexOf rely on this
        // offset.
        columnNames[i] = q.getName();
        editors[i] = CellEditorFactory.createCellEditorReadOnly(table, q, util);
      }

      // Set up the table viewer and column properties
      tableViewer.setColumnProperties(columnNames);
      tableViewer.setCellEditors(editors);
      tableViewer.setCellModifier(gridCellModifier);
      tableViewer.setContentProvider(gridContentProvider);
      DelegatingTableLabelProvider dlp = new DelegatingTableLabelProvider();
      // The read-only modifier also supplies the cell texts.
      dlp.setTableLabelProvider(gridCellModifier);
      tableViewer.setLabelProvider(dlp);
      // Setting the input makes the content provider build the rows from the Answer.
      tableViewer.setInput(answer);

      /*
       * When the grid is resized, the columns are refitted to the available
       * width so that no horizontal scroll bar is needed.
       */
      resizeColumns();
      tableResizeAdapter = new ControlAdapter() {
        @Override
        public void controlResized(ControlEvent e) {
          resizeColumns();
        }
      };

      table.addControlListener(tableResizeAdapter);

      /*
       * Probes the content provider; failures are only logged.
       */
      try {
        gridContentProvider.isEmpty();
      } catch (Exception err) {
        err.printStackTrace();
      }
    }
    return tableViewer;
  }

  protected ToolBarManager createToolBarManager(Composite parent) {
    if (toolBarManager == null) {
      toolBarManager = new ToolBarManager(SWT.FLAT);
      toolBarManager.createControl(parent);
    }

    return toolBarManager;
  }

  protected MenuManager createRowMenuManager(Composite parent) {
    if (rowMenuManager == null) {
      rowMenuManager = new MenuManager("&Row");
    }

    return rowMenuManager;
  }

  protected MenuManager createGridMenuManager(Composite parent) {
    if (gridMenuManager == null) {
      gridMenuManager = new MenuManager("&Grid");
    }

    return gridMenuManager;
  }

  /**
   * Editors are detached from the viewer before being disposed. Each helper is released once and
   * its field set to null, so a second call skips it. Exceptions are printed, not rethrown.
   */
  public void dispose() {
    try {
      closeAction = null;
      if (toolBarManager != null) {
        toolBarManager.dispose();
        toolBarManager = null;
      }
      if (keyboardSupport != null) {
        keyboardSupport.dispose();
        keyboardSupport = null;
      }

      if (tableViewer != null) {
        tableViewer.setCellModifier(null);
        CellEditor[] editors = tableViewer.getCellEditors();
        tableViewer.setCellEditors(null);
        for (CellEditor editor : editors) {
          if (editor != null) {
            editor.dispose();
          }
        }
        editors = null;
        tableViewer = null;
      }
      if (gridCellModifier != null) {
        gridCellModifier.dispose();
        gridCellModifier = null;
      }
      if (gridContentProvider != null) {
        gridContentProvider.dispose();
        gridContentProvider = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public TableViewer getEditViewer() {
    return validationTableViewer;
  }

  public GridContentProvider getGridContentProvider() {
    return gridContentProvider;
  }

  /**
   * Maps a column to its question: column 0 is the index column, and column 3 is the question at
   * list position 2.
   */
  public Question getQuestion(int which) {
    if (which == 0) // index Column
      return null;

    return answer.getQuestion().get(which - 1);
  }

  public IWidgetSettings getSettings() {
    return settings;
  }

  public TableViewer getTableViewer() {
    return tableViewer;
  }

  protected ToolBarManager getToolBarManager() {
    return toolBarManager;
  }

  public ValidationTableContentProvider getValidationTableContentProvider() {
    return validationTableContentProvider;
  }

  public TableViewer getValidationTableViewer() {
    return validationTableViewer;
  }

  /**
   * Verifies the grid on close. The window stays open while a non-empty grid
   * has validation errors; otherwise it is closed and disposed.
   */
  @Override
  protected void handleShellCloseEvent() {
    // The window keeps no dirty state: setDirty does nothing and isDirty always returns false.
    this.setDirty(false);
    boolean verify = verify();
    if (verify || gridContentProvider.isEmpty()) {
      // The size is read before dispose, which drops the content provider.
      sizeOnClose = gridContentProvider.size();
      super.handleShellCloseEvent();
      dispose();
    } else {
      // Closing is refused, and the window stays open with the edit list showing.
      setReturnCode(OK);
    }

  }

  /**
   * Gives the column whose property equals the given question name, or -1 when none matches.
   */
  public int indexOf(String property) {
    return Arrays.asList(getTableViewer().getColumnProperties())
        .indexOf(property);
  }

  public boolean isDirty() {
    return false;
  }

  @Override
  public int open() {
    // If the window is already showing, it is brought to the front and its last return code is
    // returned, instead of opening and blocking again. Any exception gives -1.
    int ret = -1;
    try {
      if (getShell() != null && getShell().isVisible()) { // grid visible
        initializeBounds();
        getShell().setActive();
        ret = super.getReturnCode();
      } else {
        ret = super.open();
      }
    } catch (Exception e) {
      ret = -1;
      e.printStackTrace();
    }

    return ret;
  }

  public void refreshButtons() {
    int[] indices = getTableViewer().getTable().getSelectionIndices();
    int len = indices.length;
  }

  public void selectionChanged(SelectionChangedEvent event) {
    refreshButtons();
  }

  public void setAnswer(Answer answer) {
    this.answer = answer;
    // Once the table exists, re-inputting makes the content provider rebuild its rows from the new
    // Answer.
    if (getTableViewer() != null) {
      getTableViewer().setInput(answer);
    }
  }

  public void setDirty(boolean dirty) {
  }

  /*
   * Remove empty records (records with no description).
   */
  public void removeBlankRows() {
    TableViewer tv = this.getTableViewer();
    if (tv.isCellEditorActive()) {
      tv.refresh();
    }
    // Refreshes only when the content provider reports that rows were removed.
    if (gridContentProvider.removeBlankRows()) {
      tv.refresh();
    }
  }

  /*
   * Validates the grid and lists the edits. Returns false if any edit has
   * error severity.
   */
  public boolean verify(boolean removeBlankRows) {

    TableViewer tv = this.getTableViewer();

    if (tv.isCellEditorActive()) {
      tv.refresh();
    }

    if (removeBlankRows) removeBlankRows();

    boolean ok = true;

    List<Question> questions = answer.getQuestion();

    try {
      // Edits from an earlier run are dropped before the new validation.
      validationTableContentProvider.clear();
      Map<Integer, EditError> error = validateGrid(questions);

      if (error != null && error.size() > 0) {
        // Keys are sorted so edits are listed in row order. A negative key has no grid row, so its
        // edits are listed with a null row.
        ArrayList<Integer> keys = new ArrayList<Integer>(error.keySet());
        Collections.sort(keys);
        for (Integer rowNum : keys) {
          RowData rowdata = null;
          if (rowNum >= 0) {
            rowdata = gridContentProvider.get(rowNum);
          }
          EditError rowEditError = error.get(rowNum);
          for (String questionCode : rowEditError.getQuestions()) {
            EditResult data = rowEditError.getEditResult(questionCode);
            Collection<ValidationError> cValidationError = (Collection<ValidationError>) data
                .getData();
            for (ValidationError vError : cValidationError) {
              // An edit of severity 2 makes the result false; edits of other severities are listed
              // but leave it true.
              if (vError.getSeverity() == 2)
                ok = false;
              Object edit = validationTableContentProvider.add(rowdata,
                  questionCode, vError);
              // Each edit is stored in the provider and also added to the viewer directly.
              validationTableViewer.add(edit);
            }
          }
        }
      }

      validationTableViewer.refresh();
      // With no edits, the table is maximized again. Otherwise null restores all three panes, and
      // the first edit's cell opens in its read-only editor when both its row and its column are
      // found.
      Control maximizeControl = null;
      if (validationTableContentProvider.isEmpty()) {
        maximizeControl = getTableViewer().getTable();
      } else {
        ValidationTableContentProvider.Edit edit = validationTableContentProvider.get(0);
        String property = edit.getProperty();
        int columnIndex = indexOf(property);
        if (edit.getRow() != null && columnIndex >= 0) {
          tv.editElement(edit.getRow(), columnIndex);
        }
      }
      sashForm.setMaximizedControl(maximizeControl);
    } catch (Exception e) {
      // On failure, the edits listed so far stay, and the result keeps the value it had reached.
      ExceptionHandler.handleException(e, true);
    }
    return ok;
  }

  private Map<Integer, EditError> validateGrid(List<Question> questions) {
    // Returns null when there is no expression service or validation throws; otherwise each row
    // index maps to an EditError holding every question's EditResult for that row.
    ExpressionService expService = getExpressionService();
    Map<Integer, EditError> error = null;
    Map<Integer, Map<String, EditResult>> result = null;
    try {
      if (expService != null) {
        result = expService.validate(questions);
      }
    } catch (ExpressionEngineException e) {
      ExceptionHandler.handleException(e, true);
    }
    if (result != null) {
      error = new HashMap<Integer, EditError>();
      for (Integer index : result.keySet()) {
        Map<String, EditResult> rowResult = result.get(index);
        EditError rowError = new EditError();
        for (String qname : rowResult.keySet()) {
          rowError.add(qname, rowResult.get(qname));
        }
        error.put(index, rowError);
      }

      return error;
    }
    return error;
  }

  private ExpressionService getExpressionService() {
    // Fetches the service registered as expression on the current topic manager.
    TopicManager topicManager = ModuleUtil.getCurrentTopicManager();

    return (ExpressionService) topicManager
        .getService("expression");
  }

  public boolean verify() {
    // This is the full check used on close, and it removes blank rows first.
    return verify(true);
  }

  public int getSizeOnClose() {
    return sizeOnClose;
  }

  public GridUtil getGridUtil() {
    return this.util;
  }

  public boolean isVerifyOnOpen() {
    return verifyOnOpen;
  }

  public void setVerifyOnOpen(boolean verifyOnOpen) {
    this.verifyOnOpen = verifyOnOpen;
  }

}
