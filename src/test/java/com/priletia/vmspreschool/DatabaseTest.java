/*
 * Tests VMS3DB, SyncData.ProcessJsonData, PubVar.Profile.SetProfile and SyncMasterData on a
 * database reset for each test by freshDatabase. The tests pin the schema, the fallback values the
 * query helpers return, reopening after close, and scripts stopping at their first failing
 * statement. They also cover how downloaded JSON rows become inserts or updates.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private VMS3DB db;

    @Before
    public void freshDatabase() throws Exception {
        // AppSettings is initialised before VMS3DB.getInstance is asked for the database.
        App.freshProcess();
        PubVar.AppSettings.InitializeAppSettings(App.context());
        db = VMS3DB.getInstance(App.context());
    }

    @Test
    public void schemaHasEveryTableTheCodeNames() {
        assertTrue(List.of(db.GetColValue("select group_concat(name) from sqlite_master where type = 'table'").split(",")).containsAll(List.of("SETUP", "TAGNAMES",
                "APPRESOURCES", "APPMASTERSYNC", "BRANCH", "ICONREMOVEMAP", "GROUPMASTER", "CHILDLIST", "CLASS", "DASHBOARDICONS", "MESSAGE", "SCHOOLCALENDER",
                "PTAMEETINGS", "ATTENDANCE", "PAYMENTS", "FILE", "IMAGES")));
        assertTrue(db.ExecuteQuery("INSERT INTO FILE (TRANSACTIONID) VALUES ('T1')"));
        // Each column is joined with a space. The string therefore shows the defaults of a row
        // inserted with only TRANSACTIONID: three zero flags and an empty FILEPATH of length 0.
        assertEquals("0 0 0 0", db.GetRowCSV("select FILEUPLOADFLAG || ' ', FILEUPLOADERRORCOUNT || ' ', RECORDSAVEFLAG || ' ', LENGTH(FILEPATH) from FILE"));
    }

    @Test
    public void queriesGiveEmptyValuesForNoRowsNullsAndErrors() {
        db.ExecuteQuery("INSERT INTO BRANCH (BRANCHID, BRANCHNAME) VALUES ('1', NULL)");
        // A NULL value, no matching row and an unknown column all give an empty string.
        assertEquals("", db.GetColValue("select BRANCHNAME from BRANCH"));
        assertEquals("", db.GetColValue("select BRANCHNAME from BRANCH where BRANCHID = '2'"));
        assertEquals("", db.GetColValue("select NOSUCHCOLUMN from BRANCH"));
        // GetRowData keys its table in upper case although the query wrote BranchId, and a NULL
        // column reads as -1.
        Hashtable<String, String> row = db.GetRowData("select BranchId, BRANCHNAME from BRANCH");
        assertEquals("1", row.get("BRANCHID"));
        assertEquals("-1", row.get("BRANCHNAME"));
        // No matching row gives null from both row readers, and an empty query gives null from
        // FireQuery.
        assertNull(db.GetRowData("select * from BRANCH where BRANCHID = '2'"));
        assertNull(db.FireQuery("select * from BRANCH where BRANCHID = '2'"));
        assertNull(db.FireQuery(""));
    }

    @Test
    public void aClosedDatabaseOpensAgain() {
        db.Dbclose();
        assertEquals("1", VMS3DB.getInstance(App.context()).GetColValue("select 1"));
    }

    @Test
    public void scriptsRunTheirStatementsUntilOneFails() {
        // The blank statement between the two separators does not count as a failure, so the
        // script returns true.
        assertTrue(db.ExecuteMultipleQuery("INSERT INTO CLASS (CLASSID) VALUES ('1')## ##INSERT INTO CLASS (CLASSID) VALUES ('2')", "##"));
        // The second statement fails, so false is returned and the fourth insert never runs,
        // leaving CLASSID 1,2,3.
        assertFalse(db.ExecuteMultipleQuery("INSERT INTO CLASS (CLASSID) VALUES ('3')##INSERT INTO NOSUCHTABLE VALUES (1)##INSERT INTO CLASS (CLASSID) VALUES ('4')", "##"));
        assertEquals("1,2,3", db.GetColValue("select group_concat(CLASSID) from CLASS"));
        // The Ykode variant takes no separator argument; on failure it leaves a message starting
        // with an ykodeerror div in YkodeError.
        assertFalse(db.YkodeExecuteMultipleQuery("DELETE FROM CLASS##DELETE FROM NOSUCHTABLE"));
        assertTrue(db.YkodeError.startsWith("<div class='ykodeerror'>"));
    }

    @Test
    public void downloadedRowsAreInsertedOrUpdatedByTheirIdWithQuotesKept() {
        SyncData sync = new SyncData(App.context());
        String insert = "INSERT INTO BRANCH (BRANCHID, BRANCHNAME, TIMEVALUE) VALUES ('%BRANCHID%', '%BRANCHNAME%', '%TVALUE%')";
        String update = "UPDATE BRANCH SET BRANCHNAME = '%BRANCHNAME%', TIMEVALUE = '%TVALUE%' WHERE BRANCHID = '%BranchId%'";
        // A non-JSON answer returns -1, a failed result returns 0, and a success returns the
        // number of rows stored; the apostrophe in the first name does not break the insert.
        assertEquals(-1, sync.ProcessJsonData("No Internet", insert, update, "BRANCHID", "BRANCH"));
        assertEquals(0, sync.ProcessJsonData("{\"result\":\"fail\",\"data\":[]}", insert, update, "BRANCHID", "BRANCH"));
        assertEquals(2, sync.ProcessJsonData("{\"result\":\"success\",\"data\":[{\"BRANCHID\":\"1\",\"BRANCHNAME\":\"Rao's\",\"TVALUE\":\"1\"},"
                + "{\"BRANCHID\":\"2\",\"BRANCHNAME\":\"Two\",\"TVALUE\":\"2\"}]}", insert, update, "BRANCHID", "BRANCH"));
        // BRANCHID 1 already exists, so this row goes through the update template, whose
        // %BranchId% placeholder still selects it despite the different case.
        assertEquals(1, sync.ProcessJsonData("{\"result\":\"success\",\"data\":[{\"BRANCHID\":\"1\",\"BRANCHNAME\":\"Sunrise\",\"TVALUE\":\"3\"}]}", insert, update, "BRANCHID", "BRANCH"));
        assertEquals("1 Sunrise 3,2 Two 2", db.GetColValue("select group_concat(BRANCHID || ' ' || BRANCHNAME || ' ' || TIMEVALUE) from BRANCH"));
        // Without a data array, the top-level object is stored as a single row, and empty update
        // and key arguments leave it an insert.
        assertEquals(1, sync.ProcessJsonData("{\"result\":\"success\",\"SERVERMESSAGEID\":\"5001\",\"MESSAGETEXT\":\"Hi\"}",
                "INSERT INTO MESSAGE (SERVERMESSAGEID, MESSAGETEXT) VALUES ('%SERVERMESSAGEID%', '%MESSAGETEXT%')", "", "", "MESSAGE"));
        assertEquals("Hi", db.GetColValue("select MESSAGETEXT from MESSAGE where SERVERMESSAGEID = '5001'"));
    }

    @Test
    public void profileNeedsAParentAndTheMasterTablesTheirMinimumRows() throws Exception {
        // Non-JSON fails. A USERID of 0 is accepted but sets no profile, while a real USERID sets
        // ProfileFound and writes SETUP with the name's apostrophe intact.
        assertFalse(PubVar.Profile.SetProfile("No Internet", true));
        assertTrue(PubVar.Profile.SetProfile(new JSONObject().put("USERID", "0").put("PORT", "1009").toString(), true));
        assertFalse(PubVar.Profile.ProfileFound);
        assertTrue(PubVar.Profile.SetProfile(new JSONObject().put("USERID", "101").put("NAME", "O'Neil").put("PORT", "1009").toString(), true));
        assertTrue(PubVar.Profile.ProfileFound);
        assertEquals("O'Neil 259200000", db.GetColValue("select PARENTNAME || ' ' || CUSTOFFMILISECONDSWITHOUTLOGIN from SETUP"));

        SyncMasterData master = SyncMasterData.getInstance(App.context());
        assertFalse(master.CheckIfMasterTablesAreCreated());
        // Each pair is a table and a row count that lets the check pass. TAGNAMES is filled by
        // TAGID and the rest by TIMEVALUE, and removing one DASHBOARDICONS row makes the check
        // fail again.
        String[][] minimum = {{"TAGNAMES", "20"}, {"APPRESOURCES", "10"}, {"APPMASTERSYNC", "1"}, {"BRANCH", "1"}, {"DASHBOARDICONS", "5"}, {"CLASS", "10"}};
        for (String[] table : minimum) {
            String column = table[0].equals("TAGNAMES") ? "TAGID" : "TIMEVALUE";
            for (int i = 0; i < Integer.parseInt(table[1]); i++) db.ExecuteQuery("INSERT INTO " + table[0] + " (" + column + ") VALUES (" + i + ")");
        }
        assertTrue(master.CheckIfMasterTablesAreCreated());
        db.ExecuteQuery("DELETE FROM DASHBOARDICONS WHERE TIMEVALUE = 0");
        assertFalse(master.CheckIfMasterTablesAreCreated());
        // An empty value gives 0, while an unreplaced %TVALUE% placeholder gives the default
        // passed in.
        assertEquals("0", master.returnZeroIfNull("", "7"));
        assertEquals("7", master.returnZeroIfNull("%TVALUE%", "7"));
    }
}
