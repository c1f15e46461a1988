package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date, time or datetime constant. Besides its Date it may keep the number it was made from (days or seconds
 * as the data stores them), so a value built from a number keeps that number exactly.
 */
public abstract class AbstractTimeValueExpression extends AbstractExpression {

    private Date value;
    private Double explicitDoubleValue;

    protected AbstractTimeValueExpression(Date value) {
        this.value = value;
    }

    public Date getValue() {
        return value;
    }

    public void setValue(Date value) {
        this.value = value;
    }

    /** @return the number the value was made from, or null. */
    public Double getExplicitDoubleValue() {
        return explicitDoubleValue;
    }

    public void setExplicitDoubleValue(Double explicitDoubleValue) {
        this.explicitDoubleValue = explicitDoubleValue;
    }

    /** @return the format the value is shown in by default. */
    protected abstract String getDefaultFormatText();

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && (value == null ? ((AbstractTimeValueExpression) o).value == null
                        : value.equals(((AbstractTimeValueExpression) o).value));
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public String toString() {
        if (value == null) {
            return ".";
        }
        SASDateTimeFormat format = (SASDateTimeFormat) SASFormat.getInstance(getDefaultFormatText(), Locale.getDefault());
        // a date is the GMT midnight of its day
        if (getExpressionType() == TYPE_DATE) {
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return format.format(value);
    }
}
