/*
 * Static helpers for JSON, reading cursor columns with defaults, parsing numbers, literal text
 * replacement, time stamps, writing and copying files, shrinking pictures and posting
 * notifications. Most methods catch any exception and give a default: null for JSON, the caller's
 * default for cursors and numbers, "" or false for files. The file helpers share WriteStream,
 * which closes both streams, and CreteDirectorIfNotExists, called before writing. CopyFile and
 * CompressImage strip a file: prefix through getRealPathFromURI first, so they accept plain paths
 * or file uris.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, the sync and the tag engine. None of them throws: a
 * failure gives the default the caller passes, or "" where there is none.
 */
public class PubFun {

    //------------------------------------------------------------ JSON
    public static JSONObject GetJsonObject(String text) {
        // Text that does not parse gives null, so callers must check the result.
        try {
            return new JSONObject(text);
        } catch (Exception ex) {
            return null;
        }
    }

    /** The value as text, "" when the object or the key is missing. */
    public static String GetJsonStr(JSONObject obj, String key) {
        try {
            // has is tested first because getString throws on a missing key; getString also turns
            // numbers and booleans into text, so 5 gives "5".
            return obj.has(key) ? obj.getString(key) : "";
        } catch (Exception ex) {
            return "";
        }
    }

    public static JSONArray GetJsonArray(JSONObject obj, String key) {
        try {
            // optJSONArray gives null for a missing key or a value that is not an array; the catch
            // covers a null obj.
            return obj.optJSONArray(key);
        } catch (Exception ex) {
            return null;
        }
    }

