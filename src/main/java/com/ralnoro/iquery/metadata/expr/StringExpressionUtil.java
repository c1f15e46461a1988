package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelObject;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.OlapItem;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Expressions as text and text as expressions: the readable text of an expression (a data item by
 * its label, a constant by its value, an OLAP item by its unique name, a function call as
 * NAME(args), a condition in words), a value formatted with a SAS format, a value or expression
 * text turned into an expression, and SAS formats and dates read from text. One shared instance
 * formats in its format locale.
 */
public class StringExpressionUtil {

    private static final StringExpressionUtil INSTANCE = new StringExpressionUtil();

    private Locale _formatLocale = Locale.getDefault();

    public static StringExpressionUtil getInstance() {
        return INSTANCE;
    }

    public Locale getFormatLocale() {
        return _formatLocale;
    }

    public void setFormatLocale(Locale locale) {
        _formatLocale = locale == null ? Locale.getDefault() : locale;
    }

    /**
     * @param type an expression type (ExpressionInterface.TYPE_...).
     * @return the SAS format values of the type are shown with, or null for an unknown type.
     */
    public static String getDefaultSASFormatText(int type) {
        switch (type) {
        case ExpressionInterface.TYPE_NUMERIC:
            return "BEST12.";
        case ExpressionInterface.TYPE_CHARACTER:
            return "$80.";
        case ExpressionInterface.TYPE_DATE:
            return "DATE9.";
        case ExpressionInterface.TYPE_TIME:
            return "TIME8.";
        case ExpressionInterface.TYPE_DATETIME:
            return "DATETIME18.";
        default:
            return null;
        }
    }

    /** @return the SAS format the text names, or null when it names none. */
    public static SASFormat getSASFormat(String sasFormatText, Locale locale) {
        return SASFormat.getInstance(sasFormatText, locale == null ? Locale.getDefault() : locale);
    }

    /** @return the readable text of an expression (or of any object, by its text); "" for null. */
    public String getReadableText(Object expression) throws MetadataException {
        if (expression == null) {
            return "";
        }
        if (expression instanceof BusinessModelObject) {
            return ((BusinessModelObject) expression).getLabel();
        }
        if (expression instanceof OlapItem) {
            return ((OlapItem) expression).getUniqueName();
        }
        if (expression instanceof Column) {
            return ((Column) expression).getColumnName();
        }
        if (expression instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) expression;
            StringBuffer sb = new StringBuffer(call.getFunction().getName()).append('(');
            for (Iterator i = call.getArguments().iterator(); i.hasNext();) {
                sb.append(getReadableText(i.next())).append(i.hasNext() ? ", " : "");
            }
            return sb.append(')').toString();
        }
        return expression.toString();
    }

    /**
     * @param sasFormatText the SAS format of the value, or null for the expression's own readable text.
     * @return a constant or a date/time value formatted with the format; any other expression's readable text.
     */
    public String getReadableText(ExpressionInterface expression, String sasFormatText) throws MetadataException {
        SASFormat format = getSASFormat(sasFormatText, _formatLocale);
        if (expression instanceof AbstractTimeValueExpression) {
            Date d = ((AbstractTimeValueExpression) expression).getValue();
            if (!(format instanceof SASDateTimeFormat)) {
                format = getSASFormat(getDefaultSASFormatText(expression.getExpressionType()), _formatLocale);
            }
            // a date is the GMT midnight of its day
            if (format instanceof SASDateTimeFormat && expression.getExpressionType() == ExpressionInterface.TYPE_DATE) {
                ((SASDateTimeFormat) format).setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            return d == null || format == null ? expression.toString() : format.format(d);
        }
        if (format != null && expression instanceof ConstantExpression) {
            String value = ((ConstantExpression) expression).getValue();
            if (value == null) {
                return "";
            }
            if (expression.getExpressionType() == ExpressionInterface.TYPE_NUMERIC) {
                try {
                    return format.format(Double.valueOf(value.trim())).trim();
                } catch (NumberFormatException e) {
                    return value;
                }
            }
            return value;
        }
        return getReadableText(expression);
    }

    /**
     * Turns text into an expression: a quoted text or, for a character type, any text into a constant;
     * a number into a numeric constant; the label of a data item of the model (alone, or as
     * &lt;&lt;label&gt;&gt;) into that item; any other text into an expression naming the model's resources.
     */
    public ExpressionInterface newExpression(BusinessModel model, String text, int expressionType, ResourceScope scope)
            throws MetadataException {
        if (text == null) {
            throw new MetadataException("No expression text");
        }
        String t = text.trim();
        if (t.length() >= 2 && (t.startsWith("'") && t.endsWith("'") || t.startsWith("\"") && t.endsWith("\""))) {
            return new ConstantExpression(t.substring(1, t.length() - 1), ExpressionInterface.TYPE_CHARACTER);
        }
        String label = t.startsWith("<<") && t.endsWith(">>") ? t.substring(2, t.length() - 2).trim() : t;
        if (model != null) {
            List items = model.getObjects(BusinessModel.INCLUDE_PARENTS, DataItem.class);
            for (Iterator i = items.iterator(); i.hasNext();) {
                DataItem d = (DataItem) i.next();
                if (label.equals(d.getLabel())) {
                    return d;
                }
            }
        }
        if (expressionType == ExpressionInterface.TYPE_CHARACTER) {
            return new ConstantExpression(t, expressionType);
        }
        try {
            Double.parseDouble(t);
            return new ConstantExpression(t, ExpressionInterface.TYPE_NUMERIC);
        } catch (NumberFormatException e) {
            return new ResourceAwareStringExpression(t, expressionType, model, scope);
        }
    }

    /**
     * @return the text of an expression as it is edited: the text of a string expression, a data item as
     *         &lt;&lt;label&gt;&gt;, any other expression by its readable text.
     */
    public String getText(ExpressionInterface expression, ResourceScope scope, Object context) throws MetadataException {
        if (expression instanceof StringExpression) {
            return ((StringExpression) expression).getText();
        }
        if (expression instanceof DataItem) {
            return "<<" + ((DataItem) expression).getLabel() + ">>";
        }
        return getReadableText(expression);
    }

    /** Reads a date with a SAS date, time or datetime format, in the zone. */
    public static Date parseDateFromString(String text, String sasFormatText, Locale locale, TimeZone zone)
            throws ParseException {
        SASFormat format = getSASFormat(sasFormatText, locale);
        if (!(format instanceof SASDateTimeFormat)) {
            throw new ParseException("Not a date format: " + sasFormatText, 0);
        }
        SASDateTimeFormat f = (SASDateTimeFormat) format;
        Object d;
        synchronized (SASDateTimeFormat.class) {
            TimeZone save = f.getTimeZone();
            try {
                f.setTimeZone(zone);
                d = f.parseObject(text, new ParsePosition(0));
            } finally {
                f.setTimeZone(save);
            }
        }
        if (!(d instanceof Date)) {
            throw new ParseException("Not a date: " + text, 0);
        }
        return (Date) d;
    }

    /** Reads a date with a java.text date format, in the zone. */
    public static Date parseDateFromString(String text, DateFormat format, TimeZone zone) throws ParseException {
        format.setTimeZone(zone);
        return format.parse(text);
    }
}
