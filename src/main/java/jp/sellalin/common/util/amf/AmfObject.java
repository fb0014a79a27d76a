package jp.sellalin.common.util.amf;

import java.util.LinkedHashMap;

/**
 * AMFの連想配列となるオブジェクト
 */
public class AmfObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 8339479700050979524L;
	private String className;
	/**
	 * 初期化容量を指定して作成します。
	 * @param className クラス名
	 * @param size マップの初期サイズ
	 */
	public AmfObject(String className, int size) {
		super(size);
		this.className = className;
	}
	/**
	 * クラス名を指定して作成します。
	 * @param className クラス名
	 */
	public AmfObject(String className) {
		this.className = className;
	}


	/**
	 * クラス名未指定として作成します。
	 */
	public AmfObject() {
		// A null class name marks an object with no class name set.
		className = null;
	}



	/**
	 * クラス名を取得します。
	 * @return クラス名
	 */
	public String getClassName() {
		return className;
	}


}
