package com.pax.gl.extprinter.entity;

import android.graphics.Bitmap;

import com.pax.gl.extprinter.inf.ILine;

/** A bitmap printed as a raster image; dark pixels print black. */
public class BitmapLine implements ILine {
	/**
	 * Kept as the reference that was passed in.
	 */
	private final Bitmap bitmap;

	public BitmapLine(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
