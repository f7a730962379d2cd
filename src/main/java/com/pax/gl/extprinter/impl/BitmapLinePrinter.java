/*
 * Turns a BitmapLine into ESC/POS raster bytes and hands them to the caller's listener.
 * setBitmapLine has to run before print, or print sends an empty array.
 */
package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.inf.ICommListener;

/** Sends a bitmap line as one GS v 0 raster image. */
class BitmapLinePrinter extends BaseLinePrinter {
	private final ICommListener listener;
	private BitmapLine bitmapLine;

	BitmapLinePrinter(ICommListener listener) {
		this.listener = listener;
	}

	public BitmapLinePrinter setBitmapLine(BitmapLine bitmapLine) {
		this.bitmapLine = bitmapLine;
		return this;
	}

	@Override
	byte[] toBytes() {
		if (bitmapLine == null || bitmapLine.getBitmap() == null) {
			return new byte[0];
		}
		return EscPosCommands.printBitmap((byte) 0, bitmapLine.getBitmap());
	}

	/**
	 * Sends everything in one onSend call, and a CommException from the listener passes straight
	 * to the caller.
	 */
	public void print() throws CommException {
		listener.onSend(toBytes());
	}
}
