/*
 * Tests Graph against a live expression model that reads a temporary text file, one expression a
 * line as name, format number and value text. Each test rewrites that file, presses Run Paint
 * through setNewDataList where needed, and pumps the SWT event loop until the chart's dataset
 * shows the expected series and points. Setup wires the model and poll delay before building the
 * chart, and each test takes the chart and its dataset from the shell.
 */
package telvidor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.qx.ide.mcu.livewatch.LiveExpressions;

/**
 * Drives Graph on a real shell, with its poll thread, reading values through the live-watch
 * stand-in from a file that the tests write.
 */
public class GraphTest {
	private final Display display = Display.getDefault();
	private Shell shell;
	private Path values;
	private LiveExpressions model;
	private Graph graph;
	private JFreeChart chart;
	private XYSeriesCollection dataset;
	private Set<Thread> threadsBefore;

	@Before
	public void openGraph() throws Exception {
		values = Files.createTempFile("values", ".txt");
		model = new LiveExpressions(values);
		shell = new Shell(display);
		graph = new Graph(null);
		graph.setDataModel(model);
		// A 20 ms poll lets the waits below see many points within their five second limit.
		graph.setPollDelay(20);
		// The snapshot is taken before createGraphPartControl, so threads it starts can be found
		// by difference in disposeEndsThePollThread.
		threadsBefore = Thread.getAllStackTraces().keySet();
		graph.createGraphPartControl(shell);
		// Relies on the chart composite being the shell's first child.
		chart = ((ChartComposite) shell.getChildren()[0]).getChart();
		dataset = (XYSeriesCollection) chart.getXYPlot().getDataset();
	}

	@After
	public void closeGraph() throws Exception {
		graph.dispose();
		shell.dispose();
		Files.deleteIfExists(values);
	}

	@Test
	public void opensWithTheLiveGraphChartAndNoPoints() {
		pump(100);
		assertEquals("Live Graph", chart.getTitle().getText());
		assertEquals(0, dataset.getSeries(0).getItemCount());
	}

	@Test
	public void runPaintAddsOnePointAPollForEveryListenedExpression() throws Exception {
		// Hex 1f plots 31 and decimal 12 plots 12; waiting for three status points leaves counter
		// at least two consecutive X values.
		paint("counter 2 12\nstatus 1 1f\n", 2, "status", 3);
		assertEquals("Live Graph(Running)", chart.getTitle().getText());
		assertEquals(31, series("status").getY(0).doubleValue(), 0);
		assertEquals(12, series("counter").getY(0).doubleValue(), 0);
		XYSeries counter = series("counter");
		assertEquals(counter.getX(0).doubleValue() + 1, counter.getX(1).doubleValue(), 0);

		// No new Run Paint press: the model reparses the changed text, and later polls add a mode
		// series whose octal 17 plots 15.
		Files.writeString(values, "counter 2 13\nstatus 1 1f\nmode 3 17\n");
		waitFor(() -> dataset.getSeriesCount() == 3 && series("mode").getItemCount() > 0);
		assertEquals(15, series("mode").getY(0).doubleValue(), 0);
		assertEquals(13, counter.getY(counter.getItemCount() - 1).doubleValue(), 0);
	}

	@Test
	public void runPaintAgainDropsTheOldSeriesAndRestartsX() throws Exception {
		paint("old 2 1\n", 1, "old", 5);
		// Binary 101 plots 5, and the second Run Paint leaves only the new series, numbering its
		// first point 1.
		paint("new 4 101\n", 1, "new", 1);
		assertEquals(1, series("new").getX(0).doubleValue(), 0);
		assertEquals(5, series("new").getY(0).doubleValue(), 0);
	}

	@Test
	public void valuesThatDoNotParsePlotZero() throws Exception {
		// Neither zz as hex nor format 9, which is none of 0 to 4, parses, so both series plot 0.
		paint("hex 1 zz\nunknown 9 5\n", 2, "unknown", 1);
		for (Object s : dataset.getSeries()) {
			assertEquals(0, ((XYSeries) s).getY(0).doubleValue(), 0);
		}
	}

