/*
 * Drives an ESC/POS printer over a caller-supplied link: every operation writes command bytes
 * through ICommListener and is bracketed by checkStatus, which sends a status request, reads the
 * one-byte reply through getStatus and turns any code other than 0 or 1 into a PrintException.
 * Text and barcode lines are rendered to bytes by TextLinePrinter and BarcodeLinePrinter and sent
 * from here, while bitmap lines are handed to BitmapLinePrinter, which was given the same
 * listener. All public methods are synchronized, so the three reused line printers serve one call
 * at a time.
 */
package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.entity.BarcodeLine;
import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.entity.TextLine;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;
import com.pax.gl.extprinter.inf.ILine;

import java.util.List;

/**
 * 本类用于实现EscPos协议实现的打印机打印功能
 */
class EscPosPrinter implements IExtPrinter {

	// GLExtPrinterDebug Tag
	private final String	TAG	= "GLEscPosPrint";

	/**
	 * Transport for every byte exchanged with the printer; onReset is called before a status
	 * request or reset command, then onSend and onRecv carry the exchange.
	 */
	private ICommListener	listener;
	
	private TextLinePrinter textPrinter;
	private BarcodeLinePrinter barcodePrinter;
	private BitmapLinePrinter bitmapPrinter;
	
	/**
	 * Passed to TextLinePrinter as the width it divides among a text line's units by weight.
	 */
	private int paperWidth;

	protected EscPosPrinter(ICommListener listener, int paperWidth) {
		this.listener = listener;
		this.paperWidth = paperWidth;
		
		textPrinter = new TextLinePrinter(paperWidth);
		barcodePrinter = new BarcodeLinePrinter();
		bitmapPrinter = new BitmapLinePrinter(listener);
	}

	@Override
	public synchronized void print(List<ILine> lines) throws CommException, PrintException {
		checkStatus();
		// Starts at 1 and rises with each text or barcode line, so the status is checked again
		// before the 10th, 20th and later such lines; a bitmap line sets it to 0, and since 0 % 10
		// == 0 the status is also checked before the line that follows a bitmap.
		int checkStatusCount = 1;
		for (ILine line : lines) {
			// 每发送10行检查一次打印机状态
			if (checkStatusCount % 10 == 0) {
				checkStatus();
			}
			// Lines of any other type send nothing and leave the counter unchanged.
			if (line instanceof TextLine) {
				listener.onSend(textPrinter.setTextLine((TextLine) line).toBytes());
				// Each text line is followed by a line feed; barcode bytes are sent as they are.
				listener.onSend(EscPosCommands.lineFeed);
				checkStatusCount++;
			} else if (line instanceof BarcodeLine) {
				listener.onSend(barcodePrinter.setBarcodeLine((BarcodeLine) line).toBytes());
				checkStatusCount++;
			} else if (line instanceof BitmapLine) {
				bitmapPrinter.setBitmapLine((BitmapLine) line).print();
				checkStatusCount = 0;
			}
		}
		checkStatus();
	}

	@Override
	public synchronized void print(ILine lineObj) throws CommException, PrintException {
		checkStatus();
		// The status is checked before the null test, so a printer error is reported ahead of a
		// null line.
		if (lineObj == null) {
			throw new PrintException(-2);
		} else if (lineObj instanceof TextLine) {
			listener.onSend(textPrinter.setTextLine((TextLine) lineObj).toBytes());
			listener.onSend(EscPosCommands.lineFeed);
		} else if (lineObj instanceof BarcodeLine) {
			listener.onSend(barcodePrinter.setBarcodeLine((BarcodeLine) lineObj).toBytes());
		} else if (lineObj instanceof BitmapLine) {
			bitmapPrinter.setBitmapLine((BitmapLine) lineObj).print();
		}
		checkStatus();
	}

	@Override
	public synchronized int getStatus() throws CommException {
		// Stays 255 when no usable reply arrives, which checkStatus maps to PrintException(-1).
		int result = 255;
		byte[] recvData = null;

		// Clears the link before the request, then reads the reply one byte at a time.
		listener.onReset();
		listener.onSend(EscPosCommands.printerStatusCmd);
		while (true) {
			recvData = listener.onRecv(1);
			if (recvData == null) {
				GLExtPrinterDebug.debug(TAG, "no data received for status");
				break;
			}
			if (recvData.length <= 0) {
				// 上报打印失败
				GLExtPrinterDebug.debug(TAG, "no data received");
				break;
			}

			// These three lead bytes start a four-byte block: the next three bytes are logged and
			// skipped and the loop reads another byte, so only a different byte is taken as the
			// status.
			if (recvData[0] == (byte) 0x3C || recvData[0] == (byte) 0x14 || recvData[0] == (byte) 0x1C) {
				GLExtPrinterDebug.debug(TAG, "" + recvData[0]);
				recvData = listener.onRecv(3);
				if (recvData == null || recvData.length < 3) {
					// 上报打印失败
					GLExtPrinterDebug.debug(TAG, "no data received for ASB");
					break;
				}
				GLExtPrinterDebug.debug(TAG, "" + recvData[0] + " " + recvData[1] + " " + recvData[2]);
			} else {
				GLExtPrinterDebug.debug(TAG, "result is " + recvData[0]);
				// Masked to 0..255, so a reply byte 0xF0 gives 240 rather than -16.
				result = (0xFF) & recvData[0];
				break;
			}
		}
		return result;
	}

