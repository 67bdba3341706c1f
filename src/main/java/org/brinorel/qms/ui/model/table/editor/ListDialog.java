package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * The list dialog shows a listbox.
 * 
 * The list dialog takes a title that is shown on the list dialog. 
 * 
 */
public class ListDialog extends Dialog {
	/**
	 * Created in createDialogArea and null before it.
	 */
	private List list;
	private String[] listItems;
	private String[] selectedItems;
	private Composite parentComposite;
	private String title;
	public ListDialog(Composite parent, String[] items, String title) {
		super(parent.getShell());
		parentComposite = parent;
		listItems = items;
		this.title = title;
		setBlockOnOpen(true);
	}
	protected void configureShell(Shell newShell) {
		newShell.setText(title);
		// Fixed size, set here because setLocation reads the shell size right after create.
		newShell.setSize(new Point(300,400));
		super.configureShell(newShell);
	}
	public void create() {
		// Resizable, application-modal shell.
		setShellStyle(SWT.NONE | SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE | SWT.TOOL);
		super.create();
		setLocation();
	}
	/**
	 * Takes the location (Point) of the parent composite and sets the location of this dialog. 
	 */
	private void setLocation() {
		
		// calculate the location of the dialog
		Point parentPos = parentComposite.toDisplay(parentComposite.getSize().x, parentComposite.getSize().y);
		Point shellSize = getShell().getSize();
		// make sure the dialog is safely on the screen
		Rectangle displayRect = parentComposite.getMonitor().getClientArea();
		int height = shellSize.y + 2;
		// align the dialog's right edge with the parent's
		int x = parentPos.x - shellSize.x;
		int y = parentPos.y;
		if (y + height > displayRect.y + displayRect.height) {
			y = parentPos.y - height;
		}
		getShell().setLocation(new Point(x, y));
	}
	/**
	 * OK stores the list's current selection and any other button stores null. Exceptions are
	 * printed and not rethrown.
	 */
	protected void buttonPressed(int buttonId) {
		try{
	        if (buttonId == IDialogConstants.OK_ID) {
				setSelectedItems(list.getSelection());
	        }else{
	        	setSelectedItems(null);
	        }
			super.buttonPressed(buttonId);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected Control createDialogArea(Composite parent)	{
		Composite comp = (Composite) super.createDialogArea(parent);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData = new GridData( GridData.FILL_BOTH);

		// MULTI allows several items, and getSelection returns all of them.
		list = new List(comp,SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER| SWT.MULTI);
		list.setLayoutData(gridData);
		list.setItems(listItems);
		// Applies a selection set before the list existed.
		if(selectedItems != null)
			list.setSelection(selectedItems);
		addListListener();
		applyDialogFont(comp);
		return comp;
		
	
	}
	private void addListListener(){
		list.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click acts like OK: it stores the selection and closes.
				buttonPressed(IDialogConstants.OK_ID);
			}
		});
	}
	/**
	 * Returns the selected items.
	 * 
	 * @return the selected items
	 */
	public String[] getSelectedItems() {
		return selectedItems;
	}
	/**
	 * May be called before the list exists. The list is updated only once it is created, and null
	 * clears its selection.
	 */
	public void setSelectedItems(String[] selectedItems) {
		try{
			this.selectedItems = selectedItems;
			if(list != null){
				if(selectedItems == null)
					list.deselectAll();
				else
					list.setSelection(selectedItems);
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
