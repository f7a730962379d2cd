/*
 * Builds ESC/POS command byte sequences for a receipt printer. The constants hold fixed ESC (0x1B)
 * and GS (0x1D) prefixes, and most helpers only append argument bytes through getBytes. Images go
 * through convertArgbToMono, which uses the brightness threshold in evaluate to make one 0/1 byte
 * per pixel. Those values are then packed most-significant-bit first, with setBit, into rows
 * padded to whole bytes, and wrapped in a GS v 0 raster header. The class keeps no state, and
 * getPrinterStatus is the only method that touches a caller's streams.
 */
package com.pax.gl.extprinter.impl;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

class EscPosCommands {
    /**
     * Constants that already end in an argument byte, such as justifyCenterCmd, are complete
     * commands. The others are prefixes that need their argument bytes appended.
     */
    public static final byte[] lineFeed = {0x0A};
    public static final byte[] horizontalTabChar = {0x09};
    public static final byte[] selectPrintModeCmd = {0x1B, 0x21};
    public static final byte[] rightSideSpacingCmd = {0x1B, 0x20};
    public static final byte[] selfTestCmd = {0x1B, 0x1B};
    public static final byte[] selectUserCharsetCmd = {0x1B, 0x25};
    public static final byte[] defineUserCharsCmd = {0x1B, 0x26};
    public static final byte[] bitImageModeCmd = {0x1B, 0x2A};
    public static final byte[] initializeCmd = {0x1B, 0x40};
    public static final byte[] absolutePositionCmd = {0x1B, 0x24};
    public static final byte[] underlineModeCmd = {0x1B, 0x2D};
    public static final byte[] underlineOnCmd = {0x1B, 0x2D, 0x01};
    public static final byte[] underlineOffCmd = {0x1B, 0x2D, 0x00};
    public static final byte[] defaultLineSpacingCmd = {0x1B, 0x32};
    public static final byte[] lineSpacingCmd = {0x1B, 0x33};
    public static final byte[] cancelUserCharsCmd = {0x1B, 0x3F};
    public static final byte[] horizontalTabPositionsCmd = {0x1B, 0x44};
    public static final byte[] emphasizedModeCmd = {0x1B, 0x45};
    public static final byte[] emphasizedOffCmd = {0x1B, 0x45, 0x00};
    public static final byte[] emphasizedOnCmd = {0x1B, 0x45, 0x01};
    public static final byte[] doubleStrikeCmd = {0x1B, 0x47};
    public static final byte[] printAndFeedPaperDotsCmd = {0x1B, 0x4A};
    public static final byte[] selectCharacterFontCmd = {0x1B, 0x4D};
    public static final byte[] fontACmd = {0x1B, 0x4D, 0x00};
    public static final byte[] fontBCmd = {0x1B, 0x4D, 0x01};
    public static final byte[] fontCCmd = {0x1B, 0x4D, 0x02};
    public static final byte[] fontDCmd = {0x1B, 0x4D, 0x03};
    public static final byte[] rotationModeCmd = {0x1B, 0x56};
    public static final byte[] relativePositionCmd = {0x1B, 0x5C};
    public static final byte[] justificationCmd = {0x1B, 0x61};
    public static final byte[] justifyLeftCmd = {0x1B, 0x61, 0x00};
    public static final byte[] justifyCenterCmd = {0x1B, 0x61, 0x01};
    public static final byte[] justifyRightCmd = {0x1B, 0x61, 0x02};
    public static final byte[] printAndFeedLinesCmd = {0x1B, 0x64};
    public static final byte[] printerStatusCmd = {0x1B, 0x76};
    public static final byte[] upsideDownModeCmd = {0x1B, 0x7B};
    public static final byte[] upsideDownOnCmd = {0x1B, 0x7B, 0x01};
    public static final byte[] upsideDownOffCmd = {0x1B, 0x7B, 0x00};
    public static final byte[] textSizeCmd = {0x1D, 0x21};
    public static final byte[] textSizeResetCmd = {0x1D, 0x21, 0x00};
    public static final byte[] whiteBlackReverseCmd = {0x1D, 0x42};
    public static final byte[] whiteBlackReverseOnCmd = {0x1D, 0x42, 0x01};
    public static final byte[] whiteBlackReverseOffCmd = {0x1D, 0x42, 0x00};
    public static final byte[] hriPrintPositionCmd = {0x1D, 0x48};
    public static final byte[] leftMarginCmd = {0x1D, 0x4C};
    public static final byte[] motionUnitsCmd = {0x1D, 0x50};
    public static final byte[] cutModeCmd = {0x1D, 0x56};
    public static final byte[] printAreaWidthCmd = {0x1D, 0x57};
    public static final byte[] smoothModeCmd = {0x1D, 0x62};
    public static final byte[] hriFontCmd = {0x1D, 0x66};
    public static final byte[] barcodeHeightCmd = {0x1D, 0x68};
    public static final byte[] printBarcodeCmd = {0x1D, 0x6B};
    public static final byte[] printRasterBitmapCmd = {0x1D, 0x76, 0x30};
    public static final byte[] barcodeWidthCmd = {0x1D, 0x77};


