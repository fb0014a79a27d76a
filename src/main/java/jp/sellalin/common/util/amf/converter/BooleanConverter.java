/*
 * Converts a value to a Boolean: a Boolean passes through, and any other value is true only when
 * its text equals "true".
 */
package jp.sellalin.common.util.amf.converter;

public class BooleanConverter implements IConverter<Boolean> {

    @Override
    public Boolean convert(Object value) {

        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return "true".equals(value.toString());
        }
    }

}
