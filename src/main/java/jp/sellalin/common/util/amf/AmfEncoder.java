/*
 * Serializes Java values into AMF3 bytes on an output stream, and also implements ObjectOutput
 * with plain big-endian primitives. writeObject is the entry point: it first looks for an encoder
 * registered in the option for the value's exact class, and otherwise dispatches by instanceof to
 * the writeAmf* methods or to a registered fallback encoder that calls back here for nested
 * values. Three pools hold reference numbers for the life of the instance: strings by equality,
 * complex values (dates, arrays, objects, dictionaries, byte arrays) by identity, and class traits
 * by equality. Nothing in the class resets these pools, so each value written through one instance
 * can become a back-reference for later writes.
 */
package jp.sellalin.common.util.amf;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import jp.sellalin.common.util.amf.encoder.IEncoder;
import jp.sellalin.common.util.amf.util.PathStack;

/** AMF3コード書き込み用 */
public class AmfEncoder implements ObjectOutput{

	/**
	 * Supplies the per-class encoders that writeObject and its fallback branches look up.
	 */
	private final AmfEncoderOption option;
	private OutputStream out;
	private PathStack path;
	/**
	 * Copied from the option at construction, so changing the option's flag later has no effect on
	 * this encoder.
	 */
	private final boolean verbose;
	/** プロパティ名・クラス名などのプール */
	private StringPool stringPool = new StringPool();
	/**
	 * Identity-keyed: two equal but distinct objects are each written in full, while the same
	 * instance written again becomes a reference.
	 */
	private ComplexPool complexPool = new ComplexPool();
	/**
	 * Keyed by TraitsInfo equality, so objects whose traits compare equal share one class
	 * definition in the stream.
	 */
	private TraitsPool traitsPool = new TraitsPool();
	/** UTF-8文字列化する際に利用するバイト配列(使いまわし用) */
	private byte[] keepBytes = null;




	/**
	 * 存在しないオブジェクトを出力する
	 * @throws IOException
	 */
	public final void writeAmfUndefined() throws IOException {
		out.write(0x00);
		if (verbose) path.logMessage("0x00(Undefined)");
	}

	/**
	 * nullを出力する
	 * @throws IOException
	 */
	public final void writeAmfNull() throws IOException {
		out.write(0x01);
		if (verbose) path.logMessage("0x01(Null)");
	}


	/** 空文字列 */
	private static final int EMPTY_STRING = 0x01;



	/**
	 * AMF3形式で論理値をエンコードします
	 * @param b 書き込む値
	 * @throws IOException
	 */
	public final void writeAmfBoolean(boolean b) throws IOException {
		if (b) {
			out.write(0x03);
			if (verbose) path.logMessage("0x03(True)");
		} else {
			out.write(0x02);
			if (verbose) path.logMessage("0x02(False)");
		}
	}


	/** AMF3整数値とみなせる最大値 */
	private static final int AMF_INTEGER_MAX = 0xfffffff;
	/** AMF3整数値とみなせる最小値 */
	private static final int AMF_INTEGER_MIN = 0xf0000000;
	/** AMF3整数値U29マスク */
	private static final int AMF_INTEGER_MASK = 0x1fffffff;


	/**
	 * AMF3形式で整数値をエンコードします
	 * @param value 書き込む値
	 * @throws IOException
	 */
	public final void writeAmfInteger(int value) throws IOException {
		// Accepts -268435456 (0xf0000000 as an int) through 268435455, the range of a 29-bit
		// signed integer; anything outside it is written as a 0x05 double instead of wrapping.
		if (value < AMF_INTEGER_MIN || value > AMF_INTEGER_MAX) {
			// 範囲外の場合は数値型にして書き込む
			writeAmfDouble(value);
			return;
		}
		out.write(0x04);
		// The mask keeps the low 29 bits of the two's-complement value, so -1 becomes 0x1fffffff
		// and writeU29 emits four 0xFF bytes.
		writeU29(value & AMF_INTEGER_MASK);
		if (verbose) path.logMessage("0x04(Ingerger): " + value);
	}




	/**
	 * AMF3形式で数値をエンコードします
	 * @param value 書き込む値
	 * @throws IOException
	 */
	public final void writeAmfDouble(double value) throws IOException {
		out.write(0x05);
		// The payload is the 8 big-endian IEEE 754 bytes produced by writeDouble through
		// writeLong.
		writeDouble(value);
		if (verbose) path.logMessage("0x05(Double):" + value);
	}


