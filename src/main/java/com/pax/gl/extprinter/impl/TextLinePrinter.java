/*
 * Turns one TextLine into ESC/POS bytes by dividing paperWidth among the line's units in
 * proportion to their weights. toBytes sums the weights, gives each unit its share, calls
 * fitTextToWidth to cut the unit's text to what fits that share, and then calls buildTextUnitBytes
 * to emit font, size, style and spacing commands followed by an absolute position and the GBK
 * text. Alignment is applied by choosing that position inside the unit's share, not through the
 * printer's justification. The given TextLine and its units are changed in place: negative
 * weights, out-of-range settings and over-long text are rewritten. toBytes returns an empty array
 * until setTextLine has been given a line.
 */
package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.entity.EAsciiFontSize;
import com.pax.gl.extprinter.entity.EChineseFontSize;
import com.pax.gl.extprinter.entity.TextLine;
import com.pax.gl.extprinter.entity.TextUnit;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.inf.ITextLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 打印机打印基本元素处理
 * 
 */
class TextLinePrinter extends BaseLinePrinter {

	// TAG
	private static final String	TAG				= TextLinePrinter.class.getSimpleName();

	// 字体宽度
	private final int			normalAsciiWidth		= 12;

	/**
	 * Per-character widths before horizontal scaling, in the same units as paperWidth: ASCII 12 or
	 * 8 and Chinese 24 or 16, for NORMAL and SMALL size.
	 */
	private final int			smallAsciiWidth		= 8;

	private final int			normalChineseWidth	= 24;

	private final int			smallChineseWidth		= 16;

	// 文本信息
	private TextLine				textLine;
	
	/**
	 * fitTextToWidth stops at the first of these, so any text after a line break in a unit is
	 * dropped.
	 */
	private final char newlineChar ='\n';
	
	private final char carriageReturnChar = '\r';
	
	private int paperWidth;

	public TextLinePrinter(int paperWidth) {
		this.paperWidth = paperWidth;
	}

	public TextLine getTextLine() {
		return textLine;
	}

	public TextLinePrinter setTextLine(TextLine textLine) {
		this.textLine = textLine;
		return this;
	}

