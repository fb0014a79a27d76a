/*
 * Writes .sol files with SolFile.bytes where the activity looks for shared objects, then asks for
 * a slot through getSharedObject and reads the JSON data in the handleSharedObject answer.
 */
package ee.Belderex.SpotlightRoomEscape2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.sellalin.common.util.SolFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** getSharedObject: the .sol file of a slot, as JSON. */
@RunWith(RobolectricTestRunner.class)
public class SavedObjectTest {
    private final AppHost host = new AppHost();

    private void writeSol(String path, Map<String, Object> root) throws Exception {
        // The folder under the app's data dir where slot files are read; path is taken relative to
        // #SharedObjects.
        File file = new File(host.activity.getApplicationInfo().dataDir
                + "/ee.Belderex.SpotlightRoomEscape2/Local Store/#SharedObjects/" + path);
        file.getParentFile().mkdirs();
        // The parent folders come from the mkdirs above, and Files.write creates or overwrites the
        // file.
        Files.write(file.toPath(), SolFile.bytes("save", root));
    }

    @Test
    public void theSlotsSolFileComesBackAsJson() throws Exception {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("level", 3);
        // A list comes back as a JSON array in the same order, so index 1 is lamp.
        root.put("items", Arrays.asList("key", "lamp"));
        writeSol("save.sol", root);

        host.send("{action:'getSharedObject', slotName:'save'}");
        JSONObject data = host.answer("handleSharedObject").getJSONObject("data");
        assertEquals(3, data.getInt("level"));
        assertEquals("lamp", data.getJSONArray("items").getString(1));
    }

    @Test
    public void aLongSlotNameIsReadFromTheSplitPath() throws Exception {
        // A 30-character name; the file is stored as a folder named from its first three
        // characters plus # and a file named by the remaining 27.
        String slot = "abc" + "defghijklmnopqrstuvwxyz0123";
        // Copied into a LinkedHashMap because Map.of("level", 7) is a Map<String, Integer>, which
        // writeSol's Map<String, Object> parameter does not accept; the diamond takes its types
        // from that parameter.
        writeSol("abc#/defghijklmnopqrstuvwxyz0123.sol", new LinkedHashMap<>(Map.of("level", 7)));

        host.send("{action:'getSharedObject', slotName:'" + slot + "'}");
        assertEquals(7, host.answer("handleSharedObject").getJSONObject("data").getInt("level"));
    }

    @Test
    public void aMissingFileGivesNullData() throws Exception {
        host.send("{action:'getSharedObject', slotName:'nothing'}");
        // A slot with no file still gives one answer, with data null.
        assertTrue(host.answer("handleSharedObject").isNull("data"));
    }
}
