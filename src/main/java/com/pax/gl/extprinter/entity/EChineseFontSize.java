package com.pax.gl.extprinter.entity;

/** Chinese fonts: NORMAL is 24 dots wide, SMALL 16. */
public enum EChineseFontSize {
	/**
	 * Only affects Chinese characters of a text unit.
	 */
	NORMAL, SMALL
}
