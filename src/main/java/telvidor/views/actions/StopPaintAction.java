package telvidor.views.actions;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

import telvidor.views.GraphView;

/**
 * Acts only in State_Pause and State_Run. Any other state, including State_End, is a no-op, so a
 * second click does not stop twice.
 */
public class StopPaintAction extends Action {
	private GraphView view;
	ImageDescriptor stopImage = ImageDescriptor.createFromURL(FileLocator.find(Platform.getBundle("QXGraphView"), new Path("icons/stop.png"), null));
	public StopPaintAction(GraphView view) {
		setText("Terminate And Clear Paint");
		setImageDescriptor(stopImage);
		this.view = view;
	}
	@Override
	public void run() {
		int state = this.view.getState();
		if(state==GraphView.State_Pause||state==GraphView.State_Run) {
			this.view.stopPaint();
		}
	}
}
