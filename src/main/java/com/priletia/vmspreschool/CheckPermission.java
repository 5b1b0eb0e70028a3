/*
 * Start-up screen that checks the app's runtime permissions, asks for any that are missing and
 * then opens the login screen. onCreate first opens the VMS3DB instance, then either goes straight
 * on when all checked permissions are granted, or requests them, or shows a dialog that leads to
 * the app's settings page. A private preferences file keeps per-permission flags that choose
 * between the dialog and a plain request. The answer to a request arrives in
 * onRequestPermissionsResult, which opens the login screen whether or not everything was granted.
 */
package com.priletia.vmspreschool;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class CheckPermission extends AppCompatActivity {

	/**
	 * Request code matched in onRequestPermissionsResult to recognise this activity's permission
	 * request.
	 */
	private static final int PERMISSION_CALLBACK_CONSTANT = 100;
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private static final int MY_IGNORE_OPTIMIZATION_REQUEST = 1;

	private SharedPreferences permissionStatus;
	private boolean sentToSettings = false;

	String[] permissionsRequired = new String[]{
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.INTERNET,
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.ACCESS_WIFI_STATE,
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_SETTINGS,

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			VMS3DB.getInstance(this);
			permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);

			// Every checked permission must be granted for the requests and dialog to be skipped.
			if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0])
							== PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(this, permissionsRequired[1])
							== PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(this, permissionsRequired[2])
							== PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(this, permissionsRequired[3])
							== PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(this, permissionsRequired[4])
							== PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(this, permissionsRequired[8])
							== PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(this, permissionsRequired[9])
							== PackageManager.PERMISSION_GRANTED
			) {
				proceedAfterPermission();

			} else {
				// The rationale flag is true when the user declined earlier without choosing not
				// to be asked again, so the layout is shown and the request repeated.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permissionsRequired[0])
					|| ActivityCompat.shouldShowRequestPermissionRationale(this,
					permissionsRequired[1])
					|| ActivityCompat.shouldShowRequestPermissionRationale(this,
					permissionsRequired[2])
				) {
					setContentView(R.layout.checkpermission);

					ActivityCompat.requestPermissions(this,
						permissionsRequired, PERMISSION_CALLBACK_CONSTANT);

				} else if (permissionStatus.getBoolean(permissionsRequired[
							5], false)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Need Multiple Permissions");
					builder.setMessage("This app needs permissions.");
					builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							sentToSettings = true;
							// Opens this app's details page in system settings, where permissions
							// can be granted by hand.
							Intent intent = new Intent(Settings
											.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
							Toast.makeText(getBaseContext(), "Go to App Permissions to Grant App permissions", Toast.LENGTH_LONG).show();
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Toast.makeText(CheckPermission.this, "Some Function Might not work properly due to lack of permission. We request you to allow necessary permissions required for app.", Toast.LENGTH_LONG).show();
							// Declining still continues to the login screen, with only a warning
							// toast.
							StartApp();

						}
					});
					builder.show();
				} else {
					//just request the permission
					ActivityCompat.requestPermissions(this, permissionsRequired,
						PERMISSION_CALLBACK_CONSTANT);
				}

				SharedPreferences.Editor editor = permissionStatus.edit();
				editor.putBoolean(permissionsRequired[0], true);
				// commit() writes the flag at once, so it is in place the next time this screen
				// starts.
				editor.commit();
			}
		} catch (Exception ex) {
			Logger.log ("Error in oncreate $ChekPermission$" + ex.toString(),true);
			// Any failure in onCreate is logged and the login screen opens anyway, so start-up is
			// not blocked.
			StartApp();
		}
	}

	private void batteryOptimisation() {
		try {
			String packageName = getPackageName();
			PowerManager pm = (PowerManager) getSystemService(android.content.Context.
							POWER_SERVICE);
			// The system request is shown only when the app is not already exempt from battery
			// optimisation.
			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivityForResult(intent, MY_IGNORE_OPTIMIZATION_REQUEST);
			}
		} catch (Exception ex) {
			Logger.log("Error in ActivityLogin- ActivityLogin " + ex.toString(),true);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
					grantResults) {


		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
			// Starts false, so an empty result array, as when the request is interrupted, counts
			// as not granted.
			boolean allgranted = false;
			try {
				// Stops at the first denial; for example GRANTED, DENIED, GRANTED ends at index 1
				// with allgranted false.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						allgranted = true;
					} else {
						allgranted = false;
						break;
					}
				}

				if (allgranted) {
					proceedAfterPermission();
				} else {
					StartApp();
				}
			} catch (Exception ex) {
				Logger.log("Error in onRequestPermissiononResult" + ex.toString(),true);
			}
		}
	}

	private void proceedAfterPermission() {
		StartApp();
	}

	private void StartApp() {
		try {
			Intent intent = new Intent(CheckPermission.this,ActivityLogin.class);
			// The flag and overridePendingTransition(0, 0) together remove the transition
			// animation.
			intent = intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			// finish() removes this screen from the back stack, so Back from the login screen does
			// not return here.
			finish();
		} catch (Exception e) {
			Logger.log("Error in startApp $ CheckPermission$" + e.toString(),true);
		}

	}
}
