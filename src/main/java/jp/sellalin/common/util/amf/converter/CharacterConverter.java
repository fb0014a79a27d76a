/*
 * Converts a value to one char: a Number by its int value cast to char, anything else by the first
 * char of its text.
 */
package jp.sellalin.common.util.amf.converter;

public class CharacterConverter implements IConverter<Character> {

    @Override
    public Character convert(Object value) {

        if (value instanceof Number) {
            return (char) ((Number) value).intValue();
        } else {
            // Empty text has no first char, so charAt throws here.
            return value.toString().charAt(0);
        }
    }
}