	/**
	 * AMF3形式で文字列をエンコードします
	 * @param s 書き込む文字列
	 * @throws IOException
	 */
	public final void writeAmfString(String s) throws IOException {
		out.write(0x06);
		// A null or empty string becomes the single byte 0x01 after the marker, and a repeated
		// string becomes a reference.
		writeStringOrReference(s);
		if (verbose) path.logMessage("0x06(String): " + s);
	}


	/**
	 * AMF3形式でXMLドキュメントをエンコードします(未対応)
	 * @param s 書き込むXML文字列
	 * @throws IOException
	 */
	public final void writeAmfXmlDocument(String s) throws IOException {
		out.write(0x07);
		if (verbose) path.logMessage("0x07(XML Document): " + s);
		throw new UnsupportedOperationException();
	}




	/**
	 * AMF3形式で日付をエンコードします
	 * @param date 書き込む日付
	 * @throws IOException
	 */
	public final void writeAmfDate(Date date) throws IOException  {
		// 型情報コードを書き込み
		out.write(0x08);
		// 既に出現した参照か
		int refNumber = complexPool.getIndex(date);
		// A reference is the pool index shifted left with the low bit clear; for example, pooled
		// complex value 2 is written as U29 4.
		if (refNumber >= 0) {
			// 既に出現している参照から派生したものの場合
			// 参照番号を書き込み書き込みを終了する
			writeU29(refNumber << 1);
			if (verbose) path.logMessage("0x08(Date): [[Ref #"+refNumber+"]]");
			return;
		}

		// 参照ではないことを示すフラグ
		out.write(0x01);
		// 8byteの日時(ミリ秒)
		writeDouble(date.getTime());
		// The date is saved only after its bytes are written, so its index equals the number of
		// complex values saved before it.
		complexPool.save(date);
		if (verbose) {
			// size() is the save counter, so size()-1 is the index just given to this date.
			refNumber = complexPool.size()-1;
			path.logMessage("0x08(Date): "+date + " [Ref #" + refNumber +"]");
		}
	}


	/**
	 * 配列を書き込む(参照チェックをする)
	 * @param encoder 配列オブジェクトエンコーダ
	 * @param obj 書き込む値
	 * @throws IOException
	 */
	public final <T> void writeAmfArray(IEncoder.IArrayEncoder<T> encoder, T obj) throws IOException {
		// Reference checking is on here; with false, the three-argument form always writes the
		// array inline, but the array is still pooled.
		writeAmfArray(encoder, obj, true);
	}


	/**
	 * 配列を書き込む
	 * @param encoder 配列オブジェクトエンコーダ
	 * @param obj 書き込む値
	 * @throws IOException
	 */
	public final <T> void writeAmfArray(IEncoder.IArrayEncoder<T> encoder, T obj, boolean checkRef) throws IOException {

		out.write(0x09);

		int refNumber;
		if (checkRef) {
			// 既に出現した参照か
			refNumber = complexPool.getIndex(obj);
		} else  {
			refNumber = -1;
		}
		if (refNumber >= 0) {
			// 既に出現している参照から派生したものの場合
			// 参照番号を書き込み書き込みを終了する
			writeU29(refNumber << 1);
			if (verbose) path.logMessage("0x09(Array): [[Ref #"+refNumber+"]]");
		} else  {
			// The array is saved before its elements are written, so an element that is this same
			// instance, directly or through nesting, is written as a reference instead of
			// recursing without end.
			complexPool.save(obj);
			if (verbose) {
				refNumber = complexPool.size() - 1;
				path.logMessage("0x09(Array): [Ref #"+refNumber+"]");
			}
			final int sparseLength = encoder.getArraySize(obj);
			// The header is the dense length with the inline flag set; for example, three elements
			// give (3<<1)|1 = 7.
			writeU29((sparseLength << 1) | MASK_INT);

			// 連想配列領域を書き込む
			Map<String, Object> prop = encoder.getProperties(obj);
			// With no associative part, only the terminator byte follows the length.
			if (prop == null) {
				out.write(EMPTY_STRING);// missing property name
			} else {
				for (Map.Entry<String, Object> entry : prop.entrySet()) {
					final String name = entry.getKey();
					// Keys share the string pool, so a key that repeats across arrays or objects
					// is sent as a reference.
					writeStringOrReference(name);
					// The push/pop pair wraps each nested write, so any message logged during it
					// carries this key.
					path.pushProperty(name);
					writeObject(entry.getValue());
					path.popProperty(name);
				}
				out.write(EMPTY_STRING); // end with missing property name
			}


			// A random-access array is read by index up to the length already written. Any other
			// array is walked with an iterator, and its element count is expected to match
			// getArraySize because the header is already out.
			if (encoder.isRandomAccess(obj)) {
				// インデックススキップのない配列
				for (int index=0; index < sparseLength; index++) {
					path.pushIndex(index);
					Object value = encoder.getValue(obj, index);
					writeObject(value);
					path.popIndex(index);
				}
			} else {
				// 添字ランダムアクセス非対応の場合、添字を考えず1インデックスずつ書き込む
				int index = 0;
				for (Iterator<Object> it = encoder.getIterator(obj); it.hasNext(); index++) {
					path.pushIndex(index);
					writeObject(it.next());
					path.popIndex(index);
				}
			}
		}
	}






