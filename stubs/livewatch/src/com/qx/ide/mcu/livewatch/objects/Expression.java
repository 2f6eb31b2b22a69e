package com.qx.ide.mcu.livewatch.objects;

/**
 * Stand-in for the live-watch plug-in's expression: its name, the value as text and the format of
 * that text (0 natural, 1 hex, 2 decimal, 3 octal, 4 binary).
 */
public class Expression {
	private final String expression;
	private final int format;
	private final String natureValue;

	public Expression(String expression, int format, String natureValue) {
		this.expression = expression;
		this.format = format;
		this.natureValue = natureValue;
	}

	public String getExpression() {
		return expression;
	}

	public String getNatureValue() {
		return natureValue;
	}

	public int getFormat() {
		return format;
	}
}
