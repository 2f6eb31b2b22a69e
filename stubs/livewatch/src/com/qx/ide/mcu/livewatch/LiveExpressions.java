package com.qx.ide.mcu.livewatch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.qx.ide.mcu.livewatch.objects.Expression;

/**
 * Stand-in for the live-watch plug-in's LiveExpressions service. Instead of a microcontroller it
 * reads a text file, one expression a line: its name, its format number and its value text. The
 * file is read again whenever its text changes.
 */
public class LiveExpressions {
	/** The system property that names the file of expressions. */
	public static final String FILE_PROPERTY = "livewatch.file";

	private final Path file;
	private String lastText = "";
	private Map<String, Expression> listened = new LinkedHashMap<>();

	public LiveExpressions(Path file) {
		this.file = file;
	}

	public synchronized Map<String, Expression> getListenExpressions() {
		String text;
		try {
			text = Files.readString(file);
		} catch (IOException e) {
			text = "";
		}
		if (!text.equals(lastText)) {
			lastText = text;
			listened = parse(text);
		}
		return listened;
	}

	/**
	 * Nothing is listened to after this until the file changes again.
	 */
	public synchronized void clearListenExpression() {
		listened = new LinkedHashMap<>();
	}

	private static Map<String, Expression> parse(String text) {
		Map<String, Expression> expressions = new LinkedHashMap<>();
		for (String line : text.split("\\R")) {
			if (line.isBlank()) {
				continue;
			}
			String[] parts = line.trim().split("\\s+", 3);
			try {
				expressions.put(parts[0], new Expression(parts[0], Integer.parseInt(parts[1]), parts[2]));
			} catch (RuntimeException e) {
				System.err.println("Live expression line skipped: " + line);
			}
		}
		return expressions;
	}
}
