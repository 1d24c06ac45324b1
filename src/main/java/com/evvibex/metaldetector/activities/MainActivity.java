/*
 * Shows live magnetic-field strength from the device's magnetometer. Each sensor event is smoothed
 * with a low-pass filter and reduced to the length of the field vector. The rounded result drives
 * the large number, three progress bars, the chart and SoundsHelper: readings under 100 give beeps
 * that get faster as the field gets stronger, and readings of 100 or more give a continuous tone
 * and vibration. onCreate builds the drawer, widgets and chart; onResume applies preferences and
 * registers the sensor listener and volume observer, and onPause undoes both. Default
 * SharedPreferences hold the shared state ("sounds", "vibration", "keep_screen_on", "black_bg",
 * "calibration"), which the settings dialog, the sound button and every sensor update read or
 * write.
 */
package com.evvibex.metaldetector.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.applib.activity.AppCompatBaseActivity;
import com.rennenia.applib.logic.Settings;
import com.evvibex.metaldetector.R;
import com.evvibex.metaldetector.helpers.SoundsHelper;
import com.evvibex.metaldetector.views.ChartView;
import com.evvibex.metaldetector.views.CustomFontTextView;
import com.evvibex.metaldetector.views.GridBackgroundView;

import java.util.LinkedList;
import java.util.List;

/**
 * Listens to the magnetometer through onSensorChanged and handles the sound button through
 * onClick. In onCreate, initWidgets must run before onResume because it sets prefs and
 * soundsHelper. initChart must run before the saved chart points are restored.
 */
public class MainActivity extends AppCompatBaseActivity implements SensorEventListener, View.OnClickListener {


    //widgets
    private TextView value0Tv, value50Tv, value100Tv, value150Tv, value200Tv;

    /**
     * Shows the rounded field strength as plain digits.
     */
    private CustomFontTextView mainValueTv;
    private TextView mainUnitsTv;

    private ChartView chartView;

    private RelativeLayout chartLayout, mainBgLayout;

    private SharedPreferences prefs;

    /**
     * calibrationDialogShown keeps the calibration dialog to at most one showing per activity
     * instance. shouldntStopSounds is set by the orientation listener and read in onPause.
     */
    private boolean calibrationDialogShown, shouldntStopSounds;

    private Toolbar toolbar;

    public RelativeLayout drawerContent;
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private LinearLayout portalsLayout;

    private View footer;

    /**
     * Created in initLeftMenu and disabled in onDestroy.
     */
    @SuppressWarnings("deprecation") private OrientationEventListener orientationEventListener;

    private Button soundsBtn;

    /**
     * Starts at 0, the value of Surface.ROTATION_0, so only a move away from the natural rotation
     * triggers the first drawer adjustment.
     */
    private int currentRotation;
    private int currentX;

    //Sensors data
    private SensorManager sensorManager;

    //sounds helper
    private SoundsHelper soundsHelper;

    private GridBackgroundView gridView;


    /**
     * mainProgress shows readings from 0 to 199 directly and is capped at 200. The 1000 and 2000
     * bars are only ever set to 0 or 1, so they act as on/off marks.
     */
    private ProgressBar mainProgress, mainProgress1000, mainProgress2000;

    /**
     * Filter weight: each event moves the smoothed value 40% of the way toward the new reading.
     */
    private final float ALPHA = 0.4f;

    /**
     * Smoothed x, y and z values. This is null until the first event; after that it is updated in
     * place by lowPass.
     */
    private float[] magnetic;
    private AudioManager audioManager;
    /**
     * Last read volume of the music stream.
     */
    private int volume;
    private SettingsContentObserver settingsContentObserver;

    /**
     * True while the music stream volume is 0. It is set in initWidgets and kept current by
     * SettingsContentObserver and soundsAction.
     */
    private boolean isVolumeMuted;
    private float magneticNorm;