    /**
     * The argument is cast to a byte in getBytes, so only its low 8 bits are sent.
     */
    public static byte[] setBarcodeWidth(int n) {
        return getBytes(barcodeWidthCmd, n);
    }

    /**
     * Splits the width into little-endian low and high bytes, e.g. 600 gives 0x58 then 0x02.
     */
    public static byte[] setPrintAreaWidth(int width) {
        int[] args = {width & 0xFF, (width >> 8) & 0xFF};
        return getBytes(printAreaWidthCmd, args);
    }

    /**
     * Only the low byte is kept, so 300 dots becomes 44.
     */
    public static byte[] setBarcodeHeight(int dots) {
        int[] args = {dots & 0xFF};
        return getBytes(barcodeHeightCmd, args);
    }

    /**
     * Packs the bitmap into raster rows and prefixes the header. The mode byte m is passed through
     * unchanged.
     */
    public static byte[] printBitmap(byte m, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        // Row width in bytes is rounded up so every pixel gets a bit, e.g. 385 pixels gives 48
        // with remainder 1, so 49 bytes.
        int width = bitmap.getWidth() / 8;
        if ((bitmap.getWidth() % 8) > 0) width++;
        int height = bitmap.getHeight();
        byte[] data;

            // setBit indexes bits from 1, so count starts at 1. Each row starts width*8 bits after
            // the previous one, which leaves the padding bits at the end of each row zero. With 49
            // bytes per row, row two starts at bit 393.
            data = new byte[width * height];
            // temp holds one 0/1 value per pixel in row-major order, so pixel (i, j) sits at
            // getWidth()*i + j.
            byte[] temp = convertArgbToMono(bitmap);
            int count = 1;
            for (int i = 0; i < bitmap.getHeight(); i++) {
                for (int j = 0; j < bitmap.getWidth(); j++) {
                    int index = count + j;
                    setBit(data, index, temp[bitmap.getWidth() * i + j]);
                }
                count += width * 8;
            }


        // Both dimensions go out little-endian, width in bytes and height in dots, e.g. a height
        // of 300 gives yl 44 and yh 1.
        int xl = width & 0xFF;
        int xh = (width >> 8) & 0xFF;
        int yl = height & 0xFF;
        int yh = (height >> 8) & 0xFF;

        try {
            baos.write(printRasterBitmapCmd);
            baos.write(m);
            baos.write(xl);
            baos.write(xh);
            baos.write(yl);
            baos.write(yh);
            baos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    public static byte[] selectFontForHri(int n) {
        return getBytes(hriFontCmd, n);
    }

    public static byte[] setSmoothMode(int n) {
        return getBytes(smoothModeCmd, n);
    }

    /**
     * The one-argument form appends only m. The overload below appends m and then n.
     */
    public static byte[] selectCutMode(int m) {
        return getBytes(cutModeCmd, m);
    }

    public static byte[] selectCutMode(int m, int n) {
        return getBytes(cutModeCmd, m, n);
    }

    public static byte[] selectPositionForHriPrint(int n) {
        return getBytes(hriPrintPositionCmd, n);
    }

    public static byte[] setWhiteAndBlackReverse(int n) {
        return getBytes(whiteBlackReverseCmd, n);
    }

    public static byte[] setUpsideDownPrintMode(int n) {
        return getBytes(upsideDownModeCmd, n);
    }

    /**
     * Sends the status request, then blocks until one reply byte arrives. That byte is returned
     * raw.
     */
    public static byte getPrinterStatus(InputStream in, OutputStream out) throws IOException {
        out.write(printerStatusCmd);
        // The flush pushes the request out before the blocking read, so the printer has something
        // to answer.
        out.flush();
        byte[] data = new byte[1];
        int len = in.read(data);
        // read returns -1 only at end of stream. A one-byte blocking read otherwise returns at
        // least 1, so data[0] is always filled past this check.
        if (len < 0) throw new IOException("input stream read error: " + len);

        return data[0];
    }

    public static byte[] printAndFeedLines(int n) {
        return getBytes(printAndFeedLinesCmd, n);
    }

    public static byte[] selectJustification(int n) {
        return getBytes(justificationCmd, n);
    }

    /**
     * Negative offsets come out in two's complement, because >> keeps the sign. For example, -1
     * gives 0xFF, 0xFF.
     */
    public static byte[] setRelativePrintPosition(int xPosition) {
        int[] args = {xPosition & 0xFF, (xPosition >> 8) & 0xFF};
        return getBytes(relativePositionCmd, args);
    }

    public static byte[] selectRotationMode(int n) {
        return getBytes(rotationModeCmd, n);
    }

    public static byte[] selectCharacterFont(int n) {
        return getBytes(selectCharacterFontCmd, n);
    }

    public static byte[] printAndFeedPaperDots(int n) {
        return getBytes(printAndFeedPaperDotsCmd, n);
    }

    public static byte[] setDoubleStrikeMode(int n) {
        return getBytes(doubleStrikeCmd, n);
    }

    public static byte[] setEmphasizedMode(int n) {
        return getBytes(emphasizedModeCmd, n);
    }

    /**
     * The caller's bytes are written unchanged and followed by a 0 byte that terminates the list.
     * Empty data yields just the prefix and the 0.
     */
    public static byte[] setHorizontalTabPosition(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        try {
            baos.write(horizontalTabPositionsCmd);
            baos.write(data);
            baos.write(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    /**
     * Returns the shared constant array itself, so writing into the result changes it for every
     * later caller. selectDefaultLineSpacing, printAndFeedLine and horizontalTab behave the same
     * way.
     */
    public static byte[] initializePrinter() {
        return initializeCmd;
    }

    public static byte[] cancelUserDefinedCharacters(int n) {
        return getBytes(cancelUserCharsCmd, n);
    }

    public static byte[] setLineSpacing(int n) {
        return getBytes(lineSpacingCmd, n);
    }

    public static byte[] selectDefaultLineSpacing() {
        return defaultLineSpacingCmd;
    }

    public static byte[] setUnderlineMode(int n) {
        return getBytes(underlineModeCmd, n);
    }

    /**
     * The position is split into little-endian low and high bytes, the same as the other 16-bit
     * arguments.
     */
    public static byte[] setAbsolutePrintPosition(int xPosition) {
        int[] args = {xPosition & 0xFF, (xPosition >> 8) & 0xFF};
        return getBytes(absolutePositionCmd, args);
    }

    public static byte[] selectPrintMode(int n) {
        return getBytes(selectPrintModeCmd, n);
    }

    public static byte[] setRightSideCharacterSpacing(int n) {
        return getBytes(rightSideSpacingCmd, n);
    }

    public static byte[] selfTest(int m) {
        return getBytes(selfTestCmd, m);
    }

    public static byte[] printAndFeedLine() {
        return lineFeed;
    }

    public static byte[] horizontalTab() {
        return horizontalTabChar;
    }

    /**
     * Writes the mode, the width as nL/nH, and then the caller's column data unchanged. The data
     * length must match what the mode and width imply, since nothing here checks it.
     */
    public static byte[] selectBitimageMode(int mode, int width, byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();

        int nl = width & 0xFF;
        int nh = (width >> 8) & 0xFF;
        try {
            baos.write(bitImageModeCmd);
            baos.write(mode);
            baos.write(nl);
            baos.write(nh);
            baos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    public static byte[] setTextSize(int n) {
        return getBytes(textSizeCmd, n);
    }

    public static byte[] setLeftMargin(int margin) {
        int[] args = {margin & 0xFF, (margin >> 8) & 0xFF};
        return getBytes(leftMarginCmd, args);
    }

    /**
     * Writes the same raster header as printBitmap, but the caller supplies the already split
     * dimension bytes and the packed data, e.g. from getPrintData or getImageData.
     */
    public static byte[] printBitmapData(byte[] data, int m, int xl, int xh, int yl, int yh) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();


        try {
            baos.write(printRasterBitmapCmd);
            baos.write(m);
            baos.write(xl);
            baos.write(xh);
            baos.write(yl);
            baos.write(yh);
            baos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();

    }

    /**
     * Copies the prefix and then appends each int cast to a byte, keeping its low 8 bits, so 0x1FF
     * becomes 0xFF. With no items the result is a fresh copy of cmd.
     */
    public static byte[] getBytes(byte[] cmd, int... items) {
        int cmdlen = cmd.length;
        int arglen = items.length;
        byte[] result = new byte[cmdlen + arglen];

        System.arraycopy(cmd, 0, result, 0, cmdlen);

        int count = 0;
        for (int item : items) {
            result[cmdlen + count] = (byte) item;
            count++;
        }

        return result;
    }


    /**
     * width is in bytes per row and height in rows. The packing is the same as in printBitmap, and
     * any bit whose index falls past width*height bytes is dropped by setBit.
     */
    public static byte[] getPrintData(Bitmap bitmap, int width, int height) {
        byte[] data;
        byte[] tempData = convertArgbToMono(bitmap);
        data = new byte[width * height];

        int count = 1;
        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                int index = count + j;
                setBit(data, index, tempData[bitmap.getWidth() * i + j]);
            }
            count += width * 8;
        }

        return data;
    }

    /**
     * Bits are numbered from 1, most significant bit first. Index 1 is 0x80 of byte 0, index 9 is
     * 0x80 of byte 1, and index 10 is 0x40 of byte 1.
     */
    public static boolean setBit(byte[] data, int index, byte value) {
        // A null array, an index of 0 or less, or an index past the end returns false and leaves
        // data unchanged.
        if (data == null || index <= 0)
            return false;

        // Any value of 1 or more sets the bit. Zero and negative bytes clear it.
        byte bitValue = (byte) ((value >= 1) ? 1 : 0);

        int arrayOffset = (index - 1) / 8;
        int bitOffset = (index - 1) % 8;

        byte mask = (byte) 0xFF;

        if (arrayOffset >= data.length) {
            return false;
        }

        if (0 == bitValue) {
            // XOR-ing the single bit out of 0xFF yields a mask that clears only that bit, e.g.
            // bitOffset 2 gives 0xDF.
            mask ^= (byte) (0x0001 << (8 - 1 - bitOffset));
            data[arrayOffset] &= mask;
        } else {
            mask = (byte) (0x0001 << (8 - 1 - bitOffset));
            data[arrayOffset] |= mask;
        }
        return true;
    }

    /**
     * Pixels are read one row at a time into a buffer of imgWidth ints. Zero dimensions or an
     * exception from getPixels return null.
     */
    public static byte[] convertArgbToMono(Bitmap bit) {
        byte[] ret;
        int k = 0;
        int imgWidth = bit.getWidth();
        int imgHeight = bit.getHeight();

        int[] pixels = new int[imgWidth];
        if (bit != null && imgWidth != 0 && imgHeight != 0) {
            ret = new byte[imgWidth * imgHeight];
            try {
                for (int i = 0; i < imgHeight; i++) {
                    Arrays.fill(pixels, 0);
                    bit.getPixels(pixels, 0, imgWidth, 0, i, imgWidth, 1);

                    for (int j = 0; j < imgWidth; j++) {
                        int pixel = pixels[j];
                        // Color.red, green and blue ignore alpha, so a fully transparent pixel
                        // with black RGB still counts as dark.
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        ret[k++] = (byte) evaluate(red, green, blue);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            return ret;
        } else {
            return null;
        }

    }

    /**
     * Converts and packs in one pass without the intermediate byte-per-pixel array. width is the
     * row length in bytes. Zero dimensions or an exception give an empty array.
     */
    public static byte[] getImageData(Bitmap bit, int width) {
        byte[] data;
        int count = 1;
        int imgWidth = bit.getWidth();
        int imgHeight = bit.getHeight();

        int widths = width * 8;
        data = new byte[width * imgHeight];

        int[] pixels = new int[imgWidth];
        if (bit != null && imgWidth != 0 && imgHeight != 0) {
            try {
                for (int i = 0; i < imgHeight; i++) {
                    bit.getPixels(pixels, 0, imgWidth, 0, i, imgWidth, 1);

                    for (int j = 0; j < imgWidth; j++) {
                        int pixel = pixels[j];
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        byte value = (byte) evaluate(red, green, blue);
                        // Only dark pixels are written, because the new array starts all zero and
                        // light pixels can stay cleared.
                        if (0x01 == value) {
                            int index = count + j;
                            int arrayOffset = (index - 1) / 8;
                            int bitOffset = (index - 1) % 8;
                            byte mask = 1;
                            // Shifts the bit into position most-significant first, the same layout
                            // setBit uses, e.g. bitOffset 0 gives 0x80.
                            mask <<= (8 - 1 - bitOffset);
                            data[arrayOffset] |= mask;
                        }
                    }
                    // Each row starts widths bits after the previous one, so padding bits at the
                    // end of a row stay zero.
                    count += widths;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return new byte[0];
            }
            return data;
        } else {
            return new byte[0];
        }
    }

    /**
     * The weights sum to 1.0, so the weighted brightness ranges from 0 to 255. Anything below 128
     * counts as dark (1), which is printed. Gray (128,128,128) gives 128 and is left blank, while
     * pure red (255,0,0) gives 76 and prints.
     */
    public static int evaluate(int r, int g, int b) {
        return ((int) (0.299 * r + 0.587 * g + 0.114 * b) < 0x80) ? 1 : 0;
    }

}
