/*
 * Builds a screen of switches, each loaded from a boolean preference when the activity is created
 * and rewritten from its own change listener. The lock-screen switch also writes 1 or 0 to a
 * secure system setting and controls the clear switch: while the lock-screen switch is on, the
 * clear switch is disabled and forced off. Preferences are written only from these listeners, so
 * opening the screen changes no stored value.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.Preference;

/**
 * Each switch here mirrors one boolean preference and stores it as soon as it is toggled. Every
 * key but pref_clear_lock reads as true when it has never been written; pref_clear_lock reads as
 * false, the state that the lock-screen switch leaves it in.
 */
public class PrivilegeManagementActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = " PrivilegeManagementActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backstagesetting);

        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {//返回键监听
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Switch lockScreenSwitch = findViewById(R.id.Prohibit_Lock_screen_switch);
        Switch mClearSwitch = findViewById(R.id.clear_switch);
        // Example: if the key was never written, this reads true and the switch starts checked.
        // Its listener is attached only further down, so nothing is stored yet.
        lockScreenSwitch.setChecked(Preference.getBooleanPref(MiHomeApp.getContext(), "Pref_Prohibit_Lock_screen", true)); // true，已打开
        mClearSwitch.setChecked(Preference.getBooleanPref(MiHomeApp.getContext(), "pref_clear_lock", false));
        // Uses the same key and default as above, so the clear switch starts disabled whenever the
        // lock-screen switch starts checked, first run included.
        if (Preference.getBooleanPref(MiHomeApp.getContext(), "Pref_Prohibit_Lock_screen", true)) {
            mClearSwitch.setEnabled(false);
        }
        lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if (isChecked) {
                     Preference.setBooleanPref(
                             MiHomeApp.getContext(), "Pref_Prohibit_Lock_screen", true);
                     // This write needs the WRITE_SECURE_SETTINGS permission. Without it, putInt
                     // throws SecurityException, and by that point the preference above is already
                     // saved.
                     Settings.Secure.putInt(PrivilegeManagementActivity.this.getContentResolver(),
                             "disable_security_by_mishow", 1);
                     mClearSwitch.setEnabled(false);
                 } else {
                     Preference.setBooleanPref(
                             MiHomeApp.getContext(), "Pref_Prohibit_Lock_screen", false);
                     Settings.Secure.putInt(PrivilegeManagementActivity.this.getContentResolver(),
                             "disable_security_by_mishow", 0);
                     mClearSwitch.setEnabled(true);
                 }
                 // The key was just written, so this holds exactly when isChecked is true.
                 // Disabling blocks only taps, so setChecked still works. If the clear switch was
                 // on, its listener fires and stores pref_clear_lock as false; an already-off
                 // switch fires nothing.
                 if (Preference.getBooleanPref(MiHomeApp.getContext(), "Pref_Prohibit_Lock_screen", true)) {
                     mClearSwitch.setChecked(false);
                 }
            }
        });

        // Runs both for user toggles and for the forced uncheck in the lock-screen listener,
        // storing the new checked state under pref_clear_lock.
        mClearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "pref_clear_lock", true);
                } else {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "pref_clear_lock", false);
                }
            }
        });

        // The five switches from here on repeat one pattern with different keys: load the stored
        // value, then attach a listener that writes the new checked state back under the same key.
        // None of them affects another switch.
        Switch appLockSwitch = findViewById(R.id.app_lock_switch);
        appLockSwitch.setChecked(Preference.getBooleanPref(MiHomeApp.getContext(), "pref_app_lock", true)); // true，已打开
        appLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "pref_app_lock", true);
                } else {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "pref_app_lock", false);
                }
            }
        });

        Switch statusBarSwitch = findViewById(R.id.status_bar_enable_switch);
        statusBarSwitch.setChecked(Preference.getBooleanPref(MiHomeApp.getContext(), "pref_status_bar_enable", true)); // true，已打开
        statusBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "pref_status_bar_enable", true);
                } else {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "pref_status_bar_enable", false);
                }
            }
        });

        Switch luminanceAuthoritySwitch = findViewById(R.id.Luminance_authority_switch);
        // Each key string is spelled out three times, once in the load and once in each listener
        // branch, so a rename must change all three or reads and writes drift apart.
        luminanceAuthoritySwitch.setChecked(Preference.getBooleanPref(MiHomeApp.getContext(), "luminance_authority", true)); // true，已打开
        luminanceAuthoritySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "luminance_authority", true);
                } else {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "luminance_authority", false);
                }
            }
        });

        Switch crashUploadSwitch = findViewById(R.id.crash_upload_switch);
        crashUploadSwitch.setChecked(Preference.getBooleanPref(MiHomeApp.getContext(), "crash_upload", true)); // true，已打开
        crashUploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "crash_upload", true);
                } else {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "crash_upload", false);
                }
            }
        });

        Switch loopPowerOnSwitch = findViewById(R.id.loop_power_on_switch);
        loopPowerOnSwitch.setChecked(Preference.getBooleanPref(MiHomeApp.getContext(), "loop_power_on", true)); // true，已打开
        loopPowerOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "loop_power_on", true);
                } else {
                    Preference.setBooleanPref(
                            MiHomeApp.getContext(), "loop_power_on", false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) { }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }
}
