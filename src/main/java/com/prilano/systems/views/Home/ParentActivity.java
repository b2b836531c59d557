/*
 * Helpers for subclasses. A progress dialog is created on first use and reused by later show and
 * hide calls. There are also toasts, a synchronous string write to the personaldata preferences,
 * and the rating dialog, whose answers are recorded through Utils.
 */
package com.prilano.systems.views.Home;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.prilano.systems.R;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;

/**
 * Base of the splash and login screens: toast, progress dialog, the "personaldata" login store and
 * the rate-the-app popup.
 */
public class ParentActivity extends BaseActivity {

    /**
     * Created on the first showProgressDialog call and kept for the activity's life, so hide and
     * show always act on the same dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * length "long" shows a long toast, anything else a short one.
     */
    public void showToast(String message, String length) {
        Toast.makeText(this, message, "long".equals(length) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        // It cannot be cancelled by the user, so only hideProgressDialog closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.core_please_wait));
            progressDialog.setCancelable(false);
        }
        // Skipped when the dialog is already visible or the activity is finishing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Writes to the "personaldata" file, where the login state (user_id) is kept.
     */
    public void setSharedPreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("personaldata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns only once the value is stored, unlike apply.
        editor.commit();
    }

    /**
     * The rate-the-app popup. Either answer marks it as shown, so it is not offered again; "rate"
     * opens the app's store page.
     */
    public void showLovePopupDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.core_love_title)
                .setMessage(R.string.core_love_message)
                .setCancelable(false)
                .setPositiveButton(R.string.core_love_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store page is opened, so it stays set even
                        // if opening fails.
                        Utils.setSharedPreferences(ParentActivity.this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, true);
                        try {
                            // The market: link opens the store app. When no app handles it, the
                            // web page of the same listing opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .setNegativeButton(R.string.core_love_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining also sets the flag, so the popup counts as already shown.
                        Utils.setSharedPreferences(ParentActivity.this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, true);
                    }
                })
                .show();
    }
}
