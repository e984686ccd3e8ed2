package ops.hungerbox.com.hungerboxops.checklist.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only edits that leave a plain decimal number: digits with at most one '.', no
 * more than the given digits before and after the point and a value no greater than the maximum.
 * A lone "." is refused, so the text always parses as a number. For example with (3, 1, 200):
 * "37.5" is kept, "37.55", "1000", "3a" and "." are refused.
 */
public class DigitsInputFilter implements InputFilter {

    private final int maxDigitsBeforeDecimalPoint;
    private final int maxDigitsAfterDecimalPoint;
    private final double maxValue;

    public DigitsInputFilter(int maxDigitsBeforeDecimalPoint, int maxDigitsAfterDecimalPoint, double maxValue) {
        this.maxDigitsBeforeDecimalPoint = maxDigitsBeforeDecimalPoint;
        this.maxDigitsAfterDecimalPoint = maxDigitsAfterDecimalPoint;
        this.maxValue = maxValue;
    }

    /**
     * Returns null to accept the edit; to refuse it, returns the text it would replace, so a
     * refused deletion keeps its characters as well.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
        if (text.isEmpty()) {
            return null;
        }
        int point = text.indexOf('.');
        String before = point < 0 ? text : text.substring(0, point);
        String after = point < 0 ? "" : text.substring(point + 1);
        if (!before.matches("\\d*") || !after.matches("\\d*") || before.length() + after.length() == 0
                || before.length() > maxDigitsBeforeDecimalPoint || after.length() > maxDigitsAfterDecimalPoint
                || Double.parseDouble(text) > maxValue) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
