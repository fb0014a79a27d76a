/*
 * Encodes a java.util.Collection as a dense AMF array with no named entries, supplying its size, a
 * random-access test, an iterator and indexed lookup.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import jp.sellalin.common.util.amf.AmfEncoder;

/**
 * コレクションエンコーダ
 *
 */
public class CollectionEncoder implements IEncoder<Collection<Object>>, IEncoder.IArrayEncoder<Collection<Object>> {
	public void encode(AmfEncoder encoder, Collection<Object> value) throws IOException {
		encoder.writeAmfArray(this, value);
	}

	public int getArraySize(Collection<Object> value) {
		return value.size();
	}

	public Map<String, Object> getProperties(Collection<Object> value) {
		return null;
	}

	public boolean isRandomAccess(Collection<Object> value) {
		// Lists such as ArrayList mark RandomAccess and return true, while LinkedList or HashSet
		// return false and leave getIterator as the way through them.
		return value instanceof RandomAccess;
	}

	public Iterator<Object> getIterator(Collection<Object> value) {
		return value.iterator();
	}

	@SuppressWarnings("unchecked")
	public Object getValue(Collection<Object> value, int index) {
		// Valid only for List values, because any other collection makes this cast throw
		// ClassCastException.
		return ((List)value).get(index);
	}
}
