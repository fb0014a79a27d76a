/*
 * Encodes a JavaBean as a sealed AMF object whose traits list the bean's readable property names,
 * cached per runtime class. Its body writes each readable property value in turn, and each name is
 * pushed on the PathStack while its value is written.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;

import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.TraitsInfo;
import jp.sellalin.common.util.amf.beans.BeanInfo;
import jp.sellalin.common.util.amf.beans.IProperty;
import jp.sellalin.common.util.amf.util.CachePool;
import jp.sellalin.common.util.amf.util.PathStack;

/**
 * JavaBeans オブジェクト用エンコーダ
 *
 */
public class BeanEncoder implements IEncoder<Object>, IEncoder.IObjectEncoder<Object> {
	/** Traits キャッシュ */
	private static final CachePool<Class<?>, TraitsInfo> TRAITS_CACHE = new CachePool<Class<?>, TraitsInfo>(1024);

	public void encode(AmfEncoder encoder, Object value) throws IOException {
		encoder.writeAmfObject(this, value);
	}

	public TraitsInfo getTraitsInfo(Object value) {
		Class<?> clazz = value.getClass();
		CachePool<Class<?>, TraitsInfo> cache = TRAITS_CACHE;

		TraitsInfo traitsInfo;
		// The cache is static and shared across threads, so each read and write of it takes its
		// lock.
		synchronized(cache) {
			traitsInfo = cache.get(clazz);
		}
		if (traitsInfo == null) {
			// The traits are built outside the lock, so introspection does not block other
			// threads, but two threads may build traits for the same class.
			BeanInfo beanInfo = BeanInfo.getBeanInfo(clazz);
			traitsInfo = new TraitsInfo(clazz.getName(), false, false, beanInfo.getReadPropertyNames());
			synchronized (cache) {
				// Re-checking under the lock makes a late thread return the instance stored first,
				// so each class keeps a single cached TraitsInfo.
				if (cache.containsKey(clazz)) {
					traitsInfo = cache.get(clazz);
				} else {
					cache.put(clazz, traitsInfo);
				}
			}
		}
		return traitsInfo;
	}

	public void encodeProperties(AmfEncoder encoder, TraitsInfo traitsInfo, Object value, PathStack pathStack)
			throws IOException {
		Class<?> clazz = value.getClass();

		for (IProperty property : BeanInfo.getBeanInfo(clazz).getReadProperties()) {
			pathStack.pushProperty(property.getPropertyName());
			encoder.writeObject(property.getValue(value));
			pathStack.popProperty(property.getPropertyName());
		}
	}
}
