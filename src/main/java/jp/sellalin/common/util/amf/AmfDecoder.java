/*
 * Decodes AMF3-encoded bytes from an InputStream into Java objects, steering each value toward a
 * requested reflective Type. readObject dispatches on a one-byte type marker to a reader per type,
 * and these readers call back into the same dispatch for nested values. Three reference tables are
 * shared by all readers and are never cleared: strings, complex values (objects, arrays, dates,
 * XML, byte arrays, vectors, dictionaries) and class traits. Later bytes may point back into these
 * tables by index, so values must be registered in the same order the encoder wrote them. A
 * PathStack records the current property or index path so that failures can report where they
 * happened.
 */
package jp.sellalin.common.util.amf;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.UTFDataFormatException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.sellalin.common.util.amf.beans.ClassUtil;
import jp.sellalin.common.util.amf.decoder.IArrayWriter;
import jp.sellalin.common.util.amf.decoder.IObjectWriter;
import jp.sellalin.common.util.amf.util.IWrapper;
import jp.sellalin.common.util.amf.util.PathStack;

public class AmfDecoder implements ObjectInput {
	private static final String EMPTY_STRING = "";

	/**
	 * Decoding buffer that readString reuses across calls; it is replaced only when a longer
	 * string arrives.
	 */
	private char[] keepChars = null;
	private InputStream in;
	/**
	 * Inline non-empty strings, indexed in the order read; a string reference is an index into
	 * this list.
	 */
	private ArrayList<String> stringRefs;
	/**
	 * Complex values in registration order. Objects and arrays store their proxy or wrapper here
	 * rather than the finished instance, so a back-reference met while they are still being filled
	 * can be resolved.
	 */
	private ArrayList<Object> complexRefs;
	/**
	 * Class traits (class name, sealed property names, dynamic and externalizable flags) that
	 * later objects can reuse by index.
	 */
	private ArrayList<TraitsInfo> traitsRefs;
	private PathStack path;
	private final AmfDecoderOption option;
	private final boolean verbose;

	/**
	 * コンストラクタ
	 *
	 * @param in 入力ストリーム
	 */
	public AmfDecoder(InputStream in, AmfDecoderOption option) {
		// The option argument is dereferenced below through isVerbose, so it must not be null
		// either.
		if (in == null) {
			throw new IllegalArgumentException("InputStream is required.");
		}

		// The tables are per decoder, so a reference in a later readObject call can point at
		// values from an earlier call on the same instance.
		this.stringRefs = new ArrayList<String>(64);
		this.complexRefs = new ArrayList<Object>(64);
		this.traitsRefs = new ArrayList<TraitsInfo>(10);
		this.option = option;
		this.verbose = option.isVerbose();
		this.in = in;
		this.path = new PathStack(" <= ", false);
	}

	/**
	 * コンストラクタ
	 *
	 * @param in 入力ストリーム
	 */
	public AmfDecoder(InputStream in) {
		// Uses the shared default options.
		this(in, AmfDecoderOption.getDefault());
	}

	/**
	 * バイトからオブジェクト型を再構築する
	 *
	 * @param <T> 構築オブジェクトのジェネリクス
	 * @param type 構築オブジェクトの型
	 * @return 構築済オブジェクト
	 */
	@SuppressWarnings("unchecked")
	public <T> T readObject(Type type) throws IOException {

		// Failures are rethrown with the current path appended. ClassCastException and
		// EOFException keep their own types, so callers can still catch them. Any other
		// RuntimeException becomes a plain RuntimeException that carries the original as its
		// cause.
		try {
			return readObjectInner(type);
		} catch (ClassCastException ex) {
			ClassCastException exx = new ClassCastException(ex.getMessage()
					+ " at " + path.toString());
			exx.initCause(ex);
			throw exx;
		} catch (RuntimeException ex) {
			throw new RuntimeException(ex.getMessage() + " at "
					+ path.toString(), ex);
		} catch (EOFException ex) {
			EOFException exx = null;
			if (ex.getMessage() != null) {
				exx = new EOFException(ex.getMessage() + " at "
						+ path.toString());
			} else {
				exx = new EOFException("Failed at " + path.toString());
			}
			exx.initCause(ex);
			throw exx;
		} catch (IOException ex) {
			throw new IOException(ex.getMessage() + " at " + path.toString(), ex);
		}
	}