	/**
	 * AMF3形式で連想配列をエンコードします
	 * @param encoder プロパティエンコーダ
	 * @param obj エンコード対象の連想配列（オブジェクト）
	 * @throws IOException
	 */
	public final <T> void writeAmfObject(IEncoder.IObjectEncoder<T> encoder, T obj) throws IOException {

		// タイプコードを書き込む
		out.write(0x0a);
		// 既に参照された順序マップ
		int refNumber = complexPool.getIndex(obj);
		if (refNumber >= 0) {
			// 既に出現している参照から派生したものの場合
			// 参照番号を書き込みここで終了する
			writeU29(refNumber << 1);
			if (verbose) path.logMessage("0x0a(Object): [[Ref #"+refNumber+"]]");
			return;
		}
		// These traits are looked up in traitsPool, which decides between a traits reference and
		// an inline definition.
		final TraitsInfo traits = encoder.getTraitsInfo(obj);
		refNumber = traitsPool.getIndex(traits);
		// Known traits are written as (index<<2)|1: bit 0 marks an inline object and the clear bit
		// 1 marks a traits reference. For example, index 1 gives 5.
		if (refNumber >= 0) {
			// 既に同じインスタンスのクラスパターンがクラス定義のリストに含まれている
			// 参照ビットおよび参照先のインデックスを書き込む
			writeU29((refNumber << 2) | 0x01);
		} else {
			// まだエンコードされていないクラス定義の場合
			traitsPool.save(traits);
			// クラス参照リストに連想配列のクラスを登録する
			final int length = traits.getProperties().size();
			// A new traits header is 0x07 for externalizable. Otherwise the property count is
			// shifted past the four flag bits, with 0x03 for sealed and 0x0b adding the dynamic
			// flag, so two sealed properties give 0x23 and two dynamic ones give 0x2b.
			if (traits.isExternalizable()) {
				out.write(0x07);
			} else if (traits.isDynamic()) {
				writeU29((length << 4) | 0x0b);
			} else {
				writeU29((length << 4) | 0x03);
			}

			// クラス名を書き込む
			writeStringOrReference(traits.getClassName());
			// Property names follow the class name in the order of getProperties; a null or empty
			// class name is written as the single empty-string byte.
			for (int i=0; i < length; i++)
				writeStringOrReference(traits.getProperties().get(i));
		}

		// 参照として重複出現する可能性のある変数を格納し、以後この変数の書き込みをこの参照で行う
		complexPool.save(obj);
		if (verbose) {
			refNumber = complexPool.size() - 1;
			path.logMessage("0x0a(Object): " + traits.getClassName() + " [Ref #"+refNumber+"]");
		}
		// Property values are written last, after the object is pooled, so a property that points
		// back at this object becomes a reference.
		encoder.encodeProperties(this, traits, obj, path);
	}




	/** プロパティ判定に利用するフラグ */
	private static final int MASK_INT = 0x01;


