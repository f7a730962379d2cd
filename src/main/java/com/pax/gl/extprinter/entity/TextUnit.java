/*
 * Holds one piece of text and its print settings as plain fields, read back through the ITextUnit
 * getters. The defaults are weight 1, LEFT, NORMAL ASCII and Chinese fonts, a scale of 1 by 1,
 * character spacing 0 and style 0. The one-argument constructor keeps all the defaults, while the
 * three-argument one sets only the weight and the alignment.
 */
package com.pax.gl.extprinter.entity;

import com.pax.gl.extprinter.inf.ITextLine;

/** A piece of text that takes weight shares of its line, aligned within its share. */
public class TextUnit implements ITextLine.ITextUnit {
	private String text;
	private int weight = 1;
	private EAlign align = EAlign.LEFT;
	private EAsciiFontSize asciiSize = EAsciiFontSize.NORMAL;
	private EChineseFontSize chineseSize = EChineseFontSize.NORMAL;
	/**
	 * Scale, spacing and style are boxed Integers, so their setters accept null, which replaces
	 * the default value.
	 */
	private Integer scaleWidth = 1;
	private Integer scaleHeight = 1;
	private Integer charSpacing = 0;
	private Integer style = 0;

	public TextUnit(String text) {
		this.text = text;
	}

	public TextUnit(String text, int weight, EAlign align) {
		this.text = text;
		this.weight = weight;
		this.align = align;
	}

	@Override public String getText() { return text; }
	@Override public void setText(String text) { this.text = text; }
	@Override public int getWeight() { return weight; }
	@Override public void setWeight(int weight) { this.weight = weight; }
	@Override public EAlign getAlign() { return align; }
	public void setAlign(EAlign align) { this.align = align; }
	@Override public EAsciiFontSize getAsciiSize() { return asciiSize; }
	public void setAsciiSize(EAsciiFontSize asciiSize) { this.asciiSize = asciiSize; }
	@Override public EChineseFontSize getChineseSize() { return chineseSize; }
	public void setChineseSize(EChineseFontSize chineseSize) { this.chineseSize = chineseSize; }
	@Override public Integer getScaleWidth() { return scaleWidth; }
	@Override public void setScaleWidth(Integer scaleWidth) { this.scaleWidth = scaleWidth; }
	@Override public Integer getScaleHeight() { return scaleHeight; }
	@Override public void setScaleHeight(Integer scaleHeight) { this.scaleHeight = scaleHeight; }
	@Override public Integer getCharSpacing() { return charSpacing; }
	@Override public void setCharSpacing(Integer charSpacing) { this.charSpacing = charSpacing; }
	@Override public Integer getStyle() { return style; }
	public void setStyle(Integer style) { this.style = style; }
}
