package jp.sellalin.common.util.amf.converter;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Converters from a Number, or its text, to each number type.
 */
public final class NumberConverters {

    private NumberConverters() {
    }

    private static BigDecimal toBigDecimal(Object value) {
        return new BigDecimal(value.toString().trim());
    }

    public static class ByteConverter implements IConverter<Byte> {
        @Override
        public Byte convert(Object value) {
            return value instanceof Number ? ((Number) value).byteValue() : toBigDecimal(value).byteValue();
        }
    }

    public static class ShortConverter implements IConverter<Short> {
        @Override
        public Short convert(Object value) {
            return value instanceof Number ? ((Number) value).shortValue() : toBigDecimal(value).shortValue();
        }
    }

    public static class IntegerConverter implements IConverter<Integer> {
        @Override
        public Integer convert(Object value) {
            return value instanceof Number ? ((Number) value).intValue() : toBigDecimal(value).intValue();
        }
    }

    public static class LongConverter implements IConverter<Long> {
        @Override
        public Long convert(Object value) {
            return value instanceof Number ? ((Number) value).longValue() : toBigDecimal(value).longValue();
        }
    }

    public static class FloatConverter implements IConverter<Float> {
        @Override
        public Float convert(Object value) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
        }
    }

    public static class DoubleConverter implements IConverter<Double> {
        @Override
        public Double convert(Object value) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        }
    }

    public static class BigIntegerConverter implements IConverter<BigInteger> {
        @Override
        public BigInteger convert(Object value) {
            return toBigDecimal(value).toBigInteger();
        }
    }

    public static class BigDecimalConverter implements IConverter<BigDecimal> {
        @Override
        public BigDecimal convert(Object value) {
            return toBigDecimal(value);
        }
    }
}
