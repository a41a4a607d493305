/*
 * Runs the landscape flight-control screen, where two background loops share the VAL_THR, VAL_YAW,
 * VAL_ROL and VAL_PIT fields. One loop copies throttle and rocker readings into them every 30 ms,
 * and the other packs them into a 34-byte frame every 5 ms. Frames reach Control.write only while
 * the lock switch is on, because locked() and unlock() flip isSend. A Wi-Fi disconnect broadcast
 * finishes the activity, and onDestroy then stops both loops, closes the shared Control connection
 * and unregisters the receiver.
 */
package com.ixvimex.fouraxisaircraftforbt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvimex.fouraxisaircraftforbt_control.Control;
import com.ixvimex.fouraxisaircraftforbt_utils.OtherUtil;
import com.ixvimex.fouraxisaircraftforbt_utils.ToastUtil;
import com.ixvimex.fouraxisaircraftforbt_widget.RightRockerView;
import com.ixvimex.fouraxisaircraftforbt_widget.thr_bar;
import com.kyleduo.switchbutton.SwitchButton;

/*
 * 控制Activity
 * 程序只处理数据，数据传输由Control对象处理
 * */
public class ControlActivity2 extends AppCompatActivity {
	private Control control;//通信对象
	private static final String TAG = "ControlActivity2";

	/**
	 * Every frame ends with these two bytes, CR before LF.
	 */
	private static byte LF = 0x0A;
	private static byte CR = 0x0D;

	private thr_bar thrBar;
	private RightRockerView rightRocker;
	private ImageView iv_set;
	private SwitchButton lock_switch;
	private TextView tv_unlock;
	private TextView tv_lock;

	/**
	 * make_Data writes these channel values and send_task reads them; throttle starts at 0 and the
	 * other three at 1500, which is also the yaw value make_Data keeps writing.
	 */
	private volatile int VAL_THR = 0;
	private volatile int VAL_YAW = 1500;
	private volatile int VAL_ROL = 1500;
	private volatile int VAL_PIT = 1500;
	/**
	 * Gates sending and is set only by the lock switch through unlock() and locked(), so nothing
	 * is written until the switch is turned on.
	 */
	private volatile boolean isSend = false;
	/**
	 * onDestroy clears these loop conditions, and each thread then leaves its loop after its
	 * current sleep.
	 */
	private volatile boolean send_thread_state = true;
	private volatile boolean make_data_state = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 保持屏幕常亮并全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_control2);
		OtherUtil.registerReceiver(this, receiver);
		// getControl returns the shared connection and opens it in the background on first use;
		// writes are dropped until it reports connected.
		control = Control.getControl();
		init_view();



	}

	/**
	 * 初始化view
	 */
	private void init_view() {
		thrBar = (thr_bar) findViewById(R.id.activity_control2_thrbar);
		thrBar.setValueChange(false);
		rightRocker = (RightRockerView) findViewById(R.id.activity_control2_rightRocker);
		tv_unlock = (TextView) findViewById(R.id.activity_control_unlockText);
		tv_lock = (TextView) findViewById(R.id.activity_control_lockText);
		iv_set = (ImageView) findViewById(R.id.activity_control_btn_set);
		iv_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳到设置参数的Activity
				Intent intent = new Intent(ControlActivity2.this, SettingActivity.class);
				startActivity(intent);

			}
		});
		lock_switch = (SwitchButton) findViewById(R.id.activity_control_switch);
		lock_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					unlock();
				} else {
					locked();
				}
			}
		});
		// Both loops start here and run until onDestroy clears their flags.
		new Thread(make_Data).start();
		new Thread(send_task).start();
	}

	/**
	 * 下发数据
	 */
	Runnable send_task = new Runnable() {
		// The same array is rebuilt in full on each pass and passed to control.write.
		byte[] bytes = new byte[34];

		public void run() {
			//发送数据
			while (send_thread_state) {

				bytes[0] = (byte) 0xAA;
				bytes[1] = (byte) 0xC0;
				bytes[2] = 28;
				// Each value goes out high byte first; for yaw at 1500, 1500 >> 8 = 5 and 1500 &
				// 0xff = 220, so bytes 5 and 6 are 5 and 220.
				bytes[3] = (byte) (VAL_THR >> 8);
				bytes[4] = (byte) (VAL_THR & 0xff);
				bytes[5] = (byte) (VAL_YAW >> 8);
				bytes[6] = (byte) (VAL_YAW & 0xff);
				bytes[7] = (byte) (VAL_ROL >> 8);
				bytes[8] = (byte) (VAL_ROL & 0xff);
				bytes[9] = (byte) (VAL_PIT >> 8);
				bytes[10] = (byte) (VAL_PIT & 0xff);
				bytes[11] = 0;
				bytes[12] = 0;
				bytes[13] = 0;
				bytes[14] = 0;
				bytes[15] = 0;
				bytes[16] = 0;
				bytes[17] = 0;
				bytes[18] = 0;
				bytes[19] = 0;
				bytes[20] = 0;
				bytes[21] = 0;
				bytes[22] = 0;
				bytes[23] = 0;
				bytes[24] = 0;
				bytes[25] = 0;
				bytes[26] = 0;
				bytes[27] = 0;
				bytes[28] = 0;
				bytes[29] = 0;
				bytes[30] = 0;
				bytes[31] = 28;//数据长度
				bytes[32] = CR;
				bytes[33] = LF;

				// The frame is built every pass but written only while unlocked, and Control.write
				// drops it again unless the socket is connected. onDestroy may clear control
				// meanwhile, so it is read once.
				Control c = control;
				if (isSend && c != null){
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

	/**
	 * 读取油门和摇杆数据，并转成对应的值
	 */
	private final Runnable make_Data = new Runnable() {
		@Override
		public void run() {

			while (make_data_state) {
				// Roll and pitch come from the rocker's X and Y readings, while yaw is reset to
				// 1500 on each pass, so this screen never changes it.
				VAL_THR = thrBar.thr_value;
				Log.i(TAG, "thr = " + String.valueOf(VAL_THR));
				VAL_ROL = rightRocker.getX_Value();
				VAL_PIT = rightRocker.getY_Value();
				VAL_YAW = 1500;
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}


		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only Wi-Fi network-state broadcasts are handled; other actions and a missing
			// network-info extra are ignored.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					// On disconnect the screen closes, and the resulting onDestroy stops the loops
					// and the connection.
					if (state == NetworkInfo.State.DISCONNECTED) {
						ToastUtil.toast(ControlActivity2.this, R.string.unConnect);
						ControlActivity2.this.finish();
					}

				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// control.stop() closes the streams and socket and clears Control's singleton, so a later
		// getControl opens a new connection.
		send_thread_state = false;
		make_data_state = false;
		super.onDestroy();
		control.stop();
		control = null;
		unregisterReceiver(receiver);
	}

	/**
	 * 上锁调用的方法
	 */
	private void locked() {
		// Stops frame writes from the next pass on, highlights the lock label and passes false to
		// thrBar.setValueChange.
		isSend = false;
		tv_lock.setTextColor(getResources().getColor(R.color.colorPrimary));
		tv_unlock.setTextColor(getResources().getColor(R.color.darkgrey));
		thrBar.setValueChange(false);
	}

	/**
	 * 解锁调用的方法
	 */
	private void unlock() {
		isSend = true;
		tv_lock.setTextColor(getResources().getColor(R.color.darkgrey));
		tv_unlock.setTextColor(getResources().getColor(R.color.colorPrimary));
		thrBar.setValueChange(true);
	}
}
