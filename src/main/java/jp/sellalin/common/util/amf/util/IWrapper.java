/*
 * Gives get and set access to one wrapped object.
 */
package jp.sellalin.common.util.amf.util;

/**
 * オブジェクトラップ用インタフェース
 *
 */
public interface IWrapper {
	Object getInstance();

	void setInstance(Object instance);
}
