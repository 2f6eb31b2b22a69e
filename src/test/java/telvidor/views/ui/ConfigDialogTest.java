/*
 * Opens ConfigDialog without blocking, edits its fields, presses the default button and checks
 * that the getters return the edited texts, unchecked, and the untouched line width.
 */
package telvidor.views.ui;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ConfigDialogTest {

	@Test
	public void okHandsOnTheEditedFieldsAndTheUntouchedSettings() {
		Shell shell = new Shell(Display.getDefault());
		ConfigDialog dialog = new ConfigDialog(shell);
		dialog.setMaxLen(100);
		dialog.setLineWidth(2.0f);
		dialog.setPollDelay(100);
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals("100", dialog.maxLenText.getText());
		dialog.maxLenText.setText("50");
		// Non-numeric text is passed on as it stands.
		dialog.pollDelayText.setText("abc");
		// Selecting the default button stands for pressing OK.
		dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals("50", dialog.getMaxLenString());
		assertEquals("2.0", dialog.getLineWidthString());
		assertEquals("abc", dialog.getPollDelayString());
		shell.dispose();
	}
}
