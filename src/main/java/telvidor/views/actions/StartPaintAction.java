/*
 * Drives the view's paint states from one toolbar action whose icon and text show what the next
 * click will do. In State_Pause a click resumes, in State_Run it pauses, and in State_End it
 * starts a new paint.
 */
package telvidor.views.actions;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

import telvidor.views.GraphView;

public class StartPaintAction extends Action{
	private GraphView view;
	ImageDescriptor runImage = ImageDescriptor.createFromURL(FileLocator.find(Platform.getBundle("QXGraphView"), new Path("icons/start.png"), null));
	ImageDescriptor pauseImage = ImageDescriptor.createFromURL(FileLocator.find(Platform.getBundle("QXGraphView"), new Path("icons/pause.png"), null));
	public StartPaintAction(GraphView view) {
		this.view = view;
		setRunLabel();
	}
	@Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
	public void setRunLabel() {
		setImageDescriptor(runImage);
		setText("Run Paint");
	}
	public void setPauseLabel() {
		setImageDescriptor(pauseImage);
		setText("Pasue Paint");
	}
	@Override
	public void run() {
		// The state is read once, so all three checks test the value from before the click. At
		// most one branch runs, even though each branch changes the view's state.
		int state = this.view.getState();
		if(state==GraphView.State_Pause) {
			this.view.continuePaint();
			this.setPauseLabel();
		}
		if(state==GraphView.State_Run) {
			this.view.pausePaint();
			this.setRunLabel();
		}
		if(state==GraphView.State_End) {
			this.view.startPaint();
			// startPaint may leave the view outside State_Run, and the label changes only if it did.
			if(this.view.getState()==GraphView.State_Run) {
				this.setPauseLabel();
			}
			
		}
	}
}
