/*
 * Builds one save file with SolFile and checks both readers on it. Main, run as a program, must
 * print the root object as a Java map, while SolToJson must return it as JSON. NaN is the value
 * the two readers present differently.
 */
package jp.sellalin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ee.Belderex.SpotlightRoomEscape2.services.utils.SolToJson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The .sol dump (Main) and the app's reader of the same file (SolToJson). */
public class SolDumpTest {

    /**
     * LinkedHashMap fixes the key order, and the exact text expected from Main depends on that
     * order.
     */
    private static Map<String, Object> root() {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("level", 4);
        // JSON has no NaN, so SolToJson yields null here while Main prints NaN.
        root.put("best", Double.NaN);
        root.put("items", Arrays.asList("key"));
        return root;
    }

    @Test
    public void mainPrintsTheRootObjectOfTheFileItNames() throws Exception {
        // Main reads a Windows path; on Linux that is a plain file name in the working folder.
        File sol = new File("C:\\Users\\user\\Downloads\\1.sol");
        Files.write(sol.toPath(), SolFile.bytes("save", root()));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer; the finally block puts System.out back
        // and deletes the file even when Main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(out);
            sol.delete();
        }
        // trim drops the line break that follows the printed map.
        assertEquals("{level=4, best=NaN, items=[key]}", printed.toString().trim());
    }

    @Test
    public void solToJsonGivesTheRootObjectWithNaNAsNull() throws Exception {
        JSONObject json = SolToJson.get(new ByteArrayInputStream(SolFile.bytes("save", root())));
        assertEquals(4, json.getInt("level"));
        assertTrue(json.isNull("best"));
        assertEquals("key", json.getJSONArray("items").getString(0));
    }
}
