/*
 * Encodes an enum constant as a sealed AMF object named after its runtime class, with one
 * property, "name", that holds the constant's name() as a string.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.TraitsInfo;
import jp.sellalin.common.util.amf.util.PathStack;

/**
 * Enum オブジェクト用エンコーダ
 *
 */
public class EnumObjectEncoder implements IEncoder<Enum<?>>, IEncoder.IObjectEncoder<Enum<?>> {
	/** name プロパティ */
	private static final String PROPERTY_NAME = "name";
	/** Enum 用プロパティ */
	private static final List<String> PROPERTIES;
	static {
		// The list is built once and made unmodifiable, so the single instance can be shared by
		// every TraitsInfo.
		ArrayList<String> properties = new ArrayList<String>(1);
		properties.add(PROPERTY_NAME);
		PROPERTIES = Collections.unmodifiableList(properties);
	}

	public void encode(AmfEncoder encoder, Enum<?> value) throws IOException {
		encoder.writeAmfObject(this, value);
	}

	public TraitsInfo getTraitsInfo(Enum<?> value) {
		// For a constant with its own body, getClass() returns an anonymous subclass such as
		// Color$1 rather than the enum type.
		return new TraitsInfo(value.getClass().getName(), false, false, PROPERTIES);
	}

	public void encodeProperties(AmfEncoder encoder, TraitsInfo traitsInfo, Enum<?> value, PathStack pathStack)
			throws IOException {
		pathStack.pushProperty(PROPERTY_NAME);
		// This writes name(), not toString(), so an overridden toString has no effect on the
		// output.
		encoder.writeAmfString(value.name());
		pathStack.popProperty(PROPERTY_NAME);
	}
}
