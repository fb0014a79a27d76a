/*
 * Skips the header bytes of a local .sol file, then reads a string, a map and one trailing byte,
 * in that order, from a single AmfDecoder, and prints the map.
 */
package jp.sellalin.common.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.util.Map;

import jp.sellalin.common.util.amf.AmfDecoder;

public class Main {

  public static void main(final String[] args) throws Exception {
    DataInputStream din = new DataInputStream(new FileInputStream("C:\\Users\\user\\Downloads\\1.sol"));
    // skip the header part of the .sol file
    din.skip(16);
    // The unsigned 16-bit value just read gives the length of the block skipped next.
    din.skip(din.readUnsignedShort());
    din.skip(3);
    din.readUnsignedByte();

    AmfDecoder amf = new AmfDecoder(din);

    try {
    amf.readAmfString();
    Map<String, Object> tempMap = (Map<String, Object>) amf.readObject();
    amf.readByte();

    System.out.println(tempMap);
    } catch(EOFException e) {
      return;
    } finally {
      amf.close();
    }

  }

}
