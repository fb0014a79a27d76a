/*
 * Reads and writes one named bean property, with a type for each direction and a flag for whether
 * each direction is possible.
 */
package jp.sellalin.common.util.amf.beans;

import java.lang.reflect.Type;

/**
 * Bean のプロパティ
 */
public interface IProperty {

	String getPropertyName();

	/** 読み込み型、無ければ書き込み型 */
	Type getPropertyType();

	Type getReadType();

	Type getWriteType();

	Object getValue(Object obj);

	void setValue(Object obj, Object value);

	boolean isReadable();

	boolean isWritable();
}
