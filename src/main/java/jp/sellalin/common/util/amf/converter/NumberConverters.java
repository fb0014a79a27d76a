/*
 * Converters to each Java number type. The six primitive-wrapper converters take a Number as it
 * is, parse any other value's trimmed text as a BigDecimal, and then narrow it. BigInteger and
 * BigDecimal always parse the text, even when the value is already a Number.
 */
package jp.sellalin.common.util.amf.converter;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Converters from a Number, or its text, to each number type.
 */
public final class NumberConverters {

    private NumberConverters() {
    }

    /** The value itself when it is a Number, else the number that its text stands for. */
    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : toBigDecimal(value);
    }

    private static BigDecimal toBigDecimal(Object value) {
        // Text that is not a decimal number after trimming throws NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }

    public static class ByteConverter implements IConverter<Byte> {
        @Override
        public Byte convert(Object value) {
            // Narrows without a range check: the text 300 gives BigDecimal 300, whose byteValue is
            // 44.
            return number(value).byteValue();
        }
    }

    public static class ShortConverter implements IConverter<Short> {
        @Override
        public Short convert(Object value) {
            return number(value).shortValue();
        }
    }

    public static class IntegerConverter implements IConverter<Integer> {
        @Override
        public Integer convert(Object value) {
            // Any fraction is dropped: the text 12.7 gives 12.
            return number(value).intValue();
        }
    }

    public static class LongConverter implements IConverter<Long> {
        @Override
        public Long convert(Object value) {
            return number(value).longValue();
        }
    }

    public static class FloatConverter implements IConverter<Float> {
        @Override
        public Float convert(Object value) {
            return number(value).floatValue();
        }
    }

    public static class DoubleConverter implements IConverter<Double> {
        @Override
        public Double convert(Object value) {
            return number(value).doubleValue();
        }
    }

    public static class BigIntegerConverter implements IConverter<BigInteger> {
        @Override
        public BigInteger convert(Object value) {
            // Any fraction is dropped: the text 7.9 gives 7.
            return toBigDecimal(value).toBigInteger();
        }
    }

    public static class BigDecimalConverter implements IConverter<BigDecimal> {
        @Override
        public BigDecimal convert(Object value) {
            // Built from text, so a Double 0.1 becomes exactly 0.1 rather than the binary value
            // behind the double.
            return toBigDecimal(value);
        }
    }
}