    /**
     * Numerator for the beep step time, which shrinks as the field grows. For example, a reading
     * of 80 gives 20000 / 80 = 250, and a reading of 60 gives 333 after integer division.
     */
    private final int MAX_SOUND_STEP_TIME = 20000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, -1, 0, 0);
        setContentView(R.layout.activity_main);
        // The volume keys then change the music stream, which is the same stream the mute
        // detection reads and soundsAction raises.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initSensors();
        initLeftMenu();
        initWidgets();
        initChart();

        // A non-null bundle means the activity is being recreated. The calibration dialog is
        // suppressed and the chart history saved under "data_points" in onSaveInstanceState is put
        // back.
        if (savedInstanceState != null) {
            calibrationDialogShown = true;
            // A parcelled state gives the list back as another List, so it is copied into a LinkedList.
            chartView.setDataPoints(new LinkedList((List) savedInstanceState.getSerializable("data_points")));
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press leaves the activity.
        if (drawerLayout.isDrawerOpen(drawerContent)) {
            drawerLayout.closeDrawer(drawerContent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This only adds the flag. Clearing it when the option is turned off happens in the
        // settings checkbox listener.
        if (prefs.getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        showCalibrationDialog();

        // The theme is reapplied because "black_bg" may have changed while the activity was away.
        updateWidgets();

        // The thread is started only when sounds are enabled and no thread is already running or
        // created. This avoids a second thread on each resume.
        if (prefs.getBoolean("sounds", false) && !soundsHelper.isSoundsOn() && !soundsHelper.isSoundsThreadCreated()) {
            soundsHelper.createSoundsThread();
        }

        //Start the listener for sensor data
        if (sensorManager != null) {
            // If the device has no magnetometer, the dialog appears on every resume and the
            // readings never update.
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            } else {
                showNoSensorDialog();
            }
        }

        // A fresh observer is registered on every resume; onPause unregisters it, so the two calls
        // stay paired.
        registerVolumeChanges();

        // Brings the button icon in line with the mute state. When sounds are disabled, the icon
        // set elsewhere is left alone.
        if (prefs.getBoolean("sounds", false)) {
            if (isVolumeMuted) {
                soundsBtn.setBackgroundResource(R.drawable.music_off);
            } else {
                soundsBtn.setBackgroundResource(R.drawable.music_on);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound and vibration stop unless a rotation has been seen and this pause is part of a
        // configuration change, so rotating keeps the tone going. Exceptions are swallowed so that
        // the sensor and observer are still unregistered.
        if (!shouldntStopSounds || !isChangingConfigurations()) {
            try {
                soundsHelper.stopSound();
                soundsHelper.stopVibration();
            } catch (Exception e) {

            }
        }
        // No sensor events arrive while the activity is paused.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        unregisterVolumeChanges();

    }

    @Override
    protected void onDestroy() {
        // The orientation listener holds this activity, so it stops listening with it.
        orientationEventListener.disable();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the sound button is routed to this listener.
        switch (v.getId()) {
            case R.id.sounds_btn:
                soundsAction();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the magnetometer is registered, but the type is checked before the event is treated
        // as magnetic data.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            updateData(event);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The chart points are stored as a Serializable. onCreate casts them back to a List, so
        // getDataPoints must return a serializable list.
        outState.putSerializable("data_points", chartView.getDataPoints());
    }

    private void registerVolumeChanges() {
        Log.d("Metal", "registerVolumeChanges");
        // A Handler made on the main thread delivers onChange there, so the observer may touch
        // soundsBtn. With descendants included, any change under Settings.System triggers it.
        settingsContentObserver = new SettingsContentObserver(new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true,
                settingsContentObserver);
    }

    private void unregisterVolumeChanges() {
        // Removes the observer made by the latest registerVolumeChanges call.
        getApplicationContext().getContentResolver().unregisterContentObserver(
                settingsContentObserver);
    }

    private void initSensors() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    private void initChart(){
        chartView = (ChartView) findViewById(R.id.chart_view);
        gridView = (GridBackgroundView) findViewById(R.id.grid_view);
    }

    /**
     * Shown when there is no magnetic sensor; OK only dismisses it.
     */
    private void showNoSensorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_no_sensor, null);

        builder.setView(dialogView)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button color is set in onShow because an AlertDialog's buttons exist only
                // once it is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.gradient_bottom));
            }
        });
        dialog.show();
    }

    private void showCalibrationDialog() {
        // There are two gates: once per activity instance, and the "calibration" preference
        // (default true), which the dialog's checkbox turns off for good.
        if (!calibrationDialogShown) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("calibration", true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_calibrate, null);

                final CheckBox cbx = (CheckBox) dialogView.findViewById(R.id.calibration_cbx);

                builder.setView(dialogView)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                if (cbx.isChecked()) {
                                    // commit writes synchronously, so the choice is stored before
                                    // the dialog closes.
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                    editor.putBoolean("calibration", false);
                                    editor.commit();
                                }

                                dialog.dismiss();
                            }
                        });

                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.gradient_bottom));
                    }
                });
                dialog.show();

                // Marked only after showing. If the preference is off, the flag stays false and
                // the cheap check simply repeats on each resume.
                calibrationDialogShown = true;
            }
        }
    }


    /**
     * Checkbox changes are committed at once. The OK button then starts or stops the sound thread
     * to match the stored "sounds" value.
     */
    private void showSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_settings, null);

        // One editor is shared by every listener in the dialog, and each commit writes whatever
        // has been put so far.
        final SharedPreferences.Editor editor = prefs.edit();

        CheckBox soundsCbx = (CheckBox) dialogView.findViewById(R.id.sound_cbx);
        soundsCbx.setChecked(prefs.getBoolean("sounds", false));

        CheckBox keepScreenOnCbx = (CheckBox) dialogView.findViewById(R.id.keep_screen_on_cbx);
        keepScreenOnCbx.setChecked(prefs.getBoolean("keep_screen_on", false));

        CheckBox vibrationCbx = (CheckBox) dialogView.findViewById(R.id.vibration_cbx);
        vibrationCbx.setChecked(prefs.getBoolean("vibration", false));

        soundsCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                // Only the preference changes here; the sound thread follows when OK is pressed.
                editor.putBoolean("sounds", isChecked);
                editor.commit();
            }
        });

        vibrationCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                editor.putBoolean("vibration", isChecked);
                editor.commit();
            }
        });

        keepScreenOnCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Keep-screen-on takes effect immediately, not just on the next resume.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                editor.putBoolean("keep_screen_on", isChecked);
                editor.commit();
            }
        });

        final Button changeColorBtn = (Button) dialogView.findViewById(R.id.background_color_btn);

        // The button face shows the current theme; black is the default.
        if (prefs.getBoolean("black_bg", true)) {
            changeColorBtn.setBackgroundResource(R.drawable.cbx_black);
        } else {
            changeColorBtn.setBackgroundResource(R.drawable.cbx_white);
        }

        changeColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored theme based on its current value. updateWidgets then repaints
                // the main screen while the dialog is still open.
                if (prefs.getBoolean("black_bg", true)) {
                    changeColorBtn.setBackgroundResource(R.drawable.cbx_white);
                    editor.putBoolean("black_bg", false);
                } else {
                    changeColorBtn.setBackgroundResource(R.drawable.cbx_black);
                    editor.putBoolean("black_bg", true);
                }

                editor.commit();

                updateWidgets();
            }
        });

        builder.setView(dialogView)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Brings the button icon and sound thread in line with the final "sounds"
                        // value left by the checkbox.
                        if (prefs.getBoolean("sounds", false)) {
                            soundsBtn.setBackgroundResource(R.drawable.music_on);
                            if (!soundsHelper.isSoundsOn()) {
                                soundsHelper.createSoundsThread();
                            }
                        } else {
                            soundsBtn.setBackgroundResource(R.drawable.music_off);
                            if (soundsHelper.isSoundsOn()) {
                                soundsHelper.stopSound();
                            }
                        }

                        // Ads
                        interstitial(1, true);

                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.gradient_bottom));
            }
        });

        // Back and outside touches cannot close the dialog, so the OK handler always runs and
        // applies the sound setting.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Smooths the event, computes and rounds the field strength, then feeds the display, sound,
     * vibration, bars and chart. For example, a reading of 45 turns beeping off, sets the step
     * time to 20000 / 45 = 444 and shows 45 on the bar. A reading of 1500 plays the tone and
     * vibration per preferences, fills the bar at 200 and lights only the 1000 mark.
     */
    private void updateData(SensorEvent event) {

        if (event != null) {

            // The values are cloned because the first lowPass call returns its input as the new
            // state. Without the copy, the state would share the array the event owns.
            magnetic = lowPass(event.values.clone(), magnetic, ALPHA);
            // For example, a smoothed vector of (30, 40, 0) gives a strength of 50.
            magneticNorm = norm(magnetic);

            int roundedMagneticNorm = Math.round(magneticNorm);

            mainValueTv.setText("" + roundedMagneticNorm);

            // Under 100, beeping starts at 60, the step time follows the reading inversely, and
            // vibration is stopped. shouldPlay is set whatever the "sounds" preference says.
            if (roundedMagneticNorm < 100) {
                if (roundedMagneticNorm >= 60) {
                    soundsHelper.setShouldPlay(true);
                } else {
                    soundsHelper.setShouldPlay(false);
                }
                // A reading of 0 would divide by zero, so the slowest step, 20000, is used
                // instead.
                if (roundedMagneticNorm == 0) {
                    soundsHelper.changeStepTime(MAX_SOUND_STEP_TIME);
                } else {
                    soundsHelper.changeStepTime(MAX_SOUND_STEP_TIME / roundedMagneticNorm);
                }
                soundsHelper.stopVibration();
            } else {
                // At 100 or more, the tone and vibration run only if their preferences are on.
                // Vibration stops again only once the reading falls below 100.
                if (prefs.getBoolean("sounds", false)) {
                    soundsHelper.setShouldPlay(true);
                    soundsHelper.playContinuusSound();
                }
                if (prefs.getBoolean("vibration", false)) {
                    soundsHelper.vibrate();
                }
            }

            // Below 200 the main bar shows the value and both marks are cleared; otherwise the
            // main bar is pinned at 200.
            if (roundedMagneticNorm < 200) {
                mainProgress.setProgress(roundedMagneticNorm);
                mainProgress1000.setProgress(0);
                mainProgress2000.setProgress(0);
            } else {
                mainProgress.setProgress(200);

                // The 2000 test must come first, because every value that passes it would also
                // pass the 1000 test.
                if (roundedMagneticNorm >= 2000) {
                    mainProgress1000.setProgress(1);
                    mainProgress2000.setProgress(1);
                } else if (roundedMagneticNorm >= 1000) {
                    mainProgress1000.setProgress(1);
                    mainProgress2000.setProgress(0);
                } else {
                    mainProgress1000.setProgress(0);
                    mainProgress2000.setProgress(0);
                }
            }

            // The chart receives the same rounded value that is shown as text.
            chartView.updateWithValue(roundedMagneticNorm);
        }

    }


    /**
     * Sets up the toolbar, the drawer list with its header, the drawer toggle, the portal button
     * actions and the rotation watcher.
     */
    private void initLeftMenu() {

        // Init toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String[] menu = new String[]{getString(R.string.settings),
                getString(R.string.remove_ads), getString(R.string.other_apps),
                getString(R.string.share), getString(R.string.about_us)};

        final int imgs[] = new int[]{R.drawable.ic_settings,
                R.drawable.ic_shop, R.drawable.ic_other_apps,
                R.drawable.ic_share_menu, R.drawable.ic_about_us};


        drawerList = (ListView) findViewById(R.id.left_drawer);
        SideMenuAdapter mMenuAdapter = new SideMenuAdapter();

        // The header is added before setAdapter because older ListView versions require that
        // order.
        final View header = getLayoutInflater().inflate(R.layout.drawer_header, drawerList, false);

        drawerList.addHeaderView(header);

        drawerList.setAdapter(mMenuAdapter);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                drawerLayout, /* DrawerLayout object */
                toolbar, /* nav drawer icon to replace 'Up' caret */
                R.string.open_drawer, /* "open drawer" description */
                R.string.close_drawer /* "close drawer" description */
        ) {

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
            }

        };

        // Lets the toggle follow the drawer's slide and update the navigation icon.
        drawerLayout.setDrawerListener(drawerToggle);

        // Sync the drawer indicator with the drawer state
        drawerToggle.syncState();

        // Centres each ImageButton in the toolbar, such as the navigation icon, vertically.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {

            View child = toolbar.getChildAt(i);

            if (child instanceof ImageButton) {
                ImageButton btn = (ImageButton) child;
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) btn.getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
            }
        }


        portalsLayout = (LinearLayout) findViewById(R.id.listview_portals);
        drawerContent = (RelativeLayout) findViewById(R.id.drawer_content);

        // The portal button in the drawer and the same button in the footer both close the drawers
        // and then run fblike.
        Button fb = (Button) portalsLayout.findViewById(R.id.button_facebook);
        fb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                fblike();
            }
        });
        // The footer is inflated here but added to the list only when the display is not in its
        // natural rotation.
        footer = getLayoutInflater().inflate(R.layout.portals_layout, drawerList, false);
        footer.findViewById(R.id.button_facebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                fblike();
            }
        });

        // On each orientation callback, compares the display rotation with the last one seen. On a
        // change, it rearranges the drawer and records the new rotation.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                Display display = MainActivity.this.getWindowManager().getDefaultDisplay();
                int rotation = display.getRotation();
                if (rotation != currentRotation) {
                    // Once any rotation change has been seen, this flag stays true. From then on
                    // onPause leaves sound and vibration running through a configuration change.
                    shouldntStopSounds = true;
                    MainActivity.this.adjustLeftMenuAfterRotation(rotation);
                    currentRotation = rotation;
                }
            }
        };
        // If orientation cannot be detected, the listener stays off and the drawer keeps its
        // initial layout.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }

    }

    /**
     * At ROTATION_0 the portals layout is shown and the footer removed. In any other rotation the
     * footer is added once, as a non-selectable item, and the portals layout is hidden. The footer
     * count check stops a second copy on later rotations.
     */
    private void adjustLeftMenuAfterRotation(int rotation) {
        if (rotation == Surface.ROTATION_0) {
            portalsLayout.setVisibility(View.VISIBLE);
            if (footer != null) {
                drawerList.removeFooterView(footer);
            }
        } else {
            if (footer != null && drawerList.getFooterViewsCount() == 0) {
                drawerList.addFooterView(footer, null, false);
            }
            portalsLayout.setVisibility(View.GONE);
            if (footer != null) {
                searchForGooglePlus(footer, Settings.isGooglePlayServicesAvailable(this));
            }
        }
    }


    /**
     * Positions 0 to 4 must match SideMenuAdapter's order: settings, remove ads, other apps,
     * share, about. The listener sits on the row's TextView, so it handles the click itself. Each
     * getView call replaces the listener, so recycled rows always get the action for their current
     * position.
     */
    private void setClickListener(View v, int position) {

        switch (position) {
            case 0:
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSettingsDialog();
                        drawerLayout.closeDrawers();
                    }
                });
                break;
            case 1:
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        buyAdblock();
                        drawerLayout.closeDrawers();
                    }
                });
                break;
            case 2:
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onOtherAppsClicked();
                        drawerLayout.closeDrawers();
                    }
                });
                break;
            case 3:
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onShareClicked();
                        drawerLayout.closeDrawers();
                    }
                });
                break;
            case 4:
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onAboutUsClicked();
                        drawerLayout.closeDrawers();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void onAboutUsClicked() {
        showAboutUsDialog();
    }

    /**
     * Gives the base class the market URI from resources.
     */
    @Override
    protected String getMarketUri() {
        return getString(R.string.applib_app_market_uri);
    }

    /**
     * Builds the about dialog. The version text is versionName, then ".", then the applib_version
     * integer; for example, "2.1" and 5 give "2.1.5". If the lookup fails, the version_about
     * string is kept.
     */
    private void showAboutUsDialog() {
        final Dialog dialog = new Dialog(this);
        // A transparent window and no title let the layout's own background show.
        // requestWindowFeature must come before setContentView.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about_us);

        String version = getString(R.string.version_about);
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                    + "." + getResources().getInteger(R.integer.applib_version);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        TextView versionTv = (TextView) dialog.findViewById(R.id.about_version);
        versionTv.setText(version);

        TextView wwwExa = (TextView) dialog.findViewById(R.id.about_www_exa);
        // Makes links in this text clickable.
        wwwExa.setMovementMethod(LinkMovementMethod.getInstance());

        TextView emailExa = (TextView) dialog.findViewById(R.id.about_email_exa);
        emailExa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The version is worked out again when clicked, in the same way, for the mail
                // body.
                String version = getString(R.string.version_about);
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                            + "." + getResources().getInteger(R.integer.applib_version);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // ACTION_SEND with message/rfc822 offers mail apps. The body gives the app name,
                // app version, OS release and device model, and the chooser lets the user pick the
                // app.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n--------------------------------------------------\nAPP: "
                        + getString(R.string.app_name) + " v." + version
                        + "\nVersion: " + Build.VERSION.RELEASE + "\nModel: " + Build.MODEL);
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
        dialog.show();
    }

    private void onOtherAppsClicked() {
        otherApps();
    }

    private void onShareClicked() {
        share();
    }

    /**
     * Must run before the first onResume, which reads prefs and soundsHelper set here.
     */
    private void initWidgets() {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mainBgLayout = (RelativeLayout) findViewById(R.id.main_bg_layout);

        //sounds helper
        soundsHelper = SoundsHelper.getInstance();
        // The single shared SoundsHelper is given this activity as its context each time the
        // activity is created.
        soundsHelper.setContext(this);

        mainValueTv = (CustomFontTextView) findViewById(R.id.main_value_tv);
        mainUnitsTv = (TextView) findViewById(R.id.main_units_tv);

        mainProgress = (ProgressBar) findViewById(R.id.main_value_progress);
        mainProgress1000 = (ProgressBar) findViewById(R.id.main_value_1000_progress);
        mainProgress2000 = (ProgressBar) findViewById(R.id.main_value_2000_progress);

        value200Tv = (TextView) findViewById(R.id.value_200_tv);
        value150Tv = (TextView) findViewById(R.id.value_150_tv);
        value100Tv = (TextView) findViewById(R.id.value_100_tv);
        value50Tv = (TextView) findViewById(R.id.value_50_tv);
        value0Tv = (TextView) findViewById(R.id.value_0_tv);

        chartLayout = (RelativeLayout) findViewById(R.id.chart_inside_layout);

        soundsBtn = (Button) findViewById(R.id.sounds_btn);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A volume of 0 counts as muted; otherwise the flag keeps its default of false.
        if (volume == 0) {
            isVolumeMuted = true;
        }

        // The icon shows "on" only when sounds are enabled and the stream is not muted.
        if (prefs.getBoolean("sounds", false)) {
            if (isVolumeMuted) {
                soundsBtn.setBackgroundResource(R.drawable.music_off);
            } else {
                soundsBtn.setBackgroundResource(R.drawable.music_on);
            }
        } else {
            soundsBtn.setBackgroundResource(R.drawable.music_off);
        }

        soundsBtn.setOnClickListener(this);
    }

    /**
     * Paints the background, text and grid with either the dark-theme colours (GraphBounds, on the
     * bg drawable) or the light-theme colours (GraphBoundsDark, on white).
     */
    private void updateWidgets() {

        if (prefs.getBoolean("black_bg", true)) {
            mainBgLayout.setBackgroundResource(R.drawable.bg);
            mainValueTv.setTextColor(getResources().getColor(R.color.GraphBounds));
            mainUnitsTv.setTextColor(getResources().getColor(R.color.GraphBounds));
            gridView.changeColor(getResources().getColor(R.color.GraphBounds));

            value200Tv.setTextColor(getResources().getColor(R.color.GraphBounds));
            value150Tv.setTextColor(getResources().getColor(R.color.GraphBounds));
            value100Tv.setTextColor(getResources().getColor(R.color.GraphBounds));
            value50Tv.setTextColor(getResources().getColor(R.color.GraphBounds));
            value0Tv.setTextColor(getResources().getColor(R.color.GraphBounds));
        } else {
            mainBgLayout.setBackgroundColor(Color.WHITE);

            mainValueTv.setTextColor(getResources().getColor(R.color.GraphBoundsDark));
            mainUnitsTv.setTextColor(getResources().getColor(R.color.GraphBoundsDark));
            gridView.changeColor(getResources().getColor(R.color.GraphBoundsDark));

            value200Tv.setTextColor(getResources().getColor(R.color.GraphBoundsDark));
            value150Tv.setTextColor(getResources().getColor(R.color.GraphBoundsDark));
            value100Tv.setTextColor(getResources().getColor(R.color.GraphBoundsDark));
            value50Tv.setTextColor(getResources().getColor(R.color.GraphBoundsDark));
            value0Tv.setTextColor(getResources().getColor(R.color.GraphBoundsDark));
        }
    }

    /**
     * If sounds are on and the stream is muted, the volume is raised to 1 and the preference is
     * kept. If sounds are on and not muted, the preference is turned off and the sound stopped. If
     * sounds are off, they are enabled, the thread started, and a muted stream raised to 1.
     * Changing the volume also triggers SettingsContentObserver.
     */
    private void soundsAction() {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getBoolean("sounds", false)) {
            //IS ON
            if (isVolumeMuted) {
                soundsBtn.setBackgroundResource(R.drawable.music_on);
                isVolumeMuted = false;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, AudioManager.FLAG_SHOW_UI);
            } else {
                editor.putBoolean("sounds", false);
                soundsBtn.setBackgroundResource(R.drawable.music_off);
                soundsHelper.stopSound();
            }

        } else {
            //IS OFF
            editor.putBoolean("sounds", true);
            soundsBtn.setBackgroundResource(R.drawable.music_on);
            soundsHelper.createSoundsThread();
            if (isVolumeMuted) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, AudioManager.FLAG_SHOW_UI);
                isVolumeMuted = false;
            }
        }

        editor.commit();
    }

    /**
     * Basic low pass filter
     *
     * @return the output array with filtered data, or the input when there is no previous output
     */
    protected float[] lowPass(float[] input, float[] output, float alpha) {
        if (output != null) {
            for (int i = 0; i < input.length; i++) {
                output[i] = output[i] + alpha * (input[i] - output[i]);
            }
            return output;
        }
        return input;
    }

    /**
     * The Euclidean length of the first three components, so v needs at least three values.
     */
    private float norm(float[] v) {
        return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }


    /**
     * Labels and icons are indexed by position. Both arrays must stay the same length and in the
     * same order as the cases in setClickListener.
     */
    private class SideMenuAdapter extends BaseAdapter {
        String menu[] = new String[]{
                getString(R.string.applib_sidemenu_settings_button),
                getString(R.string.applib_sidemenu_remove_ads_button),
                getString(R.string.applib_sidemenu_otherapps_button),
                getString(R.string.applib_sidemenu_share_button),
                getString(R.string.applib_sidemenu_about_us_button)
        };

        int imgs[] = new int[]{
                R.drawable.settings,
                R.drawable.shop,
                R.drawable.other_apps,
                R.drawable.share,
                R.drawable.about_us
        };

        @Override
        public int getCount() {
            return menu.length;
        }

        @Override
        public String getItem(int position) {
            return menu[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.drawer_item_row, parent, false);
            }
            TextView tw = ((TextView) convertView.findViewById(R.id.left_menu_item));
            tw.setText(getItem(position));
            tw.setCompoundDrawablesWithIntrinsicBounds(imgs[position], 0, 0, 0);

            setClickListener(tw, position);

            return convertView;
        }
    }

    /**
     * Reacts to any change under Settings.System by reading the music volume again. A volume of 0
     * marks the stream muted and shows the "off" icon. A non-zero volume after a mute clears the
     * flag and shows "on" if sounds are enabled.
     */
    private class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            //current volume
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (volume == 0) {
                isVolumeMuted = true;
                soundsBtn.setBackgroundResource(R.drawable.music_off);
            } else {
                if (isVolumeMuted) {
                    isVolumeMuted = false;
                    if (prefs.getBoolean("sounds", false)) {
                        soundsBtn.setBackgroundResource(R.drawable.music_on);
                    }
                }
            }

            Log.d("Metal", "Volume: " + volume);
        }

    }

}
