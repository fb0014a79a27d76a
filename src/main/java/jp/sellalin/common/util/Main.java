package jp.sellalin.common.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.util.Map;

import jp.sellalin.common.util.amf.AmfDecoder;

public class Main {

  public static void main(final String[] args) throws Exception {
    DataInputStream sr = new DataInputStream(new FileInputStream("C:\\Users\\user\\Downloads\\1.sol"));
    // skip the header part of the .sol file
    sr.skip(16);
    // The length prefix is a two-byte unsigned big-endian value, so the skipped name can be 0 to
    // 65535 bytes.
    sr.skip(sr.readUnsignedShort());
    sr.skip(3);
    sr.readUnsignedByte();

    AmfDecoder sr2 = new AmfDecoder(sr);

    try {
    sr2.readAmfString();
    Map<String, Object> tempMap = (Map<String, Object>) sr2.readObject();
    // Reads the single byte that follows the value.
    sr2.readByte();

    System.out.println(tempMap);
    } catch(EOFException e) {
      // Running out of data ends the program without printing; the finally block still closes the
      // decoder.
      return;
    } finally {
      sr2.close();
    }

  }

}
