/*
 * A modal JFace window that edits the rows of an Answer in an SWT table, with an index column plus
 * one column per sub-question, above a legend label and a table of validation edits in a vertical
 * sash. setAnswer must be called before the window opens, because createTableViewer reads the
 * answer's questions to build columns and editors. Tool bar and menu actions are created first,
 * and refreshButtons recomputes their enablement on every selection change. verify sends the
 * questions to the expression service, fills the validation table and either hides it or starts
 * editing the first flagged cell. Closing goes through quit: the window closes only when the rows
 * pass verification or are empty, then it records the row count and disposes its editors,
 * providers and, if it owns it, the GridUtil.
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

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.service.ExpressionService;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.ui.model.ModelUIImages;
import org.brinorel.qms.ui.model.attribute.Messages;
import org.brinorel.qms.ui.model.table.ValidationTableContentProvider.Edit;
import org.brinorel.qms.ui.model.table.action.AbstractGridAction;
import org.brinorel.qms.ui.model.table.action.CloseAction;
import org.brinorel.qms.ui.model.table.action.DeleteRowAction;
import org.brinorel.qms.ui.model.table.action.InsertRowAction;
import org.brinorel.qms.ui.model.table.action.MoveDownAction;
import org.brinorel.qms.ui.model.table.action.MoveUpAction;
import org.brinorel.qms.ui.model.table.editor.CellEditorFactory;
import org.brinorel.qms.ui.model.table.editor.TextFieldCellEditor;
import org.brinorel.qms.ui.util.DelegatingTableLabelProvider;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Grid for interacting with the question.
 */
