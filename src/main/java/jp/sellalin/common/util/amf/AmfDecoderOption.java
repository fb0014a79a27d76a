/*
 * Holds the settings used when decoding AMF: the writers that build decoded objects and arrays, a
 * Converter for target-type conversion, and a verbose flag. The no-argument constructor pairs new
 * default writers with the shared default Converter.
 */
package jp.sellalin.common.util.amf;

import jp.sellalin.common.util.amf.decoder.ArrayWriter;
import jp.sellalin.common.util.amf.decoder.IArrayWriter;
import jp.sellalin.common.util.amf.decoder.IObjectWriter;
import jp.sellalin.common.util.amf.decoder.ObjectWriter;

public class AmfDecoderOption {
	/**
	 * Shared instance: calling setVerbose on it changes the flag for every caller of getDefault.
	 */
	private static final AmfDecoderOption DEFAULT_OPTION = new AmfDecoderOption();
	public static AmfDecoderOption getDefault() {
		return DEFAULT_OPTION;
	}
	private boolean verbose = false;
	private IArrayWriter arrayWriter;
	private IObjectWriter objectWriter;
	private Converter converter;

	public AmfDecoderOption(IObjectWriter objectWriter, IArrayWriter arrayWriter, Converter converter) {
		this.arrayWriter = arrayWriter;
		this.objectWriter = objectWriter;
		this.converter = converter;
	}
	public AmfDecoderOption() {
		this(new ObjectWriter(), new ArrayWriter(), Converter.getDefault());
	}


	/**
	 * 連想配列を書き込むオブジェクトを取得する
	 * @return
	 */
	public IObjectWriter getObjectWriter() {
		return this.objectWriter;
	}


	public IArrayWriter getArrayWriter() {
		return this.arrayWriter;
	}


	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Delegates to the Converter, so a null value, or a value already of the requested class,
	 * comes back unchanged.
	 */
	public <T> T conver(Class<T> clazz, Object value) {
		return converter.convert(clazz, value);
	}

}
