/*
 * Exports the view's graph data to a CSV file chosen in a save dialog. When the data set is empty,
 * the action does nothing. Otherwise a running paint is paused first, the user picks a path, and
 * the graph writes its data there. A write failure is shown to the user in an error dialog.
 */
package telvidor.views.actions;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

import telvidor.views.Graph;
import telvidor.views.GraphView;

public class ExportToCSVAction extends Action {
	private GraphView view;
	ImageDescriptor exportImage = ImageDescriptor.createFromURL(FileLocator.find(Platform.getBundle("QXGraphView"), new Path("icons/export.png"), null));
	public ExportToCSVAction(GraphView view) {
		this.view = view;
		setImageDescriptor(exportImage);
		setText("Export Data");
	}
	@Override
	public void run() {
		Graph graph = view.getGraph();
		if(!graph.isDataSetEmpty()) {
			// In State_Run, painting is paused before the dialog opens, and the start button is set
			// back to its run label so it matches the view.
			if(view.getState()==GraphView.State_Run) {
				view.pausePaint();
				((StartPaintAction)view.startAction).setRunLabel();
			}
			
			String res = openFileDialog();
			// A null path means the dialog was cancelled, so nothing is written.
			if(res!=null) {
				try {
					graph.exportData(res);
				} catch (IOException e) {
					MessageDialog.openError(view.getViewSite().getShell(), "Export Data", "Export failed: " + e.getMessage());
				}
			}

		}
	}
	protected String openFileDialog() {
        FileDialog dialog = new FileDialog(view.getViewSite().getShell(), SWT.SAVE);
        // The *.csv filter narrows which files the dialog lists.
        dialog.setFilterExtensions(new String[] {"*.csv"});
        // 打开文件选择对话框，并获取选定的文件路径
        return dialog.open();
    }
}
