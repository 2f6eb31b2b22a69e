/*
 * A modal JFace dialog with three text fields for max length, line width and refresh delay. The
 * caller seeds values through the setters before open(), and createDialogArea shows them. Modify
 * listeners copy each edit into a string field. After the dialog closes, the caller reads those
 * strings, which hold raw, unvalidated text.
 */
package telvidor.views.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigDialog extends Dialog{
	/**
	 * These are the seed values shown when the fields are built. Edits never write back to them,
	 * so getMaxLen and getLineWidth return what was set, not what was typed.
	 */
	private int maxLen;
	private float lineWidth;
	private int pollDelay;
	/**
	 * These hold each field's latest text. Each setter also fills its string, so an untouched
	 * field still reports the seeded value.
	 */
	String maxLenString;
	String lineWidthString;
	String pollDelayString;
	Text maxLenText;
	Text lineWidthText;
	Text pollDelayText;
	public ConfigDialog(Shell parentShell) {
		super(parentShell);
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		// Each field gets its own GridData with a 200-pixel width hint, since a GridData caches the
		// size of the one control it lays out.
		Label label1 = new Label(container, SWT.NONE);
		label1.setText("MaxLen :");
		maxLenText = new Text(container, SWT.BORDER);
		maxLenText.setLayoutData(new GridData(200, SWT.DEFAULT));
		maxLenText.setText(String.valueOf(maxLen));
		// The listener keeps maxLenString current, so the text stays available after OK closes the
		// dialog and disposes the Text widgets.
		maxLenText.addModifyListener(e->{
			updateMaxLen();
		});
		
		Label label2 = new Label(container, SWT.NONE);
		label2.setText("LineWith:");
		lineWidthText = new Text(container, SWT.BORDER);
		lineWidthText.setLayoutData(new GridData(200, SWT.DEFAULT));
		lineWidthText.setText(String.valueOf(lineWidth));
		lineWidthText.addModifyListener(e->{
			updateLineWidth();
		});
		
		Label label3 = new Label(container, SWT.NONE);
		label3.setText("Refresh Delay:");
		pollDelayText = new Text(container, SWT.BORDER);
		pollDelayText.setLayoutData(new GridData(200, SWT.DEFAULT));
		pollDelayText.setText(String.valueOf(pollDelay));
		pollDelayText.addModifyListener(e->{
			updatePollDelay();
		});

		
		return container;
	}
	private void updateLineWidth() {
		lineWidthString = lineWidthText.getText();
	}
	private void updateMaxLen() {
		maxLenString = maxLenText.getText();
	}
	private void updatePollDelay() {
		pollDelayString = pollDelayText.getText();
	}
	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
		maxLenString = String.valueOf(maxLen);
	}
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
		lineWidthString = String.valueOf(lineWidth);
	}
	public void setPollDelay(int delay) {
		pollDelay = delay;
		pollDelayString = String.valueOf(delay);
	}

	public String getMaxLenString() {
		return maxLenString;
	}
	public String getLineWidthString() {
		return lineWidthString;
	}
	public String getPollDelayString() {
		return pollDelayString;
	}

	public int getMaxLen() {
		return maxLen;
	}
	public float getLineWidth() {
		return lineWidth;
	}
}
