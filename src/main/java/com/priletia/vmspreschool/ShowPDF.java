/*
 * Shows a PDF in a WebView and lets the user open or share the matching local file. onCreate reads
 * the "url", "type" and "filepath" intent extras; when type is "pdffile" (any case), openPdfFile
 * loads the URL with JavaScript and zoom enabled. The two buttons turn the local file into a
 * FileProvider content URI: one starts an ACTION_VIEW for "application/pdf", the other offers an
 * ACTION_SEND chooser. Both first check that the file exists.
 */
package com.priletia.vmspreschool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

public class ShowPDF extends AppCompatActivity
{
	WebView MywebView=null;
	Button btnShowPDF,btnShare;
	Intent intent=null;
	File newFilePath;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.activity_showmywebcontent);
			MywebView=this.findViewById(R.id.webContent);
			intent=this.getIntent();
			btnShowPDF=findViewById(R.id.bntPdfNotSeen);
			btnShare=findViewById(R.id.bntPdfShare);
			String Url = PubFun.GetIntentData("url",this.getIntent());
			String Type = PubFun.GetIntentData("type",this.getIntent());
			// The "filepath" and "type" extras are both required; a missing one throws here or at
			// the next line, and the outer catch then skips setting up both buttons.
			newFilePath=new File(PubFun.GetIntentData("filepath",this.getIntent()));
			if(Type.equalsIgnoreCase("pdffile"))
			{
				openPdfFile(Url);
			}
			btnShowPDF.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						if(newFilePath.exists())
						{
							// FileProvider needs this authority to match the provider declared for
							// the app; the share button builds the same string from the package
							// name.
							Uri intentUri = FileProvider.getUriForFile(
									ShowPDF.this, "com.priletia.vmspreschool.provider", newFilePath);
							Intent intent1 = new Intent(Intent.ACTION_VIEW);
							intent1.setDataAndType(intentUri, "application/pdf");
							// The receiving viewer is given read access to this one content URI,
							// since it cannot open the app's file path directly.
							intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent1);
						}
						else
						{
							Toast.makeText(ShowPDF.this, "File Not found", Toast.LENGTH_LONG).show();
						}
					}
					catch(Exception Excp)
					{Logger.log("Error in showPDF"+Excp.toString(),true);}
				}
			});
			btnShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						// If the file is missing, sharing does nothing, unlike the open button,
						// which shows a toast.
						if(newFilePath.exists())
						{
							Uri intentUri = FileProvider.getUriForFile(
									ShowPDF.this, ShowPDF.this.getPackageName() + ".provider", newFilePath);
							Intent intent1 = new Intent(Intent.ACTION_SEND);
							intent1.setType("application/pdf");
							intent1.putExtra(Intent.EXTRA_STREAM, intentUri);
							intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(Intent.createChooser(intent1, "Share PDF using"));
						}
					}
					catch(Exception Excp)
					{Logger.log("Error in showPDF"+Excp.toString(),true);}
				}
			});
		}
		catch(Exception Excp)
		{Logger.log("Error in onCreate"+Excp.toString(),true);}
	}

	private void openPdfFile(String PdfUrl)
	{
		try
		{
			WebSettings settings = MywebView.getSettings();
			settings.setJavaScriptEnabled(true);
			// Pages loaded from file URLs may not read other file or cross-origin content, while
			// setAllowFileAccess below still allows file URLs to load at all.
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setBuiltInZoomControls(true);
			MywebView.getSettings().setAllowFileAccess(true);
			MywebView.setWebChromeClient(new WebChromeClient());
			MywebView.loadUrl(PdfUrl);
		}
		catch(Exception Excp)
		{
			Logger.log("Error in openPdfFile"+Excp.toString(),true);
			Toast.makeText(this, Excp.toString(), Toast.LENGTH_LONG).show();
		}
	}

}
