package com.pax.gl.extprinter.entity;

/** ASCII fonts: NORMAL is 12 dots wide, SMALL 8. */
public enum EAsciiFontSize {
	/**
	 * Only affects ASCII characters of a text unit.
	 */
	NORMAL, SMALL
}
