/*
 * Supplies the target that a decoded array is written into, given the target type and the element
 * count.
 */
package jp.sellalin.common.util.amf.decoder;

import java.lang.reflect.Type;

import jp.sellalin.common.util.amf.util.IWrapper;

public interface IArrayWriter {

    /**
     * 配列の書き込み先を取得する
     * @param type 変換先の型
     * @param len 要素数
     */
    IArrayProxy getArrayProxy(Type type, int len);

    /**
     * Wraps the array being built: it exposes the element type and accepts elements one by one,
     * plus a size.
     */
    public interface IArrayProxy extends IWrapper {

        Type getElementType();

        void addElement(Object value);

        void setSize(int size);
    }
}
