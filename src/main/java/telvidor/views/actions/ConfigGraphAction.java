/*
 * Lets the user edit three settings of the view's graph in a modal dialog: the maximum length, the
 * line width and the poll delay. The dialog is seeded with the graph's current values. After OK,
 * each returned string is parsed and range-checked on its own, so a bad entry in one field does
 * not block the others.
 */
package telvidor.views.actions;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;

import telvidor.views.Graph;
import telvidor.views.GraphView;
import telvidor.views.ui.ConfigDialog;

public class ConfigGraphAction extends Action{
	private GraphView view;
	ImageDescriptor configImage = ImageDescriptor.createFromURL(FileLocator.find(Platform.getBundle("QXGraphView"), new Path("icons/config.png"), null));
	public ConfigGraphAction(GraphView view) {
		setText("Config Graph");
		setImageDescriptor(configImage);
		this.view = view;
	}
	@Override
	public void run() {
		Graph graph = this.view.getGraph();
		ConfigDialog dialog = new ConfigDialog(view.getViewSite().getShell());
		dialog.setMaxLen(graph.getMaxLen());
		dialog.setLineWidth(graph.getPaintBold());
		dialog.setPollDelay((int)graph.getPollDelay());
		
		if(dialog.open()==Dialog.OK) {
			String maxLenStr = dialog.getMaxLenString();
			String lineWidthStr = dialog.getLineWidthString();
			String pollDelayStr = dialog.getPollDelayString();
			// An empty field leaves that setting unchanged. A non-numeric entry is only logged to
			// stderr, and a parsed value of zero or less is dropped without any message.
			if(!maxLenStr.isEmpty()) {
				try {
					int maxlenint = Integer.parseInt(maxLenStr);
					if(maxlenint>0) {
						graph.applyMaxLen(maxlenint);
					}
				}
				catch(Exception e) {
					System.err.println("Error MaxLen:"+maxLenStr);
				}
			}
			if(!lineWidthStr.isEmpty()) {
				try {
					float lineWidth = Float.parseFloat(lineWidthStr);
					// Zero is accepted as a line width; only negative values are skipped.
					if(lineWidth>=0) {
						graph.setStroke(lineWidth);
					}
				}
				catch(Exception e) {
					System.err.println("Error lineWidth:"+lineWidthStr);
				}
			}
			if(!pollDelayStr.isEmpty()) {
				try {
					int pollDelay = Integer.parseInt(pollDelayStr);
					// Delays outside 20 to 1000 are ignored silently; for example, 15 or 1500
					// parse fine but change nothing.
					if(pollDelay>=20&& pollDelay<=1000) {
						graph.setPollDelay(pollDelay);
					}
				}
				catch(Exception e) {
					System.err.println("Error PollDelay:"+pollDelayStr);
				}
			}
		}
	}
}
