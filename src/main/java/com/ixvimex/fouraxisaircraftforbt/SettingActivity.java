/*
 * Shows the tuning screen. Its layout holds the PID and posture calibration fragments, so this
 * activity only inflates it.
 */
package com.ixvimex.fouraxisaircraftforbt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 调参页面：PID 参数（PidSetFragment）和姿态校准（PostureFragment）
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
