/*
 * Formats chart values with grouping separators and a fixed number of fraction digits, set once in
 * the constructor.
 */
package app.chart2;

import java.text.DecimalFormat;

public class FixedDecimalFormatter extends ValueFormatter {

    protected DecimalFormat formatter;
    protected int digits;

    public FixedDecimalFormatter(int digits) {
        super();
        this.digits = digits;

        StringBuffer b = new StringBuffer();
        // Builds the fraction part of the pattern, so 2 digits gives ".00" and 1234.5 prints as
        // 1,234.50 in an English locale. Zero or negative digits add nothing, so values round to
        // whole numbers.
        for (int i = 0; i < digits; i++) {
            if ( i == 0 )
                b.append(".");
            b.append("0");
        }

        formatter = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String format(float value) {
        return formatter.format(value);
    }

    public int getDigits() {
        return digits;
    }
}