	/**
	 * 辞書をAmf3コードに書き込む。
	 * @param encoder
	 * @param obj 辞書
	 * @throws IOException
	 */
	public final <T> void writeAmfDictionary(IEncoder.IDictionaryEncoder<T> encoder, T obj)
			throws IOException {
		// A dictionary is pooled before its length and entries so that a self-reference inside it
		// resolves to a reference; no verbose message is logged for dictionaries.
		out.write(0x11);
		int refNumber = complexPool.getIndex(obj);
		if (refNumber >= 0) {
			// 既に出現している参照から派生したものの場合
			// 参照番号を書き込みここで終了する
			writeU29(refNumber << 1);
			return;
		}

		// まだ出現していないのであれば、参照一覧に追加
		complexPool.save(obj);

		// 辞書の長さ
		writeU29((encoder.getDictionarySize(obj) << 1) | MASK_INT);
		// ウィークキーかどうか
		writeU29(encoder.isWeakKey(obj)?0x01:0x00);

		// 辞書の中身を書き込む
		for (Map.Entry<Object, Object> pair : encoder.getEntrySet(obj)) {
			// Keys and values both go through writeObject, so a key can be of any type and is
			// pooled like any other value.
			writeObject(pair.getKey());
			writeObject(pair.getValue());
		}
	}


