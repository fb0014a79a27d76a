/*
 * Encodes a string-keyed map as an anonymous dynamic AMF object whose traits have an empty class
 * name and no sealed names. Its body is key and value pairs written one after another.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.TraitsInfo;
import jp.sellalin.common.util.amf.util.PathStack;

/**
 * 連想配列エンコーダ
 *
 */
public class MapDynamicEncoder implements IEncoder<Map<String, Object>>, IEncoder.IObjectEncoder<Map<String, Object>> {
	public void encode(AmfEncoder encoder, Map<String, Object> value) throws IOException {
		encoder.writeAmfObject(this, value);
	}

	public TraitsInfo getTraitsInfo(Map<String, Object> value) {
		return new TraitsInfo("", true, false, Collections.<String>emptyList());
	}

	public void encodeProperties(AmfEncoder encoder, TraitsInfo traitsInfo, Map<String, Object> map, PathStack pathStack)
			throws IOException {
		String key;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			key = entry.getKey();
			// Each key is written before its value, in entrySet order, and pushProperty throws
			// IllegalArgumentException when a key is null.
			encoder.writeStringOrReference(key);
			pathStack.pushProperty(key);
			encoder.writeObject(entry.getValue());
			pathStack.popProperty(key);
		}
		// The trailing null is written after the last pair, even for an empty map, to close the
		// member list.
		encoder.writeStringOrReference(null);
	}
}
