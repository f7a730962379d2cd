/*
 * Returns true when a character's Unicode block is one of five: CJK ideographs, extension A,
 * compatibility ideographs, CJK symbols and punctuation, or halfwidth and fullwidth forms.
 */
package com.pax.gl.extprinter.impl;

/** Tells the characters printed in the wide (Chinese) font. */
class ChineseCharUtils {
	static boolean isChinese(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
}
