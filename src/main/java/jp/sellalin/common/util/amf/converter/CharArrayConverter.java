/*
 * Converts any non-null value to the chars of its toString text.
 */
package jp.sellalin.common.util.amf.converter;

public class CharArrayConverter implements IConverter<char[]> {

    @Override
    public char[] convert(Object value) {
        return value.toString().toCharArray();
    }
}
