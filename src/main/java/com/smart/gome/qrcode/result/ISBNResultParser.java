/*
 * Accepts a decoded EAN-13 barcode as an ISBN only when its text has exactly 13 characters and
 * begins with 978 or 979, wrapping that text unchanged in an ISBNParsedResult and returning null
 * in every other case.
 */
package com.smart.gome.qrcode.result;

import com.cyroza.library.zxing.BarcodeFormat;
import com.cyroza.library.zxing.Result;

/**
 * Identifies barcodes containing an ISBN code.
 *
 */
public class ISBNResultParser extends ResultParser {

    private ISBNResultParser() {
    }

    public static ISBNParsedResult parse(Result result) {
        BarcodeFormat format = result.getBarcodeFormat();
        if (!BarcodeFormat.EAN_13.equals(format)) {
            // ISBNs must be EAN-13 barcodes
            return null;
        }
        String rawText = result.getText();
        if (rawText == null) {
            return null;
        }
        int length = rawText.length();
        if (length != 13) {
            return null;
        }
        // Only the prefix is checked here; the remaining characters pass through as they are.
        if (!rawText.startsWith("978") && !rawText.startsWith("979")) {
            return null;
        }

        return new ISBNParsedResult(rawText);
    }

}
