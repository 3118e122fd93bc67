/*
 * Decodes an NDEF message made of one record of type "T" into a language code and text, returning
 * null when the raw bytes are missing, the record cannot be read, or it is not both first and
 * last.
 */
package com.smart.gome.qrcode.result.optional;

import com.cyroza.library.zxing.Result;
import com.smart.gome.qrcode.result.TextParsedResult;

/**
 * Parses an "NFC Forum Text" payload.
 *
 */
final class NDEFTextResultParser extends AbstractNDEFResultParser {
	
	public static TextParsedResult parse(Result result) {
		byte[] bytes = result.getRawBytes();
	    if (bytes == null) {
	      return null;
	    }

	    NDEFRecord ndefRecord = NDEFRecord.readRecord(bytes, 0);
	    if (ndefRecord == null) {
	      return null;
	    }
	    if (!ndefRecord.isMessageBegin() || !ndefRecord.isMessageEnd()) {
	      return null;
	    }
	    if (!ndefRecord.getType().equals("T")) {
	      return null;
	    }
		
		String[] langAndText = decodeTextPayload(ndefRecord.getPayload());
		return new TextParsedResult(langAndText[0], langAndText[1]);
	}
	
	static String[] decodeTextPayload(byte[] payload) {
	    // The status byte keeps the UTF-16 flag in bit 7 and the language-code length in its low
	    // five bits; e.g. 0x02 means UTF-8 text with a two-byte code such as "en", so the text
	    // starts at payload index 3.
	    int status = payload[0];
	    boolean utf16 = (status & 0x80) != 0;
	    int languageCodeLength = status & 0x1F;
	    String languageCode =
	        bytesToString(payload, 1, languageCodeLength, "US-ASCII");
	    String encoding = utf16 ? "UTF-16" : "UTF8";
	    String actualText = bytesToString(payload, 1 + languageCodeLength,
	        payload.length - languageCodeLength - 1, encoding);
	    return new String[] { languageCode, actualText };
	}
}
