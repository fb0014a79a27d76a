/*
 * Round-trip tests for AmfUtil's AMF3 encoding and decoding. Each value goes through encode and
 * then decode, either untyped, where the decoder picks the Java types, or against a target Type
 * built with TypeUtil, where it converts to that type. The static block allows Item and Point in
 * the shared default ObjectWriterOption before any test runs, so both come back as their own
 * classes, while Box, never allowed, comes back as an AmfObject. The last test writes bytes by
 * hand with AmfEncoder to feed dictionary, vector and XML markers straight to the decoder.
 */
package jp.sellalin.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.sellalin.common.util.amf.AmfEncoder;
import jp.sellalin.common.util.amf.AmfObject;
import jp.sellalin.common.util.amf.decoder.ObjectWriterOption;

import org.junit.Test;

public class AmfUtilTest {

    /** BLUE has a body of its own, so its class is not the enum's. */
    public enum Color { RED, BLUE { } }

    static {
        // This changes the shared default option, so the allowance lasts for the whole JVM and
        // holds in every test here; Box, which is left out, shows what an unlisted class turns
        // into.
        ObjectWriterOption.getDefault().allowClass(Item.class);
        ObjectWriterOption.getDefault().allowClass(Point.class);
    }

    /**
     * Private fields behind getters and setters sit beside public fields, so one round trip covers
     * both ways of reaching a property.
     */
    public static class Item {
        private String name;
        private int count;
        public Color color;
        public Date when;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Untyped, it decodes as a named AmfObject; typed with getParameterizedType, value is
     * converted to the type argument, for example 2.0 to Integer 2.
     */
    public static class Box<T> {
        public T value;
    }

    /**
     * Its state travels only through writeExternal and readExternal, so the reads must follow the
     * write order: the int first, then the object.
     */
    public static class Point implements Externalizable {
        int x;
        String label;

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeInt(x);
            out.writeObject(label);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            x = in.readInt();
            label = (String) in.readObject();
        }
    }

    private static Object roundTrip(Object value) {
        return AmfUtil.decode(AmfUtil.encode(value));
    }

    /**
     * T is inferred from wherever the result goes, so callers need no cast; only the Type argument
     * reaches the decoder and decides the conversion.
     */
    private static <T> T roundTrip(Object value, Type type) {
        return AmfUtil.decode(AmfUtil.encode(value), type);
    }