	@Override
	byte[] toBytes() throws PrintException {
		if (textLine == null) {
			return new byte[0];
		}
		List<ITextLine.ITextUnit> units = textLine.getUnitList();

		int size = units.size();

		// 权重总和
		int sum = 0;

		// 逐个检测权重，若权重为负则置为0，所有权重相加
		for (int i = 0; i < size; i++) {
			// A negative weight is stored back as 0, so the unit gets no space and the TextLine
			// keeps the corrected value.
			int weight = units.get(i).getWeight();
			if (weight < 0) {
				units.get(i).setWeight(0);
			} else {
				sum += weight;
			}
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 缓存打印数据
		try {
			// 行间距的设置
			if (textLine.getLineSpacing() != null) {
				// A spacing outside 0..255 is logged and replaced by 30 on the line itself.
				if (textLine.getLineSpacing() < 0 || textLine.getLineSpacing() > 255) {
					GLExtPrinterDebug.error(TAG, "lineSpacing:" + textLine.getLineSpacing() + " should be >=0 && <= 255");
					textLine.setLineSpacing(30);
				}
				baos.write(EscPosCommands.setLineSpacing(textLine.getLineSpacing()));
			}

			// 取消倒置打印
			baos.write(EscPosCommands.upsideDownOffCmd);

			// 水平绝对位置基即最后一个字符水平坐标
			int absPosition = 0;

			// 针对每一个文本元素
			for (int i = 0; i < units.size(); i++) {
				// Shares use integer division: with paperWidth 384 and weights 1 and 2 the units
				// get 384 * 1 / 3 = 128 and 384 * 2 / 3 = 256; remainders are lost, so the shares
				// can add up to less than paperWidth, and a unit whose share is 0 emits no bytes.
				TextUnit unit = (TextUnit) units.get(i);
				// 获取当前文本元素可占的长度
				// A line whose units all weigh 0 gives no unit any room
				int remainLength = sum == 0 ? 0 : paperWidth * unit.getWeight() / sum;
				// 若当前文本元素长度不为0
				if (remainLength != 0) {
					// 缩减文本字符，使之正好适应权重长度
					int dotlen = fitTextToWidth(unit, remainLength);
					// 根据文本元素的对齐方式，计算绝对位置后，命令缓存数据
					switch (unit.getAlign()) {
						// LEFT starts at the share's left edge, CENTER splits the unused width and
						// RIGHT ends the text at the share's right edge; e.g. a 128 share holding
						// text 120 wide at absPosition 0 prints at 0, 4 or 8.
						case LEFT:
							baos.write(buildTextUnitBytes(unit, absPosition));
							break;
						case CENTER:
							baos.write(buildTextUnitBytes(unit, absPosition + (remainLength - dotlen) / 2));
							break;
						case RIGHT:
							baos.write(buildTextUnitBytes(unit, absPosition + remainLength - dotlen));
							break;
					}
					// 改变绝对位置
					absPosition += remainLength;
				}
			}
		} catch (IOException e) {
			// An IOException is only printed; the bytes written so far are still returned.
			e.printStackTrace();
		}

		return baos.toByteArray();
	}

	/**
	 * 对文本元素文本进行缩减，使得适应权重元素最大长度，并返回其实际打印长度
	 * 
	 * @param unit
	 *                 文本元素
	 * @param remainLength
	 *                 元素最大长度
	 * @return 实际长度
	 */
	private int fitTextToWidth(ITextLine.ITextUnit unit, int remainLength) {
		// 若文本元素文本为空，则直接返回长度为0
		if ("".equals(unit.getText()) || unit.getText() == null){
			// Null or empty text measures 0 and is left unchanged.
			return 0;
		}

		// 初始化参数
		int asciiLen = 0;
		// A width stays 0 when its font size is null, so such characters take no room in the
		// measurement.
		int chinaLen = 0;
		unit.getScaleHeight().intValue();
		// Each character's width is multiplied by the horizontal scale factor (1 + hs_ascWidth). A
		// scale outside 1..8 is measured as 1, the scale it is printed at. It throws if
		// getScaleWidth() is null.
		int hs_ascWidth = (unit.getScaleWidth() < 1 || unit.getScaleWidth() > 8 ? 1 : unit.getScaleWidth()) - 1;
		int dotlen = 0;
		int textLen = unit.getText().length();
		int charSpacing = unit.getCharSpacing();
		int index = 0;
		char[] chars = unit.getText().toCharArray();

		// 为ASCII字符宽度赋值
		if (unit.getAsciiSize() != null) {
			switch (unit.getAsciiSize()) {
				case NORMAL:
					asciiLen = normalAsciiWidth;
					break;
				case SMALL:
					asciiLen = smallAsciiWidth;
					break;
				default:
					asciiLen = normalAsciiWidth;
					break;
			}
		}
		// 为中文字符宽度赋值
		if (unit.getChineseSize() != null) {
			switch (unit.getChineseSize()) {
				case NORMAL:
					chinaLen = normalChineseWidth;
					break;
				case SMALL:
					chinaLen = smallChineseWidth;
					break;
				default:
					chinaLen = normalChineseWidth;
					break;
			}
		}

		// 循环计算实际打印文本
		while (index < textLen) {
			// temp keeps the width before this character, so a character that does not fit can be
			// taken back.
			int temp = dotlen;

			// 遇到换行符或回车符则停止
			if (chars[index] == newlineChar || chars[index] == carriageReturnChar) {
				break;
			}
			
			// 若当前字符为汉字
			if (ChineseCharUtils.isChinese(chars[index])) {
				dotlen += chinaLen * (1 + hs_ascWidth);
			} else {
				dotlen += asciiLen * (1 + hs_ascWidth);
			}

			// 若当前字符总长度已经大于或者等于当前权重最大值
			if (dotlen >= remainLength) {
				// A character whose own width reaches the limit is dropped, even when it lands
				// exactly on it.
				dotlen = temp;
				break;
			}

			// Spacing after the character is scaled too; landing exactly on the limit keeps the
			// character and ends measuring, passing it drops the character. E.g. share 128, NORMAL
			// ASCII, scale 1, spacing 0: ten characters reach 120, an eleventh would reach 132, so
			// the text is cut to ten characters and 120 is returned.
			dotlen += charSpacing * (hs_ascWidth + 1);
			if (dotlen < remainLength) {
				index++;
			} else if (dotlen == remainLength) {
				index++;
				break;
			} else {
				dotlen = temp;
				break;
			}
		}

		// Cuts the unit's own text to the kept characters, so buildTextUnitBytes later sends only
		// those.
		unit.setText(unit.getText().substring(0, index));

		return dotlen;
	}

	/**
	 * 根据文本元素中要打印的文本，生成EscPos协议的字节流，根据不同情形可多次调用保存生成结果
	 * 
	 * @param textUnit
	 *                     要处理的文本元素
	 * @param absPosition
	 *                     文本元素生成绝对位置，水平坐标
	 * 
	 * @return 协议字节流
	 */
	private byte[] buildTextUnitBytes(ITextLine.ITextUnit textUnit, int absPosition) {
		// 若文本元素文本为空，则直接返回空数组
		if (textUnit.getText() == null) {
			return new byte[0];
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			if (textUnit.getAsciiSize() != null) {
				baos.write(asciiFontCommand(textUnit.getAsciiSize()));
			}
			if (textUnit.getChineseSize() != null) {
				baos.write(chineseFontCommand(textUnit.getChineseSize()));
			}
			if (textUnit.getAlign() != null) {
				// The printer is set to left justification because the caller has already placed
				// the text with an absolute position.
				baos.write(alignCommand(EAlign.LEFT));
			}

			// Height scale minus 1 goes in the low four bits and width scale minus 1 in the high
			// four, e.g. height 2 and width 3 give 0x21; an out-of-range scale is first reset to 1
			// on the unit.
			int textSize = 0;
			// 若垂直放大数小于1或者大于8
			if (textUnit.getScaleHeight() != null) {
				if (textUnit.getScaleHeight() < 1 || textUnit.getScaleHeight() > 8) {
					GLExtPrinterDebug.error(TAG, "text is " + textUnit.getText() + ", verticalScale:"
									+ textUnit.getScaleHeight() + " should be >=1 && <=8");
					textUnit.setScaleHeight(1);
				}
				textSize |= textUnit.getScaleHeight() - 1;
			}
			// 若水平放大数小于1或者大于8
			if (textUnit.getScaleWidth() != null) {
				if (textUnit.getScaleWidth() < 1 || textUnit.getScaleWidth() > 8) {
					GLExtPrinterDebug.error(TAG, "text is " + textUnit.getText() + ", horizontalScale:"
									+ textUnit.getScaleWidth() + " should be >=1 && <=8");
					textUnit.setScaleWidth(1);
				}
				textSize |= (textUnit.getScaleWidth() - 1) << 4;
			}

			// 合并参数发送指令
			baos.write(EscPosCommands.setTextSize(textSize));

			// 若类型存在则操作对应类型
			if (textUnit.getStyle() != null) {
				// Style bits 1, 2 and 4 select emphasis, reverse and underline; each is switched
				// off explicitly when unset, so a setting sent for an earlier unit does not carry
				// over.
				if ((textUnit.getStyle() & 1) != 0) {
					baos.write(EscPosCommands.emphasizedOnCmd);
				} else {
					baos.write(EscPosCommands.emphasizedOffCmd);
				}
				if ((textUnit.getStyle() & 2) != 0) {
					baos.write(EscPosCommands.whiteBlackReverseOnCmd);
				} else {
					baos.write(EscPosCommands.whiteBlackReverseOffCmd);
				}
				if ((textUnit.getStyle() & 4) != 0) {
					baos.write(EscPosCommands.underlineOnCmd);
				} else {
					baos.write(EscPosCommands.underlineOffCmd);
				}
			}

			if (textUnit.getCharSpacing() != null) {
				// Negative spacing is logged and set to 0 on the unit.
				if (textUnit.getCharSpacing() < 0) {
					GLExtPrinterDebug.error(TAG, "text is " + textUnit.getText() + ", charSpacing:"
									+ textUnit.getCharSpacing() + " should be >=0");
					textUnit.setCharSpacing(0);
				}
				baos.write(EscPosCommands.setRightSideCharacterSpacing(textUnit.getCharSpacing()));
			}

			// The position is sent last, right before the text, which is encoded as GBK.
			baos.write(EscPosCommands.setAbsolutePrintPosition(absPosition));

			baos.write(textUnit.getText().getBytes("GBK"));
		} catch (IOException e) {
			GLExtPrinterDebug.error(TAG, "(printText) ByteArrayOutputStream write IOException: " + e.getMessage());
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * 根据常量生成ASCII字体大小的数组
	 * 
	 * @param eFont
	 *                  字体常量
	 * @return 生成字体大小数组
	 */
	private byte[] asciiFontCommand(EAsciiFontSize eFont) {
		// Font A for NORMAL and B for SMALL; fitTextToWidth measures these as 12 and 8 wide, so
		// the two must change together.
		switch (eFont) {
			case NORMAL:
				return EscPosCommands.fontACmd;
			case SMALL:
				return EscPosCommands.fontBCmd;
			default:
				return EscPosCommands.fontACmd;
		}
	}

	/**
	 * 根据常量生成汉字字体大小的数组
	 * 
	 * @param eFont
	 *                  字体常量
	 * @return 生成字体大小数组
	 */
	private byte[] chineseFontCommand(EChineseFontSize eFont) {
		// Font C for NORMAL and D for SMALL, measured as 24 and 16 wide in fitTextToWidth.
		switch (eFont) {
			case NORMAL:
				return EscPosCommands.fontCCmd;
			case SMALL:
				return EscPosCommands.fontDCmd;
			default:
				return EscPosCommands.fontCCmd;
		}
	}

	/**
	 * 根据对齐常量生成对齐命令数组
	 * 
	 * @param eAlign
	 *                   对齐常量
	 * @return 生成对齐命令数组
	 */
	private byte[] alignCommand(EAlign eAlign) {
		// Only called with LEFT in this class.
		switch (eAlign) {
			case LEFT:
				return EscPosCommands.justifyLeftCmd;
			case CENTER:
				return EscPosCommands.justifyCenterCmd;
			case RIGHT:
				return EscPosCommands.justifyRightCmd;
			default:
				return EscPosCommands.justifyLeftCmd;
		}
	}
}