	/**
	 * バイトからオブジェクト型を再構築する
	 *
	 * @param <T> 構築オブジェクトのジェネリクス
	 * @param type 構築オブジェクトの型
	 * @return 構築済オブジェクト
	 */
	@SuppressWarnings("unchecked")
	private <T> T readObjectInner(Type type) throws IOException {
		Object obj = null;

		// The marker byte selects the AMF3 value type. Any byte outside 0x00 to 0x11 ends in
		// UnsupportedOperationException.
		int marker = readUnsignedByte();

		switch (marker) {
		// Undefined and Null both leave obj null, which still passes through the conversion at the
		// end.
		case 0x00:
			if (verbose) {
				path.logMessage("0x00(Undefined)");
			}
			break;
		case 0x01:
			if (verbose) {
				path.logMessage("0x01(Null)");
			}
			break;
		case 0x02:
			obj = Boolean.FALSE;
			if (verbose) {
				path.logMessage("0x02(False)");
			}
			break;
		case 0x03:
			obj = Boolean.TRUE;
			if (verbose) {
				path.logMessage("0x03(True)");
			}
			break;
		case 0x04:
			obj = Integer.valueOf(readAmfInteger());
			if (verbose) {
				path.logMessage("0x04(Integer): " + obj);
			}
			break;
		case 0x05:
			obj = readDouble();
			if (verbose) {
				path.logMessage("0x05(Double): " + obj);
			}
			break;
		case 0x06:
			obj = readAmfString();
			if (verbose) {
				path.logMessage("0x06(String): " + obj);
			}
			break;
		case 0x07:
			obj = readAmfXMLString();
			if (verbose) {
				path.logMessage("0x07(XML Document): " + obj);
			}
			break;
		case 0x08:
			obj = readAmfDate();
			if (verbose) {
				path.logMessage("0x08(Date): " + obj);
			}
			break;
		case 0x09:
			obj = readAmfArray(type);
			break;
		case 0x0a:
			obj = readAmfObject(type);
			break;
		case 0x0b:
			obj = readAmfXMLString();
			if (verbose) {
				path.logMessage("0x0b(XML):" + obj);
			}
			break;
		case 0x0c:
			obj = readAmfByteArray();
			if (verbose) {
				path.logMessage("0x0c(ByteArray):");
			}
			break;
		case 0x0d:
			if (verbose) {
				path.logMessage("0x0d(Vector.<int>):");
			}
			obj = readAmfVectorInt(type);
			break;
		case 0x0e:
			if (verbose) {
				path.logMessage("0x0e(Vector.<uint>):");
			}
			obj = readAmfVectorUint(type);
			break;
		case 0x0f:
			if (verbose) {
				path.logMessage("0x0f(Vector.<Number>):");
			}
			obj = readAmfVectorNumber(type);
			break;
		case 0x10:
			if (verbose) {
				path.logMessage("0x10(Vector.<Object>):");
			}
			obj = readAmfVectorObject(type);
			break;
		case 0x11:
			if (verbose) {
				path.logMessage("0x11(Dictionary):");
			}
			obj = readAmfDictionary(type);
			break;
		default:
			throw new UnsupportedOperationException("Unknown Data Type: "
					+ marker);
		}
		// Every branch, including null, is handed to the option's conver method together with the
		// raw class of the requested type.
		Class<?> clazz = ClassUtil.getRawClass(type);
		return (T) option.conver(clazz, obj);
	}

