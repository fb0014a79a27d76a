/*
 * Static helpers that turn a Type into its raw class, find classes by name, test assignability,
 * create instances, and resolve a member's generic types as seen from an owner type. Raw-class
 * lookup and member resolution both go through Guava's TypeToken, and both treat a null type as
 * Object. findClass and newInstance return null instead of throwing.
 */
package jp.sellalin.common.util.amf.beans;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * クラスと型に関するユーティリティ。型変数の解決は Guava の {@link TypeToken} に任せる。
 */
public final class ClassUtil {

	/** ユーティリティ・クラスのためインスタンス化禁止 */
	private ClassUtil() {
	}

	/**
	 * 型の生のクラスを取得する。nullはObjectとみなす。
	 * @param type クラス、パラメタライズド型、ジェネリック配列型、型変数、ワイルドカード型
	 * @return 生のクラス
	 */
	public static Class<?> getRawClass(Type type) {
		if (type == null) {
			return Object.class;
		}
		// TypeToken reduces a parameterized type to its raw class; for example, List<String> gives
		// List.class.
		return TypeToken.of(type).getRawType();
	}

	/**
	 * 名前からクラスを探す
	 * @param className クラス名
	 * @return 見つからない場合はnull
	 */
	public static Class<?> findClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}

	/**
	 * clazzがtypeに代入可能かどうか
	 * @param clazz 代入するクラス(nullは代入不可)
	 * @param type 代入先の型
	 */
	public static boolean isAssignable(Class<?> clazz, Type type) {
		// A null clazz is never assignable; a null type counts as Object, so any other class is
		// assignable to it.
		return clazz != null && getRawClass(type).isAssignableFrom(clazz);
	}

	/**
	 * 引数なしのpublicコンストラクタでインスタンスを作る
	 * @param clazz 作成するクラス
	 * @return 作成できない場合はnull
	 */
	public static Object newInstance(Class<?> clazz) {
		try {
			// Only a public no-argument constructor is used; a missing one, one that throws, or a
			// null clazz all end in the catch below and give null.
			return clazz.getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * typeから見たメソッドの引数の型を取得する
	 * @param type メソッドを持つ型
	 * @param methodName メソッド名
	 * @param parameterTypes 引数のクラス
	 * @return 解決した引数の型。メソッドが無い場合はparameterTypesのまま
	 */
	public static Type[] resolveActualParameterTypes(Type type, String methodName, Class<?>... parameterTypes) {
		Method method;
		try {
			method = getRawClass(type).getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			// Copied into a real Type[] rather than returned as the Class<?>[] itself, so a caller
			// can store a non-Class Type in it without an ArrayStoreException.
			return Arrays.copyOf(parameterTypes, parameterTypes.length, Type[].class);
		}
		Type[] types = new Type[parameterTypes.length];
		for (int i = 0; i < types.length; i++) {
			// Example: type List<String>, method add and parameter class Object resolve the
			// parameter E to String.
			types[i] = resolveActualParameterType(type, method, i);
		}
		return types;
	}

	public static Type resolveActualParameterType(Type type, Method method, int index) {
		return resolve(type, method.getGenericParameterTypes()[index]);
	}

	public static Type resolveActualReturnType(Type type, Method method) {
		return resolve(type, method.getGenericReturnType());
	}

	public static Type resolveActualFieldType(Type type, Field field) {
		return resolve(type, field.getGenericType());
	}

	private static Type resolve(Type type, Type memberType) {
		return TypeToken.of(type == null ? Object.class : type).resolveType(memberType).getType();
	}
}
