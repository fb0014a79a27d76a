/*
 * Converts a value to a requested class. A null value returns null, an instance of the class is
 * returned as is, and otherwise a converter registered for exactly that class is applied. For an
 * enum target, the constant whose name equals the value's toString is chosen, and anything left
 * over throws ClassCastException. The constructor registers converters for primitives, their
 * wrappers, big numbers, Number, char[] and Calendar.
 */
package jp.sellalin.common.util.amf;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;

import jp.sellalin.common.util.amf.converter.BooleanConverter;
import jp.sellalin.common.util.amf.converter.CalendarConverter;
import jp.sellalin.common.util.amf.converter.CharArrayConverter;
import jp.sellalin.common.util.amf.converter.CharacterConverter;
import jp.sellalin.common.util.amf.converter.IConverter;
import jp.sellalin.common.util.amf.converter.NumberConverters;

public class Converter {
	/**
	 * Shared instance that the no-argument AmfDecoderOption also uses, so putConverter on it
	 * affects all such users.
	 */
	private static final Converter DEFAULT = new Converter();
	public static Converter getDefault() {
		return DEFAULT;
	}


	private HashMap<Class<?>, IConverter<?>> converters = new HashMap<Class<?>, IConverter<?>>();


	/**
	 * コンバータオブジェクトを取得する
	 * @param target 変換先クラス
	 * @return 登録されていない場合はnull
	 */
	@SuppressWarnings("unchecked")
	public <T> IConverter<? extends T> getConverter(Class<T> target) {
		// An exact-key lookup with no superclass or interface matching.
		return (IConverter<? extends T>)converters.get(target);
	}


	/**
	 * コンバータオブジェクトを指定したクラスに対して登録する
	 * @param target 変換先クラス
	 * @param converter コンバータ
	 */
	public <T> void putConverter(Class<T> target, IConverter<? extends T> converter) {
		converters.put(target, converter);
	}


	/**
	 * コンバータを利用してオブジェクト変換を行う。
	 * @param target 変換先のクラス
	 * @param value 変換対象のデータ
	 * @return 指定したクラスに変換されたオブジェクト
	 */
	public <T> T convert(Class<T> target, Object value) {
		if (value == null) return null;

		// Class.isInstance is false for every primitive class, so targets such as int.class always
		// reach the registered converters.
		if (target.isInstance(value)) return target.cast(value);

		IConverter<? extends T> converter = getConverter(target);
		if (converter != null) return converter.convert(value);

		// enumだったらStringから何かを当てる(名前だけを見て最初に見つかったものを変換)
		if (target.isEnum()) {
			// For example, the value "RED" with an enum that has a constant RED returns that
			// constant. Matching is case-sensitive and uses name(), not the constants' toString.
			String string = value.toString();
			for (T object : target.getEnumConstants()) {
				if (((Enum<?>)object).name().equals(string)) return object;
			}
		}
		// Reached only when no converter is registered and no enum name matches.
		throw new ClassCastException("Cannot cast from "+value.getClass().getName() + " to "+target.getName());
	}


	/**
	 * Primitive and wrapper classes each need their own entry because lookup is by exact class.
	 */
	public Converter() {
		// デフォルトの型変換器を登録
		putConverter(boolean.class, new BooleanConverter());
		putConverter(char.class, new CharacterConverter());
		@SuppressWarnings("unchecked")
		IConverter<char[]> charArrayConverter = new CharArrayConverter();
		putConverter(char[].class, charArrayConverter);
		putConverter(byte.class, 	new NumberConverters.ByteConverter());
		putConverter(short.class, 	new NumberConverters.ShortConverter());
		putConverter(int.class, 	new NumberConverters.IntegerConverter());
		putConverter(long.class, 	new NumberConverters.LongConverter());
		putConverter(float.class,	new NumberConverters.FloatConverter());
		putConverter(double.class,	new NumberConverters.DoubleConverter());
		putConverter(Boolean.class,new BooleanConverter());
		putConverter(Character.class,new CharacterConverter());

		putConverter(Byte.class,	new NumberConverters.ByteConverter());
		putConverter(Short.class,	new NumberConverters.ShortConverter());
		putConverter(Integer.class,	new NumberConverters.IntegerConverter());
		putConverter(Long.class,    new NumberConverters.LongConverter());
		putConverter(Float.class,   new NumberConverters.FloatConverter());
		putConverter(Double.class,  new NumberConverters.DoubleConverter());
		putConverter(BigInteger.class, new NumberConverters.BigIntegerConverter());
		putConverter(BigDecimal.class, new NumberConverters.BigDecimalConverter());
		// Number targets use the BigDecimal converter; a value that is already a Number never
		// reaches it, because the isInstance check returns it first.
		putConverter(Number.class, new NumberConverters.BigDecimalConverter());
		putConverter(Calendar.class, new CalendarConverter());
	}

}