	// ------------------------------------------------------------------------------------
	// 0x0A
	public Object readAmfObject(Type type) throws IOException {

		Object obj;
		TraitsInfo info;

		// U29O-ref
		int type_ref = readU29();
		// The low bit of the U29 header separates a reference (0) from an inline value (1). For
		// example 0x04 means object reference #2 in complexRefs.
		if ((type_ref & 1) == 0) {
			if (this.verbose) {
				path.logMessage("0x0a(Object): [[Ref #"
						+ (type_ref >> 1) + "]]");
			}

			// A stored entry that is an IWrapper is unwrapped, so the caller receives the built
			// instance rather than the wrapper.
			obj = complexRefs.get(type_ref >> 1);
			if (obj instanceof IWrapper) {
				obj = ((IWrapper) obj).getInstance();
			}
			return obj;
		}

		// U29O-traits-ext
		if ((type_ref & 2) == 0) {
			// traits-ref
			info = traitsRefs.get(type_ref >> 2);
		} else {
			// Inline traits: bit 2 marks externalizable, bit 3 marks dynamic, and the remaining
			// bits give the count of sealed properties. For example 0x23 is inline, not
			// externalizable, not dynamic, with 0x23 >> 4 = 2 property names. A traits reference
			// has bit 1 clear and uses index type_ref >> 2, so 0x05 selects traits #1.
			boolean externalizable = (type_ref & 4) == 4;
			boolean dynamic = (type_ref & 8) == 8;
			int count = type_ref >> 4;
			// Class-name
			String className = readAmfString();
			// Property-name*
			ArrayList<String> properties = new ArrayList<String>(count);
			for (int i = 0; i < count; i++) {
				properties.add(readAmfString());
			}
			// New traits are appended after the class name and all property names have been read,
			// which keeps the table index in step with the encoder.
			info = new TraitsInfo(className, dynamic, externalizable,
					properties);
			traitsRefs.add(info);
		}

		// The object writer picks a proxy from the requested type and the wire class name. The
		// proxy decides each property's target type and builds the instance.
		IObjectWriter.IObjectProxy objectProxy = option.getObjectWriter().getObjectProxy(
				type, info.getClassName());

		// Registered before any property is read, so a nested value that refers back to this
		// object finds its slot.
		complexRefs.add(objectProxy);

		if (this.verbose) {
			path.logMessage("0x0a(Object): "
					+ info.getClassName() + " [Ref #"
					+ (complexRefs.size() - 1) + "]");
		}

		// Externalizable data has no property list; the proxy reads its own bytes through this
		// decoder. A proxy that cannot do this causes a failure.
		if (info.isExternalizable()) {
			if (objectProxy.isExternalizable()) {
				path.pushProperty("externalize");
				objectProxy.readExternal(this);
				path.popProperty("externalize");
			} else {
				throw new UnsupportedOperationException("Cannot decode "
						+ objectProxy.getClass() + " as Externalizable.");
			}
		} else {
			// Property
			int size = info.getProperties().size();
			// Sealed properties come first, in traits order, and each is decoded toward the type
			// the proxy reports for that key.
			for (int i = 0; i < size; i++) {
				String key = info.getProperties().get(i);
				path.pushProperty(key);
				objectProxy.setProperty(key,
						readObjectInner(objectProxy.getPropertyType(key)));
				path.popProperty(key);
			}
			// Dynamic
			if (info.isDynamic()) {
				// Dynamic members follow as name/value pairs and end with an empty name, which is
				// the single byte 0x01.
				String key = readAmfString();
				while (key.length() != 0) {
					path.pushProperty(key);
					objectProxy.setProperty(key,
							readObjectInner(objectProxy.getPropertyType(key)));
					path.popProperty(key);
					key = readAmfString();
				}
			}
		}
		return objectProxy.getInstance();
	}

	// ---------------------------------------------------------------------------------------
	// 0x09
	public Object readAmfArray(Type type) throws IOException {
		return readAmfArray(type, null);
	}

