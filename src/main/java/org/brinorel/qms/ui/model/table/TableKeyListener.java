/*
 * Maps key presses in a grid table to cell-editing moves and grid commands. Editing moves go to a
 * keyboard supporter, and grid commands go to the Grid, when one is given. Each handled key sets
 * doit to false, so the table's default handling of that key is suppressed.
 */
package org.brinorel.qms.ui.model.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class TableKeyListener extends KeyAdapter {
    private TableViewerKeyBoardSupporter fKeyBoardSupporter = null;
    private Grid openGrid;

    public TableKeyListener(TableViewerKeyBoardSupporter keyBoardSupporter, Grid grid) {
        fKeyBoardSupporter = keyBoardSupporter;
        this.openGrid = grid;
    }

    public void keyPressed(KeyEvent e) {
        // Tab moves to the next editable cell whenever Shift is not held. Shift+Tab moves back
        // only when no other modifier is held, so Ctrl+Shift+Tab matches neither branch. F2 with
        // no modifiers calls editNextPossible with 0.
        if (e.keyCode == SWT.TAB && (e.stateMask & SWT.SHIFT) == 0) {
            fKeyBoardSupporter.editNextPossible();
            e.doit = false;
        } else if (e.keyCode == SWT.TAB && e.stateMask == SWT.SHIFT) {
            fKeyBoardSupporter.editPrevPossible();
            e.doit = false;
        } else if (e.keyCode == SWT.F2 && e.stateMask == SWT.NONE) {
            fKeyBoardSupporter.editNextPossible(0);
            e.doit = false;
        }

        if (openGrid != null) {

            if ((e.stateMask & SWT.ALT) == SWT.ALT && e.keyCode == 'n') {
                openGrid.newRow();
                e.doit = false;
            } else if ((e.stateMask & SWT.ALT) == SWT.ALT && e.keyCode == 'i') {
                openGrid.insert();
                e.doit = false;
            } else if ((e.stateMask & SWT.ALT) == SWT.ALT && e.keyCode == 'd') {
                openGrid.delete();
                e.doit = false;
            } else if ((e.stateMask & SWT.ALT) == SWT.ALT && e.keyCode == 'c') {
                openGrid.closeGrid();
                e.doit = false;
            }

            // Arrow up and down go to the Grid whatever modifiers are held, and the table's own
            // arrow handling is suppressed.
            if (e.keyCode == SWT.ARROW_UP) {
                openGrid.moveUp();
                e.doit = false;
            } else if (e.keyCode == SWT.ARROW_DOWN) {
                openGrid.moveDown();
                e.doit = false;
            }

        }
    }
}
