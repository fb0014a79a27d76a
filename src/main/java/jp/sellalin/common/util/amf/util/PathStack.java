package jp.sellalin.common.util.amf.util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * AMF エンコード/デコード中のパス情報を管理するクラスです。
 *
 */
public class PathStack {
	/** パス情報を保持するためのスタック */
	private ArrayList<Object> stack = new ArrayList<Object>();
	/** 現在の階層位置 */
	private int level = 0;
	/** プロパティ名とメッセージを区切るセパレータ */
	private String separator;
	/** デバッグフラグ */
	private boolean debug;
	/** デバッグ情報出力先 */
	private PrintStream out;

	/**
	 * {@link PathStack} を構築します。デバッグ出力先には system.out が割り当てられます。
	 * @param separator プロパティ名とメッセージを区切る文字列
	 * @param debug デバッグフラグ
	 */
	public PathStack(String separator, boolean debug) {
		// Passing null selects System.out.
		this(separator, debug, null);
	}

	/**
	 * {@link PathStack} を構築します。デフォルトではセパレータはスペース、デバッグフラグは false です。
	 */
	public PathStack() {
		this(" ", false, null);
	}

	/**
	 * {@link PathStack} を構築します。
	 * @param separator プロパティ名とメッセージを区切る文字列
	 * @param debug デバッグフラグ
	 * @param out デバッグ情報出力先
	 */
	public PathStack(String separator, boolean debug, PrintStream out) {
		this.separator = separator;
		this.debug = debug;
		this.out = out == null ? System.out : out;
	}

	/**
	 * メッセージを出力します。
	 * @param message 出力する文字列
	 * @throws IOException 出力に失敗した場合
	 */
	public void logMessage(String message) throws IOException {
		// Indents two spaces for each level.
		for (int i = level; i > 0; i--) {
			out.print("  ");
		}
		// Empty only at the root or when nothing has been pushed.
		String lastToken = getLastToken();
		if (lastToken.length() != 0) {
			out.print(lastToken);
			out.print(separator);
		}
		out.println(message);
	}

	/**
	 * スタック上の文字列からパスを取得します。
	 * @see #toString()
	 */
	private String getLastToken() {
		StringBuilder buffer = new StringBuilder();
		Object token;

		// Walks back to the nearest property name. Example: stack ["items", 2, 0] gives
		// "items[2][0]".
		for (int i = level - 1; i >= 0; i--) {
			token = stack.get(i);
			if (token instanceof String) {
				buffer.insert(0, token);
				return buffer.toString();
			}
			buffer.insert(0, "[" + token + "]");
		}
		return buffer.toString();
	}

	/**
	 * スタックにプロパティ名を push します。
	 * @param propertyName プロパティ名
	 */
	public void pushProperty(String propertyName) {
		if (propertyName == null) {
			throw new IllegalArgumentException("Property must not be Null at \"" + toString() + "\".");
		}
		// Inserts at level rather than appending, so the list is ordered by depth.
		stack.add(level++, propertyName);
	}

	/**
	 * スタックにインデクスを push します。
	 * @param index コレクションやマップのインデクス
	 */
	public void pushIndex(int index) {
		stack.add(level++, index);
	}

	/**
	 * スタックからプロパティ名を pop します。
	 * @param propertyName push したプロパティ名
	 */
	public void popProperty(String propertyName) {
		// The removed entry is always the top one. The name is only checked in debug mode, so a
		// mismatched pop goes unnoticed otherwise.
		Object token = stack.remove(--level);
		if (this.debug && !token.equals(propertyName)) {
			throw new IllegalStateException("Expected \"" + token + "\", But \"" + propertyName + "\" at \""
					+ toString() + "\".");
		}
	}

	/**
	 * スタックからインデクスを pop します。
	 * @param index push したインデクス
	 */
	public void popIndex(int index) {
		Object token = stack.remove(--level);
		// In debug mode the int is boxed so that equals can compare it with the stored Integer.
		if (this.debug && !token.equals(index)) {
			throw new IllegalStateException("Expected " + token + ", But " + index + " at \"" + toString()
					+ "\".");
		}
	}

	/**
	 * 現在のレベルを返します。
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * 現在のスタック状態からパスを取得します。
	 */
	@Override
	public String toString() {
		// Reads the whole list, not just up to level. Example: ["a", 3, "b"] gives "a[3].b".
		if (stack.isEmpty()) {
			return "<root>";
		}
		StringBuilder buffer = new StringBuilder();
		Object object;

		for (Iterator<Object> i = stack.iterator(); i.hasNext(); ) {
			object = i.next();
			if (object instanceof String) {
				if (buffer.length() != 0) {
					buffer.append('.');
				}
				buffer.append((String)object);
				continue;
			}
			// Any entry that is not a String was pushed by pushIndex and is an Integer.
			buffer.append('[');
			buffer.append((Integer)object);
			buffer.append(']');
		}
		return buffer.toString();
	}
}