	public Object readAmfArray(Type type, IWrapper wrapper) throws IOException {

		Object obj;
		IArrayWriter.IArrayProxy arrayProxy;
		IObjectWriter.IObjectProxy objectProxy;
		String key;
		int loop;

		// U29A-ref

		int size = readU29();
		// Array reference: size >> 1 indexes complexRefs. The resolved value is also passed to the
		// caller's wrapper.
		if ((size & 1) == 0) {
			if (this.verbose) {
				path.logMessage("0x09(Array): [[Ref #"
						+ (size >> 1) + "]]");
			}
			size >>= 1;
			obj = complexRefs.get(size);
			if (obj instanceof IWrapper) {
				obj = ((IWrapper) obj).getInstance();
			}
			if (wrapper != null) {
				wrapper.setInstance(obj);
			}
			return obj;
		}

		// For an inline array the header carries the count of dense elements. For example 0x07
		// gives 3.
		size >>= 1;
		// Key-name
		key = readAmfString();
		// An empty first key means there is no associative part, so the array is read as a plain
		// dense list.
		if (key.length() == 0) {
			// Dense array
			arrayProxy = option.getArrayWriter()
					.getArrayProxy(type, size);

			// The wrapper and the table both get the proxy before the elements are read, for the
			// same back-reference reason as for objects.
			if (wrapper != null) {
				wrapper.setInstance(arrayProxy);
			}
			complexRefs.add(arrayProxy);

			if (this.verbose) {
				path.logMessage("0x09(Array): [Ref #"
						+ (complexRefs.size() - 1) + "]");
			}

			for (loop = 0; loop < size; loop++) {
				path.pushIndex(loop);
				arrayProxy.addElement(
						readObjectInner(arrayProxy.getElementType()));
				path.popIndex(loop);
			}
			return arrayProxy.getInstance();
		}

		// A mixed array is built with an object proxy that has no class name. Its associative and
		// dense parts both become properties.
		objectProxy = option.getObjectWriter().getObjectProxy(type,
				null);
		if (wrapper != null) {
			wrapper.setInstance(objectProxy);
		}

		complexRefs.add(objectProxy);

		if (this.verbose) {
			path.logMessage("0x09(Array): [Ref #"
					+ (complexRefs.size() - 1) + "]");
		}

		// A do-while loop is used because the first key was already read above and is known to be
		// non-empty. The loop stops at the empty-string terminator.
		do {
			path.pushProperty(key);
			objectProxy.setProperty(key,
					readObjectInner(objectProxy.getPropertyType(key)));
			path.popProperty(key);
			key = readAmfString();
		} while (key.length() != 0);

		// Dense elements come after the associative part and are stored under their decimal
		// indices "0", "1", and so on.
		for (loop = 0; loop < size; loop++) {
			path.pushIndex(loop);
			key = Integer.toString(loop);
			objectProxy.setProperty(key,
					readObjectInner(objectProxy.getPropertyType(key)));
			path.popIndex(loop);
		}

		return objectProxy.getInstance();
	}

	/**
	 * AMF Integer型(29ビット符号付き整数)を読みだす
	 *
	 * @return AMF Integer型の実データ
	 * @throws IOException
	 */
	public int readAmfInteger() throws IOException {
		// Sign-extends the 29-bit value. For example U29 0x1FFFFFFF shifts left 3 to 0xFFFFFFF8,
		// and the arithmetic shift right gives -1.
		return readU29() << 3 >> 3;
	}

	/**
	 * AMF String型を読みだし、String型から復元する
	 *
	 * @return String表記のAMF String型の実データ
	 * @throws IOException
	 */
	public String readAmfString() throws IOException {
		String ret;
		int ref = readU29();
		// A reference 0x04 returns stringRefs entry #2. An inline header 0x07 reads 3 UTF-8 bytes
		// and appends the result.
		if ((ref & 1) == 0) {
			ret = stringRefs.get(ref >> 1);
		} else {
			// The empty string (header 0x01) is never stored in the table, as the reference
			// indices exclude it.
			if (ref == 0x01) {
				ret = EMPTY_STRING;
			} else {
				ret = readString(ref >> 1);
				stringRefs.add(ret);
			}
		}
		return ret;
	}