public class Grid extends Window 
	implements ISelectionChangedListener, IGrid 
{
	
	/**
	 * Holds the row data. The same instance is handed to ValidationTableContentProvider in each
	 * constructor, so both tables work over one set of rows.
	 */
	private GridContentProvider gridContentProvider;
	private GridCellModifier gridCellModifier;
	/**
	 * Created in createTableViewer; receives newAction as its append-row action, and
	 * refreshButtons resets its last edited column.
	 */
	private TableViewerKeyBoardSupporter keyboardSupport;
	
	private AbstractGridAction moveDownAction;
	private AbstractGridAction moveUpAction;
	private AbstractGridAction deleteAction;        
	private AbstractGridAction insertAction;
	private AbstractGridAction newAction;        
	private AbstractGridAction closeAction;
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
	 * Copied from the content provider in dispose, so isDirty still reports edits after the
	 * providers are gone; setDirty can overwrite it.
	 */
	private boolean dirty;
	/**
	 * When true, createContents runs verify(false) right after the viewers are built, so edits
	 * show at open and blank rows are kept.
	 */
	private boolean verifyOnOpen = false;
	private Label infoLabel;
	private Question question;
	/**
	 * False only for the constructor that receives a GridUtil, so dispose leaves a caller-supplied
	 * util alone.
	 */
	private boolean disposeUtil = true;
	private int sizeOnClose; //Will allow consumers to see if the Grid was not empty on Close.        
	/**
	 * Set by quit and never cleared. Until it is set, handleShellCloseEvent does nothing, so
	 * closing from the title bar has no effect.
	 */
	private boolean quitRan=false;
	private Answer answer;
	
	/**
	 * Leaves question null, so both InsertRowAction instances get a null question from
	 * getQuestion().
	 */
	public Grid(Shell parentShell, IWidgetSettings settings, String title) {
		super(parentShell);
		this.gridContentProvider = new GridContentProvider();
		this.gridCellModifier = new GridCellModifier(this);
		this.validationTableContentProvider = new ValidationTableContentProvider(gridContentProvider);
		this.settings = settings;
		this.title = title;
		// APPLICATION_MODAL together with setBlockOnOpen(true) makes open() return only after the
		// window has closed.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.TITLE);
		setBlockOnOpen(true);
		this.util = new GridUtil();
	}
	
	public Grid(Shell parentShell, IWidgetSettings settings, String title, Question question) {
		super(parentShell);
		this.gridContentProvider = new GridContentProvider();
		this.gridCellModifier = new GridCellModifier(this);
		this.validationTableContentProvider = new ValidationTableContentProvider(gridContentProvider);
		this.settings = settings;
		this.title = title;
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.TITLE);
		setBlockOnOpen(true);
		setQuestion(question);
		this.util = new GridUtil();
	}	
	
	/**
	 * Uses the given util and clears disposeUtil, so ownership of the util stays with the caller.
	 */
	public Grid(Shell parentShell, IWidgetSettings settings, String title,Question question,GridUtil util) {
		super(parentShell);
		this.gridContentProvider = new GridContentProvider();
		this.gridCellModifier = new GridCellModifier(this);
		this.validationTableContentProvider = new ValidationTableContentProvider(gridContentProvider);
		this.settings = settings;
		this.title = title;
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.TITLE);
		setBlockOnOpen(true);
		setQuestion(question);
		this.util = util;
		this.disposeUtil = false;
	}
	
	
	/**
	 * Centres a 640x480 shell using the primary monitor's width and height. For a 1920x1080
	 * monitor it gives x = 960 - 320 = 640 and y = 540 - 240 = 300. The bounds are set before
	 * super.configureShell runs.
	 */
	protected void configureShell(Shell newShell) {
		Point preferredSize = new Point(640,480);        
		Rectangle r = newShell.getDisplay().getPrimaryMonitor().getBounds();
		newShell.setBounds(r.width / 2 - preferredSize.x / 2, r.height / 2 - preferredSize.y / 2, preferredSize.x, preferredSize.y);
		newShell.setText(title);
		
		super.configureShell(newShell);
	}
	
	/**
	 * Builds the six actions and adds them to the tool bar and the Row or Grid menu. The managers
	 * are created only once and emptied with removeAll, so calling this again does not duplicate
	 * entries. Move, insert and delete start disabled until refreshButtons sees a selection; new
	 * and close start enabled.
	 */
	protected void createActions(Composite parent) {
		ActionContributionItem aci = null;
		MenuManager mm = new MenuManager();
		MenuManager rmm = createRowMenuManager(parent);
		rmm.removeAll();
		MenuManager gmm = createGridMenuManager(parent);
		gmm.removeAll();  
		ToolBarManager tmb = createToolBarManager(parent);
		tmb.removeAll();

		moveUpAction = new MoveUpAction(this);
		moveUpAction.setText(Messages.getString("Grid.MoveUp.Text"));
		moveUpAction.setAccelerator(SWT.ARROW_UP);
		moveUpAction.setToolTipText(Messages.getString("Grid.MoveUp.ToolTip"));
		moveUpAction.setDescription(Messages.getString("Grid.MoveUp.Description"));
		moveUpAction.setImageDescriptor(ModelUIImages.getImageDescriptor(Messages.getString("Grid.MoveUp.icon")));
		moveUpAction.setEnabled(false);
		// MODE_FORCE_TEXT shows the label next to the icon on the tool bar button.
		aci = new ActionContributionItem(moveUpAction); 
		aci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		tmb.add(aci);
		rmm.add(moveUpAction);

		moveDownAction = new MoveDownAction(this);
		moveDownAction.setText(Messages.getString("Grid.MoveDown.Text"));
		moveDownAction.setAccelerator(SWT.ARROW_DOWN);
		moveDownAction.setToolTipText(Messages.getString("Grid.MoveDown.ToolTip"));
		moveDownAction.setDescription(Messages.getString("Grid.MoveDown.Description"));
		moveDownAction.setImageDescriptor(ModelUIImages.getImageDescriptor(Messages.getString("Grid.MoveDown.Icon")));
		moveDownAction.setEnabled(false);
		aci = new ActionContributionItem(moveDownAction); 
		aci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		tmb.add(aci);

		rmm.add(moveDownAction);
		tmb.add(new Separator());
		rmm.add(new Separator());
		
		// The false/true flag is the only difference between newAction (append) and insertAction
		// (insert); both receive the question set on this window.
		newAction = new InsertRowAction(this, false, this.getQuestion());
		newAction.setText(Messages.getString("Grid.NewRow.Text"));
		newAction.setAccelerator(SWT.ALT + 'N');
		newAction.setToolTipText(Messages.getString("Grid.NewRow.ToolTip"));
		newAction.setDescription(Messages.getString("Grid.NewRow.Description"));
		newAction.setImageDescriptor(ModelUIImages.getImageDescriptor(Messages.getString("Grid.NewRow.Icon")));

		aci = new ActionContributionItem(newAction);
		aci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		tmb.add(aci);
		rmm.add(newAction);

		insertAction = new InsertRowAction(this, true, this.getQuestion());
		insertAction.setText(Messages.getString("Grid.InsertRow.Text"));
		insertAction.setAccelerator(SWT.ALT + 'I');
		insertAction.setToolTipText(Messages.getString("Grid.InsertRow.ToolTip"));
		insertAction.setDescription(Messages.getString("Grid.InsertRow.Description"));
		insertAction.setImageDescriptor(ModelUIImages.getImageDescriptor(Messages.getString("Grid.InsertRow.Icon")));
		insertAction.setEnabled(false);
		aci = new ActionContributionItem(insertAction);
		aci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		tmb.add(aci);
		rmm.add(insertAction);
		
		deleteAction = new DeleteRowAction(this);
		deleteAction.setText(Messages.getString("Grid.DeleteRow.Text"));
		deleteAction.setAccelerator(SWT.ALT + 'D');
		deleteAction.setToolTipText(Messages.getString("Grid.DeleteRow.ToolTip"));
		deleteAction.setDescription(Messages.getString("Grid.DeleteRow.Description"));
		deleteAction.setImageDescriptor(ModelUIImages.getImageDescriptor(Messages.getString("Grid.DeleteRow.Icon")));
		deleteAction.setEnabled(false);
		aci = new ActionContributionItem(deleteAction);
		aci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		tmb.add(aci);
		rmm.add(deleteAction);

		tmb.add(new Separator());

		closeAction = new CloseAction(this);
		closeAction.setText(Messages.getString("Grid.Close.Text"));
		closeAction.setAccelerator(SWT.ALT + 'C');
		closeAction.setToolTipText(Messages.getString("Grid.Close.ToolTip"));
		closeAction.setDescription(Messages.getString("Grid.Close.Description"));
		closeAction.setImageDescriptor(ModelUIImages.getImageDescriptor(Messages.getString("Grid.Close.Icon")));
		aci = new ActionContributionItem(closeAction);
		aci.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		tmb.add(aci);
		// Close appears only in the Grid menu and on the tool bar; the other five actions go into
		// the Row menu.
		gmm.add(closeAction);
		rmm.updateAll(true);
		gmm.updateAll(true);                        
		mm.add(rmm);
		mm.add(gmm);
		// The menu bar gets two cascades, Row and Grid, built from the two managers added to mm.
		getShell().setMenuBar(mm.createMenuBar(this.getShell()));                        
		tmb.update(true);
		
	}

	/**
	 * The only path that arms handleShellCloseEvent; after setting the flag it runs the same
	 * verify-then-close logic at once.
	 */
	public void quit(){
		quitRan=true;
		handleShellCloseEvent();
	}

	protected Control createContents(Composite parent) {
		try {
			// The actions must exist before the table viewer. The viewer hands newAction to the
			// keyboard support and runs it when the grid starts empty. Filling the tool bar packs
			// its parent, the shell, which keeps the bounds that configureShell gave it.
			Rectangle bounds = getShell().getBounds();
			createActions(parent);
			getShell().setBounds(bounds);

			// Children are added to the sash in order: main table, legend label, then validation
			// table.
			SashForm sashComposite = createSashForm(parent);

			TableViewer tv = createTableViewer(sashComposite);

			createEditViewer(sashComposite);

			// One weight for each of the three sash children, in that creation order.
			sashComposite.setWeights(new int[] {80, 13, 20});

			// Only the main table shows until verify finds edits and clears the maximized control.
			sashComposite.setMaximizedControl(tv.getTable());

			if (verifyOnOpen) verify(false);

		} catch (Exception e) {
			// Failures are printed and parent is still returned, so the window opens with whatever
			// was built.
			e.printStackTrace();
		}

		return parent;
	}

	/**
	 * Builds the legend label and validation table once, guarded by null checks, and sets the
	 * viewer's input on every call.
	 */
	private TableViewer createEditViewer(Composite parent) {

		if (null == infoLabel) {
			infoLabel = new Label(parent, SWT.BORDER);
			Font defaultFont = JFaceResources.getDefaultFont();
			FontData fd = defaultFont.getFontData()[0];
			// A new bold font is made from the first FontData of the JFace default font, keeping
			// its name and height.
			infoLabel.setFont(new Font(Display.getCurrent(), fd.getName(), fd.getHeight(), SWT.BOLD));
			// The bold font is the label's own, so it goes with the label.
			infoLabel.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					infoLabel.getFont().dispose();
				}
			});
			infoLabel.setText("! Error Edit\n" +
					"# Warning Edit\n" +
			"? Informational Edit");        	

		}

		if(validationTableViewer == null) {

			validationTableViewer = new TableViewer(parent, 
					settings.getStyle("Table.Style") | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);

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

			// Clicking an edit opens the flagged cell in the main table. indexOf maps the edit's
			// property, a question name, to a column; -1 or a null row skips editing.
			table.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					try {
						TableItem tableItem = (TableItem)e.item;                                
						Edit edit = (Edit)tableItem.getData();      
						RowData data = edit.getRow();      
						String property = edit.getProperty();
						int columnIndex = indexOf(property);

						if (data != null && columnIndex >= 0) {
							getTableViewer().editElement(data,columnIndex);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			table.setLayout(layout);
		}

		// A fresh placeholder object is the input; verify adds the edits later through
		// validationTableContentProvider.add and validationTableViewer.add.
		validationTableViewer.setInput(new Object());

		return validationTableViewer;
	}

	private SashForm createSashForm(Composite parent) {

		if (sashForm  == null) {
			// Vertical, so the table, the label and the validation table stack top to bottom.
			sashForm  = new SashForm(parent, SWT.VERTICAL);

			settings.setupControl(sashForm);

			sashForm.setBackground(getShell().getBackground());
			sashForm.setForeground(getShell().getForeground());

			sashForm.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		}

		return sashForm;

	}

	/**
	 * Gives the index column a fixed 20 pixels and splits the rest of the sash's client width
	 * evenly across the question columns, with the leftover pixels going to the last one. For a
	 * client width of 520 and three question columns: 500 / 3 = 166 each, remainder 2, so the last
	 * column is 168. There must be at least one question column, or the division by zero columns
	 * throws ArithmeticException.
	 */
	private void resizeColumns() {

		TableColumn[] columns = getTableViewer().getTable().getColumns();

		final int indexColumnWidth = 20;

		int remainderColumns = columns.length - 1;

		int width = sashForm.getClientArea().width - indexColumnWidth;

		columns[0].setWidth(indexColumnWidth);

		int allocatedwidth = width / remainderColumns ;
		int remainder  = width % remainderColumns;

		for (int i = 1; i < columns.length; i++) { 
			int columnwidth = allocatedwidth;
			// set the remainder for the width of the last column
			if (i == columns.length - 1) {
				columnwidth = columnwidth + remainder;
			}
			columns[i].setWidth(columnwidth);                
		} 
	}

	/**
	 * Built once. Column 0 is the index column with a null property and no editor; question k of
	 * answer.getQuestion() goes to column k + 1, which getQuestion(int) reverses.
	 */
	public TableViewer createTableViewer(Composite parent) {        

		if(tableViewer == null) {

			tableViewer = new TableViewer(parent, 
					SWT.MULTI | SWT.HIDE_SELECTION | SWT.FULL_SELECTION
			);

			// Keyboard Support.
			this.keyboardSupport = new TableViewerKeyBoardSupporter(tableViewer, this);
			this.keyboardSupport.setAppendRowAction(newAction);
			Table table = tableViewer.getTable();

			getSettings().setupControl(table);            

			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			// answer must already be set by setAnswer; it is read here without a null check.
			List<Question> questions = answer.getQuestion();

			int questionSize = questions.size() + 1;
			CellEditor[] editors = new CellEditor[questionSize];
			String[] columnNames = new String[questionSize];
			TableColumn indexColumn = new TableColumn(table, SWT.NONE);

			indexColumn.setMoveable(false);  
			indexColumn.setResizable(true);
			int i = 0;

			for (Question q : questions) {
				i++;
				TableColumn tableColumn = new TableColumn(table, SWT.NONE);
				tableColumn.setText(MessageFormat.format("{0} ({1})", q.getShortdescription(), q.getName()));
				tableColumn.setMoveable(false);   
				tableColumn.setResizable(true);
				tableColumn.setToolTipText(MessageFormat.format("{0} ({1})", q.getDescription(), q.getName()));
				columnNames[i] = q.getName();
				// Each editor is chosen per question by the factory and shares this window's util,
				// which dispose may later release.
				editors[i] = CellEditorFactory.createCellEditor(table, q, util);
			}

			tableViewer.setColumnProperties(columnNames);
			tableViewer.setCellEditors(editors);                  
			// gridCellModifier is also the label provider, so cell text and edits come from one
			// object.
			tableViewer.setCellModifier(gridCellModifier);

			tableViewer.setContentProvider(gridContentProvider);

			DelegatingTableLabelProvider dlp = new DelegatingTableLabelProvider();

			dlp.setTableLabelProvider(gridCellModifier);

			tableViewer.setLabelProvider(dlp);

			tableViewer.setInput(answer);              		
			// Keyboard support starts only after the input is set, so the rows already exist in
			// the table.
			keyboardSupport.startSupport();
			// Widths are computed once here, then again on each table resize through
			// tableResizeAdapter.
			resizeColumns();

			tableResizeAdapter = new ControlAdapter() {
				
				public void controlResized(ControlEvent e) {
					resizeColumns();
				}

			};

			table.addControlListener(tableResizeAdapter);

			tableViewer.addSelectionChangedListener(this);
			
			try {
				
				// An empty grid gets a first row by running newAction; otherwise the first row's
				// column 1, the first question column, opens for editing.
				if (gridContentProvider.isEmpty()) newAction.run();				
				else {
					RowData data = this.gridContentProvider.get(0);
					getTableViewer().editElement(data, 1);
				}
				
            } catch(Exception err) {  
				err.printStackTrace();
			}
		}
		
		return tableViewer;
	}
	
	/**
	 * Lazily created; its control is placed in the parent passed on the first call only.
	 */
	protected ToolBarManager createToolBarManager(Composite parent) {
		if(toolBarManager == null) {
			toolBarManager = new ToolBarManager(SWT.FLAT);
			toolBarManager.createControl(parent);
		}
		
		return toolBarManager;
	}
	
	protected MenuManager createRowMenuManager(Composite parent) {
		if (rowMenuManager == null) {
			// The ampersand marks R as the menu mnemonic; the same holds for G in the Grid menu.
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
	 * Releases resources in a fixed order: action references, tool bar, keyboard support, then the
	 * editors, which are taken from the viewer before it is detached. After this, the row-action
	 * methods such as delete() no longer have actions to run.
	 */
	public void dispose() {
		try {
			CellEditor[] editors;

			this.newAction = null;
			this.deleteAction = null;
			this.moveUpAction = null;
			this.moveDownAction = null;
			this.insertAction = null;
			this.closeAction = null;
			
			if (this.toolBarManager != null) {
				this.toolBarManager.dispose();
				this.toolBarManager = null;
			}

			if (this.keyboardSupport != null) {
				this.keyboardSupport.dispose();
				this.keyboardSupport = null;
			}

			if (this.tableViewer != null) {
				this.tableViewer.setCellModifier(null);
				editors = this.tableViewer.getCellEditors();
				this.tableViewer.setCellEditors(null);
				
				// The index column's entry is null, so null editors are skipped.
				for (CellEditor editor : editors) if (editor != null) editor.dispose();
				
				editors = null;
				this.tableViewer = null;
			}
			
			if (this.gridCellModifier != null) {
				this.gridCellModifier.dispose();
				this.gridCellModifier = null;
			}
			
			if (this.gridContentProvider != null) {
				// The dirty flag is read before the provider is disposed, so isDirty keeps working
				// afterwards.
				this.dirty = this.gridContentProvider.isDirty();
				this.gridContentProvider.dispose();
				this.gridContentProvider = null;
			}
			
			// The util is disposed only when this window created it and it is not already
			// disposed.
			if ((this.util != null) && (this.disposeUtil) && (!util.isDisposed())) {
				this.util.dispose();
				this.util = null;
			}

		} catch (Exception  e) {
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
	 * Maps a table column index to its question. Column 0 is the index column and gives null;
	 * which = 2 gives answer.getQuestion().get(1).
	 */
	public Question getQuestion(int which) {		
		if (which == 0) return null;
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
	 * JFace calls this on every shell close request, so a close without quit is ignored. After
	 * quit, verify() removes blank rows and validates. Only error edits (severity 2) make it fail;
	 * warnings do not block closing.
	 */
	protected void handleShellCloseEvent() {

		if (quitRan) {
			// If the Grid has content that does not pass verification,
			// the Grid stays open; otherwise it is closed.
			if((verify()==false)&&(gridContentProvider.isEmpty()==false)) { 
				setReturnCode(OK);//Grid will not close; needs verification.
				
			} else {			
				// the size of the Grid is saved,so this info is 
				// available after the Grid has been disposed.
				sizeOnClose=gridContentProvider.size();
				super.handleShellCloseEvent();
				dispose();
			}		
		}
	}

	/**
	 * Returns -1 when no column has this property. Column 0's property is null, so a question name
	 * never maps to it.
	 */
	public int indexOf(String property) {
		return Arrays.asList(getTableViewer().getColumnProperties()).indexOf(property);
	}

	public boolean isDirty() {
		return this.dirty;
	}

	/**
	 * If the shell already exists and is visible, it is re-laid out and brought to front, and the
	 * current return code is returned without blocking. Otherwise Window.open blocks until close.
	 * Any exception gives -1.
	 */
	public int open() {

		int ret = -1;

		try {

			if (null != getShell() && getShell().isVisible()) {
				initializeBounds();
				getShell().setActive();
				ret = super.getReturnCode();
			} else ret = super.open();

		} catch(Exception e) {
			ret = -1;
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * New stays enabled. Insert and delete need a selection, and the move actions check the first
	 * and last selected indices against the row count. With 5 rows and indices {1, 3}: down is
	 * enabled since 3 < 4, and up is enabled since 1 > 0. With only index 0 selected, up is
	 * disabled.
	 */
	public void refreshButtons() {

		int[] indices = getTableViewer().getTable().getSelectionIndices();
		int len = indices.length;

		newAction.setEnabled(true);
		insertAction.setEnabled(len != 0);
		deleteAction.setEnabled(len != 0);

		if (len == 0) {
			moveDownAction.setEnabled(false);
			moveUpAction.setEnabled(false);
			
			// With nothing selected, keyboard support goes back to the first question column.
			keyboardSupport.setLastEditedColumn(1);

		} else {
			int contentsize = gridContentProvider.size();
			int indexOfFirst = indices[0];
			int indexOfLast = indices[len - 1];
			moveDownAction.setEnabled(indexOfLast < contentsize - 1);
			moveUpAction.setEnabled(indexOfFirst > 0);

		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		refreshButtons();
	}

	/**
	 * If the viewer already exists, the new answer is set as its input, but the columns and
	 * editors built from the earlier answer are kept.
	 */
	public void setAnswer(Answer answer) {
		this.answer = answer;
		if (getTableViewer() != null) getTableViewer().setInput(answer);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * An active cell editor first causes a refresh; a second refresh follows only when the
	 * provider reports that it removed blank rows.
	 */
	public void removeBlankRows() {                
		TableViewer tv = getTableViewer();

		if (tv.isCellEditorActive()) tv.refresh();             
		if (gridContentProvider.removeBlankRows()) tv.refresh();
	}

	/**
	 * Clears and refills the validation table from a fresh validation run and returns false when
	 * any edit has severity 2. If an exception is passed to ExceptionHandler, the result is
	 * whatever ok held at that point.
	 */
	public boolean verify(boolean removeBlankRows) {
		
		boolean use508 = false;
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// 508 mode is on only when the session attribute is exactly the string "true"; then the
		// messages are also gathered into one modal dialog.
		String enable508 = (String) session.getAttribute("enable508features");
		if (StringUtils.equals(enable508, Boolean.TRUE.toString())){
			use508 = true;
		}
		TableViewer tv = getTableViewer();

		if (tv.isCellEditorActive()) {                
			tv.refresh();             
		}

		if (removeBlankRows) removeBlankRows();            

		boolean ok = true;

		List<Question> questions = answer.getQuestion();

		try {

			validationTableContentProvider.clear();                
			
			Map<Integer,EditError> error = this.validateGrid(questions);

			if ((error != null) && (error.size() > 0)) {

				ArrayList<Integer> keys = new ArrayList<Integer>(error.keySet());
				// Row keys are sorted, so edits are listed in row order; a negative key gives a
				// null row, and selecting that edit opens no cell.
				Collections.sort(keys);
				String errorMessages = "";
				for(Integer rowNum : keys) {
					
					RowData rowdata = null;

					if (rowNum >= 0) {
						rowdata = this.gridContentProvider.get(rowNum);
					}

					EditError rowEditError = error.get(rowNum);

					for (String questionCode : rowEditError.getQuestions()) {
						
						EditResult data = rowEditError.getEditResult(questionCode);
						// Each question's EditResult carries a collection of ValidationError as
						// its data.
						Collection<ValidationError> cValidationError = (Collection<ValidationError>)data.getData();

						for (ValidationError vError : cValidationError) {
							
							// severity 2 is an error edit
							if (vError.getSeverity() == 2) ok = false;                                
							
							if (use508){
								String thisMessageSeverity ="";
								// 0, 1 and 2 map to Informational, Warning and Error; any other
								// severity gets an empty prefix. Each line reads like " Error
								// Edit: message(item)".
								switch(vError.getSeverity()){
								case 0:{
									thisMessageSeverity = "Informational Edit:";
									break;
								}
								case 1:{
									thisMessageSeverity = "Warning Edit:";
									break;
								}
								case 2:{
									thisMessageSeverity = "Error Edit:";
									break;
								}
								}
								String thisMessage = thisMessageSeverity+" "+vError.getMessage();
								errorMessages = errorMessages+" " +thisMessage+"(" +vError.getItem()+")" +"\n";
							}

							Object edit = validationTableContentProvider.add(rowdata, questionCode, vError);
							validationTableViewer.add(edit);                                        
						}             
					}
				}	
				if (use508&&errorMessages.length()>0) {
					// show a dialog with all the messages
					Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
					String[] buttonLabels = new String[] { "&OK" };
					MessageDialog mgd = new MessageDialog(shell, "Warnings and Errors for " + title,
							null, errorMessages, MessageDialog.NONE, buttonLabels, 0);
					mgd.open();
				}
			}

			validationTableViewer.refresh();                
			Control maximizeControl = null;

			// No edits keeps only the main table visible. Otherwise a null maximized control shows
			// all three panes, and the first edit's cell is opened for editing.
			if (validationTableContentProvider.isEmpty()) {
				maximizeControl = getTableViewer().getTable();
			} else {

				Edit edit = validationTableContentProvider.get(0);
				String property = edit.getProperty();
				int columnIndex = indexOf(property);

				if (edit.getRow() != null && columnIndex >= 0) {
					tv.editElement(edit.getRow(), columnIndex);
				}
			}
			sashForm.setMaximizedControl(maximizeControl);                
		} catch (Exception e) {
			ExceptionHandler.handleException(e, true);            
		}

		return ok;
	}

	/**
	 * Returns null when there is no expression service or validation threw (the exception goes to
	 * ExceptionHandler first). Otherwise each row index from the service maps to an EditError that
	 * holds that row's per-question results.
	 */
	private Map<Integer, EditError> validateGrid(List<Question> questions) {
		
		ExpressionService expService = getExpressionService();
		Map<Integer, EditError> error = null;
		Map<Integer, Map<String, EditResult>> result = null;
		
		try {
			if(expService != null) {
				result = expService.validate(questions);
			} 
			
		} catch (ExpressionEngineException e) {
			ExceptionHandler.handleException(e, true);
		}
		if(result != null) {
			error = new HashMap<Integer, EditError>();
			
			for(Integer index : result.keySet()) {
				
				Map<String, EditResult> rowResult = result.get(index);
				EditError rowError = new EditError();
				for(String qname : rowResult.keySet()) {
					rowError.add(qname, rowResult.get(qname));
				}
				error.put(index, rowError);
			}
			return error;
		}
		return error;
	}

	/**
	 * Looks up the service registered as "expression" on the current topic manager and casts it.
	 */
	private ExpressionService getExpressionService() {
		TopicManager topicManager = ModuleUtil.getCurrentTopicManager();
		return (ExpressionService) topicManager.getService("expression");
	}

	public int getSizeOnClose(){
		return sizeOnClose;
	}
	
	public GridUtil getGridUtil(){
		return util;
	}
	
	public boolean isVerifyOnOpen() {
		return verifyOnOpen;
	}

	public void setVerifyOnOpen(boolean verifyOnOpen) {
		this.verifyOnOpen = verifyOnOpen;
	}
	
	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}
	
	// Applies the text of all text field cell editors as answers.
	public void saveAllTextEntries(){
		TableViewer tv = getTableViewer();
		CellEditor[] editors= tv.getCellEditors();
		for (int i = 0; i < editors.length; i++){
			if (editors[i]!=null){
				if (editors[i] instanceof TextFieldCellEditor){
					TextFieldCellEditor textEditor = (TextFieldCellEditor)editors[i];
					textEditor.applyTextAsAnswer();
				}

			}	
		}
	}
	
	/**
	 * Runs the action directly, whether or not it is currently enabled in the tool bar.
	 */
	public void delete(){
		deleteAction.run();		
	}
	
	public void insert(){
		insertAction.run();		
	}
	
	public void moveUp(){
		moveUpAction.run();		
	}
	public void moveDown(){
		moveDownAction.run();		
	}
	public void newRow(){
		newAction.run();		
	}
	public void closeGrid(){
		closeAction.run();		
	}
	
	/**
	 * Removes blank rows before validating; this is the form handleShellCloseEvent uses.
	 */
	public boolean verify(){
		return verify(true);
	}
	
}
