/*
 * Encodes any Java array, primitive or object, as an AMF array by reading it through
 * java.lang.reflect.Array by index.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Map;

import jp.sellalin.common.util.amf.AmfEncoder;

/**
 * 配列エンコーダ
 *
 */
public class ArrayEncoder implements IEncoder<Object>, IEncoder.IArrayEncoder<Object> {
	public void encode(AmfEncoder encoder, Object value) throws IOException {
		encoder.writeAmfArray(this, value);
	}

	public int getArraySize(Object value) {
		// Array.getLength throws IllegalArgumentException when the value is not an array.
		return Array.getLength(value);
	}

	public Map<String, Object> getProperties(Object value) {
		return null;
	}

	public boolean isRandomAccess(Object value) {
		return true;
	}

	public Iterator<Object> getIterator(Object value) {
		// Unsupported, because arrays report random access and are read by index through getValue.
		throw new UnsupportedOperationException();
	}

	public Object getValue(Object value, int index) {
		return Array.get(value, index);
	}
}