	@Test
	public void pauseStopsNewPointsAndContinueResumesThem() throws Exception {
		paint("counter 2 12\n", 1, "counter", 1);
		graph.pausePaint();
		assertEquals("Live Graph(Pause)", chart.getTitle().getText());
		pump(50);
		int paused = series("counter").getItemCount();
		// Had polling gone on, 200 ms at a 20 ms delay would have added points.
		pump(200);
		assertEquals(paused, series("counter").getItemCount());
		graph.continuePaint();
		assertEquals("Live Graph(Running)", chart.getTitle().getText());
		waitFor(() -> series("counter").getItemCount() > paused + 2);
	}

	@Test
	public void terminateClearsTheModelAndTheChart() throws Exception {
		paint("counter 2 12\n", 1, "counter", 1);
		graph.stopPaint();
		assertEquals("Live Graph(Terminate)", chart.getTitle().getText());
		assertTrue(model.getListenExpressions().isEmpty());
		assertTrue(graph.isDataSetEmpty());
		// The file still lists counter, but the cleared model returns nothing until the text
		// changes, so later polls must bring no series back.
		pump(200);
		assertEquals(0, dataset.getSeriesCount());
	}

	@Test
	public void maxLenKeepsTheNewestPointsOfOldAndNewSeries() throws Exception {
		paint("a 2 1\n", 1, "a", 6);
		graph.applyMaxLen(3);
		assertEquals(3, series("a").getItemCount());
		double added = series("a").getMaxX();
		Files.writeString(values, "a 2 1\nb 2 2\n");
		// Once b's newest X is five past a's last X, b has been polled more than three times, so
		// its count of 3 shows the limit holds for new series too.
		waitFor(() -> dataset.getSeriesCount() == 2 && series("b").getMaxX() >= added + 5);
		assertEquals(3, series("b").getItemCount());
		assertEquals(series("a").getMaxX(), series("a").getMinX() + 2, 0);
	}

	@Test
	public void exportWritesOneRowPerXWithBlanksWhereASeriesHasNoPoint() throws Exception {
		paint("a 2 1.5\n", 1, "a", 2);
		Files.writeString(values, "a 2 1.5\nb 1 a\n");
		waitFor(() -> dataset.getSeriesCount() == 2 && series("b").getItemCount() >= 2);
		// Pausing stops the series changing while the export runs and rows are counted.
		graph.pausePaint();
		pump(50);
		Path csv = Files.createTempFile("export", ".csv");
		graph.exportData(csv.toString());
		List<String> lines = Files.readAllLines(csv);
		Files.delete(csv);
		// a started first, so its X range covers b's; one row per X, plus the header row.
		int rows = (int) (series("a").getMaxX() - series("a").getMinX()) + 1;
		assertEquals(rows + 1, lines.size());
		assertEquals("a,b", lines.get(0));
		// b had no point at a's first X, so its cell is blank; hex a later gives 10.0.
		assertEquals("1.5,", lines.get(1));
		assertEquals("1.5,10.0", lines.get(lines.size() - 1));
	}

	@Test
	public void disposeEndsThePollThread() throws Exception {
		Set<Thread> started = Thread.getAllStackTraces().keySet();
		started.removeAll(threadsBefore);
		// Picks, among threads started since setup, a live one with Graph in its stack.
		Thread poll = started.stream().filter(t -> t.getState() != Thread.State.TERMINATED)
				.filter(t -> List.of(t.getStackTrace()).toString().contains("telvidor.views.Graph")).findFirst().get();
		graph.dispose();
		poll.join(2000);
		assertFalse(poll.isAlive());
	}

	/** Writes the values, presses Run Paint and waits for the given points of the named series. */
	private void paint(String text, int seriesCount, String name, int points) throws Exception {
		Files.writeString(values, text);
		graph.setNewDataList();
		waitFor(() -> dataset.getSeriesCount() == seriesCount && series(name).getItemCount() >= points);
	}

	private XYSeries series(String name) {
		return dataset.getSeries(name);
	}

	private void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/**
	 * Runs the event loop until the condition holds, failing after five seconds.
	 */
	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!display.readAndDispatch()) {
				// The empty timer wakes sleep within 10 ms, so the condition is checked again even
				// with no other events.
				display.timerExec(10, () -> {
				});
				display.sleep();
			}
		}
	}
}