	/**
	 * AMF XMLString型を読みだし、String型から復元する
	 *
	 * @return String表記のAMF String型の実データ
	 * @throws IOException
	 */
	public String readAmfXMLString() throws IOException {
		String ret;
		int ref = readU29();
		if ((ref & 1) == 0) {
			ret = (String) complexRefs.get(ref >> 1);
		} else {
			if (ref == 0x01) {
				ret = EMPTY_STRING;
			} else {
				ret = readString(ref >> 1);
			}
			// XML is a complex object: its references index the object table.
			complexRefs.add(ret);
		}
		return ret;
	}

	/**
	 * AMF Date型を読みだし、java.util.Date型として復元する
	 *
	 * @return java.util.Date型のAMF Date型の実データ
	 * @throws IOException
	 */
	public Date readAmfDate() throws IOException {
		Date ret;
		int ref = readU29();
		if ((ref & 1) == 0) {
			ret = (Date) complexRefs.get(ref >> 1);
		} else {
			// The date is a double of epoch milliseconds, truncated to a long. Unlike strings, the
			// U29 header's other bits carry no value here.
			ret = new Date((long) readDouble());
			complexRefs.add(ret);
		}
		return ret;
	}

	public byte[] readAmfByteArray() throws IOException {
		byte[] bArray;
		int size = readU29();
		// A reference returns the same array object already decoded, not a copy.
		if ((size & 1) == 0) {
			return (byte[]) complexRefs.get(size >> 1);
		} else {
			size = size >> 1;
			// The byte count is header >> 1. For example 0x09 reads 4 raw bytes.
			bArray = new byte[size];
			readFully(bArray);
			complexRefs.add(bArray);
		}

		return bArray;
	}

	public Object readAmfVectorInt(Type type) throws IOException {
		IArrayWriter.IArrayProxy arrayProxy;

		int size = readU29();
		if ((size & 1) == 0) {
			return complexRefs.get(size >> 1);
		}
		size = size >> 1;

		// fixed-vector flag (unused)
		readU29();

		arrayProxy = option.getArrayWriter()
				.getArrayProxy(type, size);

		// What gets registered is the proxy's instance, before it is filled. A reference to a
		// vector therefore returns that instance directly.
		complexRefs.add(arrayProxy.getInstance());

		for (int loop = 0; loop < size; loop++) {
			path.pushIndex(loop);
			arrayProxy.addElement(Integer.valueOf(readInt()));
			path.popIndex(loop);
		}

		return arrayProxy.getInstance();
	}

	public Object readAmfVectorUint(Type type) throws IOException {
		IArrayWriter.IArrayProxy arrayProxy;

		int size = readU29();
		if ((size & 1) == 0) {
			return complexRefs.get(size >> 1);
		}
		size = size >> 1;

		// fixed-vector flag (unused)
		readU29();

		arrayProxy = option.getArrayWriter()
				.getArrayProxy(type, size);

		complexRefs.add(arrayProxy.getInstance());

		for (int loop = 0; loop < size; loop++) {
			path.pushIndex(loop);
			// Unsigned 32-bit values are held as Long because they can exceed int. For example
			// bytes FF FF FF FF give 4294967295.
			arrayProxy.addElement(Long.valueOf(readUnsignedInt()));
			path.popIndex(loop);
		}

		return arrayProxy.getInstance();
	}

	public Object readAmfVectorNumber(Type type) throws IOException {
		IArrayWriter.IArrayProxy arrayProxy;

		int size = readU29();
		if ((size & 1) == 0) {
			return complexRefs.get(size >> 1);
		}
		size = size >> 1;

		// fixed-vector flag (unused)
		readU29();

		arrayProxy = option.getArrayWriter()
				.getArrayProxy(type, size);

		complexRefs.add(arrayProxy.getInstance());

		for (int loop = 0; loop < size; loop++) {
			path.pushIndex(loop);
			arrayProxy.addElement(Double.valueOf(readDouble()));
			path.popIndex(loop);
		}

		return arrayProxy.getInstance();
	}

