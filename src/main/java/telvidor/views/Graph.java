/*
 * Plots live expression readings as line series of a chart inside an SWT composite, driven by a
 * background polling thread. On each poll the thread posts work to the UI thread. That work reads
 * the model's listened expressions, creates a series for each new key, appends a point at the
 * shared tick index for each known key, and redraws. A run/stop/dispose state guarded by this
 * object's monitor steers the thread, and a stopped thread blocks on a semaphore until a run
 * request releases it. createGraphPartControl must run before painting so the composite exists and
 * the thread is started.
 */
package telvidor.views;

import com.qx.ide.mcu.livewatch.LiveExpressions;
import com.qx.ide.mcu.livewatch.objects.Expression;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

import telvidor.views.objects.PaintDataRecord;

public class Graph {
	private GraphView view;
	/**
	 * Maps each expression key to its plotted series; a key's presence decides whether a poll
	 * creates or extends a series.
	 */
	private Map<String,XYSeries> DataLists;
	@Inject
	IWorkbench workbench;
	private Thread paintThread;
	private XYSeriesCollection dataset;
	private ChartComposite chartComposite;
	private JFreeChart chart;		
	/**
	 * Read by the polling thread and written from the UI, so it is only accessed through the
	 * synchronized state methods.
	 */
	private int state;
	public static final int Poll_delay=100;
	private int max_len=100;
	public static final int Status_Run  = 1;
	public static final int Status_Stop = 2;
	public static final int Status_Dispose=-1;
	/**
	 * Starts with zero permits, so a thread that finds the state stopped blocks until a run
	 * request releases one.
	 */
	private Semaphore dormantSem;
	private boolean trace=true;
	private TextTitle chartTitle;
	//Data
	private LiveExpressions DataModel;
	/**
	 * Shared x value for every series, advanced once per poll, so points from the same poll line
	 * up vertically.
	 */
	private long index=0;
	private float paintBold = 2.0f;
	private long pollDelay=Poll_delay;
	
	//test data
	private PaintDataRecord record=new PaintDataRecord("D:/WorkPlace/test.csv");

	/**
	 * The placeholder "Empty" series only shows until the first reset, which removes all series.
	 */
	public Graph(GraphView view) {
		this.view=view;
		this.DataLists=new HashMap<>();
		XYSeries series = new XYSeries("Empty");
		dataset = new XYSeriesCollection(series);
		chart=ChartFactory.createXYLineChart("Line Chart", "X", "Y", dataset, 
				PlotOrientation.VERTICAL, true, true, false);
		configGraph();
		dormantSem=new Semaphore(0);
		state=Status_Stop;
	}




	public void setDataModel(LiveExpressions liveExpressions) {
		this.DataModel=liveExpressions;
	}

	public void createGraphPartControl(Composite parent) {
		chartComposite=new ChartComposite(parent, SWT.NONE, chart, true);		
		chartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		InitThread();		
	}
	
	public boolean isDataSetEmpty() {
		return DataLists.isEmpty();
	}
	
	/**
	 * Applies the width to each series index currently in the plot; series added later only get it
	 * when this is called again.
	 */
	public void setStroke(float Bold) {
		paintBold=Bold;
		if(chart!=null) {
			XYPlot plot = chart.getXYPlot();
			XYItemRenderer renderer = plot.getRenderer();
			for (int i = 0; i < plot.getSeriesCount(); i++) {
				renderer.setSeriesStroke(i, new BasicStroke(paintBold));
			}
		}
	}	

	public float getPaintBold() {
		return paintBold;
	}

