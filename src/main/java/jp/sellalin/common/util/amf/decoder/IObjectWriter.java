/*
 * Supplies the target that a decoded associative array or object is written into, chosen by target
 * type and AMF class alias.
 */
package jp.sellalin.common.util.amf.decoder;

import java.io.IOException;
import java.lang.reflect.Type;

import jp.sellalin.common.util.amf.AmfDecoder;
import jp.sellalin.common.util.amf.util.IWrapper;

public interface IObjectWriter {

    /**
     * 連想配列の書き込み先を取得する
     * @param heteroType 変換先の型
     * @param alias AMFのクラス名
     */
    IObjectProxy getObjectProxy(Type heteroType, String alias);

    /**
     * Wraps the object being filled: it gives each property's type by name, sets properties by
     * name, and offers readExternal, which reads from the decoder.
     */
    public interface IObjectProxy extends IWrapper {

        Type getPropertyType(String propertyName);

        void setProperty(String propertyName, Object value);

        void readExternal(AmfDecoder decoder) throws IOException;

        boolean isExternalizable();
    }
}
