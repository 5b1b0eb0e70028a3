/*
 * Sets up a WebView so that each navigation its page starts is parsed in Java and handed to a
 * CallBack. The installed WebViewClient splits the URL into a scheme, the value of its page
 * parameter and its query string. URLs with the alert scheme open a native dialog, and all others
 * go to the callback. The same method enables JavaScript, wide viewport and overview mode, hides
 * zoom controls and scrollbars and sets a minimum font size of 12.
 */
package com.priletia.vmspreschool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewBridge {
    /**
     * Used to build the alert dialog, so it must be an Activity context for show() to work.
     */
    final Context MyAppContext;

    public WebViewBridge(Context context) {
        this.MyAppContext = context;
    }

    public void BridgeWebView(final WebView webView, final CallBack CalbackObj) {
        try {

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.log("VMS URL : " + url, true);

                    String PostData = "";
                    String Action = "";
                    String Protocol = "";
                    String lowerUrl = url.toLowerCase();
                    if (lowerUrl.indexOf(":") > 0) {
                        Protocol = lowerUrl.substring(0, lowerUrl.indexOf(":"));
                    }
                    if (lowerUrl.indexOf("page=") > -1) {
                        int pos1 = url.toLowerCase().indexOf("page=") + 5;
                        int pos2 = url.length();
                        if (lowerUrl.indexOf("&", pos1 + 1) > 0)
                            pos2 = url.toLowerCase().indexOf("&", pos1 + 1);
                        Action = lowerUrl.substring(pos1, pos2);
                        int pos3 = url.indexOf("?") + 1;
                        PostData = url.substring(pos3, url.length());
                    }
                    if (Protocol.equalsIgnoreCase("alert")) {
                        // Drops the six characters of "alert:"; "alert:Saved#Done" shows the title
                        // "Saved" and the message "Done".
                        ShowAlert(url.substring(6));
                        return true;
                    } else {
                        CalbackObj.Call(url, Action, PostData, Protocol);
                        return !lowerUrl.equalsIgnoreCase("vms://");
                    }
                }

                public boolean ShowAlert(String MsgTitle) {

                    String msg = "";
                    String title = "";
                    String msgs[] = MsgTitle.split("#");
                    // With a "#", the first part is the title and the second the message, and any
                    // further parts are dropped; without one the title is VMS-App.
                    if (msgs.length > 1) {
                        msg = msgs[1];
                        title = msgs[0];
                    } else {
                        msg = msgs[0];
                        title = "VMS-App";
                    }

                    // Because setCancelable(false) is set, back presses and outside taps do not
                    // close the dialog; only OK does.
                    new AlertDialog.Builder(MyAppContext)
                           .setTitle(title)
                            .setMessage(msg)
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                    return true;
                }

            });
            // These settings are applied on every call, so calling BridgeWebView again also
            // replaces the previous client.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setMinimumFontSize(12);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

        } catch (Exception ex) {
            Logger.log("error in WebViewBridge" + ex.toString(), true);
        }

    }

    /**
     * Action and Protocol arrive lower-cased, while url and PostData keep their case; Action and
     * PostData are empty when the URL has no "page=".
     */
    public interface CallBack {
        public void Call(String url, String Action, String PostData, String Protocol);
    }
}
