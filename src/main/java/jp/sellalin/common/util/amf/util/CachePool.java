/*
 * A LinkedHashMap that drops its eldest entry whenever a put leaves it holding more than capacity
 * entries.
 */
package jp.sellalin.common.util.amf.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 容量を超えると古いものから捨てるキャッシュです。同期は利用側で行います。
 *
 */
public class CachePool<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	/** 保持する最大件数 */
	private final int capacity;

	public CachePool(int capacity) {
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// LinkedHashMap calls this after each insert. With the default insertion order and a
		// capacity of 2, a third put drops the first key; a capacity of 0 drops every new entry at
		// once.
		return size() > capacity;
	}
}