    //------------------------------------------------------------ null and number checks
    /** Cursor columns are matched without regard to case, as SQLite names them. */
    private static int ColumnIndex(Cursor cur, String column) {
        // Linear scan; the first case-insensitive match wins, so duplicate names resolve to the
        // lowest index.
        String[] names = cur.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(column)) return i;
        }
        return -1;
    }

    public static String isNULL(Cursor cur, String column, String defaultValue) {
        try {
            int index = ColumnIndex(cur, column);
            // A column absent from the cursor and a SQL NULL both give the default.
            if (index < 0 || cur.isNull(index)) return defaultValue;
            return cur.getString(index);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static String isNULLAndEmpty(Cursor cur, String column, String defaultValue) {
        String value = isNULL(cur, column, defaultValue);
        // Only an empty column value, such as '', is swapped for the default here beyond what
        // isNULL already swaps.
        return value.length() < 1 ? defaultValue : value;
    }

    /** True when the column holds NULL or is not in the cursor. */
    public static boolean isNULLChk(Cursor cur, String column) {
        try {
            int index = ColumnIndex(cur, column);
            // index < 0 is tested first so isNull is never asked for column -1.
            return index < 0 || cur.isNull(index);
        } catch (Exception ex) {
            return true;
        }
    }

    public static String isNULL(String text, String defaultValue) {
        return text == null ? defaultValue : text;
    }

    public static String IsNull(String text) {
        return text == null ? "" : text;
    }

    public static String IsNull(Map<String, String> map, String key, String defaultValue) {
        // A key mapped to null counts as missing.
        if (map == null || map.get(key) == null) return defaultValue;
        return map.get(key);
    }

    public static int IsNumeric(String text, int defaultValue) {
        try {
            // trim lets " 42 " parse to 42; null, empty, or out-of-range text such as "3000000000"
            // gives the default.
            return Integer.parseInt(text.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static long IsNumeric(String text, long defaultValue) {
        // Same as the int form over the long range, so "3000000000" parses here.
        try {
            return Long.parseLong(text.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    //------------------------------------------------------------ text
    /** Replaces every occurrence of find as literal text, not as a regular expression. */
    public static String replaceAll(String find, String replacement, String source, boolean ignoreCase) {
        try {
            // quote makes characters such as . match literally and quoteReplacement keeps $ and \
            // from acting as group references: replacing "a.b" in "a.bxaxb" changes only the first
            // three characters.
            Pattern pattern = Pattern.compile(Pattern.quote(find), ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
            return pattern.matcher(source).replaceAll(Matcher.quoteReplacement(replacement));
        } catch (Exception ex) {
            Logger.log("Error in replaceAll" + ex.toString(), true);
            return source;
        }
    }

    /** Text that is not URL-encoded comes back as it is. */
    public static String DecodeUrl(String text) {
        try {
            // Decodes %XX escapes and turns + into a space; a malformed escape such as "%zz"
            // throws and the input comes back unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception ex) {
            return text;
        }
    }

    public static String GetIntentData(String key, Intent intent) {
        try {
            // A missing extra gives null, which IsNull turns into ""; a null intent ends in the
            // catch.
            return IsNull(intent.getStringExtra(key));
        } catch (Exception ex) {
            return "";
        }
    }

    //------------------------------------------------------------ dates
    public static String GetCurrentDateTime() {
        // SimpleDateFormat is not thread-safe; a new one per call means no instance is shared, and
        // it uses the default locale and time zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    public static String GetCurrentDateYMD(String format) {
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis()));
    }

    public static long GetTimeMilliSecond() {
        return System.currentTimeMillis();
    }

    //------------------------------------------------------------ files
    public static String convertStreamToString(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // All bytes are gathered before decoding as UTF-8, so a multi-byte character split
            // across two reads still decodes correctly; the stream is left open for the caller.
            while ((count = stream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (Exception ex) {
            Logger.log("Error in convertStreamToString" + ex.toString(), true);
            return "";
        }
    }

    public static String GetRawFileInString(int rawId, Context ctx) {
        try (InputStream stream = ctx.getResources().openRawResource(rawId)) {
            // try-with-resources closes the raw stream that convertStreamToString leaves open.
            return convertStreamToString(stream);
        } catch (Exception ex) {
            Logger.log("Error in GetRawFileInString" + ex.toString(), true);
            return "";
        }
    }

    private static boolean WriteStream(InputStream in, String fullPath) {
        // Declaring in as a resource closes the caller's stream on every path; FileOutputStream
        // creates or truncates fullPath.
        try (InputStream stream = in; OutputStream out = new FileOutputStream(fullPath)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception ex) {
            Logger.log("Error writing " + fullPath + " " + ex.toString(), true);
            return false;
        }
    }

    /** Copies a raw resource to dir/name. */
    public static boolean CreateBinaryFile(int rawId, String dir, String name) {
        try {
            // The directory result is not checked; if it fails, opening the output fails and
            // WriteStream returns false.
            CreteDirectorIfNotExists(dir);
            return WriteStream(PubVar.AppSettings.AppContext.getResources().openRawResource(rawId), dir + "/" + name);
        } catch (Exception ex) {
            Logger.log("Error in CreateBinaryFile" + ex.toString(), true);
            return false;
        }
    }

    /** Writes text to fullPath in dir; gives the path, or "" on failure. */
    public static String CreateFile(String text, String dir, String fullPath) {
        // Gives "" early when dir cannot be made; fullPath is given whole, not joined to dir, and
        // is truncated rather than appended to.
        if (!CreteDirectorIfNotExists(dir)) return "";
        try (OutputStream out = new FileOutputStream(fullPath)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return fullPath;
        } catch (Exception ex) {
            Logger.log("Error in CreateFile" + ex.toString(), true);
            return "";
        }
    }

    /** Copies the file into dir under its own name; gives the copy's path, or "" on failure. */
    public static String CopyFile(String path, String dir) {
        try {
            File source = new File(getRealPathFromURI(path));
            String copy = dir + "/" + source.getName();
            // The directory is made before the copy; a missing source throws from FileInputStream
            // and falls through to "".
            if (CreteDirectorIfNotExists(dir) && WriteStream(new FileInputStream(source), copy)) return copy;
        } catch (Exception ex) {
            Logger.log("Error in CopyFile" + ex.toString(), true);
        }
        return "";
    }

    public static boolean CreteDirectorIfNotExists(String path) {
        File dir = new File(path);
        // isDirectory first so an existing folder counts as success; mkdirs also makes missing
        // parents, and a plain file at path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String GetFileNameFromPath(String path) {
        // Without a slash lastIndexOf gives -1, so the whole text is kept; a null path gives "".
        return IsNull(path).substring(IsNull(path).lastIndexOf("/") + 1);
    }

    public static String GetFileExtention(String path) {
        String name = GetFileNameFromPath(path);
        // Only the name after the last slash is searched, so "dir.v2/file" has no extension and
        // "a.tar.gz" gives "gz".
        return name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".") + 1);
    }

    public static String GetMimeType(String path) {
        // Lower-casing lets "PHOTO.JPG" match "jpg"; an unknown or empty extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(GetFileExtention(path).toLowerCase());
    }

    /** Drops the file: prefix of a path. */
    public static String getRealPathFromURI(String path) {
        if (path.startsWith("file://")) return path.substring(7);
        if (path.startsWith("file:")) return path.substring(5);
        return path;
    }

    /** The file behind a picked uri, "" when there is none. */
    public static String getPath(Context ctx, Uri uri) {
        if (uri == null) return "";
        // A file uri already holds the path; other uris, such as content uris, are looked up
        // through the DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) return IsNull(uri.getPath());
        try (Cursor cur = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // An empty result or a cursor without a DATA column leaves "".
            if (cur != null && cur.moveToFirst()) return isNULL(cur, MediaStore.MediaColumns.DATA, "");
        } catch (Exception ex) {
            Logger.log("Error in getPath" + ex.toString(), true);
        }
        return "";
    }

    /** Rewrites a picture in place as a JPEG of at most 1280 pixels a side. */
    public static void CompressImage(String path) {
        try {
            String file = getRealPathFromURI(path);
            Bitmap picture = BitmapFactory.decodeFile(file);
            // Scale only shrinks: a 2560x1920 picture gets 0.5 and becomes 1280x960, while an
            // 800x600 one keeps 1.
            float scale = Math.min(1f, 1280f / Math.max(picture.getWidth(), picture.getHeight()));
            // Math.max(1, ...) keeps a very thin picture from rounding a side to zero, which
            // createScaledBitmap rejects.
            Bitmap smaller = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)), Math.max(1, Math.round(picture.getHeight() * scale)), true);
            // The output is opened only after decoding because opening truncates the same file;
            // the result is JPEG at quality 70 whatever the name says, and an unreadable picture
            // throws earlier and leaves the file as it was.
            try (OutputStream out = new FileOutputStream(file)) {
                smaller.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
        } catch (Exception ex) {
            Logger.log("Error in CompressImage" + ex.toString(), true);
        }
    }

    //------------------------------------------------------------ notifications
    public static void newNotificationManager(String title, String text, Context ctx, String type) {
        try {
            NotificationHelper helper = new NotificationHelper(ctx);
            // The id is the current time reduced below Integer.MAX_VALUE so it fits an int, and
            // calls in different milliseconds post separate notifications rather than replacing
            // one.
            helper.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), helper.getNotification1(title, text, ctx));
        } catch (Exception ex) {
            Logger.log("Error in newNotificationManager" + ex.toString(), true);
        }
    }

    public static void PhoneNotification(String title, String text, Context ctx) {
        try {
            NotificationHelper helper = new NotificationHelper(ctx);
            // Same id scheme as newNotificationManager, with the notification built by
            // getNotification2, which takes no context.
            helper.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), helper.getNotification2(title, text));
        } catch (Exception ex) {
            Logger.log("Error in PhoneNotification" + ex.toString(), true);
        }
    }
}
