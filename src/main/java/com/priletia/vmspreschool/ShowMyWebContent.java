/*
 * Shows a web page passed in the "url" intent extra inside a WebView, with a "Please wait" dialog
 * until loading finishes. The inner client keeps any link whose text contains "vms" in this
 * WebView and sends all other links to an external ACTION_VIEW activity. Each resource load checks
 * connectivity: when online, the dialog closes once progress reaches 100; when offline, it closes
 * at once and the bundled no_internet page is shown.
 */
package com.priletia.vmspreschool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShowMyWebContent extends Activity {
	WebView MywebView=null;
	Intent intent=null;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.activity_showmywebcontent);
			MywebView=this.findViewById(R.id.webContent);
			intent=this.getIntent();
			// Opened before loading starts and closed only from onLoadResource.
			progressDialog = ProgressDialog.show(ShowMyWebContent.this, "Please wait", "", true);
			String Url = PubFun.GetIntentData("url",this.getIntent());
			PubFun.GetIntentData("type",this.getIntent());
			// With no "url" extra nothing loads and the dialog stays open.
			if(Url!=null)
			{
				MywebView.loadUrl(Url);
				MywebView.getSettings().setJavaScriptEnabled(true);
				MywebView.getSettings().setBuiltInZoomControls(false);
				MywebView.getSettings().setDomStorageEnabled(true);
				MywebView.setWebViewClient(new myWebClient());
			}
		}
		catch(Exception Excp)
		{Logger.log("error Oncreate"+Excp.toString(),true);}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
	    super.onBackPressed();
	    try
	    {
		    this.finish();
	    }
	    catch(Exception Excp)
	    {Logger.log("error onBackPressed"+Excp.toString(),true);}
    }
    class myWebClient extends WebViewClient
    {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Substring match anywhere in the URL, so any link with "vms" in its host, path or
    		// query stays in this view.
    		if(url.contains("vms")) { MywebView.loadUrl(url); }
    		else
    		{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
            // Returning true stops the WebView from loading the URL itself, since both branches
            // already handle it.
            return true;
        }
    	@Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(MywebView, url);
        }
    	@Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view,url);
            Log.d("WEBCLIENT", "onLoadResource");

        	if (PubVar.isNetworkConnected(ShowMyWebContent.this))
			{
				if (MywebView.getProgress() == 100) {
					progressDialog.dismiss();
				}
			}
        	else
        	{
        		progressDialog.dismiss();
        		// Loads the bundled raw resource no_internet.html in place of the page.
        		MywebView.loadUrl("file:///android_res/raw/no_internet.html");
        	}
        }
    }
}
