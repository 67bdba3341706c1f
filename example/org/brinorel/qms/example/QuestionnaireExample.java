package org.brinorel.qms.example;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.UiPlugin;
import org.brinorel.qms.ui.model.ModelUIPlugin;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Does the host's part for the property editors, as the Eclipse workbench does for the plug-in:
 * the Display, a workbench window, the started plug-in activators and the session. It builds a
 * small questionnaire with one question for each display type of SimplePropertyEditorFactory and
 * shows their editors in one form, in a page of a scrolled page book, until the window is closed.
 */
public class QuestionnaireExample {

	private static final String PERSPECTIVE = "org.brinorel.qms.example.perspective";

	/** Display type code, question text and, where the type offers choices, its answers. */
	private static final String[][] QUESTIONS = {
			{ "0", "Does the patient smoke?", "Yes", "No" },
			{ "1", "Symptoms", "Fever", "Cough", "Headache" },
			{ "2", "Colour", "Red", "Green", "Blue" },
			{ "3", "Date of visit" },
			{ "4", "Name" },
			{ "5", "Notes" },
			{ "6", "Allergies", "Pollen", "Dust", "Nuts" },
			{ "7", "Time of visit" },
			{ "8", "Admitted" },
			{ "9", "Medications" },
			{ "10", "Address" },
			{ "11", "SSN" },
			{ "12", "Phone" },
			{ "13", "Birth date" },
			{ "14", "Please answer every question." },
			{ "15", "Risk factors", "Diabetes", "Obesity" },
			{ "16", "Answers are kept in the record." },
			{ "17", "Date only" },
			{ "18", "Onset" },
			{ "19", "Start" },
			{ "20", "End" },
			{ "21", "Prior treatments", "Surgery", "Radiation" } };

	public static void main(String[] args) throws Exception {
		org.eclipse.swt.widgets.Display display = PlatformUI.createDisplay();
		IWorkbenchWindow window = PlatformUI.getWorkbench().openWorkbenchWindow(PERSPECTIVE, null);
		new UiPlugin().start(null);
		new ModelUIPlugin().start(null);
		// The 508 switch, read from the application's settings and from the perspective's session.
		System.setProperty("enable508features", "false");
		SessionManager.newInstance().getSession(PERSPECTIVE).setAttribute("enable508features", "false");

		Shell shell = window.getShell();
		shell.setText("Questionnaire");
		shell.setLayout(new FillLayout());
		// As in the host, the form lies deep in a page of a scrolled page book: the grid editor
		// packs the five composites above its table when its rows change.
		ScrolledPageBook book = new ScrolledPageBook(shell);
		Composite page = book.createPage(PERSPECTIVE);
		page.setLayout(new FillLayout());
		Composite section = new Composite(page, SWT.NONE);
		section.setLayout(new FillLayout());
		Composite form = new Composite(section, SWT.NONE);
		form.setLayout(new GridLayout(2, false));

		IWidgetSettings settings = new DefaultSettings();
		SimplePropertyEditorFactory factory = new SimplePropertyEditorFactory();
		for (String[] q : QUESTIONS) {
			int code = Integer.parseInt(q[0]);
			Question question = question(code, q);
			DefaultValueAdapter input = q.length > 2 ? answersOf(question, code) : new DefaultValueAdapter();
			input.setModelObject(question);
			PropertyEditor editor = factory.createEditor(settings, code, q[1], input, false, question);
			editor.getFieldEditor(form).getControls(form);
		}

		book.showPage(PERSPECTIVE);
		shell.setSize(900, 700);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * A question with the given answers; the grid question's one answer holds two column
	 * questions.
	 */
	private static Question question(int code, String[] q) {
		Question question = DatamodelFactory.eINSTANCE.createQuestion();
		question.setName("Q" + code);
		question.setDescription(q[1]);
		for (Display type : Display.values()) {
			if (type.getValue() == code) {
				question.setDisplayType(type);
			}
		}
		for (int i = 2; i < q.length; i++) {
			question.getAnswer().add(answer(q[i]));
		}
		if (code == 9) {
			Answer answer = answer("Medication");
			answer.getQuestion().add(column("Drug", Display.TEXT));
			answer.getQuestion().add(column("Started", Display.DATE));
			question.getAnswer().add(answer);
		}
		return question;
	}

	private static Answer answer(String text) {
		Answer answer = DatamodelFactory.eINSTANCE.createAnswer();
		answer.setName(text);
		answer.setDescription(text);
		return answer;
	}

	private static Question column(String name, Display type) {
		Question column = DatamodelFactory.eINSTANCE.createQuestion();
		column.setName(name);
		column.setShortdescription(name);
		column.setDescription(name);
		column.setDisplayType(type);
		return column;
	}

	/**
	 * An input offering the question's answers: by description, or for the multiple-choice
	 * types (1, 15, 21) as ChoiceLights, whose value is a ChoiceLight[].
	 */
	private static DefaultComboBoxValueAdapter answersOf(Question question, int code) {
		final boolean lights = code == 1 || code == 15 || code == 21;
		final Object[] elements = new Object[question.getAnswer().size()];
		for (int i = 0; i < elements.length; i++) {
			String text = question.getAnswer().get(i).getDescription();
			elements[i] = lights ? new ChoiceLight(text) : text;
		}
		return new DefaultComboBoxValueAdapter() {
			protected IListContentProvider createListContentProvider(Object object) {
				return element -> elements;
			}

			public Object defaultEmptyValue() {
				return lights ? new ChoiceLight[0] : "";
			}
		};
	}
}
