/*
 * Parses text of the form urlto:title:uri, with the prefix in all-lower or all-upper case, into a
 * URIParsedResult whose title is optional and whose URI is everything after the second colon.
 */
package com.smart.gome.qrcode.result;

import com.cyroza.library.zxing.Result;

/**
 * Parses URLTO results.
 *
 */
final class URLTOResultParser {

    private URLTOResultParser() {
    }

    public static URIParsedResult parse(Result result) {
        String title = null;
        String uri = null;

        String rawText = result.getText();
        if (rawText == null || !(rawText.startsWith("urlto:") || rawText.startsWith("URLTO:"))) {
            return null;
        }

        int titleEnd = rawText.indexOf(':', 6);
        if (titleEnd < 0) {
            return null;
        }
        if (titleEnd > 6) {
            title = rawText.substring(6, titleEnd);
        }

        uri = rawText.substring(titleEnd + 1);

        return new URIParsedResult(uri, title);
    }

}
