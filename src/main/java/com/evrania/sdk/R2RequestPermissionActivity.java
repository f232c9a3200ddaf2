/*
 * Asks the user for one runtime permission inside its own activity and reports the outcome when
 * the activity is destroyed. launchActivity stores the callback statically and starts the activity
 * with the permission name, and onCreate picks a request mode in flag before asking the system.
 * onRequestPermissionsResult then either finishes or shows an explanation dialog, which can
 * re-request or open the app settings screen, whose return is handled in onActivityResult. The
 * result paths set mCallbackType to 1 (granted) or -1 (denied) before finish(), and onDestroy
 * turns that into onGranted or onDenied.
 */
package com.evrania.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrania.sdk.callbacks.R2RequestPermissionCallback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;

import java.util.Arrays;

public class R2RequestPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Static so that launchActivity can pass it without the Intent; a second launch before the
     * first ends replaces it.
     */
    private static R2RequestPermissionCallback mCallback = null;
    /**
     * Stays 0 until a result is set; onDestroy reports only 1 or -1, so an activity destroyed
     * before a result makes no callback.
     */
    private int mCallbackType;

    private String[] mPermissions = null;

    private static String PERMISSION = "permission";

    /**
     * Used for every requestPermissions call; results with any other request code are ignored.
     */
    private static final int REQUEST_PERMISSION = 5555;

    private static final int REQUEST_FIRST_TIME = 1;
    private static final int REQUEST_AFTER_CHOOSE_ALWAYS_DENIED = 2;
    private static final int REQUEST_AFTER_DENIED_NOT_ALWAYS = 3;
    private static final int REQUEST_APP_SETTINGS = 7001;
    /**
     * Records which of the three request situations the latest request came from, and so decides
     * what a denial does.
     */
    private int flag;

    private final static String ALWAYS_DENIED_CHOOSED = "always_denied_choosed";
    private final static String IS_SHOWING_SETTING = "is_showing_setting";
    /**
     * Static copy of the permission, read by the retry button and by onActivityResult.
     */
    private static String mPermission = null;



    /**
     * 需要请求权限
     * @param context
     * @param permission string
     * @param callback 回调
     */
    public static void launchActivity(Context context, String permission, R2RequestPermissionCallback callback){
        mCallback = callback;
        Intent intent = new Intent(context, R2RequestPermissionActivity.class);
        // Required because the context passed in may not be an Activity, and starting an activity
        // from a non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PERMISSION, permission);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        R2Logger.e("R2RequestPermissionActivity onCreate() called");

        String permission = getIntent().getStringExtra(PERMISSION);
        mPermission = permission;
        requestPermission(permission);
    }

    private void requestPermission(String permission) {

        // A true rationale means an earlier denial without "don't ask again"; the permission is
        // requested again, and a further denial ends the flow as denied.
        if(ActivityCompat.shouldShowRequestPermissionRationale(R2RequestPermissionActivity.this, permission)) {
            //first deny
            R2Logger.i("denied not always");
            flag = REQUEST_AFTER_DENIED_NOT_ALWAYS;
            ActivityCompat.requestPermissions(R2RequestPermissionActivity.this, new String[]{permission}, REQUEST_PERMISSION);
        } else {
            R2Logger.i("shouldShowRequestPermissionRationale is false, request the permission");
            // A false rationale means the permission was either never asked or denied with "don't
            // ask again". The key stored per permission tells these apart. Because it is set on
            // the first request, every later false rationale is treated as a permanent denial.
            if (!SharedPreferenceUtil.getBoolean(getApplicationContext(), ALWAYS_DENIED_CHOOSED + permission)) {
                //首次请求权限
                flag = REQUEST_FIRST_TIME;
                // The key is written before the system dialog appears, so the first-request path
                // runs only once per permission while the preference is kept.
                SharedPreferenceUtil.putBoolean(getApplicationContext(), ALWAYS_DENIED_CHOOSED + permission, true);
            } else {
                flag = REQUEST_AFTER_CHOOSE_ALWAYS_DENIED;
            }
            ActivityCompat.requestPermissions(R2RequestPermissionActivity.this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, final  String[] permissions, int[] grantResults) {
        R2Logger.e("onRequestPermissionsResult() called");
        if (requestCode == REQUEST_PERMISSION) {
            // Only the first entry is checked because one permission is requested; an empty
            // grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                R2Logger.i("permissions = "+ Arrays.toString(permissions) + ", granted");
                mCallbackType = 1;
                mPermissions = permissions;
                finish();
            } else {
                // After the first denial, a non-cancelable explanation is shown. Confirm
                // re-requests the permission with flag switched so that a second denial finishes
                // as denied, and cancel finishes as denied at once.
                if (REQUEST_FIRST_TIME == flag) {
                    //授权拒绝, 如不授权, 该功能不能使用, 是否需要再一次请求授权
                    AlertDialog.Builder dialog = new AlertDialog.Builder(R2RequestPermissionActivity.this);
                    // The message and button labels are looked up by resource name at runtime, so
                    // the app must define these strings.
                    dialog.setMessage(getStringId(getApplicationContext(), "r2_request_permission_explanation"));
                    dialog.setPositiveButton(getStringId(getApplicationContext(), "r2_as_dialog_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            R2Logger.i("after first explanation, users choose to show the second google permission dialog");
                            flag = REQUEST_AFTER_DENIED_NOT_ALWAYS;
                            ActivityCompat.requestPermissions(R2RequestPermissionActivity.this, new String[]{mPermission}, REQUEST_PERMISSION);
                        }
                    });
                    dialog.setNegativeButton(getStringId(getApplicationContext(), "r2_as_dialog_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            R2Logger.i("at first explanation, user denied to show the second google permission dialog");
                            mCallbackType = -1;
                            finish();
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                } else if (REQUEST_AFTER_CHOOSE_ALWAYS_DENIED == flag) {
                    //用户拒绝后又点击了不再提示
                    if (!SharedPreferenceUtil.getBoolean(getApplicationContext(), IS_SHOWING_SETTING)) {
                        SharedPreferenceUtil.putBoolean(getApplicationContext(), IS_SHOWING_SETTING, true);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(R2RequestPermissionActivity.this);
                        dialog.setMessage(getStringId(getApplicationContext(), "r2_request_permission_explanation"));
                        dialog.setPositiveButton(getStringId(getApplicationContext(), "r2_as_dialog_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                R2Logger.i("after always denied, show the user the app setting");
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The settings screen returns no grant result, so onActivityResult
                                // checks the permission again itself.
                                startActivityForResult(intent, REQUEST_APP_SETTINGS);
                            }
                        });

                        AlertDialog alertDialog = dialog.create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        mCallbackType = -1;
                        finish();
                    }
                } else if (REQUEST_AFTER_DENIED_NOT_ALWAYS == flag) {
                    // A denial after a request made with the rationale shown, or after the retry
                    // from the first explanation, ends the flow as denied.
                    mCallbackType = -1;
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_APP_SETTINGS == requestCode) {
            // check the permission
            if (ContextCompat.checkSelfPermission(getApplicationContext(), mPermission) == PackageManager.PERMISSION_GRANTED) {
                R2Logger.i("onActivityResult is called, permission granted, permission = " + mPermission);
                mPermissions = new String[]{mPermission};
                mCallbackType = 1;
            } else {
                R2Logger.i("onActivityResult is called, permission denied");
                mCallbackType = -1;
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        R2Logger.e("R2RequestPermissionActivity onDestory() called");
        // The callback is nulled after one report, so it is called once per launch.
        if (mCallbackType == -1 && null != mCallback) {
            mCallback.onDenied();
            mCallback = null;
        } else if (mCallbackType == 1 && null != mCallback) {
            //给到SDK
            mCallback.onGranted(mPermissions);
            mCallback = null;
        }

    }

    private int getStringId(Context context, String name) {
        // getIdentifier returns 0 when no string with that name exists in the app's package.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
