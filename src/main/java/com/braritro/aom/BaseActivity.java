/*
 * Shared base for the app's screens. Each onCreate stores new preference and parser helpers in
 * static fields that every screen reads. Every reply routed to onTaskCompleted first goes through
 * the parser's token check. It also provides the common exits and prompts: returning to
 * MainActivity with stored data wiped, the store update prompt, the location settings prompt, a
 * running-service check and a toast for push messages.
 */
package com.braritro.aom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.braritro.aom.parse.AsyncTaskCompleteListener;
import com.braritro.aom.parse.ParseContent;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.Const;
import com.braritro.aom.utils.PreferenceHelper;

/**
 * Base of every screen: the shared preference and parser helpers, the fragment that waits for an
 * activity result, and the dialogs the parser and the screens open.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener {

    /**
     * Static and reassigned by every onCreate, so all screens share the helper built with the most
     * recently created activity as its context.
     */
    public static PreferenceHelper pHelper;
    public static ParseContent pContent;
    public String fragmentTag;
    public int fragmentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pHelper = new PreferenceHelper(this);
        pContent = new ParseContent(this);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Every reply that reaches a screen is checked for an invalid session or a forced update.
     */
    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        pContent.isTokenValid(response);
    }

    public void gotoMainActivity() {
        // Cleared before MainActivity starts, so it reads preferences that are already wiped.
        pHelper.clearData();
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the current task, so Back
        // cannot return to an earlier screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void openAppUpdateDialog() {
        // Not cancelable, so Back or a touch outside cannot close it. Its single button opens this
        // app's store page by package name through the market: scheme.
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_update_title)
                .setMessage(R.string.text_update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.text_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    }
                }).show();
    }

    public void showLocationOffDialog() {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.text_location_off)
                .setPositiveButton(R.string.text_location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.text_close, null).show();
    }

    @SuppressWarnings("deprecation")
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name, e.g. VoipCallService.class matches a running
        // service named com.braritro.aom.VoipCallService; Integer.MAX_VALUE lifts the cap on how
        // many services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void handlePush(Intent intent) {
        String message = intent.getStringExtra(Const.Params.MESSAGE);
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            AndyUtils.showToast(message, this);
        }
    }
}
