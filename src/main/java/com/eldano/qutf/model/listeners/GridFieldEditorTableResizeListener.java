/*
 * Handles an event from a Table by climbing a fixed chain of parent composites, then packing four
 * of them from the inside out. Afterwards it sizes the vertical scrollbar of the enclosing
 * ScrolledPageBook to the packed height.
 */
package com.eldano.qutf.model.listeners;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;

public class GridFieldEditorTableResizeListener implements Listener {

    public GridFieldEditorTableResizeListener() {
    }

    @Override
    public void handleEvent(Event event) {
        // Events that carry no widget are ignored, and so are events from any control that is not
        // a Table.
        if(event.widget == null) {
           return;
        }
        if(event.widget instanceof Table) {
            Table t = (Table)(event.widget);
            // The seven getParent calls assume one exact nesting of composites above the table;
            // any other nesting reaches the wrong composite.
            Composite c1 = t.getParent().getParent().getParent().getParent().getParent().getParent().getParent();

            // Packing runs from the innermost composite outward, so each outer pack sees the sizes
            // its children have just taken.
            c1.pack();
            Composite c2 = c1.getParent();
            c2.pack();
            Composite c3 = c2.getParent();
            c3.pack();
            Composite c4 = c3.getParent();
            c4.pack();

            /*
            The enclosing ScrolledPageBook is reached through the fixed widget hierarchy;
            its vertical scrollbar maximum is set manually from the packed content height.
            */
            ScrolledPageBook scrolledPageBook = (ScrolledPageBook)c4.getParent();
            ScrollBar vertical = scrolledPageBook.getVerticalBar();
            // The maximum comes from c3's height, not from c4's.
            vertical.setMaximum(c3.getSize().y);
        }
    }
}
