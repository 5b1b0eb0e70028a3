/*
 * Lets the user attach files by taking a photo, picking images from the gallery or picking any
 * document, then records each file in the local database and closes. onCreate reads the intent
 * extras into fields and starts the chosen picker for a result. onActivityResult passes the reply
 * to ProcessFiles, which turns the camera path or each returned URI into a file path for
 * InsertFileInDb. InsertFileInDb copies the file into the app temp folder if needed, then either
 * sets the child's profile image path or inserts a FILE row with type, size, dimensions and
 * duration. strLocalImagePath is set by createImageFile before the camera starts and is read back
 * when its result arrives.
 */
package com.priletia.vmspreschool;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttachFiles extends Activity {
	/**
	 * Request codes that tell replies apart in ProcessFiles; gallery and document picks both use
	 * SELECT_FILE, so they are handled the same way.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int SELECT_FILE = 0;

	String FileType = "";
	String Category = "";
	String TranId = "";
	String Type = "";
	String strLocalImagePath = "";
	String strGalleryImagePath = "";
	/**
	 * Compared ignoring case with "profilepic" to choose single selection and the profile update
	 * instead of a FILE row.
	 */
	String selectionType = ""; // part of file chooser/Camera , to handle if it
								// is profile pic

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			FileType = PubFun.GetIntentData("FILETYPE", getIntent());
			TranId = PubFun.GetIntentData("TRANID", getIntent());
			Category = PubFun.GetIntentData("FILECATEGORY", getIntent());
			selectionType = PubFun.GetIntentData("SELECTIONTYPE", getIntent());

			// Matching ignores case; a value that matches none of the three starts no picker.
			if (FileType.equalsIgnoreCase("CAMERAPICTURE"))
				TakeNewPicture();
			else if (FileType.equalsIgnoreCase("GALLERY"))
				chooseFromGallary();
			else if (FileType.equalsIgnoreCase("DOCUMENT"))
				chooseDocument();
		} catch (Exception ex) {
			Logger.logError("AttachFiles", "onCreate", ex, true);
		}
	}

	private void TakeNewPicture() {
		try {
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Ensure that there's a camera activity to handle the intent
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;

				try {
					photoFile = createImageFile();

					// Continue only if the File was successfully created
					if (photoFile != null) {
						// With EXTRA_OUTPUT the camera writes the full image to photoFile, so the
						// returned intent is not needed to find the picture.
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(photoFile));
						startActivityForResult(takePictureIntent,
								REQUEST_CAMERA);
					}

				} catch (Exception ex) {
					Logger.Console("Error Photo File " + ex.toString());
				}

			}
		} catch (Exception ex) {
			Logger.logError("AttachFiles", "TakeNewPicture", ex, true);
		}

	}

	private File createImageFile() {

		try {
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";

			File storageDir = new File(PubVar.AppSettings.AppTempPath);
			if (!storageDir.exists() && !storageDir.isDirectory())
				storageDir.mkdirs();

			// createTempFile adds random characters between prefix and suffix, so two captures in
			// the same second still get different names.
			File image = File.createTempFile(imageFileName,
				 /* prefix */
					".jpg",         /* suffix */
					storageDir      /* directory */
			);

			// Save the path the camera writes to, for the FILE record
			strLocalImagePath = image.getAbsolutePath();
			return image;
		} catch (Exception ex) {
			Logger.logError("AttachFiles", "createImageFile", ex, true);
		}

		// A null return makes TakeNewPicture skip launching the camera.
		return null;
	}

	/**
	 * This function will go to gallery so that user can choose the image
	 *
	 */
	private void chooseFromGallary() {
		try {

			Intent intent = new Intent();
			intent.setType("image/*");
			// Requests other than the profile picture allow multiple selection, so their result
			// may carry a ClipData instead of a single URI.
			if (selectionType.equalsIgnoreCase("profilepic")) {
				intent.putExtra(Intent.ACTION_GET_CONTENT, true);
			} else
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			getIntent().putExtra(MediaStore.EXTRA_OUTPUT,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select File"),
					SELECT_FILE);
		} catch (Exception ex) {
			Logger.logError("AttachFiles", "chooseFromGallary", ex, true);
		}
	}

	private void chooseDocument() {
		try {
			Intent intent = new Intent();
			intent.setType("*/*");
			intent.putExtra(Intent.ACTION_OPEN_DOCUMENT, true);
			getIntent().putExtra(MediaStore.EXTRA_OUTPUT,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select File"),
					SELECT_FILE);
		} catch (Exception ex) {
			Logger.logError("AttachFiles", "chooseDocument", ex, true);
		}
	}

	private void ProcessFiles(int requestCode, int resultCode, Intent data) {//if multiple files Selected, create Multiple Files, Else create single file
		try {

			// The camera writes to the file given as EXTRA_OUTPUT, so the path stored by
			// createImageFile is used instead of anything in data.
			if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
				InsertFileInDb(strLocalImagePath);
			} else if (requestCode == SELECT_FILE && resultCode == RESULT_OK
					&& data != null) {

				Uri selectedImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor c = null;
				if (data == null) {
					c = managedQuery(selectedImageUri, filePathColumn, null,
							null, null);
					if (c != null) {
						int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						c.moveToFirst();
						strGalleryImagePath = c.getString(columnIndex);
					} else if (selectedImageUri != null) {
						strGalleryImagePath = selectedImageUri.getPath();
					}
					InsertFileInDb(strGalleryImagePath);
				} else {//Single or multiple files selected
					// Several picked items arrive in the ClipData and a single item only in
					// getData; each path is resolved by PubFun.getPath and saved on its own. Calls
					// to finish() inside InsertFileInDb do not stop this loop, so every item is
					// still processed.
					ClipData clipdata = data.getClipData();
					if (clipdata != null) {
						for (int i = 0; i < clipdata.getItemCount(); i++) {
							InsertFileInDb(PubFun.getPath (this,clipdata.getItemAt(i).getUri())) ;
						}
					} else{
						InsertFileInDb(PubFun.getPath (this,data.getData()));
					}
				}

			} else
				finish();
		} catch (Exception ex) {
			Logger.logError("AttachFiles", "ProcessFile", ex, true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {

			ProcessFiles(requestCode, resultCode, data);
		} catch (Exception ex) {
			Logger.logError("AttachFiles", "onActivityResult", ex, true);
		}

	}

	/**
	 * ADD to file entry in DB
	 * @param path
	 */
	private void InsertFileInDb(String path) {
		try {
			// A path of five characters or fewer, such as an empty one, is treated as nothing
			// chosen.
			if (path.length() > 5) {
				// A path not already inside AppTempPath is copied there first, and the copy's path
				// is used from then on.
				if(path.indexOf(PubVar.AppSettings.AppTempPath) < 0)
					path = PubFun.CopyFile(path,PubVar.AppSettings.AppTempPath);
				// An empty path back from CopyFile is taken as a failed copy.
				if (path.length() < 1) {
					Toast.makeText(this,
							"Error Saving File to Temp Path, Please Try Again.",
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}

				if (selectionType.equalsIgnoreCase("profilepic")) {
					PubFun.CompressImage(path);
					// Stores the path for the current profile's child; single quotes in the path
					// are doubled so the SQL literal stays intact.
					String updateQuery = "update childlist set imagelocalpath= '"
							+ path.replace("'", "''")
							+ "' where childid= '"
							+ PubVar.Profile.ChildId + "'";
					if (VMS3DB.getInstance(this).ExecuteQuery(
							updateQuery)) {
						Toast.makeText(this, " Profile Updated ",
								Toast.LENGTH_LONG).show();
						finish();
					}

				} else {
					String Duration = "";
					// The extension picks the metadata branch; for example "clip.MP4" gives
					// duration in minutes with height and width 0.
					String FileType = PubFun.GetFileExtention(path);
					String Height = "0", Width = "0";
					if (FileType.equalsIgnoreCase("JPG")||FileType.equalsIgnoreCase("JPEG")|| FileType.equalsIgnoreCase("PNG")||
							FileType.equalsIgnoreCase("BMP")) {
						// getHeightWidth returns "height,width", so index 0 is the height and
						// index 1 the width.
						String[] strHw = PubVar.getHeightWidth(path).split(",");
						Duration = "0";
						Height = strHw[0];
						Width = strHw[1];
						// Compression runs after the size is read, so the row keeps the dimensions
						// from before compression.
						PubFun.CompressImage(path);
					}
					else if((FileType.equalsIgnoreCase("AVI"))|| FileType.equalsIgnoreCase("MPEG")
							|| FileType.equalsIgnoreCase("MP4")||
							FileType.equalsIgnoreCase("3GP")) {
						// getDuration may also return "" or "Not-Set", which is stored as it is.
						Duration=getDuration(path);
						Height = "0";
						Width="0";
					}
					else
					{
						Duration="0";
						Height="0";
						Width="0";
					}
					// The size is the file length in bytes as text, for example "2048" for a
					// 2048-byte file.
					String FileSize = getFileSize(path);

					// add to db; single quotes in values are doubled for the SQL literals

					String strSql = "INSERT INTO FILE (TRANSACTIONID,FILEPATH ,FILETYPE ,HEIGHT , WIDTH, DURATION , FILESIZEKB, FILEENTRYDATE,FILENAME, FROMID, FROMNAME, FILECATEGORY) "
							+ "VALUES('%TRANSACTIONID%','%FILEPATH%','%FILETYPE%','%HEIGHT%','%WIDTH%','%DURATION%','%FILESIZEKB%','%FILEENTRYDATE%','%FILENAME%','%FROMID%','%FROMNAME%','%FILECATEGORY%')";

					// String.replace swaps every literal occurrence of each placeholder; text
					// values have their quotes doubled, while the numeric values are inserted as
					// produced.
					strSql = strSql.replace("%TRANSACTIONID%", TranId.replace("'", "''"));
					strSql = strSql.replace("%FILEPATH%", path.replace("'", "''"));
					strSql = strSql.replace("%FILETYPE%", FileType.replace("'", "''"));
					strSql = strSql.replace("%DURATION%", Duration);
					strSql = strSql.replace("%HEIGHT%", Height);
					strSql = strSql.replace("%WIDTH%", Width);
					strSql = strSql.replace("%FILESIZEKB%", FileSize);
					strSql = strSql.replace("%FILEENTRYDATE%",PubFun.GetCurrentDateTime());
					strSql = strSql.replace("%FILENAME%",PubFun.GetFileNameFromPath(path).replace("'", "''"));
					strSql = strSql.replace("%FROMID%",String.valueOf(PubVar.Profile.ParentId));
					strSql = strSql.replace("%FROMNAME%",PubVar.Profile.ParentName.replace("'", "''"));
					strSql = strSql.replace("%FILECATEGORY%",Category.replace("'", "''"));

					// The activity closes whether or not the insert succeeds; only failure shows a
					// toast.
					if (VMS3DB.getInstance(this).ExecuteQuery(strSql))
						finish();
					else {
						Toast.makeText(this,
								"Error Saving File, Please Try Again.",
								Toast.LENGTH_LONG).show();
						finish();
					}
				}

			} else {
				Toast.makeText(this, "No Files were chosen, Try Again.",
						Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception ex) {
			Logger.logError("AttachFiles", "InsertFileInDB", ex, true);
		}
	}

	/**
	 * Returns "0" when the file is missing or reading its length fails, otherwise the byte count
	 * as text.
	 */
	private String getFileSize(String fileName) {
		String strSize = "0";
		try {
			File f = new File(fileName);
			if (f.exists()) {

				strSize = String.valueOf(f.length());
			}

		} catch (Exception ex) {
			Logger.logError("AttachFiles", "getFileSize", ex, true);
		}

		return strSize;
	}

	/**
	 * Returns "" when the file is missing and "Not-Set" when reading fails. Otherwise it returns
	 * the whole minutes. For example, 4,000,000 ms is 4000 s, one hour (3600 s) and 400 s, which
	 * gives "66".
	 */
	private String getDuration(String path){
		String duration = "";
		try {
			File f = new File(path);
			if(!f.exists())
				return "";
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(path);
			String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The retriever is released before parsing, so a parse failure does not leave it open.
			mmr.release();

			// When the file has no duration key the value is null, which parseLong rejects, so the
			// catch returns "Not-Set".
			long millSecond = Long.parseLong(durationStr);
			//changing ms to second
			millSecond=millSecond/1000;
			//whole hours
			long hours = millSecond/3600;
			long minutes=millSecond-(hours*3600);//removing hours from second
			minutes=minutes/60;//changing left to min

			duration = String.valueOf(hours * 60 + minutes);


		} catch (Exception e) {
			Logger.logError("AttachFiles","getDuration",e,true);
			duration="Not-Set";
		}
		return duration;
	}

}
