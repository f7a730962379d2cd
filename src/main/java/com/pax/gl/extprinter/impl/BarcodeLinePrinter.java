package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.entity.BarcodeLine;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A barcode line as GS h (height), GS w (module width), GS H (text below) and GS k CODE128. */
class BarcodeLinePrinter extends BaseLinePrinter {
	/**
	 * ESC/POS GS k selects CODE128 with the value 73.
	 */
	private static final int CODE128 = 73;

	private BarcodeLine barcodeLine;

	public BarcodeLinePrinter setBarcodeLine(BarcodeLine barcodeLine) {
		this.barcodeLine = barcodeLine;
		return this;
	}

	@Override
	byte[] toBytes() {
		// No content gives no bytes, so nothing prints.
		if (barcodeLine == null || barcodeLine.getContent() == null) {
			return new byte[0];
		}
		// CODE128 data starts with the code set it uses: {B for printable ASCII
		byte[] data = ("{B" + barcodeLine.getContent()).getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each of these commands is 3 bytes: GS, the command letter and one value.
		baos.write(EscPosCommands.setBarcodeHeight(barcodeLine.getHeight()), 0, 3);
		baos.write(EscPosCommands.setBarcodeWidth(barcodeLine.getWidth()), 0, 3);
		// HRI position 2 prints the text below the bars.
		baos.write(EscPosCommands.selectPositionForHriPrint(2), 0, 3);
		// The length counts the {B prefix: "ABC" is sent as 5 bytes.
		byte[] print = EscPosCommands.getBytes(EscPosCommands.printBarcodeCmd, CODE128, data.length);
		baos.write(print, 0, print.length);
		baos.write(data, 0, data.length);
		return baos.toByteArray();
	}
}
