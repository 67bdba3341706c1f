package org.brinorel.qms.ui.model.attribute.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * What the tests of the text-like editors do as a user would: build a field editor into a shell,
 * type, click, and act in a modal pop-up while it is open.
 */
public final class FieldEditorSupport {

	private FieldEditorSupport() {
	}

	/** Builds the field editor of pe into shell, as a property sheet does. */
	public static QMSFieldEditor build(PropertyEditor pe, Shell shell) {
		QMSFieldEditor fe = pe.getFieldEditor(shell);
		fe.getControls(shell);
		return fe;
	}

	public static Text text(QMSFieldEditor fe) {
		return ((StringFieldEditor) fe).getTextField();
	}

	/** Types s key by key at the caret, from position 0 unless something is selected. */
	public static String type(Text t, String s) {
		for (char c : s.toCharArray()) {
			t.insert(String.valueOf(c));
		}
		return t.getText();
	}

	/** Types s into a fresh field holding mask, from position 0. */
	public static String typeFresh(Text t, String mask, String s) {
		t.setText(mask);
		t.setSelection(0);
		return type(t, s);
	}

	public static void click(Widget w) {
		w.notifyListeners(SWT.Selection, new Event());
	}

	public static void enter(Text t) {
		Event e = new Event();
		e.keyCode = SWT.CR;
		t.notifyListeners(SWT.KeyUp, e);
	}

	public static <T extends Control> List<T> find(Control c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Picks the given day in the open calendar pop-up, after pressing the given buttons. */
	public static void pickDay(Shell calendar, String day, String... buttons) {
		for (String b : buttons) {
			click(find(calendar, Button.class).stream().filter(x -> x.getText().equals(b)).findFirst().get());
		}
		find(calendar, Label.class).stream().filter(l -> l.getText().equals(day)).findFirst().get()
				.notifyListeners(SWT.MouseUp, new Event());
	}

	/**
	 * Runs open, which opens a modal shell and returns once it is closed, and meanwhile runs step
	 * on that shell. A failing step, or a shell still open 5 s later, closes it and fails the test.
	 */
	public static void whileOpen(Runnable open, Consumer<Shell> step) {
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		Throwable[] failure = new Throwable[1];
		display.asyncExec(() -> {
			Shell shell = Arrays.stream(display.getShells()).filter(s -> !before.contains(s)).findFirst().get();
			try {
				step.accept(shell);
			} catch (Throwable t) {
				failure[0] = t;
			}
			if (failure[0] != null && !shell.isDisposed()) {
				shell.dispose();
			}
			display.timerExec(5000, () -> {
				if (!shell.isDisposed()) {
					failure[0] = new AssertionError("the pop-up stayed open");
					shell.dispose();
				}
			});
		});
		open.run();
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}
}
