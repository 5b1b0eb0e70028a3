/*
 * Tests the tag engine in Ykode against a fresh database. Tags stored in TAGNAMES are expanded
 * into HTML by running their SQL and filling the template once per row, with request parameters,
 * session values and nested tags substituted. Further tests cover paged reports, command tags that
 * only write data, ShowTag writing and loading an HTML page, and WebViewBridge routing links by
 * protocol. Each test starts from freshDatabase, which inserts two children of branch 1 for the
 * tag queries to read.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PageEngineTest {
    private VMS3DB db;
    private Ykode ykode;

    /**
     * Runs before each test so that no test sees rows or session values left by another; the
     * settings are initialised before the database and Ykode are created from the context.
     */
    @Before
    public void freshDatabase() throws Exception {
        App.freshProcess();
        PubVar.AppSettings.InitializeAppSettings(App.context());
        db = VMS3DB.getInstance(App.context());
        ykode = new Ykode(App.context());
        db.ExecuteQuery("INSERT INTO CHILDLIST (CHILDID, CHILDNAME, BRANCHID) VALUES ('1', 'Riya', '1'), ('2', 'Arjun', '1')");
    }

    /**
     * Inserts a tag row directly into the teacherdb.sql database with bound parameters, so quotes
     * in the SQL or template need no escaping; ADDTABLE, NOOFROWS and NOOFCOLS start at '0'.
     */
    private static void tag(String name, String type, String sql, String template, String notFound) {
        App.context().openOrCreateDatabase("teacherdb.sql", 0, null).execSQL("INSERT INTO TAGNAMES (TAGNAME, TAGTYPE, TAGVALUE, TAGTEMPLATE, NOTFOUNDMESSAGE,"
                + " ADDTABLE, NOOFROWS, NOOFCOLS) VALUES (?, ?, ?, ?, ?, '0', '0', '0')", new Object[]{name, type, sql, template, notFound});
    }

    @Test
    public void tagsFormatTheirRowsWithParametersSessionAndNestedTags() {
        // Parameters arrive as name=value pairs and fill upper-case placeholders, so bid=1 fills
        // %%BID%%. The part between the two [<$>]HF markers repeats once per row, and
        // [<$>]name?params[<$>] expands another tag inline, here with the row's CHILDID passed as
        // cid.
        tag("children", "SQLFORMAT", "select CHILDID, CHILDNAME from CHILDLIST where BRANCHID = '%%BID%%' order by CHILDID",
                "<h3>%%S_NAME%%</h3><ul>[<$>]HF<li id='%%CHILDID%%'>%%CHILDNAME%% [<$>]childbadge?cid=%%CHILDID%%[<$>]</li>[<$>]HF</ul>", "<p>None in %%BID%%</p>");
        // As the expected result shows, ~~ in a template comes out as %%, so 100~~ appears as
        // 100%%.
        tag("childbadge", "STATIC", "", "(child %%CID%%, 100~~)", "");
        ykode.setMySession("S_NAME", "Children");
        assertEquals("<h3>Children</h3><ul><li id='1'>Riya (child 1, 100%%)</li><li id='2'>Arjun (child 2, 100%%)</li></ul>", ykode.GetTag("children", "bid=1", App.context()));
        // Tag names match regardless of case, and because branch 9 has no rows, the
        // NOTFOUNDMESSAGE is used with its parameter filled in.
        assertEquals("<p>None in 9</p>", ykode.GetTag("CHILDREN", "bid=9", App.context()));
        // An unknown tag name gives a fixed missing-tag message that contains the name, instead of
        // failing.
        assertEquals("<br><center><b>Tag: nothing is Missing</center></b>", ykode.GetTag("nothing", "", App.context()));
    }

    @Test
    public void valuesKeepTheirDollarsBackslashesAndTextareasAndShortTagNamesShow() {
        // A stored value containing $ and <textarea> checks that the $ stays literal in the
        // output; the <textarea> is rewritten as the expected string shows.
        db.ExecuteQuery("UPDATE CHILDLIST SET CHILDNAME = 'Fees $5 <textarea>' WHERE CHILDID = '1'");
        tag("kid", "SQLFORMAT", "select CHILDNAME from CHILDLIST where CHILDID = '%%CID%%'", "<p>%%CHILDNAME%% in %%FOLDER%%</p>", "");
        // The folder parameter contains backslashes and $1, and both must come out literally.
        assertEquals("<p>Fees $5 <$$TA$$>> in C:\\files\\$1</p>", ykode.GetTag("kid", "cid=1&folder=C:\\files\\$1", App.context()));
    }

    @Test
    public void pagedReportsShowTheRequestedPageAndCountThePages() {
        db.ExecuteQuery("INSERT INTO CHILDLIST (CHILDID, CHILDNAME, BRANCHID) VALUES ('3', 'Meera', '1')");
        // %%PAGELINKS%% in the header becomes the page navigation, and %%SRNO%% is the row's
        // running number across pages.
        tag("rollcall", "SQLFORMAT", "select CHILDNAME from CHILDLIST order by CHILDID", "<div>%%PAGELINKS%%</div>[<$>]HF%%SRNO%%.%%CHILDNAME%% [<$>]HF", "");
        // With NOOFROWS set to 1, the three children make three pages of one row each.
        db.ExecuteQuery("UPDATE TAGNAMES SET NOOFROWS = '1' WHERE TAGNAME = 'rollcall'");
        String first = ykode.GetTag("rollcall", "", App.context());
        assertTrue(first, first.endsWith("</div>1.Riya ") && first.contains("Page <B>1</B> of 3"));
        // SQLREPORTPAGENUMBER in the request data picks the page; page 3 holds the third row, so
        // its serial number is 3.
        ykode.MyRequestData.put("SQLREPORTPAGENUMBER", "3");
        String last = ykode.GetTag("rollcall", "", App.context());
        assertTrue(last, last.endsWith("</div>3.Meera ") && last.contains("Page <B>3</B> of 3"));
    }

    @Test
    public void commandTagsChangeTheDataAndShowNothing() {
        // A COMMAND tag runs each statement separated by ##. Its nested call expands to nothing,
        // so the caller's text is all that remains.
        tag("rename", "COMMAND", "UPDATE CHILDLIST SET CHILDNAME = '%%NAME%%' WHERE CHILDID = '%%CID%%'##UPDATE CHILDLIST SET EDITFLAG = '1' WHERE CHILDID = '%%CID%%'", "<p>done</p>", "");
        tag("renamed", "STATIC", "", "[<$>]rename?cid=%%CID%%&name=%%NAME%%[<$>]<p>Now %%NAME%%</p>", "");
        // The name arrives URL-encoded as O%27Hara and is decoded before use. The stored value
        // shows that the quote does not break the UPDATE.
        assertEquals("<p>Now O'Hara</p>", ykode.GetTag("renamed", "cid=2&name=O%27Hara", App.context()));
        assertEquals("O'Hara 1", db.GetColValue("select CHILDNAME || ' ' || EDITFLAG from CHILDLIST where CHILDID = '2'"));
    }

    @Test
    public void showTagWritesThePageIntoTheTemplateAndLoadsIt() throws Exception {
        tag("homepage", "STATIC", "", "<p>Hello %%S_PARENTNAME%%</p>", "");
        ykode.setMySession("S_PARENTNAME", "Anita");
        ykode.CheckCSSFiles();
        WebView webView = new WebView(App.context());
        assertTrue(ykode.ShowTag("homepage", "", webView, App.context()));
        // ShowTag writes its result into TagName.html under AppHtmlPath and loads that file, so
        // the page content is read back from disk.
        File page = new File(PubVar.AppSettings.AppHtmlPath, "TagName.html");
        assertEquals("file://" + page.getPath(), shadowOf(webView).getLastLoadedUrl());
        String html = new String(Files.readAllBytes(page.toPath()));
        assertTrue(html.contains("<script src=\"file://" + PubVar.AppSettings.AppHtmlPath + "/jquery.js\"></script>"));
        // The tag's HTML is followed by a newline and an empty div with id callback.
        assertTrue(html.contains("<p>Hello Anita</p>\n<div id=\"callback\"></div>"));
        assertTrue(new String(Files.readAllBytes(new File(PubVar.AppSettings.AppHtmlPath, "jquery.js").toPath())).contains("jQuery"));
    }

    @Test
    public void bridgeHandsLinksToTheAppByProtocolAndPageAndShowsAlerts() {
        WebView webView = new WebView(App.context());
        List<String> calls = new ArrayList<>();
        // The listener receives the url, action, post data and protocol; the lambda records
        // protocol, action and post data so the routing can be compared as strings.
        new WebViewBridge(App.context()).BridgeWebView(webView, (url, action, postData, protocol) -> calls.add(protocol + "|" + action + "|" + postData));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "vms://?page=ATTACH&TranId=P1"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "vms://"));
        // A file link to TagName.html is passed on with protocol file and the page from its query;
        // a tel: link with no query gets an empty action and empty data.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///x/TagName.html?page=apk_parent_childdashboard&cid=1");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+919800000001");
        assertEquals(List.of("vms|attach|page=ATTACH&TranId=P1", "vms||", "file|apk_parent_childdashboard|page=apk_parent_childdashboard&cid=1", "tel||"), calls);

        // An alert: link without # shows a dialog with a default title and does not reach the
        // listener, so the call count stays at four.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alert:Only a message");
        assertEquals("VMS-App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(4, calls.size());
    }
}
