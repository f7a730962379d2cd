package com.pax.gl.extprinter.inf;

/** One line of a print job: a text, barcode or bitmap line. */
public interface ILine {
}
