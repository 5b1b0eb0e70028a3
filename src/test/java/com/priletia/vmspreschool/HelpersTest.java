/*
 * Pins the fallbacks of the PubFun helpers, which give empty strings, nulls or a passed default
 * instead of throwing for bad JSON, numbers, cursor columns and paths. The tests also cover file
 * copying and EncryptDecryptUtils encoding and decoding. Each test starts from a reset process.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.MatrixCursor;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Before
    public void freshProcess() throws Exception {
        App.freshProcess();
    }

    @Test
    public void jsonReadsGiveEmptyOrNullInsteadOfFailing() throws Exception {
        JSONObject answer = PubFun.GetJsonObject("{\"result\":\"success\",\"PORT\":1009,\"data\":[{\"a\":1}]}");
        // A numeric JSON value is read back as its text, and a missing key or a null object gives
        // an empty string.
        assertEquals("1009", PubFun.GetJsonStr(answer, "PORT"));
        assertEquals("", PubFun.GetJsonStr(answer, "BANNER"));
        assertEquals("", PubFun.GetJsonStr(null, "result"));
        // Text that is not JSON gives null, as does an array key that is absent.
        assertNull(PubFun.GetJsonObject("No Internet"));
        assertNull(PubFun.GetJsonArray(answer, "rows"));
        assertEquals(1, PubFun.GetJsonArray(answer, "data").length());
    }

    @Test
    public void replaceAllTakesTextLiterallyAndIgnoresCase() {
        // The [<$>] and $ characters are matched and inserted literally rather than as regex
        // syntax. With true, case is ignored so both spellings are replaced; with false, the
        // upper-case placeholder is left alone.
        assertEquals("<b>x</b> and <b>x</b>", PubFun.replaceAll("[<$>]tag[<$>]", "<b>x</b>", "[<$>]tag[<$>] and [<$>]TAG[<$>]", true));
        assertEquals("file:///a$1/jquery.js", PubFun.replaceAll("%%s_htmlpath%%", "file:///a$1", "%%S_HTMLPATH%%/jquery.js", true));
        assertEquals("%%S_HTMLPATH%%", PubFun.replaceAll("%%s_htmlpath%%", "x", "%%S_HTMLPATH%%", false));
    }

    @Test
    public void textNumbersAndIntentsFallBackToTheirDefaults() {
        // Spaces are trimmed before parsing, and bad text or null returns the given default. The
        // long overload parses values past the int range, such as 3888000000.
        assertEquals(42, PubFun.IsNumeric(" 42 ", 0));
        assertEquals(-1, PubFun.IsNumeric("12a", -1));
        assertEquals(0L, PubFun.IsNumeric(null, 0L));
        assertEquals(259200000L * 15, PubFun.IsNumeric("3888000000", 0L));
        assertEquals("", PubFun.IsNull((String) null));
        // A key missing from the map falls back to the third argument, and an intent without the
        // extra gives an empty string.
        assertEquals("d", PubFun.IsNull(Map.of("a", "b"), "c", "d"));
        assertEquals("", PubFun.GetIntentData("url", new Intent()));
        assertEquals("a b", PubFun.DecodeUrl("a%20b"));
        // A lone percent sign that is not a valid escape leaves the text unchanged instead of
        // failing.
        assertEquals("100%", PubFun.DecodeUrl("100%"));
    }

    @Test
    public void cursorColumnsAreFoundWithoutRegardToCaseAndNullsGiveTheDefault() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"UniqueID", "Resource", "Empty"});
        cursor.addRow(new Object[]{"R01", null, ""});
        cursor.moveToFirst();
        // Column names match regardless of case. A null value and an unknown column both give the
        // default, and isNULLAndEmpty also treats an empty string as missing.
        assertEquals("R01", PubFun.isNULL(cursor, "UNIQUEID", "x"));
        assertEquals("x", PubFun.isNULL(cursor, "Resource", "x"));
        assertEquals("x", PubFun.isNULL(cursor, "Missing", "x"));
        assertEquals("x", PubFun.isNULLAndEmpty(cursor, "Empty", "x"));
        // isNULLChk is true for a null value but false for an empty string.
        assertTrue(PubFun.isNULLChk(cursor, "RESOURCE"));
        assertFalse(PubFun.isNULLChk(cursor, "Empty"));
    }

    @Test
    public void pathsAndFiles() throws Exception {
        assertEquals("Sports day.png", PubFun.GetFileNameFromPath("https://schoolportal.example/files/Sports day.png"));
        // Only the last path segment is examined, so a dot in a folder name does not count as an
        // extension.
        assertEquals("pdf", PubFun.GetFileExtention("/a/b.c/form.pdf"));
        assertEquals("", PubFun.GetFileExtention("/a/b.c/README"));
        // The one-slash and three-slash file URI forms give the same path.
        assertEquals("/tmp/x.jpg", PubFun.getRealPathFromURI("file:/tmp/x.jpg"));
        assertEquals("/tmp/x.jpg", PubFun.getRealPathFromURI("file:///tmp/x.jpg"));
        assertEquals("image/png", PubFun.GetMimeType("/a/B.PNG"));

        File dir = new File(App.context().getCacheDir(), "copies");
        File source = new File(App.context().getCacheDir(), "note.txt");
        Files.write(source.toPath(), "hello".getBytes());
        // CopyFile accepts a file: URI, creates the not-yet-existing target folder, and returns a
        // path named after the source file.
        String copy = PubFun.CopyFile("file:" + source.getPath(), dir.getPath());
        assertEquals(dir.getPath() + "/note.txt", copy);
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(copy).toPath()));
        // A missing source gives an empty string, as does CreateFile when the target's parent is a
        // regular file.
        assertEquals("", PubFun.CopyFile(new File(dir, "missing.txt").getPath(), dir.getPath()));
        assertEquals("", PubFun.CreateFile("x", source.getPath(), source.getPath() + "/page.html"));
    }

    @Test
    public void encodedContentDecodesOnlyWithItsKey() throws Exception {
        EncryptDecryptUtils utils = EncryptDecryptUtils.getInstance(App.context());
        SecretKey own = utils.getSecretKey();
        assertArrayEquals(own.getEncoded(), utils.getSecretKey().getEncoded());
        byte[] lesson = "a lesson".getBytes();
        byte[] encoded = EncryptDecryptUtils.encode(own, lesson);
        assertFalse(new String(encoded).contains("a lesson"));
        assertArrayEquals(lesson, EncryptDecryptUtils.decode(own, encoded));
        assertArrayEquals(lesson, EncryptDecryptUtils.decode(EncoDecode.getSecretKey("asdf"), EncryptDecryptUtils.encode(EncoDecode.getSecretKey("asdf"), lesson)));
        // Decoding with a different key throws rather than returning wrong bytes.
        assertThrows(Exception.class, () -> EncryptDecryptUtils.decode(EncoDecode.getSecretKey("other"), encoded));
    }
}
