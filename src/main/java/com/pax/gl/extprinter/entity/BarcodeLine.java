package com.pax.gl.extprinter.entity;

import com.pax.gl.extprinter.inf.ILine;

/** A CODE128 barcode with its text printed below it. */
public class BarcodeLine implements ILine {
	private final String content;
	/**
	 * Defaults are a module width of 2 dots and a height of 80 dots. The setters do not check
	 * ranges.
	 */
	private int width = 2;
	private int height = 80;

	public BarcodeLine(String content) {
		this.content = content;
	}

	public String getContent() { return content; }
	/** Module width, 2..6 dots. */
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	/** Bar height in dots. */
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
}
