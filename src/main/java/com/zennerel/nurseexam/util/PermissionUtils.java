/*
 * Each lookup of PERMISSIONS by the request code throws ArrayIndexOutOfBoundsException for a code
 * outside 0 to 8. A refused permission never reaches the callback, so a caller learns only of
 * grants and must handle a denial by the absence of one.
 */
package com.zennerel.nurseexam.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请。请求码即下表的下标；已授权时立即回调，否则申请权限，
 * 由Activity的onRequestPermissionsResult转给requestPermissionsResult后回调。
 */
public class PermissionUtils {

	/**
	 * Callers pass these positions as request codes, so reordering or inserting entries changes
	 * which permission every existing code asks for.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.RECORD_AUDIO,// 0
			Manifest.permission.GET_ACCOUNTS,// 1
			Manifest.permission.READ_PHONE_STATE,// 2
			Manifest.permission.CALL_PHONE,// 3
			Manifest.permission.CAMERA,// 4
			Manifest.permission.ACCESS_FINE_LOCATION,// 5
			Manifest.permission.ACCESS_COARSE_LOCATION,// 6
			Manifest.permission.READ_EXTERNAL_STORAGE,// 7
			Manifest.permission.WRITE_EXTERNAL_STORAGE // 8
	};

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
		String permission = PERMISSIONS[requestCode];
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			permissionGrant.onPermissionGranted(requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
		}
	}

	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant permissionGrant) {
		// Only the first result is read because requestPermission asks for one permission per
		// request, and an empty array, which Android sends when the request is interrupted, counts
		// as not granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			permissionGrant.onPermissionGranted(requestCode);
		}
	}
}
