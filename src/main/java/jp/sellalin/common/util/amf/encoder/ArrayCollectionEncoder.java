/*
 * Encodes a collection as a Flex ArrayCollection object whose traits name that fixed class and
 * carry no sealed property names. Its body is the collection written as a plain array through the
 * encoder, using the size, iteration and index methods inherited from CollectionEncoder.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.TraitsInfo;
import jp.sellalin.common.util.amf.util.PathStack;

/**
 * ArrayCollection エンコーダ
 *
 */
public class ArrayCollectionEncoder extends CollectionEncoder implements IEncoder.IObjectEncoder<Collection<Object>> {
	/** ArrayCollection のクラス名 */
	private static final String ARRAY_COLLECTION = "flex.messaging.io.ArrayCollection";
	/** 空のリスト */
	private static final List<String> EMPTY_LIST_STRING = Collections.emptyList();

	/** TraitsInfo */
	private static final TraitsInfo TRAITS = new TraitsInfo(ARRAY_COLLECTION, false, true, EMPTY_LIST_STRING);

	public void encode(AmfEncoder encoder, Collection<Object> value) throws IOException {
		encoder.writeAmfObject(this, value);
	}

	@Override
	public TraitsInfo getTraitsInfo(Collection<Object> value) {
		// One shared TraitsInfo serves every value, because the class name and flags never depend
		// on the collection.
		return TRAITS;
	}

	@Override
	public void encodeProperties(AmfEncoder encoder, TraitsInfo traitsInfo, Collection<Object> value, PathStack pathStack)
			throws IOException {
		// The "externalize" entry must be popped under the same name, because with debug on
		// PathStack throws IllegalStateException on a mismatch.
		pathStack.pushProperty("externalize");
		encoder.writeAmfArray(this, value, false);
		pathStack.popProperty("externalize");
	}
}
