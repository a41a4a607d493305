/*
 * Runs the landscape, full-screen flight-control screen, where two rocker views and the
 * accelerometer feed fields that two background threads read. make_Data copies rocker values into
 * the VAL_ fields about every 30 ms and posts to handler. The handler then redraws those values
 * and the telemetry held in CommandUtil on the UI thread. send_task packs the VAL_ fields into a
 * 34-byte frame about every 5 ms and writes it through Control only while the lock switch is
 * unlocked. A Wi-Fi disconnect finishes the activity, and onDestroy stops both loops, stops
 * Control and unregisters the receiver.
 */
package com.ixvimex.fouraxisaircraftforbt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvimex.fouraxisaircraftforbt_control.Control;
import com.ixvimex.fouraxisaircraftforbt_utils.CommandUtil;
import com.ixvimex.fouraxisaircraftforbt_utils.OtherUtil;
import com.ixvimex.fouraxisaircraftforbt_utils.ToastUtil;
import com.ixvimex.fouraxisaircraftforbt_widget.LeftRockerView;
import com.ixvimex.fouraxisaircraftforbt_widget.RightRockerView;
import com.kyleduo.switchbutton.SwitchButton;

public class ControlActivity extends AppCompatActivity{

    private final static String TAG = "ControlActivity";

    /**
     * Channel values sent as 16-bit numbers, high byte first. VAL_YAW starts at 1500 and the
     * others at 0, until make_Data's first pass overwrites all four from the rockers.
     */
    private volatile int VAL_THR;
    private volatile int VAL_YAW = 1500;
    private volatile int VAL_ROL;
    private volatile int VAL_PIT;

    /**
     * Degree limits for the tilt angles make_Data derives from the accelerometer: angles are
     * clamped to ±MAXAngle, and anything strictly inside ±DeadAngle becomes 0.
     */
    private int DeadAngle = 1;
    private int MAXAngle = 50;

    private int YAW_D = 1200;
    private int YAW_A = 1800;

    private Control control;

    /**
     * Latest accelerometer reading in m/s², written by myAccelerometerListener and read by
     * make_Data.
     */
    private float acc_x;
    private float acc_y;
    private float acc_z;

    /**
     * These flags and the VAL_ fields are read by the worker threads and written on the UI thread,
     * so they are volatile and each change is seen at once.
     */
    private volatile boolean send_thread_state = true;
    private volatile boolean make_data_state = true;
    private volatile boolean isSend = false;

    private byte[] hex = new byte[1024];
    /**
     * Trailing bytes of every frame: byte 32 is carriage return and byte 33 is line feed.
     */
    private static byte lineFeed = 0xA;
    private static byte carriageReturn = 0xD;

    // 左边一个摇杆
    private LeftRockerView leftRocker;

    //右边一个摇杆
    private RightRockerView rightRocker;

    private TextView tv_ang_rol, tv_ang_pit, tv_ang_yaw;
    private TextView tv_acc_x, tv_acc_y, tv_acc_z;
    private TextView tv_gyr_x, tv_gyr_y, tv_gyr_z;
    private TextView tv_votage1;
    private TextView tv_lock;
    private TextView tv_unlock;

    private TextView text_thr;
    private TextView text_yaw;
    private TextView text_rol;
    private TextView text_pit;

    private ImageView iv_set;

    private SwitchButton lock_switch;

