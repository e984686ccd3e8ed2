package ops.hungerbox.com.hungerboxops.util;

import android.nfc.NdefRecord;
import android.nfc.Tag;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * NFC helpers: the card code of a tapped tag and the text record pushed while a screen reads tags.
 */
public class CardUtil {

    /**
     * Builds an NFC Forum text record: a status byte (bit 7 set for UTF-16, low six bits the length
     * of the language code), the language code in US-ASCII, then the text.
     */
    public static NdefRecord newTextRecord(String text, Locale locale, boolean encodeInUtf8) {
        byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        byte[] textBytes = text.getBytes(Charset.forName(encodeInUtf8 ? "UTF-8" : "UTF-16"));
        int status = (encodeInUtf8 ? 0 : 1 << 7) + langBytes.length;
        byte[] payload = new byte[1 + langBytes.length + textBytes.length];
        payload[0] = (byte) status;
        System.arraycopy(langBytes, 0, payload, 1, langBytes.length);
        System.arraycopy(textBytes, 0, payload, 1 + langBytes.length, textBytes.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
    }

    /**
     * The card code of a tag: its id bytes read as an unsigned little-endian number (the first byte
     * is the lowest). Returns 0 for a missing tag or id; ids of eight bytes or more can overflow to
     * a value of 0 or less, which callers ignore.
     */
    public static long dumpTagData(Tag tag) {
        if (tag == null || tag.getId() == null) {
            return 0;
        }
        byte[] id = tag.getId();
        long result = 0;
        long factor = 1;
        for (byte b : id) {
            result += (b & 0xffL) * factor;
            factor *= 256L;
        }
        return result;
    }
}
