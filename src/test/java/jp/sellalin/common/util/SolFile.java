/*
 * Builds the file in memory in two passes. The body goes into its own buffer first so that its
 * length is known. A second buffer then takes the two-byte marker, that length and the body.
 */
package jp.sellalin.common.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jp.sellalin.common.util.amf.AmfEncoder;

/** Makes a Flash .sol file: the header, the name, the AMF3 version, then one name and its object in AMF3. */
public final class SolFile {

    private SolFile() {
    }

    public static byte[] bytes(String name, Object root) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeBytes("TCSO");
        out.write(new byte[] {0, 4, 0, 0, 0, 0});
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // The length is a two-byte big-endian count of UTF-8 bytes, not characters, so a non-ASCII
        // name still gets the correct prefix.
        out.writeShort(nameBytes.length);
        out.write(nameBytes);
        out.write(new byte[] {0, 0, 0, 3});
        // The encoder writes through the same DataOutputStream, so its bytes follow the header in
        // body.
        AmfEncoder amf = new AmfEncoder(out);
        amf.writeStringOrReference(name);
        amf.writeObject(root);
        amf.write(0);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(file);
        header.write(new byte[] {0x00, (byte) 0xBF});
        // The length covers the body only, not the two marker bytes or these four length bytes.
        header.writeInt(body.size());
        body.writeTo(file);
        return file.toByteArray();
    }
}
