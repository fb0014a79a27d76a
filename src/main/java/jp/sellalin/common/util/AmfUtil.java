package jp.sellalin.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import jp.sellalin.common.util.amf.AmfDecoder;
import jp.sellalin.common.util.amf.AmfDecoderOption;
import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.AmfEncoderOption;

/**
 * AMF形式の文字列とオブジェクトの間で相互変換を行うユーティリティ・クラスです。
 * @see AmfEncoder
 * @see AmfDecoder
 */
public final class AmfUtil {

  /** ユーティリティ・クラスのためインスタンス化禁止 */
  private AmfUtil() {
  }

  // デコード系メソッド群

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列が格納された入力ストリーム
   * @param type AMF形式からJavaオブジェクトへの変換先の型
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static <T> T decode(final InputStream amfData, final Type type) {
    try {
      // The decoder is built per call and never closed here, so the caller keeps ownership of the
      // stream and must close it.
      return new AmfDecoder(amfData).readObject(type);
    } catch (final IOException e) {
      // Checked IOException is wrapped so every decode overload can be called without a throws
      // clause; the cause is kept for diagnosis.
      throw new RuntimeException("Failed to decode.", e);
    }
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列が格納された入力ストリーム
   * @param clazz AMF形式からJavaオブジェクトへの変換先のクラス
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static <T> T decode(final InputStream amfData, final Class<? extends T> clazz) {
    // The cast to Type picks the Type overload; without it this call would resolve back to itself
    // and recurse.
    return decode(amfData, (Type) clazz);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列が格納された入力ストリーム
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static Object decode(final InputStream amfData) {
    // Object.class as target lets the decoder choose the Java type from the AMF data.
    return decode(amfData, Object.class);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列のバイト列
   * @param type AMF形式からJavaオブジェクトへの変換先の型
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static <T> T decode(final byte[] amfData, final Type type) {
    // A ByteArrayInputStream needs no closing, so wrapping the array here leaves nothing open.
    return decode(new ByteArrayInputStream(amfData), type);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列のバイト列
   * @param clazz AMF形式からJavaオブジェクトへの変換先のクラス
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static <T> T decode(final byte[] amfData, final Class<? extends T> clazz) {
    return decode(amfData, (Type) clazz);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列のバイト列
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static Object decode(final byte[] amfData) {
    return decode(new ByteArrayInputStream(amfData), Object.class);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列が格納された入力ストリーム
   * @param type AMF形式からJavaオブジェクトへの変換先の型
   * @param option デコードのオプション
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static <T> T decode(final InputStream amfData, final Type type,
      final AmfDecoderOption option) {
    try {
      // Same as the option-less path, but the option is handed to the decoder; the stream is left
      // open for the caller.
      return new AmfDecoder(amfData, option).readObject(type);
    } catch (final IOException e) {
      throw new RuntimeException("Failed to decode.", e);
    }
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列が格納された入力ストリーム
   * @param clazz AMF形式からJavaオブジェクトへの変換先のクラス
   * @param option デコードのオプション
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static <T> T decode(final InputStream amfData, final Class<? extends T> clazz,
      final AmfDecoderOption option) {
    // The cast to Type selects the Type overload and avoids self-recursion.
    return decode(amfData, (Type) clazz, option);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列が格納された入力ストリーム
   * @param option デコードのオプション
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static Object decode(final InputStream amfData, final AmfDecoderOption option) {
    return decode(amfData, Object.class, option);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列のバイト列
   * @param type AMF形式からJavaオブジェクトへの変換先の型
   * @param option デコードのオプション
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static <T> T decode(final byte[] amfData, final Type type,
      final AmfDecoderOption option) {
    return decode(new ByteArrayInputStream(amfData), type, option);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列のバイト列
   * @param clazz AMF形式からJavaオブジェクトへの変換先のクラス
   * @param option デコードのオプション
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static <T> T decode(final byte[] amfData, final Class<? extends T> clazz,
      final AmfDecoderOption option) {
    return decode(amfData, (Type) clazz, option);
  }

  /**
   * AMF形式からJavaオブジェクトへ変換する。
   * 
   * @param amfData AMF形式の文字列のバイト列
   * @param option デコードのオプション
   * @return Javaオブジェクト
   * @exception RuntimeException デコードに失敗した場合
   */
  public static Object decode(final byte[] amfData, final AmfDecoderOption option) {
    return decode(new ByteArrayInputStream(amfData), Object.class, option);
  }

  // エンコード系メソッド群

  /**
   * JavaオブジェクトからAMF形式への変換を行う。
   * 
   * @param out 変換したAMF文字列の出力先となる出力ストリーム
   * @param obj 変換するJavaオブジェクト
   * @exception RuntimeException エンコードに失敗した場合
   */
  public static void encode(final OutputStream out, final Object obj) {
    try {
      // The encoder is neither flushed nor closed here; data buffered by the caller's stream
      // reaches its target only when the caller flushes or closes it.
      new AmfEncoder(out).writeObject(obj);
    } catch (final IOException e) {
      // Checked IOException is wrapped so encode can be used without a throws clause.
      throw new RuntimeException("Failed to encode.", e);
    }
  }

  /**
   * JavaオブジェクトからAMF形式への変換を行う。
   * 
   * @param obj 変換するJavaオブジェクト
   * @return 変換されたAMF文字列
   * @exception RuntimeException エンコードに失敗した場合
   */
  public static byte[] encode(final Object obj) {
    // An in-memory stream grows as needed, so the whole encoded result fits without a size known
    // in advance.
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    encode(out, obj);

    // Read only after encode returns, so the array holds the complete output; on failure the
    // exception skips this line.
    return out.toByteArray();
  }

  /**
   * JavaオブジェクトからAMF形式への変換を行う。
   * 
   * @param out 変換したAMF文字列の出力先となる出力ストリーム
   * @param obj 変換するJavaオブジェクト
   * @param option エンコードのオプション
   * @exception RuntimeException エンコードに失敗した場合
   */
  public static void encode(final OutputStream out, final Object obj,
      final AmfEncoderOption option) {
    try {
      // Same as the option-less path with the option passed through; the caller still owns the
      // stream.
      new AmfEncoder(out, option).writeObject(obj);
    } catch (final IOException e) {
      throw new RuntimeException("Failed to encode.", e);
    }
  }

  /**
   * JavaオブジェクトからAMF形式への変換を行う。
   * 
   * @param obj 変換するJavaオブジェクト
   * @param option エンコードのオプション
   * @return 変換されたAMF文字列
   * @exception RuntimeException エンコードに失敗した場合
   */
  public static byte[] encode(final Object obj, final AmfEncoderOption option) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    encode(out, obj, option);

    return out.toByteArray();
  }

}
