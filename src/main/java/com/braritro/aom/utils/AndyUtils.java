/*
 * Static helpers for activities: a network check over every network the connectivity service
 * reports, short toasts (including ones looked up by numeric error code), a one-button message
 * dialog the user cannot cancel, and one shared loading dialog. The loading dialog lives in the
 * static mDialog, so showCustomProgressDialog and removeCustomProgressDialog work as a pair: a
 * show while one is visible does nothing, and removal clears the field so the next show builds a
 * new dialog.
 */
package com.braritro.aom.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.Toast;

import com.braritro.aom.R;
import com.braritro.aom.component.GifImageView;

@SuppressLint("NewApi")
public class AndyUtils {

    /**
     * The single loading dialog shared by every caller; null before the first show and after each
     * removal.
     */
    private static Dialog mDialog;

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Activity activity) {

        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service there is nothing to query, so the device counts as offline.
        if (connectivityManager == null)
            return false;

        android.net.NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info != null) {
            // Returns true at the first network in the CONNECTED state; a null or empty array
            // falls through to false.
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void showToast(String message, Context activity) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(int error_code, Context activity) {
        // For error code 12 the key is error_code_12; if no string resource has that name,
        // getIdentifier returns 0, getString throws, and the toast shows the key text itself.
        String identifier = "error_code_" + error_code;
        try {
            int resourceId = activity.getResources().getIdentifier(identifier, "string",
                    activity.getPackageName());
            identifier = activity.getResources().getString(resourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        showToast(identifier, activity);
    }

    public static void showVoIPDisableDialog(String message, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setCancelable(false);

        builder.setMessage(message)
                .setPositiveButton(activity.getString(R.string.text_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // A finishing activity has no window to show the dialog in, so it is skipped; the button
        // colors are set only after show, once the dialog's buttons exist.
        if (!activity.isFinishing()) {
            alert.show();
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.black));
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.black));
        }
    }

    public static void showCustomProgressDialog(Context context, boolean isCancelable) {

        // A dialog that is already visible is kept, so overlapping loads do not stack dialogs.
        if ((mDialog != null) && mDialog.isShowing())
            return;


        mDialog = new Dialog(context, R.style.MyDialog);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(context, R.color.color_black_transparent)));
        mDialog.setContentView(R.layout.progressbar);


        GifImageView gifImageView = (GifImageView) mDialog.findViewById(R.id.webView);
        gifImageView.setBackgroundColor(Color.TRANSPARENT);
        gifImageView.setGifImageResource(R.mipmap.aoc_loading);

        // The context is cast to an Activity here; if that activity is finishing, the dialog is
        // built and stored but not shown.
        if (!((Activity) context).isFinishing())
            mDialog.show();
    }



    public static void removeCustomProgressDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                // Clearing the field lets the next show build a fresh dialog; any exception from
                // dismiss is printed and swallowed, so callers need no check.
                mDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
