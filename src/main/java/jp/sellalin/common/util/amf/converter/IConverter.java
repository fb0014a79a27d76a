/*
 * Converts an arbitrary value into an instance of T.
 */
package jp.sellalin.common.util.amf.converter;

public interface IConverter<T> {

    T convert(Object value);
}
