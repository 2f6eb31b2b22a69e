/*
 * Turns a JFreeChart XYDataset into a grid of strings and writes that grid as CSV. setData must
 * run before exportToCSV, because it builds the rows the export writes: a header row of series
 * keys, then one row per integer x.
 */
package telvidor.views.objects;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jfree.data.xy.XYDataset;

public class PaintDataRecord {
	private String name;
	List<List<String>> data;
	public class DataLine{
		public String Name;
		public HashMap<Integer, Double> dataXY;
		public DataLine(String Name) {
			this.Name = Name;
			dataXY = new HashMap<>();
		}
		public Double getY(int x) {
			if(dataXY.containsKey(x)) {
				return dataXY.get(x);
			}else {
				return null;
			}
		}
	}
	public PaintDataRecord(String name) {
		this.name = name; 
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setData(XYDataset dataset) {
		// An empty dataset returns early and leaves any rows from an earlier call in place.
		if(dataset.getSeriesCount() == 0) return;
		data = new ArrayList<>();
		List<DataLine> lines= new ArrayList<>();
		int x_min = Integer.MAX_VALUE;
		int x_max = Integer.MIN_VALUE;
		for(int series=0; series<dataset.getSeriesCount(); series++) {
			DataLine line = new DataLine(dataset.getSeriesKey(series).toString());
			for(int item=0; item<dataset.getItemCount(series); item++) {
				// X is truncated to int, so 2.7 becomes 2. If two items of one series land on the
				// same int, the later put overwrites the earlier y.
				int x = (int)(double)(Double)dataset.getX(series, item);
				double y = (Double)dataset.getY(series, item);
				line.dataXY.put(x, y);
				x_min = x<x_min?x:x_min;
				x_max = x>x_max?x:x_max;
			}
			lines.add(line);
		}
		List<String> headers = new ArrayList<>();
		for(DataLine line:lines) {
			headers.add(line.Name);
		}
		data.add(headers);
		// Rows cover every integer from the smallest to the largest x over all series, gaps
		// included. With series A at x=1 and 3 and series B at x=2, rows 1 to 3 read "a1,", ",b2"
		// and "a3,". The x value itself is not written.
		for(int i = x_min;i<=x_max;i++) {
			List<String> line = new ArrayList<>();
			for(DataLine dl:lines) {
				Double y = dl.getY(i);
				if(y!=null) {
					line.add(y.toString());
				}else {
					line.add("");
				}
			}
			data.add(line);
		}
	}
	public void exportToCSV() throws IOException {
        // name is the output path, and an existing file there is overwritten. A failed write is
        // thrown to the caller.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(name))) {
            for (List<String> row : data) {
                // 将每一行的值转换为逗号分隔的字符串
                writer.write(String.join(",", row));
                // 写入换行符
                writer.newLine();
            }
        }
	}
}
