package ee.Belderex.SpotlightRoomEscape2.services.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Map;

import jp.sellalin.common.util.amf.AmfDecoder;

import org.json.JSONObject;

public class SolToJson {


	/**
	 * Returns null if the data ends early. Other read or parse errors are thrown to the caller.
	 */
	public static JSONObject get(InputStream in) throws Exception {
		DataInputStream din = new DataInputStream(in);
		din.skip(16); /* skip the fixed-size file header */
		// The name length is an unsigned big-endian 16-bit count of bytes to skip.
		int numOfSkipBytes = din.readUnsignedShort();
		din.skip(numOfSkipBytes + 3 /* skip the name and the padding after it */);
		din.readUnsignedByte(); //read format version: 0 - AMF0, 3 - AMF3
		AmfDecoder amf = new AmfDecoder(din);
		try {
			// The name is read again as an AMF string before the root object, which must be a map.
			amf.readAmfString();
			Map<String,Object> data = (Map<String, Object>) amf.readObject();
			amf.readByte(); /* read a single byte to get the end of file. */

			/* NaN is written as a literal and then replaced with null. */
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues()
					.create();
			String gsonJson = gson.toJson(data);
			// Plain JSON has no NaN, so JSONObject would reject it.
			gsonJson = gsonJson.replaceAll("NaN", "null");

			return new JSONObject(gsonJson);
		} catch(EOFException eofe) {
			eofe.printStackTrace();
			return null;
		} finally {
			amf.close();
		}
	}


}
