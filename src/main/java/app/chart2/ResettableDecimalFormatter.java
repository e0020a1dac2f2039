/*
 * Formats chart values with grouping separators, and lets the fraction digit count be changed
 * after construction through setDigits.
 */
package app.chart2;

import java.text.DecimalFormat;

public class ResettableDecimalFormatter extends ValueFormatter {

    protected DecimalFormat formatter;

    public ResettableDecimalFormatter(int digits) {
        super();
        setDigits(digits);
    }

    @Override
    public String format(float value) {
        return formatter.format(value);
    }

    /**
     * Builds a new DecimalFormat instead of changing the old one, so every later format call uses
     * the new count. For example, 1 digit turns 3.14 into 3.1, and 0 digits rounds to a whole
     * number.
     */
    public void setDigits(int digits) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < digits; i++) {
            if ( i == 0 )
                b.append(".");
            b.append("0");
        }

        formatter = new DecimalFormat("###,###,###,##0" + b.toString());
    }
}
