/*
 * Builds the exception message from the error code: -5 gives "printer is out of paper (-5)", and
 * any code without a case, such as -1 or -10, gives "unknown error" with the code in brackets.
 * getErrCode returns the raw code.
 */
package com.pax.gl.extprinter.exception;

/** The printer cannot print; getErrCode tells why. */
public class PrintException extends Exception {
	private final int errCode;

	public PrintException(int errCode) {
		super(describe(errCode) + " (" + errCode + ")");
		this.errCode = errCode;
	}

	public int getErrCode() {
		return errCode;
	}

	/**
	 * Static, because it runs inside the super call, before the instance exists.
	 */
	private static String describe(int errCode) {
		switch (errCode) {
			case -2: return "no line to print";
			case -3: return "proto package is too long";
			case -4: return "not printed completely";
			case -5: return "printer is out of paper";
			case -6: return "data format error";
			case -7: return "printer is over heat";
			case -8: return "printer is fault";
			case -9: return "printer voltage is low";
			case -11: return "printer has no font library";
			default: return "unknown error";
		}
	}
}
