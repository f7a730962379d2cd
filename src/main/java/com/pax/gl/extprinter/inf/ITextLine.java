package com.pax.gl.extprinter.inf;

import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.entity.EAsciiFontSize;
import com.pax.gl.extprinter.entity.EChineseFontSize;

import java.util.List;

/** A line of text units that share the paper width by their weights. */
public interface ITextLine extends ILine {
	List<ITextUnit> getUnitList();

	Integer getLineSpacing();

	void setLineSpacing(Integer lineSpacing);

	interface ITextUnit {
		String getText();

		void setText(String text);

		/**
		 * Weights are relative. Units weighted 1 and 3 share the width as one quarter and three
		 * quarters.
		 */
		int getWeight();

		void setWeight(int weight);

		EAlign getAlign();

		EAsciiFontSize getAsciiSize();

		EChineseFontSize getChineseSize();

		/**
		 * The scale, spacing and style values are Integer, so each may be null.
		 */
		Integer getScaleWidth();

		void setScaleWidth(Integer scaleWidth);

		Integer getScaleHeight();

		void setScaleHeight(Integer scaleHeight);

		Integer getCharSpacing();

		void setCharSpacing(Integer charSpacing);

		/** Bits: 1 bold, 2 white on black, 4 underline. */
		Integer getStyle();
	}
}
