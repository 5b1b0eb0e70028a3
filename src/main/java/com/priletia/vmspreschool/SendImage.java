/*
 * Uploads one image file and its database row to the server configured in PubVar.Profile over a
 * plain TCP socket, then marks the row as sent. Send frames the upload as a fixed 1000-character
 * header built by GetHeaderData, starting with "<vms>" and holding the cursor's current row as
 * "column=value" pairs joined by "&" and padded with spaces, followed by the raw file bytes and a
 * closing "</vms>". It then reads a two-character reply. Only "ok" leads to onPostSendImage, which
 * runs the caller's update query with the row id filled in.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class SendImage
{
    /**
     * Exact header size in characters; the server reads this many before the file bytes, so
     * GetHeaderData pads to it.
     */
    private static final int HeaderLength = 1000;
    private static final String StartTransmeter =  "<vms>";
    private static final String EndTransmeter = "</vms>";
    Context ServiceContext;

    public SendImage(Context context)
    {
        this.ServiceContext =context;
    }

    /**
     * Returns true only if the file exists, the server answers "ok" and the update query succeeds;
     * every other path, including a caught exception, returns false.
     */
    public Boolean Send(String Id,String FilePath, Cursor cr, String linkedUpdateQuery)
    {
        OutputStream out=null;
        Boolean ConfirmSend = false;
        Socket ThisSocket =new Socket();
        InputStreamReader inStream=null;
        BufferedReader inputStream=null;
        try
        {
            if(FilePath==null)
                return false;
            // A path of 5 characters or fewer is skipped without connecting, so the method returns
            // false.
            if(FilePath.length()>5)
            {
                // Paths stored as URIs such as "file:/sdcard/a.jpg" become "/sdcard/a.jpg" before
                // the existence check.
                if(FilePath.contains("file:"))
                {
                    FilePath=FilePath.replace("file:","");
                }
                File ImageFile =new File(FilePath);
                if(ImageFile.exists())
                {
                    // The header is built from the cursor's current row, so the caller must
                    // position the cursor on the row being sent.
                    byte[] DataToSend = GetHeaderData(cr);
                    // Connection timeout is 30000 ms; a timeout throws into the outer catch and
                    // the method returns false.
                    ThisSocket.connect(new InetSocketAddress(PubVar.Profile.ServerIPAddress, PubVar.Profile.ServerPort), 30000);
                    int bufferSize=8000;
                    out = ThisSocket.getOutputStream();
                    // Writes exactly HeaderLength bytes, so the byte array from GetHeaderData
                    // needs at least 1000 entries.
                    out.write(DataToSend, 0, HeaderLength);
                    out.flush();
                    byte[] mybytearray =new byte[bufferSize];
                    BufferedInputStream bis =new BufferedInputStream(new FileInputStream(ImageFile));
                    try
                    {
                        int readCount = 0;
                        // Copies the file in chunks of up to 8000 bytes; a 20000-byte file goes
                        // out as 8000, 8000 and 4000.
                        while( (readCount = bis.read(mybytearray)) > 0 )
                        {
                            out.write(mybytearray,0,readCount);
                            out.flush();
                        }
                        bis.close();
                    }
                    catch (Exception Error)
                    {
                        // A read error is only logged, and the end marker is still written
                        // afterwards.
                        Logger.log("File Send Error id "+Id+" - " + Error.toString(),true);
                    }
                    out.write(EndTransmeter.getBytes(),
                            0, EndTransmeter.length());
                    out.flush();
                    inStream = new InputStreamReader(ThisSocket.getInputStream());
                    inputStream =new BufferedReader(inStream);
                    // Preset to two spaces, so a reply shorter than two characters never equals
                    // "ok".
                    char[] ResultString ={' ',' ',};
                    inputStream.read(ResultString);
                    String Reply=String.valueOf(ResultString);
                    if(Reply==null)
                    {Reply="";}
                    if(Reply.equals("ok"))
                    {
                        ConfirmSend = onPostSendImage(Id,linkedUpdateQuery,FilePath);
                    }
                    else
                    {
                        Logger.Console( "Send Data Error id "+Id+ ". Ok not received " + Reply);
                    }
                    inStream.close();
                    inputStream.close();
                    ThisSocket.close();
                    if(out!=null)
                    {
                        out.close();
                        out=null;
                    }
                }
            }
        }
        catch (Exception Excp)
        {
            Logger.log("[MasterService]:[SendImage]: " + Excp.toString(),true);
        }
        return ConfirmSend;
    }

    /**
     * Header example: a row with ID=5 and IMAGEPATH=/sdcard/a.jpg becomes
     * "<vms>ID=5&IMAGEPATH=<IMEI>_<name>", where name is PubFun.GetFileNameFromPath of the path,
     * followed by spaces up to 1000 characters.
     */
    private static byte[] GetHeaderData(Cursor cr)
    {
        String Result ="";
        String[] Cols;
        String Col;
        String value="";
        try
        {
            Cols = cr.getColumnNames() ;
            for(String val:Cols)
            {
                Col=val;
                value=PubFun.isNULL(cr,Col,"");
                // Any column whose name contains IMAGEPATH, in any case, sends the device IMEI
                // joined by "_" to the file-name value instead of the full local path.
                if(Col.toUpperCase().contains("IMAGEPATH"))
                {
                    value = PubVar.Profile.IMEI+ "_"+PubFun.GetFileNameFromPath(value);
                }
                // An "&" is added only once Result is longer than 3 characters, which leaves it
                // off before the first pair.
                if(Result.length()>3)
                {Result=Result +"&";}
                Result=Result + Col +"=" + value;
            }
            Result=StartTransmeter+Result;
            // The padding count is 1000 minus the current length; a header already over 1000 gives
            // a negative size, stuffCharacters returns "" and the header stays unpadded.
            Result=Result + stuffCharacters( HeaderLength-Result.length(), " ");
        }
        catch(Exception Excp)
        {
            Logger.log("Send Image:GetHeaderData: "+ Excp.toString(),true);
        }
        return Result.getBytes();
    }

    /**
     * Builds a string of numOfChars spaces; a negative count throws inside and yields "".
     */
    private static String stuffCharacters(int numOfChars, String strStuffChar)
    {
        String Stuffing=null;
        try
        {
            char[] chars = new char[numOfChars];
            Arrays.fill(chars, ' ');
            Stuffing = new String(chars);
        }
        catch(Exception Excp)
        {
            try
            {
                Logger.Console("Error stuffCharacters: "+Excp.toString());
                Stuffing="";
            }
            catch(Exception mEx)
            {
                Logger.log("[MasterService]:[stuffCharacters]: "+ mEx.toString(),true);
                Stuffing=null;
            }
        }
        return Stuffing;
    }
    //************ Post Process ************************************************************************
    protected boolean onPostSendImage(String LinkID, String LinkedUpdateQuery,String FilePath)
    {
        boolean result = true;
        try
        {
            // Replaces %%ID%% in any case with the id, so "UPDATE IMAGES SET SENT=1 WHERE
            // ID='%%ID%%'" with id 42 runs as "... WHERE ID='42'".
            String UpdateQuery= LinkedUpdateQuery.replaceAll("(?i)%%ID%%",LinkID);
            result= VMS3DB.getInstance(ServiceContext).ExecuteQuery(UpdateQuery);
        }
        catch(Exception Excp)
        {
            Logger.log("Send Image onPostSendImage: "+ Excp.toString(), true);
            result = false;
        }
        return result;
    }
    /**
     * Deletes every row that the query returns from TableName, by its primary-key column; for the
     * IMAGES table it first deletes the local file named in the imgPath column.
     */
    private void DeleteImageFromSDCard(String QueryToGetImagesOnSD, String TableName,String primaryKeyColumnName,String imgPath)
    {
        try
        {
            VMS3DB mdb =VMS3DB.getInstance(ServiceContext);
            Cursor mCur= mdb.FireQuery(QueryToGetImagesOnSD);
            if (mCur != null)
            {
                if(mCur.getCount()>0)
                {
                    while(mCur!=null)
                    {
                        // imgPath is the column name; the file path is read from it for each row
                        String imageFilePath = PubFun.isNULL(mCur,imgPath,"");
                        String id = PubFun.isNULL(mCur,primaryKeyColumnName,"0");
                        if(TableName.equalsIgnoreCase("IMAGES"))
                        {
                            if(imageFilePath.length()>5)
                            {
                                if(imageFilePath.contains("file:"))
                                {
                                    imageFilePath=imageFilePath.replace("file:","");
                                }
                                File img = new File(imageFilePath);
                                if(img.exists()){img.delete();}
                            }
                        }
                        // The row id is placed inside quotes, so the key column is matched as a
                        // text literal.
                        String PRINTQ= "DELETE FROM "+ TableName +" WHERE "+primaryKeyColumnName+" = '"+ id+ "'";
                        mdb.ExecuteQuery(PRINTQ);
                        // The loop ends when the cursor has no next row; the cursor is closed only
                        // after a loop that finishes normally.
                        boolean hasNext = mCur.moveToNext();
                        if(!hasNext)
                        {
                            break;
                        }
                    }
                    mCur.close();
                }
            }
        }
        catch(Exception Excp)
        {Logger.log("[MasterService]:[DeleteImageFromSDCard]: "+ Excp.toString(), true);}
    }
}
