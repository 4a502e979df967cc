/*
 * Gates app startup: onCreate checks for a connected network, then for storage write permission,
 * and only then does fetchInitData request the startup config from the server. A response longer
 * than 160 characters is saved in preferences and loaded into AppConfig. The app then moves on to
 * MainScreen or, when the FR00X125X5 preference still reads Default, to Introduce. A shorter
 * response is shown as a maintenance message, and each failure path offers a retry or finishes the
 * activity.
 */
package apps.prathikantam.wxwallpapers;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Base64;

import apps.prathikantam.wxwallpapers.net.Prefs;
import apps.prathikantam.wxwallpapers.net.VolleyRequest;

import com.android.volley.VolleyError;

public class Splashscreen extends AppCompatActivity {


    public void fetchInitData() {
        // The device identifier in the request path is the ANDROID_ID bytes in URL-safe Base64.
        // trim drops the line break that this encoding appends when NO_WRAP is not set.
        String id = Base64.encodeToString(Settings.Secure.
                getString(this.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(), Base64.URL_SAFE).trim();
        String packageName = "firefly";
        String initUrl = "http://init.example/aham_kim/" + id +"/" + packageName + "/Init.wx";

        new VolleyRequest(initUrl, new VolleyRequest.Callback() {
            @Override
            public void onSuccess(String string) {
                // Responses over 160 characters are taken as config; anything shorter becomes the
                // dialog text.
                if(string.length() > 160) {
                    // Saved before loadConfig so that AppConfig reads this response. Main.userKey
                    // is refreshed because Main.onCreate may have run with an older config or none
                    // at all.
                    new Prefs().putString("R00XURWXLX5", string);
                    AppConfig.loadConfig();
                    Main.userKey = AppConfig.getAhamText();
                    Intent nextActivity;
                    // The FR00X125X5 preference decides the next screen, and finish removes the
                    // splash screen from the back stack.
                    if(!new Prefs().getString("FR00X125X5").equals("Default")) {

                        nextActivity = new Intent(Splashscreen.this, MainScreen.class);
                    } else {
                        nextActivity = new Intent(Splashscreen.this, Introduce.class);
                    }
                    startActivity(nextActivity);
                    finish();
                } else {
                    // The button and cancelling both finish the activity, so startup stops at this
                    // message.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Splashscreen.this, R.style.Alerts));
                    alertDialogBuilder.setTitle(R.string.maintain_message);
                    alertDialogBuilder.setMessage(string);
                    alertDialogBuilder.setPositiveButton(R.string.button_okay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                finish();
                            }
                        });

                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialogBuilder.create().show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Without the config the start cannot go on: Retry asks again, Close ends it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Splashscreen.this, R.style.Alerts));
                alertDialogBuilder.setMessage(R.string.server_error);
                alertDialogBuilder.setNegativeButton(R.string.button_close,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            finish();
                        }
                    });
                alertDialogBuilder.setPositiveButton(R.string.button_retry,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Calls fetchInitData again from the dialog, reusing this activity.
                            fetchInitData();
                        }
                    });
                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                alertDialogBuilder.create().show();
            }
        });
    }

    /**
     * Returns true only for an active network that reports connected; a null active network counts
     * as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Below API 23 the permission is granted at install time, so it returns true without checking.
     * On newer versions, a missing grant starts a request with code 1 and returns false, leaving
     * onRequestPermissionsResult to continue.
     */
    public boolean checkStoragePermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                granted =  true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                granted = false;
            }
        }
        return granted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // The config fetch starts here only when permission is already held; otherwise it waits
        // for the permission result.
        if(isNetworkAvailable()) {
            if(checkStoragePermission()) {
                fetchInitData();
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Alerts));
            alertDialogBuilder.setTitle(R.string.wx_requires_internet);
            alertDialogBuilder.setMessage(R.string.wx_requires_internet_msg);
            alertDialogBuilder.setNegativeButton(R.string.button_close,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            finish();
                        }
                    });

            alertDialogBuilder.setPositiveButton(R.string.button_retry,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Restarts this activity and finishes the current one, so onCreate
                            // runs its checks again.
                            Intent retryIntent = new Intent(Splashscreen.this, Splashscreen.class);
                            startActivity(retryIntent);
                            finish();
                        }
                    });

            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 matches the request made in checkStoragePermission. An empty grantResults, as
        // when the request is interrupted, counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchInitData();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Alerts));
                alertDialogBuilder.setTitle(R.string.storage_permission_requires);
                alertDialogBuilder.setMessage(R.string.storage_permission_requires_explain);
                alertDialogBuilder.setNegativeButton(R.string.button_close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                finish();
                            }
                        });

                alertDialogBuilder.setPositiveButton(R.string.button_enable,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Asks again through checkStoragePermission; a new result arrives
                                // in this method once the user answers.
                                checkStoragePermission();
                            }
                        });

                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                alertDialogBuilder.create().show();
            }
        }
    }
}
