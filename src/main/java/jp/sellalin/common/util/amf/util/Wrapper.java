/*
 * Holds one object and unwraps nested IWrappers, so a Wrapper holding a Wrapper holding X returns
 * X from getInstance.
 */
package jp.sellalin.common.util.amf.util;

/**
 * オブジェクトラップ用クラス
 *
 */
public class Wrapper implements IWrapper {
	private Object instance;

	public Object getInstance() {
		return instance instanceof IWrapper ? ((IWrapper)instance).getInstance() : instance;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}
}
