/*
 * Eclipse view that hosts a Graph, adds start, stop, config and export actions to its toolbar, and
 * keeps its own pause/run/end state for those actions. The LiveExpressions model is found through
 * an OSGi service tracker at construction and looked up again when painting starts without one. If
 * the service is still absent, the user is offered to open the live expressions view instead of
 * painting.
 */
package telvidor.views;

import com.qx.ide.mcu.livewatch.Activator;
import com.qx.ide.mcu.livewatch.LiveExpressions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

import telvidor.views.actions.ConfigGraphAction;
import telvidor.views.actions.ExportToCSVAction;
import telvidor.views.actions.StartPaintAction;
import telvidor.views.actions.StopPaintAction;
import telvidor.views.objects.PaintDataRecord;

/**
 * View that plots the watched live expressions as a line chart.
 */

public class GraphView extends ViewPart {
	public static final String ID = "telvidor.views.GraphView";
	//inner field
	Graph graph=new Graph(this);

	public Action startAction;
	public Action stopAction;
	public Action configAction;
	public Action exportAction;
	
	/**
	 * Starts as State_End and is only changed by the paint methods below; it is separate from the
	 * Graph's thread state.
	 */
	private int state=State_End;
	
	public static final int State_Pause=0;
	public static final int State_Run=1;
	public static final int State_End=3;
	
	private LiveExpressions DataModel;
	private List<PaintDataRecord> paintDatas=new ArrayList<>();
	private ServiceTracker<?, ?> liveExpressionTracker;



	public GraphView() {
		getDataModel();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 * @param parent 
	 */
	public void createPartControl(Composite parent) {		
		graph.createGraphPartControl(parent);
		createActions();
	}
	
	/**
	 * Looks up the LiveExpressions service and hands it to the graph. The tracker is opened once
	 * and closed in dispose.
	 */
	public void getDataModel() {
		if(liveExpressionTracker==null) {
			BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
			liveExpressionTracker = new ServiceTracker<>(bundleContext, LiveExpressions.class.getName(), null);
			liveExpressionTracker.open();
		}
		// When no service is found the graph keeps whatever model it had before, since
		// setDataModel is skipped.
		DataModel=(LiveExpressions) liveExpressionTracker.getService();
		if(DataModel==null) {
			System.err.println("Data Load Failed!");
		}else {
			graph.setDataModel(DataModel);
		}
	}
	
	
	public void continuePaint() {
		graph.continuePaint();
		state=State_Run;
	}
	
	/**
	 * When the service is still missing, this call only shows the dialog and paints nothing, so
	 * the user must start again once the service is available.
	 */
	public void startPaint() {
		if(DataModel==null) {
			getDataModel();
		}
		if(DataModel==null) {
			openLiveExpressionDialog();
		}
		if(DataModel!=null) {
			graph.setNewDataList();
			state=State_Run;
		}
	}
	
	public Graph getGraph() {
		return graph;
	}

	private void openLiveExpressionDialog() {
		if(DataModel==null) {
			// Runs the dialog on the UI thread through asyncExec, so this method returns before
			// the user answers.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					boolean openConfirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
							"Confirmation",
							"Live Expression need start first. Do you want to start it now?");
					if (openConfirm) {
						try {
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.qx.ide.mcu.livewatch.LiveExpressionsView");
						} catch (PartInitException e) {
							e.printStackTrace();
						}
					}		
				}
			});
		}
	}
	
	public void pausePaint() {
		graph.pausePaint();
		state=State_Pause;
	}
	
	/**
	 * Assumes createActions has run, because the start action is cast to StartPaintAction to reset
	 * its label.
	 */
	public void stopPaint() {
		graph.stopPaint();
		state=State_End;	
		((StartPaintAction) startAction).setRunLabel(); 
	}

	public int getState() {
		return state;
	}
	
	
	/**
	 * Stops the paint thread before disposing the view.
	 */
	@Override
	public void dispose() {
		// The graph is stopped before the tracker is closed, so the polling thread does not keep
		// reading from the model after the view goes away.
		graph.dispose();
		liveExpressionTracker.close();
		super.dispose();
	}

	private void createActions() {
		startAction=new StartPaintAction(this);		
		stopAction= new StopPaintAction(this);
		configAction=new ConfigGraphAction(this);
		exportAction=new ExportToCSVAction(this);
		
		IActionBars bars=this.getViewSite().getActionBars();
		IToolBarManager toolbar=bars.getToolBarManager();
		toolbar.add(startAction);
		toolbar.add(stopAction);
		toolbar.add(configAction);
		toolbar.add(exportAction);
	}

	@Override
	public void setFocus() {
	}
	
}
