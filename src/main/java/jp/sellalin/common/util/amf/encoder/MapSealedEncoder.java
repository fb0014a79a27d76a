/*
 * Encodes a string-keyed map as an anonymous sealed AMF object whose traits list the map's keys,
 * with the matching values written in that order.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.TraitsInfo;
import jp.sellalin.common.util.amf.util.PathStack;

/**
 * 連想配列エンコーダ（固定）
 *
 */
public class MapSealedEncoder implements IEncoder<Map<String, Object>>, IEncoder.IObjectEncoder<Map<String, Object>> {
	public void encode(AmfEncoder encoder, Map<String, Object> value) throws IOException {
		encoder.writeAmfObject(this, value);
	}

	public TraitsInfo getTraitsInfo(Map<String, Object> value) {
		// The key set is copied on each call, so a map with keys a and b yields the traits [a, b]
		// in the map's iteration order.
		return new TraitsInfo("", false, false, new ArrayList<String>(value.keySet()));
	}

	public void encodeProperties(AmfEncoder encoder, TraitsInfo traitsInfo, Map<String, Object> map, PathStack pathStack)
			throws IOException {
		// Iterating the traits list keeps each value aligned with its name, and a name missing
		// from the map is written as null.
		for (String property : traitsInfo.getProperties()) {
			pathStack.pushProperty(property);
			encoder.writeObject(map.get(property));
			pathStack.popProperty(property);
		}
	}
}