	@Override
	public synchronized void cutPaper(int mode) throws CommException, PrintException {
		checkStatus();
		// Modes outside 0..1 are logged and replaced by 0 instead of failing.
		if (mode < 0 || mode > 1) {
			GLExtPrinterDebug.error(TAG, "cut paper mode is " + mode + ", should be 0 or 1");
			mode = 0;
		}

		listener.onSend(EscPosCommands.selectCutMode(mode));
		checkStatus();
	}

	@Override
	public synchronized void feedPaper(int dots) throws CommException, PrintException {
		checkStatus();
		// A count below 1 is only logged; no feed is sent, though the status is still checked.
		if (dots < 1) {
			GLExtPrinterDebug.error(TAG, "dots:" + dots + ", should be >= 1");
		} else {
			int printDots;
			// Feeds in steps of 255 dots: for 600 dots it sends 255 twice, leaves printDots at 765
			// and then sends 600 + 255 - 765 = 90; for 1..255 the loop is skipped and dots is sent
			// unchanged.
			for (printDots = 255; printDots < dots; printDots += 255) {
				GLExtPrinterDebug.debug(TAG, "feed paper cmd is " + toHexString(EscPosCommands.printAndFeedPaperDots(255)));
				listener.onSend(EscPosCommands.printAndFeedPaperDots(255));
			}
			GLExtPrinterDebug.debug(TAG, "feed paper cmd is " + toHexString(EscPosCommands.printAndFeedPaperDots(dots + 255 - printDots)));
			listener.onSend(EscPosCommands.printAndFeedPaperDots(dots + 255 - printDots));
		}
		checkStatus();
	}

	@Override
	public synchronized void reset() throws CommException, PrintException {
		// Clears the link and sends the initialize command; the status check that follows reports
		// any fault.
		listener.onReset();
		listener.onSend(EscPosCommands.initializePrinter());
		checkStatus();
	}

	@Override
	public synchronized void setGrayLevel(int level) throws CommException, PrintException {
		// Sends 0x1B 0x1B followed by only the low 8 bits of level, so 256 is sent as 0.
		listener.onReset();
		byte[] cmd = new byte[3];
		cmd[0] = 0x1B;
		cmd[1] = 0x1B;
		cmd[2] = (byte) (level & 0xff);
		listener.onSend(cmd);
		checkStatus();
	}

	private void checkStatus() throws PrintException, CommException {
		int status = getStatus();
		// Codes 0 and 1 return normally, with 1 only logged; every other code, including 255 from
		// a missing reply, throws PrintException with the code chosen below.
		if (0 == status) {
			GLExtPrinterDebug.debug(TAG, "printer is ok");
			return;
		} else if (1 == status) {
			GLExtPrinterDebug.debug(TAG, "printer is busy");
		} else if (2 == status) {
			GLExtPrinterDebug.error(TAG, "printer is out of paper");
			throw new PrintException(-5);
		} else if (3 == status) {
			GLExtPrinterDebug.error(TAG, "data format error");
			throw new PrintException(-6);
		} else if (8 == status) {
			GLExtPrinterDebug.error(TAG, "printer is over heat");
			throw new PrintException(-7);
		} else if (4 == status) {
			GLExtPrinterDebug.error(TAG, "printer is fault");
			throw new PrintException(-8);
		} else if (9 == status) {
			GLExtPrinterDebug.error(TAG, "printer voltage is low");
			throw new PrintException(-9);
		} else if (240 == status) {
			GLExtPrinterDebug.error(TAG, "not print completely");
			throw new PrintException(-4);
		} else if (252 == status) {
			GLExtPrinterDebug.error(TAG, "printer is not load font library");
			throw new PrintException(-11);
		} else if (254 == status) {
			GLExtPrinterDebug.error(TAG, "proto package is too long");
			throw new PrintException(-3);
		} else {
			GLExtPrinterDebug.error(TAG, "unknown error");
			throw new PrintException(-1);
		}
	}

	/**
	 * Formats each byte as two uppercase hex digits followed by a space, e.g. {0x1B, 0x40} gives
	 * "1B 40 ".
	 */
	private String toHexString(byte[] b) {
		final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0xf]);
			sb.append(" ");
		}
		return sb.toString();
	}
}