    private SensorManager mSensorManager;
    private Sensor mSensor;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //设置屏幕常亮.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置屏幕全屏.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_control);
        OtherUtil.registerReceiver(this, receiver);
        // Obtained before init_view starts the threads, so send_task normally sees it set;
        // send_task still skips writing while it is null.
        control = Control.getControl();
        init_view();

    }

    private void init_view() {

        //获取手机传感器管理服务
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //获得重力传感器
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mSensorManager == null) {
            Log.d(TAG, "deveice not support SensorManager");
        }
        // Without a Handler argument, updates arrive on the main thread at the normal rate and
        // only set acc_x, acc_y and acc_z.
        mSensorManager.registerListener(myAccelerometerListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

        //左右摇摆控件
        leftRocker =(LeftRockerView)findViewById(R.id.activity_control_left_rocker);
        rightRocker =(RightRockerView)findViewById(R.id.activity_control_right_rocker);

        //各种参数显示
        text_thr = (TextView)findViewById(R.id.activity_control_text_col_thr);
        text_yaw = (TextView)findViewById(R.id.activity_control_text_col_yaw);
        text_rol = (TextView)findViewById(R.id.activity_control_text_col_rol);
        text_pit = (TextView)findViewById(R.id.activity_control_text_col_pit);

        tv_ang_rol = (TextView) findViewById(R.id.activity_control_text_val_rol);
        tv_ang_pit = (TextView) findViewById(R.id.activity_control_text_val_pit);
        tv_ang_yaw = (TextView) findViewById(R.id.activity_control_text_val_yaw);

        tv_acc_x = (TextView) findViewById(R.id.activity_control_text_val_acc_x);
        tv_acc_y = (TextView) findViewById(R.id.activity_control_text_val_acc_y);
        tv_acc_z = (TextView) findViewById(R.id.activity_control_text_val_acc_z);

        tv_gyr_x = (TextView) findViewById(R.id.activity_control_text_val_gyr_x);
        tv_gyr_y = (TextView) findViewById(R.id.activity_control_text_val_gyr_y);
        tv_gyr_z = (TextView) findViewById(R.id.activity_control_text_val_gyr_z);

        tv_votage1 = (TextView) findViewById(R.id.activity_control_text_val_votage1);

        //解锁锁定文本显示
        tv_unlock = (TextView) findViewById(R.id.activity_control_unlockText);
        tv_lock = (TextView) findViewById(R.id.activity_control_lockText);

        //设置调参页面
        iv_set = (ImageView)findViewById(R.id.activity_control_btn_set);
        // Opening settings does not stop the worker threads, since only onDestroy clears their
        // flags. If the switch is unlocked, frames keep being written while SettingActivity is in
        // front.
        iv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到调参activity
                Intent intent = new Intent(ControlActivity.this,SettingActivity.class);
                startActivity(intent);
            }
        });

        lock_switch = (SwitchButton) findViewById(R.id.activity_control_switch);
        lock_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches only toggle isSend, the label colours and the left rocker's lock;
                // send_task keeps building frames either way.
                if (isChecked)
                    unlock();
                else
                    locked();
            }
        });

        //发送数据线程
        new Thread(send_task).start();

        //将摇杆数据封装
        new Thread(make_Data).start();

    }

    @Override
    public void onPause() {
        // Stops accelerometer updates, after which acc_x, acc_y and acc_z keep their last values.
        mSensorManager.unregisterListener(myAccelerometerListener);
        super.onPause();
    }

    /**
     * Clearing isSend makes send_task skip the write on its next pass, within about 5 ms, while it
     * keeps rebuilding the frame.
     */
    private void locked() {
        isSend = false;
        tv_lock.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv_unlock.setTextColor(getResources().getColor(R.color.darkgrey));
        leftRocker.lock(true);
    }

    /**
     * Mirror of locked(): setting isSend lets send_task start writing on its next pass.
     */
    private void unlock() {
        isSend = true;
        tv_lock.setTextColor(getResources().getColor(R.color.darkgrey));
        tv_unlock.setTextColor(getResources().getColor(R.color.colorPrimary));
        leftRocker.lock(false);
    }


    //刷新界面显示的数据
    private Handler handler = new Handler() {
        // Runs on the UI thread, whose Looper this Handler bound to when the activity was
        // constructed. That is why make_Data posts a message instead of touching TextViews itself.
        // The what value is never checked, so every message triggers a full redraw.
        @Override
        public void handleMessage(Message msg) {
            text_thr.setText("" + VAL_THR);
            text_yaw.setText("" + VAL_YAW);
            text_rol.setText("" + VAL_ROL);
            text_pit.setText("" + VAL_PIT);

            tv_ang_rol.setText("" + CommandUtil.VAL_REAL_ROL);
            tv_ang_pit.setText("" + CommandUtil.VAL_REAL_PIT);
            tv_ang_yaw.setText("" + CommandUtil.VAL_REAL_YAW);
            tv_acc_x.setText("" + CommandUtil.VAL_ANG_X);
            tv_acc_y.setText("" + CommandUtil.VAL_ANG_Y);
            tv_acc_z.setText("" + CommandUtil.VAL_ANG_Z);
            tv_gyr_x.setText("" + CommandUtil.VAL_GYR_X);
            tv_gyr_y.setText("" + CommandUtil.VAL_GYR_Y);
            tv_gyr_z.setText("" + CommandUtil.VAL_GYR_Z);
            tv_votage1.setText("" + CommandUtil.VAL_VOTAGE);
        }
    };

    //创建数据
    private final Runnable make_Data = new Runnable() {
        @Override
        public void run() {
            double temp_rol, temp_pit;
            // Runs until onDestroy clears make_data_state; the 30 ms sleep gives roughly 33 passes
            // and UI refreshes per second.
            while (make_data_state) {
                //摇杆
                VAL_THR = leftRocker.get_thr();
                //重力传感器
                temp_rol = -Math.atan2(acc_y, acc_z) * 180 / Math.PI;
                temp_pit = -Math.atan2(acc_x, acc_z) * 180 / Math.PI;

                // Clamp first, then dead band: -60° becomes -50, and 0.5° becomes 0 because it
                // lies strictly inside ±1.
                if (temp_rol > MAXAngle)
                    temp_rol = MAXAngle;
                else if (temp_rol < -MAXAngle)
                    temp_rol = -MAXAngle;

                if (temp_rol < DeadAngle && temp_rol > -DeadAngle)
                    temp_rol = 0;

                if (temp_pit > MAXAngle)
                    temp_pit = MAXAngle;
                else if (temp_pit < -MAXAngle)
                    temp_pit = -MAXAngle;

                if (temp_pit < DeadAngle && temp_pit > -DeadAngle)
                    temp_pit = 0;
                //摇杆
                VAL_ROL = rightRocker.getX_Value();
                VAL_PIT = rightRocker.getY_Value();
                //摇杆
                VAL_YAW = leftRocker.getX_Value();

                // Only a wake-up; the handler reads the VAL_ fields and CommandUtil values itself
                // when it runs.
                handler.sendEmptyMessage(0);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };



    //订阅传感器事件
    final SensorEventListener myAccelerometerListener = new SensorEventListener() {
        //传感器信息改变时执行该方法
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                //获取三轴加速度
                acc_x = event.values[0];
                acc_y = event.values[1];
                acc_z = event.values[2];
            }
        }

        //传感器精度改变时执行该方法
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.i(TAG, "onAccuracyChanged");
        }
    };


    //发送数据线程
    Runnable send_task = new Runnable() {
        // Allocated once per runnable and reused on every pass; only this thread writes into it.
        byte[] bytes = new byte[34];

        @Override
        public void run() {
            // Loops until onDestroy clears send_thread_state; with the 5 ms sleep that is at most
            // about 200 frames per second.
            while (send_thread_state) {

                // Frame layout: fixed bytes 0–2, then THR, YAW, ROL and PIT as high byte then low
                // byte in bytes 3–10, zeros in bytes 11–30, 0x1C in byte 31 and CR LF in bytes
                // 32–33.
                bytes[0] = (byte)0xaa;
                bytes[1] = (byte)0xc0;
                bytes[2] = (byte)0x1c;
                bytes[3] = (byte)(VAL_THR >> 8);
                bytes[4] = (byte)(VAL_THR & 0xFF);
                // Example: VAL_YAW = 1500 = 0x05DC gives bytes 5 and 6 of 0x05 and 0xDC. Only the
                // low 16 bits survive, so -1 would go out as 0xFF 0xFF.
                bytes[5] = (byte)(VAL_YAW >> 8);
                bytes[6] = (byte)(VAL_YAW & 0xFF);
                bytes[7] = (byte)(VAL_ROL >> 8);
                bytes[8] = (byte)(VAL_ROL & 0xFF);
                bytes[9] = (byte)(VAL_PIT >> 8);
                bytes[10] = (byte)(VAL_PIT & 0xFF);
                bytes[11] = 0;    bytes[12] = 0;    bytes[13] = 0;    bytes[14] = 0;
                bytes[15] = 0;    bytes[16] = 0;    bytes[17] = 0;    bytes[18] = 0;
                bytes[19] = 0;    bytes[20] = 0;    bytes[21] = 0;    bytes[22] = 0;
                bytes[23] = 0;    bytes[24] = 0;    bytes[25] = 0;    bytes[26] = 0;
                bytes[27] = 0;    bytes[28] = 0;    bytes[29] = 0;    bytes[30] = 0;
                bytes[31] = 0x1C; bytes[32] = carriageReturn; bytes[33] = lineFeed;
                // The frame is rebuilt every loop but only written while the switch is unlocked,
                // so locking stops output without stopping the thread. onDestroy may clear control
                // meanwhile, so it is read once.
                Control c = control;
                if (isSend && c != null) {
                    c.write(bytes);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    //监听WiFi断开的广播.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    // finish() leads to onDestroy, which stops both worker threads and Control.
                    // Every other state is ignored.
                    if (state == NetworkInfo.State.DISCONNECTED) {
                        ToastUtil.toast(ControlActivity.this, R.string.unConnect);
                        finish();
                    }
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Clearing these flags ends both worker loops after their current sleep; control.stop()
        // runs right after, so a last write may overlap the stop and is then dropped.
        send_thread_state = false;
        // Both flags are volatile, so each loop sees the change on its next condition check.
        make_data_state = false;
        super.onDestroy();
        // Runs after the flags are cleared. Setting control to null afterwards is what send_task's
        // local copy checks before writing.
        control.stop();
        control = null;
        // Pairs with OtherUtil.registerReceiver in onCreate, so Wi-Fi broadcasts stop reaching
        // this finished activity.
        unregisterReceiver(receiver);

    }


}
