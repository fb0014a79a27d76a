package jp.sellalin.common.util;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import jp.sellalin.common.util.amf.beans.GenericArrayTypeImpl;
import jp.sellalin.common.util.amf.beans.ParameterizedTypeImpl;

/**
 * 型に関するユーティリティ・クラスです。
 */
public final class TypeUtil {

  /** ユーティリティ・クラスのためインスタンス化禁止 */
  private TypeUtil() {
  }

  /**
   * {@link Collection}のサブ型を返します。
   * 
   * @param clazz 型引数を持たない{@link Collection}のサブクラス
   * @param elementType 要素型
   * @return パラメタライズド型の{@link Type}
   * @exception IllegalArgumentException clazzの型変数の個数が1つ以外の場合
   */
  public static <T extends Collection<?>> ParameterizedType getCollectionType(
      final Class<T> clazz, final Type elementType) {
    // Exactly one type variable is required so the single element type maps onto it; a raw
    // subclass with none, or a Map-like class with two, is rejected.
    if (clazz.getTypeParameters().length != 1) {
      throw new IllegalArgumentException("The number of type parameters must be 1, but "
          + clazz.getTypeParameters().length);
    }

    // The declaring class is the owner type, which is null for a top-level class.
    return new ParameterizedTypeImpl(new Type[] { elementType }, clazz, clazz.getDeclaringClass());
  }

  /**
   * {@link Map}のサブ型を返します。
   * 
   * @param clazz 型引数を持たない{@link Map}のサブクラス
   * @param keyType キー型
   * @param valueType 値型
   * @return パラメタライズド型の{@link Type}
   * @exception IllegalArgumentException clazzの型変数の個数が2つではない場合
   */
  public static <T extends Map<?, ?>> ParameterizedType getMapType(final Class<T> clazz,
      final Type keyType, final Type valueType) {
    // Exactly two type variables are required, one for the key and one for the value, in that
    // order.
    if (clazz.getTypeParameters().length != 2) {
      throw new IllegalArgumentException("The number of type parameters must be 2, but "
          + clazz.getTypeParameters().length);
    }

    return new ParameterizedTypeImpl(new Type[] { keyType, valueType }, clazz,
        clazz.getDeclaringClass());
  }

  /**
   * 指定した型引数を持つパラメタライズド型を返します。
   * 
   * @param clazz 型引数を持つクラス
   * @param actualTypeArguments 型引数
   * @return パラメタライズド型の{@link Type}
   * @exception IllegalArgumentException 型引数の要素数がclazzの型変数に対して違う場合
   */
  public static ParameterizedType getParameterizedType(final Class<?> clazz,
      final Type... actualTypeArguments) {
    final int typeArgsCount = clazz.getTypeParameters().length;

    // The count must match the class's type variables; a non-generic class with no arguments
    // passes and yields a parameterized type with an empty argument list.
    if (typeArgsCount != actualTypeArguments.length) {
      throw new IllegalArgumentException("The number of actual type arguments must be "
          + typeArgsCount + ", but " + actualTypeArguments.length);
    }

    return new ParameterizedTypeImpl(actualTypeArguments, clazz, clazz.getDeclaringClass());
  }

  /**
   * 指定した要素型を持つジェネリック配列型を返します。
   * 
   * @param componentType 要素型であるクラスか、さらに型引数を持つ型
   * @return ジェネリック配列型
   */
  public static GenericArrayType getGenericArrayType(final Type componentType) {
    // No check is made on the component type; any Type, including a class or a parameterized type,
    // is wrapped as is.
    return new GenericArrayTypeImpl(componentType);
  }
}
