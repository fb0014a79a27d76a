/*
 * Encoder contracts: IEncoder writes a value itself through the AmfEncoder. The nested interfaces
 * describe a value so that it can be written as an array with dense and associative parts, as an
 * object with traits, or as a dictionary.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.TraitsInfo;
import jp.sellalin.common.util.amf.util.PathStack;

/**
 * エンコーダ
 *
 */
public interface IEncoder<T> {
	void encode(AmfEncoder encoder, T value) throws IOException;

	/**
	 * 配列として書き込むためのエンコーダ
	 */
	public interface IArrayEncoder<T> {
		/** 密な部分の要素数 */
		int getArraySize(T value);

		/** 連想配列部分(無い場合はnull) */
		Map<String, Object> getProperties(T value);

		/** trueならgetValue、falseならgetIteratorで要素を取り出す */
		boolean isRandomAccess(T value);

		Iterator<Object> getIterator(T value);

		Object getValue(T value, int index);
	}

	/**
	 * オブジェクトとして書き込むためのエンコーダ
	 */
	public interface IObjectEncoder<T> {
		/**
		 * The TraitsInfo returned here is the kind that encodeProperties takes along with the
		 * value.
		 */
		TraitsInfo getTraitsInfo(T value);

		void encodeProperties(AmfEncoder encoder, TraitsInfo traitsInfo, T value, PathStack pathStack)
				throws IOException;
	}

	/**
	 * 辞書として書き込むためのエンコーダ
	 */
	public interface IDictionaryEncoder<T> {
		int getDictionarySize(T value);

		boolean isWeakKey(T value);

		Set<Map.Entry<Object, Object>> getEntrySet(T value);
	}
}
