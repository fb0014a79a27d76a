/*
 * Maps classes to the AMF encoders that AmfEncoder.writeObject consults, and holds a verbose flag
 * that each encoder copies at construction. It starts with defaults for arrays, collections,
 * enums, externalizable objects, maps and plain beans, and putEncoder adds or replaces entries.
 */
package jp.sellalin.common.util.amf;

import java.io.Externalizable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.sellalin.common.util.amf.encoder.ArrayCollectionEncoder;
import jp.sellalin.common.util.amf.encoder.ArrayEncoder;
import jp.sellalin.common.util.amf.encoder.BeanEncoder;
import jp.sellalin.common.util.amf.encoder.EnumStringEncoder;
import jp.sellalin.common.util.amf.encoder.ExternalizableEncoder;
import jp.sellalin.common.util.amf.encoder.IEncoder;
import jp.sellalin.common.util.amf.encoder.MapSealedEncoder;

/** AMFのエンコーダオプション */
public class AmfEncoderOption {
	/**
	 * Used by every AmfEncoder built without an explicit option, so putEncoder on it affects all
	 * of them.
	 */
	private static final AmfEncoderOption DEFAULT_OPTION = new AmfEncoderOption();
	public static AmfEncoderOption getDefault() {
		return DEFAULT_OPTION;
	}
	private boolean verbose = false;
	private HashMap<Class<?>, IEncoder<?>> encoders;

	/**
	 * These six keys are the ones that writeObject's fallback branches request by name.
	 */
	public AmfEncoderOption() {
		encoders = new HashMap<Class<?>, IEncoder<?>>();
		putEncoder(Array.class, 		new ArrayEncoder());
		putEncoder(Collection.class, 	new ArrayCollectionEncoder());
		putEncoder(Enum.class, 			new EnumStringEncoder());
		putEncoder(Externalizable.class,new ExternalizableEncoder());
		putEncoder(Map.class,         	new MapSealedEncoder());
		putEncoder(Object.class,        new BeanEncoder());
	}

	/**
	 * 詳細情報を出力するか
	 * @return
	 */
	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * 詳細情報を表示するかのフラグを指定する。
	 * @param verbose trueで有効
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}



	/**
	 * An exact-key lookup with no superclass search; it returns null when the class is not
	 * registered.
	 */
	public IEncoder<Object> getEncoder(Class<?> clazz) {
		@SuppressWarnings("unchecked")
		final IEncoder<Object> encoder = (IEncoder<Object>)encoders.get(clazz);
		return encoder;
	}


	/**
	 * Replaces any earlier encoder registered for the same class.
	 */
	public void putEncoder(Class<?> clazz, IEncoder<?> encoder) {
		encoders.put(clazz, encoder);
	}

}
