/*
 * Converts a value to a Calendar in the default time zone and locale. A Date sets the time
 * directly, and a Number is read as epoch milliseconds. Any other value's text is parsed with the
 * default DateFormat, and a ParseException is rethrown unchecked.
 */
package jp.sellalin.common.util.amf.converter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class CalendarConverter implements IConverter<Calendar> {

    @Override
    public Calendar convert(Object value) {

        if (value instanceof Date) {

            Date d = (Date) value;
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c;

        } else if (value instanceof Number) {

            Number n = (Number) value;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(n.longValue());
            return c;

        } else {

            try {
                Date d = DateFormat.getInstance().parse(value.toString());
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                return c;
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
