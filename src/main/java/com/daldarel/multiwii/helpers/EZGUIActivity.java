/*
 * Base activity that screens extend to share a polling loop and protocol callbacks. While
 * connected, LoopRunnable reads and processes incoming data, calls the EZLoopRun hook, sends the
 * standard requests and reposts itself at the current profile's refresh rate, until onPause
 * removes it and sets killme. onResume registers a listener on the shared protocol object that
 * passes executed commands (on the UI thread), CRC errors and LTM frames to overridable hooks, and
 * onPause unregisters it. It also provides a save-confirmation dialog, snackbar and swipe-refresh
 * helpers, and conversion between stored integers and fixed-precision text in views.
 */
package com.daldarel.multiwii.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;

import java.util.ArrayList;

public class EZGUIActivity extends AppCompatActivity {
    /**
     * Bound to the thread that constructs the activity, the main thread, so loop passes run on the
     * UI thread.
     */
    public Handler mHandler = new Handler();
    public App app;
    public static final int PERMISSION_REQUEST_LOCATION = 100;
    public static final int PERMISSION_REQUEST_WRITE_STORAGE = 101;
    @Deprecated
    public ArrayList<Character> payload;
    /**
     * Subclasses set this before onResume to get pull-to-refresh; it is also the anchor view for
     * every snackbar, and SetSwipeLayout does nothing while it is null.
     */
    public SwipeRefreshLayout swipeLayout;
    /**
     * Set in onPause so that a pass that is already running does not repost itself; cleared again
     * in onResume.
     */
    private boolean killme = false;
    public boolean unlocked = false;


    protected Runnable LoopRunnable = new Runnable() {
        @Override
        public void run() {

            // Incoming data is processed before the hook so EZLoopRun sees current values, and new
            // requests go out after it.
            app.mspProtocol.ReadAndProcessData();

            EZLoopRun();

            app.mspProtocol.SendStandardRequests();

            if (!killme) {
                // The delay is read from the current profile on each pass, so a changed refresh
                // rate applies from the next iteration.
                mHandler.postDelayed(LoopRunnable, app.settings.profiles.getCurrentProfile().RefreshRate);
            }

        }
    };

    /**
     * Called once per loop pass; empty here.
     */
    public void EZLoopRun() {
    }

    /**
     * Receives every executed command on the UI thread; an override that does not call super loses
     * the save and reboot feedback below.
     */
    public void EZMSPExecuted_(int MSP) {
        switch (MSP) {
            case 250: // EEPROM write
                SetSwipeLayout(false);
                SnackbarShow(getString(R.string.Settingssaved), Snackbar.LENGTH_SHORT);
                break;
            case 68: // reboot
                SetSwipeLayout(true);
                SnackbarShow("Rebooting...", Snackbar.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Runs when the user confirms the save dialog; here it only shows the refresh indicator.
     */
    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
        SetSwipeLayout(true);
    }

    public void EZMSPCRCError_(int MSP) { //Data Corrupted!
    }

    public void EZLTMExecuted_(int LTM) {
    }

    /**
     * Also runs on each swipe-to-refresh once swipeLayout is set.
     */
    public void EZSend_MSP_GET_Requests() {
        SetSwipeLayout(true);
    }

    public void EZonCreate_() {

    }

    public void EZonPause_() {

    }

    public void EZonResume_() {

    }

    public void EZonRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EZonRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // ALWAYS KEEP SCREEN ON
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        unlocked = app.isUnlocked;
        EZonCreate_();
    }

    @Override
    protected void onResume() {
        super.onResume();
        killme = false;
        // The loop starts only if a connection exists at resume time; connecting later does not
        // start it from this method.
        if (app.connection.Connected) {
            mHandler.postDelayed(LoopRunnable, app.settings.profiles.getCurrentProfile().RefreshRate);
        }

        // The listener is tied to this activity and replaced on each resume.
        app.mspProtocol.setOnMSPExecutedListener(this, new ProtocolMainClass.MSPListener() {
            @Override
            public void MSPExecuted(final int MSP) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EZMSPExecuted_(MSP);
                    }
                });
            }

            // Unlike MSPExecuted, this and LTM call their hooks on the protocol's calling thread
            // without posting to the UI thread.
            @Override
            public void MSPCRCError(int MSP) {
                EZMSPCRCError_(MSP);
            }

