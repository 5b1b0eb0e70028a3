/*
 * Sends HTTP requests through one shared Volley RequestQueue and reports each result to a callback
 * supplied by the caller. getInstance(Context) creates the singleton, and the no-argument
 * getInstance throws until that has happened. WebService and FutureWebService POST a map of form
 * fields either to a full URL or to the configured service URL with a page parameter.
 * ImageWebService GETs a file as raw bytes through the inner InputStreamVolleyRequest and writes
 * it to disk. Every callback receives the page or file name, the body, path or error text, SUCCESS
 * or FAIL, and the caller's ReturnData map passed back unchanged.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class VolleyWebService {
    /**
     * Result codes passed to both callback interfaces.
     */
    static final int SUCCESS = 1;
    static final int FAIL = 0;
    private static VolleyWebService instance;
    /**
     * May be null if queue creation failed in the constructor; each request method recreates it
     * from its own context when null.
     */
    public RequestQueue MyVolleyQueueObj = null;

    private VolleyWebService(Context context) {
        try {
            MyVolleyQueueObj = Volley.newRequestQueue(context);
        } catch (Exception e) {

            Logger.logError("VolleyWebService", "VolleyWebService", e, true);
        }
    }

    private RequestQueue getinternalContext() {
        try {
            Activity_FrontPage appContext = new Activity_FrontPage();
            Context cn = appContext.getAppcontext();
            return Volley.newRequestQueue(cn);
        } catch (Exception ex) {
            Logger.log("Error in getinternalContext" + ex.toString(), true);
            return null;
        }
    }

    /**
     * Synchronized so concurrent first calls create one instance; the first context builds the
     * queue and later contexts are ignored.
     */
    public static synchronized VolleyWebService getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyWebService(context);
        }
        return instance;
    }

    public static synchronized VolleyWebService getInstance() {
        if (instance == null) {
            throw new IllegalStateException(VolleyWebService.class.getSimpleName() + " is not initialized, call getInstance(...) first");
        }
        return instance;
    }

    /**
     * The SUCCESS callback fires inside parseNetworkResponse, which Volley runs on a network
     * worker thread rather than the main thread; the future is never read here, so callers see
     * results only through the callback.
     */
    public void FutureWebService(final Map<String, String> PostData, final Map<String, String> ReturnData, final String PageName, Context context, final VolleyWebServiceCallBack CallBackObj) {

        try {
            if (MyVolleyQueueObj == null) {
                MyVolleyQueueObj = Volley.newRequestQueue(context);
            }

            String strURL = "";
            if (PageName.indexOf("http://") > -1 || PageName.indexOf("https://") > -1)
                strURL = PageName;
            else {
                if (PageName.equalsIgnoreCase("SendSmsBulk@#")) {
                    strURL = "http://smszone.in/vmsalert.asp?";
                } else {
                    strURL = PubVar.AppSettings.Domain_Ws_url + "?page=" + PageName;
                }
            }


            RequestFuture<String> future = RequestFuture.newFuture();
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CallBackObj.FuncWebServiceCalBack(PageName, error.toString(), FAIL, ReturnData);
                }
            };

            StringRequest sr = new StringRequest(Request.Method.POST, strURL, future, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends this map as the form-encoded POST body.
                    return PostData;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {

                    String data = "";
                    try {
                        // Always decodes as UTF-8, whatever charset the response headers give.
                        data = new String(response.data, "UTF-8");
                        CallBackObj.FuncWebServiceCalBack(PageName, data, SUCCESS, ReturnData);

                    } catch (Exception ex) {

                        Logger.Console("WebService Error. " + PageName + ex.toString());
                        CallBackObj.FuncWebServiceCalBack(PageName, ex.toString(), FAIL, ReturnData);
                    }
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));

                }

                @Override
                public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                    // Volley's Request constructor itself calls setRetryPolicy, so every request
                    // built here gets a 30-second timeout with the default retry count and backoff
                    // multiplier, whatever policy is passed in.
                    return super.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                }
            };
            MyVolleyQueueObj.add(sr);

        } catch (Exception e) {
            Logger.log("Error in FuturreWebService in VolleywebService" + e.toString(), true);

        }
    }

    /**
     * The SUCCESS callback comes through the response listener, which Volley calls on the main
     * thread after parsing; caching is turned off for this request.
     */
    public void WebService(final Map<String, String> PostData, final Map<String, String> ReturnData, final String PageName, Context context, final VolleyWebServiceCallBack CallBackObj) {
        try {
            String strURL = "";
            // Same URL rule as FutureWebService, without the SMS special case.
            if (PageName.indexOf("http://") > -1 || PageName.indexOf("https://") > -1)
                strURL = PageName;
            else {
                strURL = PubVar.AppSettings.Domain_Ws_url + "?page=" + PageName;
            }

            if (MyVolleyQueueObj == null) {
                MyVolleyQueueObj = Volley.newRequestQueue(context);
                Logger.log("in $WebService$ method not getting vollycontext trying intializing", true);
            }

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    CallBackObj.FuncWebServiceCalBack(PageName, response, SUCCESS, ReturnData);
                }
            };
            Response.ErrorListener ErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CallBackObj.FuncWebServiceCalBack(PageName, error.toString(), FAIL, ReturnData);
                }
            };
            StringRequest postRequest = new StringRequest(Request.Method.POST, strURL, responseListener, ErrorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return PostData;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsed;

                    try {

                        // Uses the charset from the Content-Type header, with Volley falling back
                        // to ISO-8859-1; a decoding failure gives an empty body that is still
                        // reported as SUCCESS.
                        parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (Exception e) {
                        Logger.log("error " + e.toString(), true);
                        parsed = "";
                    }

                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

                }
            };
            postRequest.setShouldCache(false);
            MyVolleyQueueObj.add(postRequest);
        } catch (Exception e) {
            Logger.log("error in webservice in volleywebservice" + e.toString(), true);
        }
    }

    // for image download
    public void ImageWebService(String Insfile, final Map<String, String> ReturnData, final String Outfilepath,Context context, final VolleyFileDownloadCallBack CallBackObj) {
        // The target is Outfilepath, plus a slash if it lacks one, plus the lower-cased name
        // PubFun.GetFileNameFromPath returns; "/data/imgs" with the name "Photo.JPG" gives
        // "/data/imgs/photo.jpg".
        String FileName;
        if (!Outfilepath.substring(Outfilepath.length() - 1).equalsIgnoreCase("/")) {
            FileName = Outfilepath + "/" + PubFun.GetFileNameFromPath(Insfile).toLowerCase();
        } else {
            FileName = Outfilepath + PubFun.GetFileNameFromPath(Insfile).toLowerCase();
        }
        // Removes every "/mnt", so "/mnt/sdcard/a.jpg" becomes "/sdcard/a.jpg"; a path containing
        // "mnt" without a leading slash is unchanged.
        if (FileName.contains("mnt"))
            FileName = FileName.replace("/mnt", "");

        if (MyVolleyQueueObj == null) {
            MyVolleyQueueObj = Volley.newRequestQueue(context);
            Logger.log("in $ImageWebService$ method not getting vollycontext trying intializing", true);
        }

        // Final copies so the anonymous listeners can capture them.
        final String FileName_ = FileName;
        final String Insfile_ = Insfile;

        Response.Listener<byte[]> responseListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                HashMap<String, String> mHeaders = new HashMap<String, String>();
                if (response != null) {
                    try {
                        InputStream mInputStream = new ByteArrayInputStream(response);
                        Log.d("Northwind: parent: ", String.valueOf(response.length));
                        try {
                            File outFile = new File(FileName_);
                            // The file name and the percentage below go into static PubVar fields
                            // that other code can poll while this loop copies the in-memory body
                            // to disk.
                            PubVar.downloadingFileName = outFile.getName();
                            mHeaders.put("resume_path", outFile.toString());
                            BufferedOutputStream mOutput = new BufferedOutputStream(new FileOutputStream(outFile));
                            byte data[] = new byte[1024];
                            long total = 0;
                            int count;

                            while ((count = mInputStream.read(data)) != -1)
                            {
                                total = total + count;
                                // Percent of bytes written so far; total is a long so total * 100
                                // cannot overflow. A 4096-byte body read in 1024-byte chunks gives
                                // 25, 50, 75 and 100, and an empty body never enters the loop, so
                                // there is no division by zero.
                                PubVar.downloadingFileStatus = (int) (total * 100 / response.length);
                                Log.d("Northwind:Parent ", "download:: " + PubVar.downloadingFileStatus);
                                mOutput.write(data, 0, count);
                            }
                            mOutput.flush();
                            mOutput.close();
                            mInputStream.close();

                            Logger.log("File Saved Alex::: " + Insfile_ + " To " + FileName_, true);
                        } catch (Exception e) {
                            Logger.Console("Error Saving Download File " + Insfile_ + " To " + FileName_);
                        }
                    } catch (Exception ex) {
                        Logger.Console("Error Downloading File " + Insfile_ + " To " + FileName_);
                    }
                }
                // SUCCESS is sent whenever a response arrives, whether or not the file was written.
                // FAIL comes only from the error listener, with the error text in place of the
                // path.
                CallBackObj.CallBack(Insfile_, FileName_, SUCCESS, ReturnData);
            }
        };
        Response.ErrorListener ErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CallBackObj.CallBack(Insfile_, error.toString(), FAIL, ReturnData);
            }
        };
        // GET with no params; the body bytes reach responseListener on the main thread, so the
        // file is written there.
        InputStreamVolleyRequest stringrequest = new InputStreamVolleyRequest(Request.Method.GET, Insfile, responseListener, ErrorListener, null);
        MyVolleyQueueObj.add(stringrequest);
    }


    /**
     * Response is the body on SUCCESS or the error text on FAIL.
     */
    public interface VolleyWebServiceCallBack {
        void FuncWebServiceCalBack(String PageName, String Response, int ReturnType, Map<String, String> ReturnData);
    }

    /**
     * FullFileName is the target path on SUCCESS or the error text on FAIL.
     */
    public interface VolleyFileDownloadCallBack {
        void CallBack(String FileName, String FullFileName, int ReturnType, Map<String, String> ReturnData);
    }
    /**
     * Hands the raw response bytes to its listener instead of decoding text, and keeps the
     * headers; as an inner class it must be created through a VolleyWebService instance.
     */
    public class InputStreamVolleyRequest extends Request<byte[]> {

        private final Response.Listener<byte[]> mListener;
        public Map<String, String> responseHeaders;
        private Map<String, String> mParams;

        public InputStreamVolleyRequest(int method, String mUrl, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {

            super(method, mUrl, errorListener);
            // Caching is off so each download fetches fresh bytes.
            setShouldCache(false);
            mListener = listener;
            mParams = params;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        protected void deliverResponse(byte[] response) {
            mListener.onResponse(response);
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Set on the network thread during parsing, so read it only after the listener has
            // fired.
            responseHeaders = response.headers;
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));

        }

    }

    private void sendProgressBroadcast(String fileName, int progress, Context context) {
        try {
            Intent intent = new Intent("DOWNLOAD_PROGRESS");
            intent.putExtra("fileName", fileName);
            intent.putExtra("progress", progress);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception ex) {
            Logger.log("Error" + ex.toString(), true);
        }
    }


}