	/**
	 * AMF3コードを書き込む
	 * @param obj
	 * @throws IOException
	 */
	@Override
	public void writeObject(Object obj) throws IOException {

		if (obj == null) {
			writeAmfNull();
			return;
		}

		Class<? extends Object> clazz  = obj.getClass();
		// The lookup uses the exact runtime class with no superclass search, so an encoder
		// registered for, say, java.util.ArrayList takes precedence over every branch below.
		IEncoder<Object> objectEncoder = option.getEncoder(clazz);
		if (objectEncoder != null) {
			objectEncoder.encode(this, obj);
			return;
		}

		// The order of the instanceof chain matters: Collection is tested before arrays, and
		// Externalizable before Map, so an Externalizable Map uses the Externalizable encoder.
		if (obj instanceof String) {
			writeAmfString((String)obj);

		} else if (obj instanceof Character) {
			writeAmfString(obj.toString());

		} else if (obj instanceof Number) {
			Number number = (Number)obj;
			// Integer, Short and Byte become AMF integers, which still switch to double when out
			// of range. Double, Float and Long are sent as doubles. Any other Number, such as
			// BigDecimal or BigInteger, is sent as its toString text.
			if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
				writeAmfInteger(number.intValue());
			} else if (number instanceof Double || number instanceof Float || number instanceof Long) {
				writeAmfDouble(number.doubleValue());
			} else {
				// 複数の解釈の余地がある数値は文字列にする
				writeAmfString(number.toString());
			}
		} else if (obj instanceof Boolean) {
			writeAmfBoolean((Boolean)obj);
		} else if (obj instanceof Date) {
			writeAmfDate((Date)obj);
		} else if (obj instanceof Calendar) {
			// Calendar.getTime returns a new Date on each call, so the same Calendar written twice
			// is never sent as a reference.
			writeAmfDate(((Calendar)obj).getTime());

		} else if (obj instanceof Collection) {
			option.getEncoder(Collection.class).encode(this, obj);
		} else if (clazz.isArray()) {
			// byte[] becomes a ByteArray and char[] becomes a string; every other array, including
			// other primitive arrays, goes to the encoder registered under Array.class.
			Class<?> componentType = clazz.getComponentType();
			if (componentType.isPrimitive()) {
				if (componentType.equals(byte.class)) {
					writeAmfByteArray((byte[])obj);
					return;
				} else if (componentType.equals(char.class)) {
					writeAmfString(String.copyValueOf((char[])obj));
					return;
				}
			}
			option.getEncoder(Array.class).encode(this, obj);
		} else if (obj instanceof Enum) {
			option.getEncoder(Enum.class).encode(this, obj); // 列挙型はtoStringした文字列として扱う
		} else if (obj instanceof Externalizable) {
			option.getEncoder(Externalizable.class).encode(this, obj);

		} else if (obj instanceof Map) {
			option.getEncoder(Map.class).encode(this, obj);

		} else { // Object全般の処理(ObjectのBeanEncoderのエンコード)

			option.getEncoder(Object.class).encode(this, obj);

		}
	}



	/**
	 * AMF3形式でXMLのマーカーを書き込みます(未対応)
	 * @throws IOException
	 */
	public final void writeAmfXml(String xml) throws IOException {
		out.write(0x0b);
		throw new UnsupportedOperationException();
	}



	/**
	 * AMF3形式でバイト配列をエンコードします
	 * @param value 書き込む配列
	 * @throws IOException
	 */
	public final void writeAmfByteArray(byte[] value) throws IOException {


		out.write(0x0c);

		// A byte array is pooled by identity, so writing the same array again emits only ref<<1.
		int ref = complexPool.getIndex(value);
		if (ref >= 0) {
			// 参照番号を書き込む
			writeU29(ref << 1);
			return;
		} else {
			final int length = value.length;
			// The length with the inline flag comes first, then the raw bytes; for example, 5
			// bytes give a header of 11. The array is pooled only after it is written.
			writeU29((length << 1) | MASK_INT);
			out.write(value);
			// プールに追加
			complexPool.save(value);
		}
	}




	/**
	 * 符号なし整数値U29をエンコードします。
	 * 符号なし29bit整数値(U29)のエンコード形式に従ってデータを書き込みます。
     * <pre>
	 *  0x00000000 - 0x0000007F 1 バイト
	 *  0x00000080 - 0x00003FFF 2 バイト
	 *  0x00004000 - 0x001FFFFF 3 バイト
	 *  0x00200000 - 0x3FFFFFFF 4 バイト
     * </pre>
	 * @param value 書き込む数値
	 * @throws IOException
	 */
	public final void writeU29(int value) throws IOException {
		// Every byte except the last carries 7 bits, with the high bit set as a continuation flag;
		// for example, 300 is written as 0x82 then 0x2C.
		if (value < 0x80) {
			out.write(value);
			return;
		}
		if (value < 0x4000) {
			// 先頭ビットの立ったバイトを２回書き込む
			out.write(0x80 | ((value>>7) & 0x7F));
			out.write( value     & 0x7F);
			return;
		}
		if (value < 0x200000) {
			out.write(0x80 | ((value>>14) & 0x7F));
			out.write(0x80 | ((value>> 7) & 0x7F));
			out.write( value      & 0x7F);
			return;
		}
		// 4バイト全部を使う場合は4バイト目に8ビット全てを押し込む
		if (value < 0x40000000) {
			// In the four-byte form the last byte holds a full 8 bits, so the first three bytes
			// carry the bits from position 8 upward.
			out.write(0x80 | ((value>>22) & 0x7F));
			out.write(0x80 | ((value>>15) & 0x7F));
			out.write(0x80 | ((value>> 8) & 0x7F));
			out.write( value      & 0xFF);
			return;
		}

		throw new IllegalArgumentException("Out of Range: " + value);
	}




	/**
	 * 文字列またはその参照をエンコードします。
	 * @param amfString
	 * @throws IOException
	 */
	public final void writeStringOrReference(final String amfString) throws IOException {

		// Empty and null strings are never pooled or referenced; they always take the single byte
		// 0x01.
		if (amfString == null || amfString.length() == 0) {
			// 空文字列
			out.write(EMPTY_STRING);
			return;
		}

		// The pool is searched by equals, so any equal string written earlier, whether as a value,
		// key or class name, is reused.
		int refNumber = stringPool.getIndex(amfString);
		// References keep the low bit clear; for example, pooled string 3 is written as U29 6.
		if (refNumber >= 0) {
			// 既に出現している参照なので参照番号を変数エンコードで出力後、処理を終了する
			writeU29(refNumber << 1);
			return;
		}

		// 未だ出現していない文字列の場合、プレーンテキストで書き込んだ後にプールに追加する
		writeStringAsUTF8(amfString);
		// The string is pooled only after its bytes are written, so its index counts the strings
		// written inline before it.
		stringPool.save(amfString);
	}


	/**
	 * 文字列をUTF-8形式で続きに書き込む
	 * @param sequence
	 * @throws IOException
	 */
	private void writeStringAsUTF8(final String sequence) throws IOException {

		// シーケンスの長さ : unicode文字を3バイトUTF8でエンコードしても収まるバイト数を用意する
		int sequenceLength = sequence.length();

		// A BMP char needs at most 3 bytes and a surrogate pair needs 4 bytes for two chars, so 3
		// bytes per char, plus 24 spare, always fits. The buffer grows as needed but never
		// shrinks.
		byte keep[] = keepBytes;

		if (keep == null || keep.length < sequenceLength*3) {
			keep = new byte[sequenceLength*3+24];
			// 一度確保したバッファは次回以降も使いまわす
			keepBytes = keep;
		}

		// idx counts the encoded bytes; for example, "é" (U+00E9) becomes 0xC3 0xA9, so the header
		// written after the loop is (2<<1)|1 = 5.
		int idx = 0;
		int i = 0;
		// 文字の数だけループ
		while (i<sequenceLength) {
			int c = sequence.charAt(i++);
			// A high surrogate at the very end is not paired and is written in the three-byte
			// form.
			if (c >= 0xD800 && c <= 0xDBFF && i != sequenceLength) {
				// 上位サロゲートの次の文字は常に読み飛ばす
				final char low = sequence.charAt(i++);
				if (low >= 0xDC00 && low <= 0xDFFF) {
					// A valid pair combines into a single code point above 0xFFFF, which takes the
					// four-byte branch.
					c = 0x10000 + ((c & 0x3FF) << 10 | (low & 0x3FF));
				}
			}
			if (c <= 0x007F) {
				keep[idx++] = (byte)c;

			} else if (c <= 0x07FF) {
				keep[idx++] = (byte)(0xC0 | ((c >>> 6) & 0x1F));
				keep[idx++] = (byte)(0x80 | ( c        & 0x3F));

			} else if (c <= 0xFFFF) {
				keep[idx++] = (byte)(0xE0 | ( c >>> 12) & 0x0F);
				keep[idx++] = (byte)(0x80 | ((c >>> 6 ) & 0x3F));
				keep[idx++] = (byte)(0x80 | ( c         & 0x3F));

			} else if (c <= 0x10FFFF){
				keep[idx++] = (byte)(0xF0 | ((c >>> 18) & 0x07));
				keep[idx++] = (byte)(0x80 | ((c >>> 12) & 0x3F));
				keep[idx++] = (byte)(0x80 | ((c >>> 6 ) & 0x3F));
				keep[idx++] = (byte)(0x80 | ( c         & 0x3F));

			} else {
				throw new IllegalArgumentException();
			}
		}

		// 文字列の実際のstreamでのバイト数
		writeU29(((idx << 1) | MASK_INT));
		// 文字列データを実際に書き込み
		out.write(keep, 0, idx);
	}




	/**
	 * AmfEncoderを作成します
	 * @param stream 書き込み対象ストリーム
	 */
	public AmfEncoder(OutputStream stream) {
		// Uses the shared default option, so that option's encoder table and verbose flag apply.
		this(stream, AmfEncoderOption.getDefault());
	}


	public AmfEncoder(OutputStream stream, AmfEncoderOption option) {
		this.option = option;
		this.verbose = option.isVerbose();
		out = stream;
		path = new PathStack(" => ", false);
	}




	// ------------------------------------------------------------------------
	//
	// implements ObjectOutput
	//
	// ------------------------------------------------------------------------





	@Override
	public void writeBoolean(boolean v) throws IOException {
		// The ObjectOutput methods write raw bytes with no AMF type marker, in big-endian order as
		// DataOutput specifies.
		out.write(v ? 0x01 : 0x00);
	}


	@Override
	public void writeByte(int v) throws IOException {
		out.write(v);
	}


	@Override
	public void writeBytes(String s) throws IOException {
		for (int i=0,l=s.length(); i<l; i++) {
			// Only the low 8 bits of each char are kept.
			out.write((byte)s.charAt(i));
		}
	}


	@Override
	public void writeChar(int v) throws IOException {
		out.write((byte)(v >>> 8));
		out.write((byte)v);
	}


	@Override
	public void writeChars(String s) throws IOException {
		for (int i=0,l=s.length(); i<l; i++) {
			char c = s.charAt(i);
			out.write((byte)(c >>> 8));
			out.write((byte)c);
		}
	}


	@Override
	public void writeDouble(double v) throws IOException {
		// writeAmfDouble relies on this method for its 8-byte big-endian payload.
		writeLong(Double.doubleToLongBits(v));
	}


	@Override
	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}


	@Override
	public void writeInt(int v) throws IOException {
		out.write((byte)(v >>> 24));
		out.write((byte)(v >>> 16));
		out.write((byte)(v >>>  8));
		out.write((byte)v);
	}


	@Override
	public void writeLong(long v) throws IOException {
		out.write((byte)(v >>> 56));
		out.write((byte)(v >>> 48));
		out.write((byte)(v >>> 40));
		out.write((byte)(v >>> 32));
		out.write((byte)(v >>> 24));
		out.write((byte)(v >>> 16));
		out.write((byte)(v >>> 8));
		out.write((byte)v);
	}


	@Override
	public void writeShort(int v) throws IOException {
		out.write((byte)(v >>> 8));
		out.write((byte)v);
	}


	@Override
	public void writeUTF(String s) throws IOException {
		// Each char becomes 1 to 3 bytes of modified UTF-8: U+0000 takes two bytes (0xC0 0x80),
		// and each surrogate is encoded on its own as 3 bytes.
		int l = s.length();
		// バイトに変換
		byte[] data = new byte[l*3];
		int idx=0;
		for (int i=0; i<l; i++) {
			int c = s.charAt(i);
			if (c >= 0x0001 && c <= 0x007F) {
				data[idx++] = (byte)c;
			} else if (c > 0x07FF) {
				data[idx++] = (byte)((c >> 12) & 0xF | 0xE0);
				data[idx++] = (byte)((c >> 6 ) & 0x3F| 0x80);
				data[idx++] = (byte)((c      ) & 0x3F| 0x80);
			} else {
				data[idx++] = (byte)((c >> 6 ) & 0x1F| 0xC0);
				data[idx++] = (byte)((c      ) & 0x3F| 0x80);
			}
		}
		// The two-byte length prefix limits the encoded form to 65535 bytes; longer input throws
		// before any byte is written.
		if (idx > 0xFFFF) throw new UTFDataFormatException("Encoded string is too long("+idx+" bytes).");
		writeShort(idx);
		write(data, 0, idx);
	}


	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}


	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
	}


	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}



	@Override
	public void flush() throws IOException {
		out.flush();
	}



	@Override
	public void close() throws IOException {
		// Flushing and closing only touch the stream; the pools stay as they are.
		out.close();
	}


	/** 初期化を遅延させるMapラッパ */
	private static abstract class DelayInitializationPool<T> {
		/** 既に参照された構造体マップ */
		private Map<T, Integer> map;
		/** 構造体に与える現時点の参照インデックス */
		private int index;
		/** 初期化されているかのフラグ */
		private boolean initialized;


		/** 初期化 */
		abstract Map<T, Integer> initialize();


		/**
		 * オブジェクトに対する格納済みインデックスを取得する。
		 * @param object
		 * @return マップに無ければ-1
		 */
		public int getIndex(T object) {
			// The map is created on first use, so a pool that is never touched allocates nothing;
			// an object not in the map gives -1.
			init();
			Integer i = map.get(object);
			if (i == null) return -1;
			return i;
		}


		/**
		 * オブジェクトとインデックスをペアでマップに保存する
		 * @param complex
		 */
		public void save(T complex) {
			init();
			// A value saved twice keeps its first index but still advances the counter, so
			// numbering counts every save, not every distinct key.
			if (map.containsKey(complex)) {
				index++;
			} else {
				map.put(complex, index++);
			}
		}

		private void init() {
			if (initialized) return;
			map = initialize();
			initialized = true;
		}

		/**
		 * 登録サイズを取得する
		 * @return
		 */
		public int size() {
			// This is the number of saves, which can exceed the number of entries in the map.
			return index;
		}
	}

	private static final class ComplexPool extends DelayInitializationPool<Object> {
		@Override
		Map<Object, Integer> initialize() {
			// Matches by reference identity, not equals.
			return new IdentityHashMap<Object, Integer>(64);
		}
	}


	private static final class StringPool extends DelayInitializationPool<String> {
		@Override
		Map<String, Integer> initialize() {
			// Matches by String.equals.
			return new HashMap<String, Integer>(64);
		}
	}

	private static final class TraitsPool extends DelayInitializationPool<TraitsInfo> {
		@Override
		Map<TraitsInfo, Integer> initialize() {
			return new HashMap<TraitsInfo, Integer>(10);
		}
	}


}