	private void configGraph() {
		chart.setBackgroundPaint(ChartColor.white);
		//set title
		chartTitle=chart.getTitle();
		chartTitle.setText("Live Graph");
		chartTitle.setFont(new Font("Consolas", Font.BOLD, 16));
		
		XYPlot plot = chart.getXYPlot();
		//background
		plot.setBackgroundPaint(Color.white);		
		//grid
		plot.setDomainGridlinePaint(Color.black);
		plot.setRangeGridlinePaint(Color.black);
		
		//label font
		plot.getDomainAxis().setLabelFont(new Font("Consolas", Font.BOLD, 12));
		plot.getRangeAxis().setLabelFont(new Font("Consolas", Font.BOLD, 12));
		
		plot.getDomainAxis().setTickLabelFont(new Font("Consolas",Font.BOLD,10));
		plot.getRangeAxis().setTickLabelFont(new Font("Consolas",Font.BOLD,10));
		
		plot.setDomainGridlinePaint(Color.black);
		plot.setRangeGridlinePaint(Color.black);
		
		//line
		plot.setDomainGridlineStroke(
				new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] { 2, 2 }, 0));
		plot.setRangeGridlineStroke(
				new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] { 2, 2 }, 0));
	}
	
	
	/**
	 * The record is given the chart's dataset as it stands; write failures surface as IOException.
	 */
	public void exportData(String Name) throws IOException {
		record.setName(Name);
		record.setData(dataset);
		record.exportToCSV();
	}




	private void setMaxLen(int max_len) {
		this.max_len=max_len;
	}
	
	
	
	public int getMaxLen() {
		return max_len;
	}
	
	/**
	 * XYSeries drops its oldest items once the maximum is exceeded, so lowering the limit from 100
	 * to 50 trims existing series to their newest 50 points.
	 */
	public void applyMaxLen(int max_len) {
		setMaxLen(max_len);
		for(Map.Entry<String, XYSeries> entry : DataLists.entrySet())
		{
			XYSeries xySeries = entry.getValue();
			xySeries.setMaximumItemCount(this.max_len);
		}
	}
	
	
	/**
	 * A key seen for the first time gets an empty series and no point; its first point is added on
	 * the next poll. For example, a key first seen when index is 0 gets its first point at x=1.
	 * Nothing happens, and index stays put, while no model is set.
	 */
	public void updateAllSeriesFromDataModel() {
		if(DataModel!=null) {
			Map<String, Expression> res = DataModel.getListenExpressions();
			for(Map.Entry<String, Expression> entry : res.entrySet())
			{
			    String key = entry.getKey();
			    Expression val = entry.getValue();
			    if(!DataLists.containsKey(key)) {
			    	addOneSeries(key,val);
			    }else {
			    	updateOneSeries(key,val);
			    }
			}
			index++;
		}
		
	}

	/**
	 * Every series is created with the current maximum item count, so the length limit holds for
	 * series added after applyMaxLen too.
	 */
	private void addOneSeries(String key, Expression val) {
		XYSeries series = new XYSeries(val.getExpression());
		series.setMaximumItemCount(max_len);
		DataLists.put(key,series);
		dataset.addSeries(series);
		setStroke(paintBold);
		chart.fireChartChanged();
	}

	private void updateOneSeries(String key,Expression val) {
		XYSeries series=DataLists.get(key);
		series.add(index,parseStringToFloatWith(val));

	}
	
	/**
	 * @deprecated use parseStringToFloatWith(Expression val) instead
	 * @param val
	 * @return
	 */
	@Deprecated
	private float parseStringToFloat(Expression val) {
		String strValue = val.getNatureValue();
		if (strValue.equals("")) {
			return 0;
		}
		int valueformat = val.getFormat();
		String test_str="";
		try {
			switch (valueformat) {
			case 4:
				test_str="2";
				return Integer.parseInt(strValue, 2);
			case 0:
				test_str="10";
				return Float.parseFloat(strValue);
			case 2:
				test_str="10";
				return Float.parseFloat(strValue);
			case 1:
				test_str="16";
				return Integer.parseInt(strValue, 16);
			case 3:
				test_str="8";
				return Integer.parseInt(strValue, 8);
			default:
				System.out.println("unsupport Data Format:" + valueformat);
				break;
			}
			return 0;
					
		}catch(Exception e) {
			System.err.println("Error Value Format:"+test_str+"\n"+"value:"+strValue);
			return 0;
		}

	}
	/**
	 * Parses the value of the expression: formats 0 and 2 as decimal, 1 as hex, 3 as octal and 4
	 * as binary text.
	 * @param val
	 * @return
	 */
	private float parseStringToFloatWith(Expression val) {
		// Empty text, unknown formats and parse failures all yield 0, so a plotted 0 may not be a
		// real reading.
		String strValue = val.getNatureValue();
		if (strValue.equals("")) {
			return 0;
		}
		int valueformat = val.getFormat();
		try {
			switch (valueformat) {
			case 4:
				return Integer.parseInt(strValue, 2);
			case 3:
				return Integer.parseInt(strValue, 8);
			case 1:
				return Integer.parseInt(strValue, 16);
			case 0:
			case 2:
				return Float.parseFloat(strValue);
			default:
				System.out.println("unsupport Data Format:" + valueformat);
				break;
			}
			return 0;
					
		}catch(Exception e) {
			e.printStackTrace();
			return 0;
		}

	}
	
	public long getPollDelay() {
		return pollDelay;
	}

	public void setPollDelay(long pollDelay) {
		this.pollDelay=pollDelay;
	}

	/**
	 * Clears old series and the index, so the next polls rebuild the series from the model's
	 * current expressions.
	 */
	public void setNewDataList() {
		reset();
		chart.fireChartChanged();
		startPaint();
	}
	
	public void startPaint() {
		chartTitle.setText("Live Graph(Running)");
		setPollThreadState(Status_Run);		
	}
	
	/**
	 * Needs a model set, since it clears the model's listened expressions before resetting the
	 * chart.
	 */
	public void stopPaint() {
		setPollThreadState(Status_Stop);
		DataModel.clearListenExpression();
		chartTitle.setText("Live Graph(Terminate)");
		reset();
	}

	public void pausePaint() {
		chartTitle.setText("Live Graph(Pause)");
		setPollThreadState(Status_Stop);
	}
	
	public void continuePaint() {
		chartTitle.setText("Live Graph(Running)");
		setPollThreadState(Status_Run);
	}
	
	public void dispose() {
		setPollThreadState(Status_Dispose);
	}

	/**
	 * The index restarts at 0, so a rebuilt chart's x axis starts again from the first poll.
	 */
	public void reset() {
		DataLists.clear();
		index=0l;	
		dataset.removeAllSeries();
		chart.fireChartChanged();
	}
	
	/**
	 * Repeating the current state does nothing, so a second run request cannot add a semaphore
	 * permit. Going from stop to run releases the dormant thread. Dispose interrupts the thread so
	 * it exits even while sleeping or blocked. Stop only records the state, and the thread notices
	 * it at its next check.
	 */
	private synchronized void setPollThreadState(int newState)
	{
		if (newState == state) return;

		if (newState == Status_Dispose)
		{
			state = newState;
			if (paintThread != null) paintThread.interrupt();
			
		}
		else if (newState == Status_Run)
		{
			if (state == Status_Stop) dormantSem.release();
			state = newState;
		}
		else if (newState == Status_Stop)
		{
			state = newState;
		}
	}

	private synchronized int getPollThreadState() 
	{
		return state;
	}
	
	
	/**
	 * The runnable re-checks the state and disposal when it runs on the UI thread, because either
	 * may change between posting and running. It checks disposal again after the update before
	 * redrawing.
	 */
	private synchronized void updatePaintData() {
		chartComposite.getDisplay().asyncExec(()-> {
			if (!chartComposite.isDisposed() && getPollThreadState() == Status_Run) 
			{
				updateAllSeriesFromDataModel();
				if (!chartComposite.isDisposed()) 
					chartComposite.forceRedraw();			
			}
		});
	}
	
	/**
	 * Each tick sleeps first, then acts on the state. A leftover semaphore permit only makes a
	 * later dormant wait return at once, after which the loop reads the state again. Any interrupt
	 * ends the thread.
	 */
	public void InitThread() {
		paintThread=new Thread(()->{
			while (true) {
				try {
					Thread.sleep(getPollDelay());
				} catch (InterruptedException e) {
					TRACE_OUT("Graph:PollThread:run, interrupted.");
					return;
				}
				int state = getPollThreadState();
				if (Status_Dispose == state) 
				{
					TRACE_OUT("Graph:PollThread:run, DISPOSED");
					return;
				} 
				else if (Status_Run == state) 
				{
					TRACE_OUT("Graph:PollThread:run, AUTOUPDATE");
					// Updates repeat every poll delay until the state leaves run; a changed delay
					// applies from the next sleep.
					while (Status_Run == getPollThreadState()) 
					{
						updatePaintData();
						try {
							Thread.sleep(getPollDelay());
						} catch (InterruptedException e) {
							TRACE_OUT("Graph:PollThread:run, interrupted.");
							return;
						}
					}
				} 
				else if (Status_Stop == state) 
				{
					TRACE_OUT("Graph:PollThread:run, DORMANT");
					try {
						dormantSem.acquire();
					} catch (InterruptedException e) {
						TRACE_OUT("Graph:PollThread:run, interrupted.");
						return;
					}
				}
			}
		});
		paintThread.start();
		
	}
	private void TRACE_OUT(String string) {
		if(trace) {
			System.out.println(string);
		}
	}

}
