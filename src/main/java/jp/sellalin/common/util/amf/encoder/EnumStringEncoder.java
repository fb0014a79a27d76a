/*
 * Writes an enum as an AMF string taken from toString, so a constant that overrides toString is
 * written with that text instead of its name.
 */
package jp.sellalin.common.util.amf.encoder;

import java.io.IOException;

import jp.sellalin.common.util.amf.AmfEncoder;

/**
 * Enum を文字列として書き込むエンコーダ
 *
 */
public class EnumStringEncoder implements IEncoder<Enum<?>> {
	public void encode(AmfEncoder encoder, Enum<?> value) throws IOException {
		encoder.writeAmfString(value.toString());
	}
}
