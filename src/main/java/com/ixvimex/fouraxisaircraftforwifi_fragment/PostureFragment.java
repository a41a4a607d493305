/*
 * Shows six posture values, three acc and three gyr, in editable fields and sends them to the
 * craft as a fixed-size byte frame. onCreate gets the shared Control and registers a receiver on
 * the activity, and onCreateView then builds the fields and fills them from static CommandUtil
 * values. The same fill runs again whenever a PostureDataUpdataAction broadcast arrives. Edits
 * come from typing or from ±50 buttons clamped to 0..1000, and the send button checks all six
 * before writing the frame 20 times on a worker thread. Pull-to-refresh writes a read-request
 * frame 10 times, and a one-shot Timer stops the spinner through the Handler after 1 s.
 */
package com.ixvimex.fouraxisaircraftforwifi_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvimex.fouraxisaircraftforbt.R;
import com.ixvimex.fouraxisaircraftforbt_control.Control;
import com.ixvimex.fouraxisaircraftforbt_utils.CommandUtil;
import com.ixvimex.fouraxisaircraftforbt_utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own pull-to-refresh listener (set in init_view), so a swipe lands in
 * onRefresh.
 */
public class PostureFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    
    private static final String TAG = PostureFragment.class.getSimpleName();
    /*结束符定义*/
    private static byte lineFeed = 0x0A;	// 换行符
    /**
     * These two bytes close both outgoing frames, carriage return first and then line feed.
     */
    private static byte carriageReturn = 0x0D;  //回车符
    /**
     * Root of the inflated layout; it is also the anchor for every Snackbar shown here.
     */
    private View view;
    /**
     * Captured in onCreate, before any view exists, and used for toasts.
     */
    private Context context;
    /*控件定义*/
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Every add and sub button shares the OnClick listener, which tells them apart by view id;
     * btn_send alone uses onClickListener.
     */
    private Button btn_acc_x_add, btn_acc_x_sub, btn_acc_y_add, btn_acc_y_sub, btn_acc_z_add, btn_acc_z_sub,
            btn_gyr_x_add, btn_gyr_x_sub, btn_gyr_y_add, btn_gyr_y_sub, btn_gyr_z_add, btn_gyr_z_sub,
            btn_send;
    
    private EditText et_acc_x, et_acc_y, et_acc_z, et_gyr_x, et_gyr_y, et_gyr_z;
    
    /**
     * Filled by estimate_edit_value and read by packing_data on the sending thread, so each value
     * must pass scope before a frame is built from it.
     */
    private int int_acc_x, int_acc_y, int_acc_z, int_gyr_x, int_gyr_y, int_gyr_z;
    /**
     * Obtained from Control.getControl() in onCreate; every frame leaves through its
     * write(byte[]).
     */
    private Control control;
    /**
     * Public so code elsewhere can broadcast it; on receipt the six fields are reloaded from
     * CommandUtil.
     */
    public static final String PostureDataUpdataAction = "com.getc.postureDataUpdataAction";
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. The
     * Timer in onRefresh sends an empty message here so the spinner is changed on that thread and
     * not on the Timer thread. The message content is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /*swipeRefreshLayout加载框 清除*/
            swipeRefreshLayout.setRefreshing(false);
        }
    };
    
    /**
     * 提交编辑
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Text too long for an int is refused like a value out of range.
            try {
                estimate_edit_value();
            } catch (NumberFormatException e) {
                ToastUtil.toast(context, R.string.numberError);
            }
        }
    };
    /**
     * Each step button moves its field by 50 up or down through math. Example: a field at 980 plus
     * 50 gives 1030, which math clamps to 1000. Ids not listed fall through to default and do
     * nothing.
     */
    private View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            switch (v.getId()) {
                case R.id.fragment_posture_acc_x_value_add:
                    math(et_acc_x, 50);
                    break;
                case R.id.fragment_posture_acc_y_value_add:
                    math(et_acc_y, 50);
                    break;
                case R.id.fragment_posture_acc_z_value_add:
                    math(et_acc_z, 50);
                    break;
                case R.id.fragment_posture_gyr_x_value_add:
                    math(et_gyr_x, 50);
                    break;
                case R.id.fragment_posture_gyr_y_value_add:
                    math(et_gyr_y, 50);
                    break;
                case R.id.fragment_posture_gyr_z_value_add:
                    math(et_gyr_z, 50);
                    break;
                case R.id.fragment_posture_acc_x_value_sub:
                    math(et_acc_x, -50);
                    break;
                case R.id.fragment_posture_acc_y_value_sub:
                    math(et_acc_y, -50);
                    break;
                case R.id.fragment_posture_acc_z_value_sub:
                    math(et_acc_z, -50);
                    break;
                case R.id.fragment_posture_gyr_x_value_sub:
                    math(et_gyr_x, -50);
                    break;
                case R.id.fragment_posture_gyr_y_value_sub:
                    math(et_gyr_y, -50);
                    break;
                case R.id.fragment_posture_gyr_z_value_sub:
                    math(et_gyr_z, -50);
                    break;
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is added to the filter in onCreate; setData overwrites any edits
            // that have not been sent yet.
            if (intent.getAction().equals(PostureDataUpdataAction)) {
                setData();
            }
        }
    };
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached here; the fragment manager
        // attaches the returned root.
        view = inflater.inflate(R.layout.fragment_posture, null);
        init_view(view);
        // Must run after init_view, because setData writes into the EditText fields that init_view
        // looks up.
        setData();
        return view;
    }
    
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and control are set here, and onCreate runs before onCreateView, so both are
        // ready when the views are built.
        context = getContext();
        control = Control.getControl();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PostureDataUpdataAction);
        // Registered on the host activity, not the fragment; onDestroy unregisters it from the
        // same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }
    
    /*Edit输入范围提示*/
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
            // An empty field raises no warning; the focus listener puts 0 in it once the field
            // loses focus.
            if (s.length() > 0) {
                
                // This only warns and does not change the text. Out-of-range input stays in the
                // field until the send check rejects it. Text that is no int, such as a lone "-"
                // or too many digits, is out of range too.
                try {
                    if (Integer.parseInt(s.toString()) < 0) {
                        Snackbar.make(view, R.string.numberError2, Snackbar.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(s.toString()) > 1000) {
                        Snackbar.make(view, R.string.numberError3, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    Snackbar.make(view, R.string.numberError, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    };
    
    /**
     * 焦点改变监听，失去焦点时空输入填0
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only when the field loses focus; writing "0" fires the text watcher again, and
            // 0 is in range, so no Snackbar is shown.
            if (!hasFocus) {
                if (((EditText) v).getText().length() == 0) {
                    ((EditText) v).setText("0");
                }
            }
        }
    };
    
    /**
     * 控件初始化
     */
    private void init_view(View view) {
        /*swipeRefreshLayout*/
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_posture_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);//拉刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.mediumvioletred, R.color.mediumorchid, R.color.darkorchid, R.color.deeppink);
        
        
        btn_acc_x_add = (Button) view.findViewById(R.id.fragment_posture_acc_x_value_add);
        btn_acc_x_add.setOnClickListener(OnClick);
        btn_acc_y_add = (Button) view.findViewById(R.id.fragment_posture_acc_y_value_add);
        btn_acc_y_add.setOnClickListener(OnClick);
        btn_acc_z_add = (Button) view.findViewById(R.id.fragment_posture_acc_z_value_add);
        btn_acc_z_add.setOnClickListener(OnClick);
        btn_gyr_x_add = (Button) view.findViewById(R.id.fragment_posture_gyr_x_value_add);
        btn_gyr_x_add.setOnClickListener(OnClick);
        btn_gyr_y_add = (Button) view.findViewById(R.id.fragment_posture_gyr_y_value_add);
        btn_gyr_y_add.setOnClickListener(OnClick);
        btn_gyr_z_add = (Button) view.findViewById(R.id.fragment_posture_gyr_z_value_add);
        btn_gyr_z_add.setOnClickListener(OnClick);
        
        btn_acc_x_sub = (Button) view.findViewById(R.id.fragment_posture_acc_x_value_sub);
        btn_acc_x_sub.setOnClickListener(OnClick);
        btn_acc_y_sub = (Button) view.findViewById(R.id.fragment_posture_acc_y_value_sub);
        btn_acc_y_sub.setOnClickListener(OnClick);
        btn_acc_z_sub = (Button) view.findViewById(R.id.fragment_posture_acc_z_value_sub);
        btn_acc_z_sub.setOnClickListener(OnClick);
        btn_gyr_x_sub = (Button) view.findViewById(R.id.fragment_posture_gyr_x_value_sub);
        btn_gyr_x_sub.setOnClickListener(OnClick);
        btn_gyr_y_sub = (Button) view.findViewById(R.id.fragment_posture_gyr_y_value_sub);
        btn_gyr_y_sub.setOnClickListener(OnClick);
        btn_gyr_z_sub = (Button) view.findViewById(R.id.fragment_posture_gyr_z_value_sub);
        btn_gyr_z_sub.setOnClickListener(OnClick);
        
        // All six fields share one watcher and one focus listener; both work from the text or view
        // passed in, so they need not know which field changed.
        et_acc_x = (EditText) view.findViewById(R.id.fragment_posture_acc_x_value);
        et_acc_x.addTextChangedListener(textWatcher);
        et_acc_x.setOnFocusChangeListener(onFocusChangeListener);
        
        et_acc_y = (EditText) view.findViewById(R.id.fragment_posture_acc_y_value);
        et_acc_y.addTextChangedListener(textWatcher);
        et_acc_y.setOnFocusChangeListener(onFocusChangeListener);
        
        et_acc_z = (EditText) view.findViewById(R.id.fragment_posture_acc_z_value);
        et_acc_z.addTextChangedListener(textWatcher);
        et_acc_z.setOnFocusChangeListener(onFocusChangeListener);
        
        et_gyr_x = (EditText) view.findViewById(R.id.fragment_posture_gyr_x_value);
        et_gyr_x.addTextChangedListener(textWatcher);
        et_gyr_x.setOnFocusChangeListener(onFocusChangeListener);
        
        et_gyr_y = (EditText) view.findViewById(R.id.fragment_posture_gyr_y_value);
        et_gyr_y.addTextChangedListener(textWatcher);
        et_gyr_y.setOnFocusChangeListener(onFocusChangeListener);
        
        et_gyr_z = (EditText) view.findViewById(R.id.fragment_posture_gyr_z_value);
        et_gyr_z.addTextChangedListener(textWatcher);
        et_gyr_z.setOnFocusChangeListener(onFocusChangeListener);
        
        btn_send = (Button) view.findViewById(R.id.fragment_posture_send);
        btn_send.setOnClickListener(onClickListener);
        
    }
    
    /**
     * 验证数字是否在0~1000范围内
     */
    private boolean scope(int value) {
        // Both bounds are inclusive: 0 and 1000 pass, while -1 and 1001 fail.
        if (value < 0 || value > 1000) {
            return false;
        }
        return true;
        
    }
    
    /**
     * An empty field reads as 0, and "0" is written back as a side effect, which fires the text
     * watcher. Non-numeric text makes parseInt throw NumberFormatException, which both callers,
     * estimate_edit_value and math, catch themselves.
     */
    private int toInt(TextView edit) {
        if (edit.getText().length() > 0) {
            return Integer.parseInt(edit.getText().toString());
        } else {
            edit.setText("0");
            return 0;
        }
    }
    
    /**
     * 提交评估参数
     */
    private void estimate_edit_value() {
        
        // toInt writes "0" back into an empty field, so an empty box is both sent and shown as 0.
        // Non-numeric or oversized text makes parseInt throw NumberFormatException, which the
        // caller reports.
        int_acc_x = toInt(et_acc_x);
        int_acc_y = toInt(et_acc_y);
        int_acc_z = toInt(et_acc_z);
        int_gyr_x = toInt(et_gyr_x);
        int_gyr_y = toInt(et_gyr_y);
        int_gyr_z = toInt(et_gyr_z);
        
        
        /*验证提交值大小是否在规定范围内*/
        if (scope(int_acc_x) && scope(int_acc_y)
                && scope(int_acc_z) && scope(int_gyr_x)
                && scope(int_gyr_y) && scope(int_gyr_z)) {
            
            /*发送数据 *20*/
            // The 10 ms sleeps run on a worker thread, so the UI does not stall while sending.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Twenty writes 10 ms apart take at least 200 ms; an interrupt ends the
                        // loop, and the remaining copies are not sent.
                        for (int i = 0; i < 20; i++) {
                            // The frame is rebuilt from the int fields on every pass, so the copies
                            // carry the values checked above.
                            control.write(packing_data());
                            Thread.sleep(10);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            
            // Shown as soon as the thread starts, not after the writes finish; its "ok" action
            // finishes the host activity.
            Snackbar.make(view, R.string.sendScussed, Snackbar.LENGTH_LONG).setAction("ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            }).show();
        } else {
            /*提交参数错误提示*/
            ToastUtil.toast(context, R.string.numberError);
        }
    }
    
    /**
     * 生成校验数组 编辑模式
     * 打包好传送数据
     */
    private byte[] packing_data() {
        // 34 bytes: 0xAA, 17, 28; then the six values in the order acc x, y, z and gyr x, y, z,
        // each as high byte then low byte; then 16 zero bytes, 28, CR and LF. Example: 1000 is
        // 0x03E8, which gives 0x03 and then 0xE8. Because scope keeps values in 0..1000, the high
        // byte is 0 to 3.
        byte[] data = {
                (byte) 0xAA, 17, 28,
                (byte) (int_acc_x >> 8),
                (byte) (int_acc_x & 0x00FF),
                (byte) (int_acc_y >> 8),
                (byte) (int_acc_y & 0x00FF),
                (byte) (int_acc_z >> 8),
                (byte) (int_acc_z & 0x00FF),
                (byte) (int_gyr_x >> 8),
                (byte) (int_gyr_x & 0x00FF),
                (byte) (int_gyr_y >> 8),
                (byte) (int_gyr_y & 0x00FF),
                (byte) (int_gyr_z >> 8),
                (byte) (int_gyr_z & 0x00FF),
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 28,
                carriageReturn, lineFeed
        };
        
        return data;
    }
    
    /**
     * 生成校验数组 读取姿态数据
     * 打包好传送数据
     */
    private byte[] getPostureData() {
        // Same 34-byte length and the same first, third and last three bytes as packing_data, but
        // the second byte is 33 and all 28 bytes between the header and the trailing 28 are zero.
        byte[] data = {
                (byte) 0xAA, 33, 28,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 28,
                carriageReturn, lineFeed
        };
        
        return data;
    }
    
    /**
     * Reads the field, adds the step, clamps to 0..1000 with a Snackbar and writes the result
     * back. Example: 30 with a step of -50 gives -20, which is stored as 0 with numberError2. The
     * final setText fires the watcher again, but a clamped value never triggers its range
     * warnings.
     */
    private void math(TextView tv, int res) {
        // An empty field counts as 0 (toInt writes "0" back into it); text that is no int is
        // left as it is and reported.
        int n;
        try {
            n = toInt(tv);
        } catch (NumberFormatException e) {
            Snackbar.make(view, R.string.numberError, Snackbar.LENGTH_SHORT).show();
            return;
        }
        n += res;
        if (n < 0) {
            n = 0;
            Snackbar.make(view, R.string.numberError2, Snackbar.LENGTH_SHORT).show();
        } else if (n > 1000) {
            n = 1000;
            Snackbar.make(view, R.string.numberError3, Snackbar.LENGTH_SHORT).show();
        }
        tv.setText(String.valueOf(n));
    }
    
    /**
     * 显示CommandUtil中保存的姿态数据
     */
    private void setData() {
        // The gyr fields are filled from the VAL_POS_YAW_* fields. Each setText fires the text
        // watcher, so a stored value outside 0..1000 shows its warning here.
        et_acc_x.setText(String.valueOf(CommandUtil.VAL_POS_ACC_X));
        et_acc_y.setText(String.valueOf(CommandUtil.VAL_POS_ACC_Y));
        et_acc_z.setText(String.valueOf(CommandUtil.VAL_POS_ACC_Z));
        et_gyr_x.setText(String.valueOf(CommandUtil.VAL_POS_YAW_X));
        et_gyr_y.setText(String.valueOf(CommandUtil.VAL_POS_YAW_Y));
        et_gyr_z.setText(String.valueOf(CommandUtil.VAL_POS_YAW_Z));
    }
    
    /*下拉刷新*/
    @Override
    public void onRefresh() {
        // Ten read requests 100 ms apart take about one second; any exception ends the loop
        // without a message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    /*多次发送读取姿态指令*/
                    for (int i = 0; i < 10; i++) {
                        control.write(getPostureData());
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    /*发送失败*/
                }
            }
        }).start();
        // This Timer runs once, 1 s after the pull, and then ends its thread.
        final Timer timer = new Timer();
        // The spinner stops 1000 ms after the swipe whether or not a reply has arrived; the reply
        // reaches the fields only through the broadcast receiver.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 1000);//1秒后结束刷新动画
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(receiver);
    }
    
    
}
