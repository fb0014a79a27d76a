/*
 * Encodes a string-keyed map as an AMF array with no dense part: the array size is zero and every
 * entry is supplied as a named property through getProperties.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import jp.sellalin.common.util.amf.AmfEncoder;

/**
 * 連想配列エンコーダ
 *
 */
public class MapArrayEncoder implements IEncoder<Map<String, Object>>, IEncoder.IArrayEncoder<Map<String, Object>> {
	public void encode(AmfEncoder encoder, Map<String, Object> value) throws IOException {
		encoder.writeAmfArray(this, value);
	}

	public int getArraySize(Map<String, Object> value) {
		// With zero dense elements there is no index to fetch, so getIterator and getValue throw
		// UnsupportedOperationException.
		return 0;
	}

	public Map<String, Object> getProperties(Map<String, Object> value) {
		return value;
	}

	public boolean isRandomAccess(Map<String, Object> value) {
		return true;
	}

	public Iterator<Object> getIterator(Map<String, Object> value) {
		throw new UnsupportedOperationException();
	}

	public Object getValue(Map<String, Object> value, int index) {
		throw new UnsupportedOperationException();
	}
}