            @Override
            public void LTM(int Command) {
                EZLTMExecuted_(Command);
            }

            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame frame) {

            }
        });


        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    EZSend_MSP_GET_Requests();
                }
            });
        }
        EZonResume_();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending passes are removed first, and killme stops a pass that is already running from
        // posting another one.
        mHandler.removeCallbacks(LoopRunnable);
        killme = true;
        if (app.mspProtocol != null) {
            app.mspProtocol.UnregisterOnMSPExecutedListener();
        }
        EZonPause_();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for confirmation first: Yes calls EZSend_MSP_SET_Requests_after_SaveSettings, and No
     * only closes the dialog.
     */
    public void EZSaveSettingsMSP() {
        AlertDialog.Builder builderA = new AlertDialog.Builder(this);
        builderA.setIcon(R.drawable.ic_action_av_upload);
        builderA.setTitle(getString(R.string.Continue));
        builderA
                .setMessage(getString(R.string.SendDataToFC))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        EZSend_MSP_SET_Requests_after_SaveSettings();
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog AlertD = builderA.create();
        Window WindowA = AlertD.getWindow();
        WindowManager.LayoutParams WLP = WindowA.getAttributes();
        // The slide animation is set in the window attributes before show so it applies to this
        // dialog.
        WLP.windowAnimations = R.style.CustomAnimations_slide_top;
        AlertD.show();
    }

    /**
     * One flag drives both states: with false the layout stops refreshing and is disabled, so
     * pull-to-refresh stays off until something passes true.
     */
    public void SetSwipeLayout(boolean loading) {
        if (swipeLayout != null) {
            swipeLayout.setEnabled(loading);
            swipeLayout.setRefreshing(loading);
        }
    }

    /**
     * Stored integers carry precision_t implied decimals: 1234 with precision 2 is shown as
     * "12.34", with any comma turned into a dot.
     */
    public void SetTextTV(float value, int TVid) {
        int precision_t = Functions.GetTextFieldProperties(this, TVid).precision_t;
        ((TextView) findViewById(TVid)).setText(Functions.FormatFloat((float) (value / Math.pow(10, precision_t)), precision_t).replace(",", "."));
    }

    public void SetTextTVandClearBackground(float value, int TVid) {
        int precision_t = Functions.GetTextFieldProperties(this, TVid).precision_t;
        ((TextView) findViewById(TVid)).setText(Functions.FormatFloat((float) (value / Math.pow(10, precision_t)), precision_t).replace(",", "."));
        ClearBackground(TVid);
    }

    /**
     * Inverse of SetTextTV: "12.34" at precision 2 gives 1234 after rounding; text that is not a
     * number throws NumberFormatException.
     */
    public int GetTextTV(int TVid) {
        TextView TV = (TextView) findViewById(TVid);
        int precision_t = Functions.GetTextFieldProperties(this, TVid).precision_t;
        float myfloat = Float.parseFloat(TV.getText().toString().replace(",", "."));
        return (int) (Math.round((myfloat * Math.pow(10, precision_t))));
    }

    public void ClearBackground(int TVid) {
        ((TextView) findViewById(TVid)).setBackgroundResource(R.drawable.table_cell_bg);
    }

    /**
     * Any failure, such as a null swipeLayout, is printed and swallowed, so no snackbar appears.
     */
    public void SnackbarShow(String What, int Length) {
        try {
            Snackbar mSnackbar = Snackbar.make(swipeLayout, What, Length);
            mSnackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Unlock action first starts the unlocker app's activity by its action name; if that
     * throws, it opens the app's store listing instead.
     */
    public void ShowFunctionLockedSnackbar() {
        SnackbarShow(getString(R.string.SendingSettingsOnlyInFullVersion), Snackbar.LENGTH_LONG, "Unlock", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent("com.daldarel.ez_gui_unlocker.MAIN");
                    startActivity(i);
                } catch (Exception e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.daldarel.ez_gui_unlocker"));
                    startActivity(i);
                }
            }
        });
    }

    public void SnackbarShow(String What, int Length, String ActionText, View.OnClickListener ActionOnClick) {
        try {
            Snackbar mSnackbar = Snackbar.make(swipeLayout, What, Length);
            mSnackbar.setAction(ActionText, ActionOnClick);
            mSnackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