    /**
     * Arguments are read in pairs as key, value, key, value, and LinkedHashMap keeps that order in
     * the encoded bytes. An odd count fails with ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void scalarsComeBack() {
        // Covers the empty string, a character outside the BMP (a surrogate pair), doubles, both
        // booleans, and the small ints 0 and -1, which come back as Integer.
        for (Object value : new Object[] {"text", "", "日本語 \uD83D\uDE00", 1.5, true, false, 0, -1}) {
            assertEquals(value, roundTrip(value));
        }
        assertEquals(null, roundTrip(null));
        assertEquals(new Date(1234567890123L), roundTrip(new Date(1234567890123L)));
        // A byte array comes back as a byte[] rather than a list, which is why the cast works.
        assertArrayEquals(new byte[] {1, 2, (byte) 255}, (byte[]) roundTrip(new byte[] {1, 2, (byte) 255}));

        // A stream that hands over one byte a read still gives the whole byte array.
        byte[] amf = AmfUtil.encode(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) AmfUtil.decode(new FilterInputStream(new ByteArrayInputStream(amf)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping len at 1 means a decoder that trusted a single read call would be left
                // with a short array.
                return super.read(b, off, Math.min(len, 1));
            }
        }));
    }

    @Test
    public void integersPastTwentyNineBitsBecomeDoubles() {
        // AMF3 ints are 29-bit signed, so the range is -268435456 to 268435455. One step past
        // either end, for example 268435456 (2^28), is written as a double, and so is every long,
        // such as 5L.
        assertEquals(268435455, roundTrip(268435455));
        assertEquals(-268435456, roundTrip(-268435456));
        assertEquals(268435456.0, roundTrip(268435456));
        assertEquals(-268435457.0, roundTrip(-268435457));
        assertEquals(5.0, roundTrip(5L));
    }

    @Test
    public void aRepeatedStringIsWrittenOnceThenAsAReference() {
        List<String> twice = Arrays.asList("repeated", "repeated");
        byte[] amf = AmfUtil.encode(twice);
        // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte offsets. The
        // first and last index being equal means "repeated" appears only once in the bytes.
        String text = new String(amf, StandardCharsets.ISO_8859_1);
        assertEquals(text.indexOf("repeated"), text.lastIndexOf("repeated"));
        assertEquals(twice, AmfUtil.decode(amf));
    }

    @Test
    public void collectionsArraysAndMapsComeBack() {
        assertEquals(Arrays.asList(1, "two", 3.5), roundTrip(Arrays.asList(1, "two", 3.5)));
        Set<String> set = new LinkedHashSet<>(Arrays.asList("a", "b"));
        // Set equality ignores order, so this checks membership only; the Type makes the result a
        // set.
        assertEquals(set, roundTrip(set, TypeUtil.getCollectionType(LinkedHashSet.class, String.class)));
        // Untyped, an array comes back as a List; with String[].class or int[].class it comes back
        // as an array, including a primitive one.
        assertEquals(Arrays.asList("x", "y"), roundTrip(new String[] {"x", "y"}));
        assertArrayEquals(new String[] {"x", "y"}, roundTrip(new String[] {"x", "y"}, String[].class));
        assertArrayEquals(new int[] {4, 5}, roundTrip(new int[] {4, 5}, int[].class));

        Map<String, Object> map = map("level", 3, "name", "cellar", "nested", map("open", true));
        Object decoded = roundTrip(map);
        // assertEquals calls LinkedHashMap.equals, which requires the other side to be a Map, so
        // this also proves that AmfObject is one.
        assertTrue(decoded instanceof AmfObject);
        assertEquals(map, decoded);
    }

    @Test
    public void beansEnumsAndExternalizablesComeBack() {
        Item item = new Item();
        item.setName("lamp");
        item.setCount(2);
        item.color = Color.BLUE;
        item.when = new Date(1000L);
        // The cast succeeds only because Item is allowed in the static block.
        Item back = (Item) roundTrip(item);
        assertEquals("lamp", back.getName());
        assertEquals(2, back.getCount());
        assertEquals(Color.BLUE, back.color);
        assertEquals(new Date(1000L), back.when);

        // Untyped, an enum comes back as its name string, even BLUE, whose class is a subclass;
        // typed with Color.class, it comes back as the constant.
        assertEquals("RED", roundTrip(Color.RED));
        assertEquals("BLUE", roundTrip(Color.BLUE));
        assertEquals(Color.RED, roundTrip(Color.RED, Color.class));

        Point point = new Point();
        point.x = 7;
        point.label = "door";
        Point pointBack = (Point) roundTrip(point);
        assertEquals(7, pointBack.x);
        assertEquals("door", pointBack.label);
    }

    @Test
    public void aClassThatIsNotAllowedDecodesAsANamedAmfObject() {
        Box<String> box = new Box<>();
        box.value = "x";
        Object back = roundTrip(box);
        // This compares exact classes, so a subclass of AmfObject would fail the test.
        assertEquals(AmfObject.class, back.getClass());
        assertEquals(Box.class.getName(), ((AmfObject) back).getClassName());
        assertEquals("x", ((AmfObject) back).get("value"));
    }

    @Test
    public void theSameObjectTwiceDecodesToOneInstance() {
        Item item = new Item();
        // The second occurrence is encoded as a reference, so the decoded list holds one object
        // twice, which assertSame checks.
        List<?> back = (List<?>) roundTrip(Arrays.asList(item, item));
        assertTrue(back.get(0) instanceof Item);
        assertSame(back.get(0), back.get(1));
    }

    @Test
    public void typedDecodeConvertsToTheTargetTypes() {
        // The count arrives as the double 3.0 and must become the int 3; the string "RED" must
        // become Color.RED.
        Item item = roundTrip(map("name", "key", "count", 3.0, "color", "RED"), Item.class);
        assertEquals(3, item.getCount());
        assertEquals(Color.RED, item.color);

        List<Item> items = roundTrip(Arrays.asList(map("count", 1.0), map("count", 2.0)),
                TypeUtil.getCollectionType(ArrayList.class, Item.class));
        assertEquals(2, items.get(1).getCount());

        Map<String, Integer> counts = roundTrip(map("a", 1.0), TypeUtil.getMapType(HashMap.class, String.class, Integer.class));
        assertEquals(Integer.valueOf(1), counts.get("a"));

        Box<Integer> box = roundTrip(map("value", 2.0), TypeUtil.getParameterizedType(Box.class, Integer.class));
        assertEquals(Integer.valueOf(2), box.value);

        // The Type is an array of ArrayList<Integer>, so each inner list of doubles comes back as
        // a list of ints, for example [2.0, 3.0] as [2, 3].
        Object[] lists = roundTrip(Arrays.asList(Arrays.asList(1.0), Arrays.asList(2.0, 3.0)),
                TypeUtil.getGenericArrayType(TypeUtil.getCollectionType(ArrayList.class, Integer.class)));
        assertEquals(Arrays.asList(2, 3), lists[1]);
    }

    @Test
    public void aValueThatCannotBeConvertedFailsWithItsPath() {
        // "yesterday" cannot become a Date, and unknown is not a property of Item; each error
        // message must end with " at " followed by the failing name.
        assertFailsAt("when", map("when", "yesterday"));
        assertFailsAt("unknown", map("unknown", 1));
    }

    /**
     * The return inside the catch skips the final throw. Decoding without an exception fails the
     * test with the value in the message, and a message that lacks the path fails the assertTrue,
     * which reports that message.
     */
    private static void assertFailsAt(String path, Map<String, Object> value) {
        byte[] amf = AmfUtil.encode(value);
        try {
            AmfUtil.decode(amf, Item.class);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(" at " + path));
            return;
        }
        throw new AssertionError("decoded " + value);
    }

    @Test
    public void readsDictionariesVectorsAndXml() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AmfEncoder amf = new AmfEncoder(bytes);
        amf.write(0x11); // Dictionary of two entries, strong keys
        // A U29 header with its low bit set means inline data, with the count in the higher bits:
        // 2 << 1 | 1 gives 5, meaning two entries.
        amf.writeU29(2 << 1 | 1);
        amf.writeU29(0);
        // Keys and values alternate, and a key need not be a string: "a" maps to 1, and 2 maps to
        // "b".
        amf.writeObject("a");
        amf.writeObject(1);
        amf.writeObject(2);
        amf.writeObject("b");
        Map<Object, Object> dictionary = new LinkedHashMap<>();
        dictionary.put("a", 1);
        dictionary.put(2, "b");
        assertEquals(dictionary, AmfUtil.decode(bytes.toByteArray()));

        bytes.reset();
        amf = new AmfEncoder(bytes);
        amf.write(0x0d); // Vector.<int> of three, not fixed
        amf.writeU29(3 << 1 | 1);
        // A flag of 0 marks the vector as not fixed-length.
        amf.writeU29(0);
        for (int value : new int[] {1, -2, 3}) {
            amf.writeInt(value);
        }
        assertEquals(Arrays.asList(1, -2, 3), AmfUtil.decode(bytes.toByteArray()));
        // The same bytes decode to a List when untyped and to an int[] when int[].class is given.
        assertArrayEquals(new int[] {1, -2, 3}, AmfUtil.decode(bytes.toByteArray(), int[].class));

        bytes.reset();
        amf = new AmfEncoder(bytes);
        amf.write(0x10); // Vector.<Object> of two, with no element type name
        amf.writeU29(2 << 1 | 1);
        amf.writeU29(0);
        amf.writeStringOrReference("");
        amf.writeObject("x");
        amf.writeObject(5);
        assertEquals(Arrays.asList("x", 5), AmfUtil.decode(bytes.toByteArray()));

        bytes.reset();
        amf = new AmfEncoder(bytes);
        amf.write(0x09); // dense Array of four: XML, a string, a reference to each
        amf.writeU29(4 << 1 | 1);
        // The empty name ends the array's associative part, so only the four dense elements
        // follow.
        amf.writeStringOrReference("");
        amf.write(0x07);
        // The XML length uses the same inline U29 form: 4 << 1 | 1 gives 9, for the four UTF-8
        // bytes of "<a/>".
        amf.writeU29(4 << 1 | 1);
        amf.write("<a/>".getBytes(StandardCharsets.UTF_8));
        amf.writeObject("s");
        amf.writeObject("s"); // string reference #0
        amf.write(0x07);
        amf.writeU29(1 << 1); // object reference #1: the XML, after the array itself
        assertEquals(Arrays.asList("<a/>", "s", "s", "<a/>"), AmfUtil.decode(bytes.toByteArray()));
    }
}