	public Object readAmfVectorObject(Type type) throws IOException {
		IArrayWriter.IArrayProxy arrayProxy;

		int size = readU29();
		if ((size & 1) == 0) {
			return complexRefs.get(size >> 1);
		}
		size = size >> 1;

		// fixed-vector flag (unused)
		readU29();

		// element type name (unused)
		readAmfString();

		arrayProxy = option.getArrayWriter()
				.getArrayProxy(type, size);

		complexRefs.add(arrayProxy.getInstance());

		for (int loop = 0; loop < size; loop++) {
			path.pushIndex(loop);
			arrayProxy.addElement(readObjectInner(arrayProxy.getElementType()));
			path.popIndex(loop);
		}

		return arrayProxy.getInstance();
	}

	public Object readAmfDictionary(Type type) throws IOException {

		int size = readU29();
		if ((size & 1) == 0) {
			return complexRefs.get(size >> 1);
		}
		size = size >> 1;

		// weak-keys flag (unused)
		readU29();

		Type keyType = Object.class;
		Type valueType = Object.class;
		Map map = null;

		Class<?> clazz = Map.class;
		Class<?> target = ClassUtil.getRawClass(type);
		// When the requested type is a Map, key and value types are resolved from its put(Object,
		// Object) parameters. For example a Map<String, Integer> gives String and Integer.
		if (clazz.isAssignableFrom(target)) {
			Type[] types = ClassUtil.resolveActualParameterTypes(type, "put",
					Object.class, Object.class);
			keyType = types[0];
			valueType = types[1];
			// Only a concrete Map class is instantiated. An interface, or any type that is not a
			// Map, falls back to a LinkedHashMap, which keeps the wire order.
			if (!target.isInterface()) {
				map = (Map) ClassUtil.newInstance(target);
			}
		}
		if (map == null) {
			map = new LinkedHashMap<>();
		}
		// The map is registered before its entries are read, so entries can refer back to it.
		complexRefs.add(map);

		for (int loop = 0; loop < size; loop++) {
			path.pushIndex(loop);
			Object key = readObjectInner(keyType);
			path.popIndex(loop);
			// The path records the key by its index and the value under the key's string form.
			String prop = key.toString();
			path.pushProperty(prop);
			Object value = readObjectInner(valueType);
			path.popProperty(prop);
			map.put(key, value);
		}
		return map;
	}

	// ------------------------------------------------------------------------------------
	/**
	 * 可変長の整数データを読み出します。 可変長の整数データは最大 29 ビットで表されます。
	 *
	 * @return 読み出しデータ
	 * @throws IOException
	 */
	public int readU29() throws IOException {
		int value, ret;
		ret = readUnsignedByte();
		// Each of the first three bytes gives 7 bits and uses its high bit to say another byte
		// follows. A fourth byte gives all 8 bits. For example 0x81 0x00 gives 1 << 7 = 128.
		if (ret > 0x7F) {
			value = (ret & 0x007F) << 7;
			ret = readUnsignedByte();
			if (ret > 0x7F) {
				value = (value | (ret & 0x007F)) << 7;
				ret = readUnsignedByte();
				if (ret > 0x7F) {
					// Four bytes give at most 0x1FFFFFFF, so the result always fits in 29 bits and
					// is never negative.
					return (value | (ret & 0x007F)) << 8 | readUnsignedByte();
				}
				return value | ret;
			}
			return value | ret;
		}
		return ret;
	}

