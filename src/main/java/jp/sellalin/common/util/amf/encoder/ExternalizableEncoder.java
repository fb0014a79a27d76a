/*
 * Encodes an Externalizable as an AMF object whose traits carry the runtime class name and no
 * sealed properties. Its body is whatever the object writes itself through writeExternal.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.Externalizable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.TraitsInfo;
import jp.sellalin.common.util.amf.util.PathStack;

/**
 * IExternalizable エンコーダ
 *
 */
public class ExternalizableEncoder implements IEncoder<Externalizable>, IEncoder.IObjectEncoder<Externalizable> {
	/** 空のリスト */
	private static final List<String> EMPTY_LIST_STRING = Collections.emptyList();

	public void encode(AmfEncoder encoder, Externalizable value) throws IOException {
		encoder.writeAmfObject(this, value);
	}

	public TraitsInfo getTraitsInfo(Externalizable value) {
		return new TraitsInfo(value.getClass().getName(), false, true, EMPTY_LIST_STRING);
	}

	public void encodeProperties(AmfEncoder encoder, TraitsInfo traitsInfo, Externalizable value, PathStack pathStack)
			throws IOException {
		pathStack.pushProperty("externalize");
		// The AmfEncoder is passed as the ObjectOutput, so the object's own writes go straight
		// into the AMF stream between the "externalize" push and pop.
		value.writeExternal(encoder);
		pathStack.popProperty("externalize");
	}
}
