/*
 * Appends timestamped messages as lines to a log file under the application folder and, when
 * asked, mirrors them to logcat under the tag VMSLOG. Each public method builds its message text,
 * writes it through WriteTolog, then prints it through Console. Exceptions raised while logging
 * are caught and reported to logcat, so they do not reach callers.
 */
package com.priletia.vmspreschool;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class Logger {

    File smslog;

    /**
     * When print is false the message goes only to the file.
     */
    public static  void  log(String msg,boolean print){
        try {
            WriteTolog(msg);
            if(print){
                Console(msg);
            }

        }
        catch (Exception ex){
            Log.d("error", ex.toString());
        }
    }
    public static void logError(String classname ,String funcname, Exception ex,boolean print){
        try {
            // No separator sits between the parts: class A and function b give "ERROR : In
            // class::AFunc::b" followed by the exception text.
            String msg="ERROR : In class::"+classname +"Func::"+funcname+ex.toString();
            WriteTolog(msg);
            if(print){
                Console(msg);
            }
        }
        catch (Exception error){
            Console("Error in LogError " + funcname + "\n" + error.toString());
        }
    }
    public static void logAlert( String msg){
        try {
            // Alerts always reach logcat, unlike log and logError, which depend on the print flag.
            msg="###ALERT : " + msg;
            WriteTolog(msg);
            Console(msg);
        }
        catch (Exception ex){
            Console("Error in LogError " + ex.toString());
        }
    }
    private static void WriteTolog(String msg) {
        // Write Log File
        File path = new File(PubVar.AppSettings.AppPath);
        try {


            if (!path.exists()) {

                // mkdir creates only the last folder level, so the parent folders must already
                // exist.
                path.mkdir();
            }
            File LogF=new File(PubVar.AppSettings.AppLogFilePath);
            if (!LogF.exists()) {
                LogF.createNewFile();
            }


                try {
                    // The true argument opens the file in append mode, so earlier entries are
                    // kept.
                    BufferedWriter LogF1 = new BufferedWriter(new FileWriter(LogF, true));
                    LogF1.append(PubFun.GetCurrentDateTime() + ": "+msg + "\n");
                    LogF1.close();
                } catch (Exception ex) {
                    // The message is echoed with the error, so it still reaches logcat when the
                    // file write fails.
                    Console("File Write Error. " + ex.toString()+"\n"+msg);
                }

        } catch (Exception ex) {
            Console("Log File or Log Folder Creation Error. " + ex.toString()+"\n"+msg);
        }
    }
    public static void Console(String msg)
    {
        try
        {
            Log.d("VMSLOG", msg);
        }
        catch (Exception ex)
        {
            Log.d("VMSLOG", "SERIOUS ERROR" + msg);
        }
    }
}