	// ------------------------------------------------------------------------------------
	public String readString(int size) throws IOException {// UTF-8

		int c, c2, c3, c4;
		char[] buffer = keepChars;
		// size counts UTF-8 bytes. The char count never exceeds the byte count (a 4-byte sequence
		// yields 2 chars), so size chars are enough and the extra 8 are headroom.
		if (buffer == null || buffer.length < size) {
			buffer = new char[size + 8];
			keepChars = buffer;
		}

		int i = 0, count = 0;

		// count advances by the length of each sequence, while i advances by the chars produced.
		while (count < size) {
			c = readUnsignedByte();
			if ((c & 0x80) == 0) {
				count++;
				// make Char
				buffer[i++] = (char) c;
			} else {

				switch (c & 0xF0) {

				case 0xC0:
				case 0xD0:
					// The minimum checks in this and the following cases reject overlong
					// encodings. For example C0 80 decodes to 0 and fails the 0x80 check.
					count += 2;
					c2 = readUnsignedByte();
					if ((c2 & 0xC0) != 0x80) {
						throw new UTFDataFormatException(
								"Wrong UTF-8 String.");
					}
					c = ((c & 0x001F) << 6) | (c2 & 0x003F);
					if (c < 0x0080) {
						throw new UTFDataFormatException(
								"Wrong UTF-8 String.");
					}
					// make Char
					buffer[i++] = (char) c;

					break;
				case 0xE0:
					count += 3;
					c2 = readUnsignedByte();
					if ((c2 & 0xC0) != 0x80) {
						throw new UTFDataFormatException(
								"Wrong UTF-8 String.");
					}
					c3 = readUnsignedByte();
					if ((c3 & 0xC0) != 0x80) {
						throw new UTFDataFormatException(
								"Wrong UTF-8 String.");
					}
					c = ((c & 0x000F) << 12) | ((c2 & 0x003F) << 6)
							| (c3 & 0x003F);
					// A three-byte sequence below 0x0800 could have been written shorter, so it is
					// rejected.
					if (c < 0x0800) {
						throw new UTFDataFormatException(
								"Wrong UTF-8 String.");
					}
					// make Char
					buffer[i++] = (char) c;
					break;

				case 0xF0:
					if ((c & 0xF8) == 0xF0) {
						count += 4;
						c2 = readUnsignedByte();
						if ((c2 & 0xC0) != 0x80) {
							throw new UTFDataFormatException(
									"Wrong UTF-8 String.");
						}
						c3 = readUnsignedByte();
						if ((c3 & 0xC0) != 0x80) {
							throw new UTFDataFormatException(
									"Wrong UTF-8 String.");
						}
						c4 = readUnsignedByte();
						if ((c4 & 0xC0) != 0x80) {
							throw new UTFDataFormatException(
									"Wrong UTF-8 String.");
						}
						c = ((c & 0x0007) << 18) | ((c2 & 0x003F) << 12)
								| ((c3 & 0x003F) << 6) | (c4 & 0x003F);
						// For example U+1F600 minus 0x10000 is 0xF600, which splits into the
						// surrogate pair 0xD83D and 0xDE00.
						if (c < 0x010000) {
							throw new UTFDataFormatException(
									"Wrong UTF-8 String.");
						}
						// make surrogate pair
						c = c - 0x10000;
						buffer[i++] = (char) (0xd800 | ((c >>> 10) & 0x3ff));
						buffer[i++] = (char) (0xdc00 | (c & 0x3ff));

					} else {
						throw new UTFDataFormatException(
								"Not supported UTF-8 String.");
					}
					break;
				default: // 10xxxxxx
					throw new UTFDataFormatException("Not supported UTF-8 String.");

				}

			}
		}

		// copyValueOf copies the chars, so the shared buffer can be overwritten by the next call.
		return String.copyValueOf(buffer, 0, i);
	}

	// ----------------------------------------------------------------------------
	@Override
	public void readFully(byte[] bytes) throws IOException {
		readFully(bytes, 0, bytes.length);
	}

	@Override
	public void readFully(byte[] bytes, int off, int len) throws IOException {
		if (len < 0) {
			throw new IndexOutOfBoundsException();
		}
		int count;
		int read = 0;
		// Loops until len bytes are read because a single stream read may return fewer. Reaching
		// the end of the stream first throws EOFException.
		for (; read < len; read += count) {
			count = in.read(bytes, off + read, len - read);
			if (count < 0) {
				throw new EOFException();
			}
		}
	}

