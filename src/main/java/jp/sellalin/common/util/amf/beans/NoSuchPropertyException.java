/*
 * Unchecked error naming the missing property and the class it was looked for in.
 */
package jp.sellalin.common.util.amf.beans;

/**
 * 存在しないプロパティを指定した場合のエラー
 */
public class NoSuchPropertyException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoSuchPropertyException(Class<?> clazz, String propertyName) {
		super("No such property: " + propertyName + " in " + clazz.getName());
	}
}
