/*
 * Collects text units in the order they are added, and addUnit returns the line so that calls
 * chain. getUnitList hands out the live list, so changes made through it change the line.
 * lineSpacing stays null until it is set.
 */
package com.pax.gl.extprinter.entity;

import com.pax.gl.extprinter.inf.ITextLine;

import java.util.ArrayList;
import java.util.List;

/** A line of text units; lineSpacing (0..255 dots) is sent only when set. */
public class TextLine implements ITextLine {
	private final List<ITextUnit> units = new ArrayList<>();
	private Integer lineSpacing;

	public TextLine addUnit(TextUnit unit) {
		units.add(unit);
		return this;
	}

	@Override
	public List<ITextUnit> getUnitList() {
		return units;
	}

	@Override
	public Integer getLineSpacing() {
		return lineSpacing;
	}

	@Override
	public void setLineSpacing(Integer lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
}