	@Override
	public int skipBytes(int n) throws IOException {
		int total = 0;
		int skipped;

		// Stops early if the stream skips nothing, so the result can be smaller than n.
		while (total < n && (skipped = (int) in.skip(n - total)) > 0) {
			total += skipped;
		}
		return total;
	}

	@Override
	public boolean readBoolean() throws IOException {
		return readUnsignedByte() != 0;
	}

	@Override
	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		int ch = in.read();
		if (ch < 0) {
			throw new EOFException();
		}
		return ch;
	}

	@Override
	public short readShort() throws IOException {
		// Multi-byte primitives here and below are read big-endian, with the most significant byte
		// first.
		return (short) (readUnsignedByte() << 8 | readUnsignedByte() << 0);
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return (readUnsignedByte() << 8 | readUnsignedByte() << 0);
	}

	@Override
	public char readChar() throws IOException {
		return (char) ((readUnsignedByte() << 8) | (readUnsignedByte() << 0));
	}

	@Override
	public int readInt() throws IOException {
		return (((readUnsignedByte() << 8 | readUnsignedByte() << 0) << 8 | readUnsignedByte() << 0) << 8 | readUnsignedByte() << 0);
	}

	public long readUnsignedInt() throws IOException {
		// Widened to long so that the top byte does not make the result negative.
		return ((((long) readUnsignedByte() << 8 | (long) readUnsignedByte() << 0) << 8 | (long) readUnsignedByte() << 0) << 8 | (long) readUnsignedByte() << 0);
	}

	@Override
	public long readLong() throws IOException {
		return ((((((((long) readUnsignedByte() << 8 | (long) readUnsignedByte() << 0) << 8 | (long) readUnsignedByte() << 0) << 8 | (long) readUnsignedByte() << 0) << 8 | (long) readUnsignedByte() << 0) << 8 | (long) readUnsignedByte() << 0) << 8 | (long) readUnsignedByte() << 0) << 8 | (long) readUnsignedByte() << 0);

	}

	@Override
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException {
		// AMF doubles are 8 big-endian bytes in IEEE 754 bit layout.
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public String readLine() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String readUTF() throws IOException {
		// Reads the DataInput form: a 2-byte length prefix, then only 1- to 3-byte sequences. Any
		// other lead byte fails.
		int utflen = readUnsignedShort();
		char[] chars = new char[utflen];
		int c, char2, char3;
		int count = 0, i = 0;

		while (count < utflen) {
			c = readUnsignedByte();
			if ((c & 0x80) == 0) {
				chars[i++] = (char) c;
				count++;
			} else {
				switch (c & 0xF0) {
				case 0xC0:
				case 0xD0:
					/* 110xxxxx 10xxxxxx */
					count += 2;
					char2 = readUnsignedByte();
					if ((char2 & 0xC0) != 0x80) {
						throw new UTFDataFormatException();
					}
					chars[i++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
					break;
				case 0xE0: /* 1110xxxx 10xxxxxx 10xxxxxx */
					count += 3;
					char2 = readUnsignedByte();
					if ((char2 & 0xC0) != 0x80) {
						throw new UTFDataFormatException();
					}
					char3 = readUnsignedByte();
					if ((char3 & 0xC0) != 0x80) {
						throw new UTFDataFormatException();
					}
					chars[i++] = (char) (((c & 0x0F) << 12)
							| ((char2 & 0x3F) << 6) | (char3 & 0x3F));
					break;
				default:
					throw new UTFDataFormatException();
				}
			}
		}
		return new String(chars, 0, i);
	}

	@Override
	public Object readObject() throws IOException {
		return readObject(Object.class);
	}

	@Override
	public int read() throws IOException {
		// The raw read and skip methods go straight to the stream and bypass the reference tables,
		// so they fit only inside externalizable data that the proxy lays out itself.
		return in.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return in.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return in.skip(n);
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		// Closes the underlying stream that was passed to the constructor.
		in.close();
	}

}
