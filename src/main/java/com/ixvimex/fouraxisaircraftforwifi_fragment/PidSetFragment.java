/*
 * Shows and edits nine roll, pitch and yaw PID gains for one of two loops and sends them as fixed
 * 34-byte frames through the shared Control. The spinner sets DataTag, which chooses the stored
 * CommandUtil values shown, the scale used on send (100 or 10) and the request tag used on
 * pull-to-refresh. The +/- buttons, the text watcher and the focus listener all act on the nine
 * EditTexts, which are looked up in init_view and must exist before any of them run. Sending reads
 * the fields into the int_ fields on the UI thread, then a worker thread packs and writes ten
 * copies. A broadcast with PidDataUpdataAction redraws the fields from CommandUtil for the current
 * loop.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvimex.com.gec.fouraxisaircraftforbt_adapter.SpinnerAdapter;
import com.ixvimex.fouraxisaircraftforbt.R;
import com.ixvimex.fouraxisaircraftforbt_control.Control;
import com.ixvimex.fouraxisaircraftforbt_utils.CommandUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Pid参数设置
 */
public class PidSetFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Besides the frame tag, this picks the scale in the send listener and the request tag in
     * onRefresh; only 0x10 and 0x14 are matched, so any other value would make send and refresh do
     * nothing.
     */
    private byte DataTag = 0x10;//标记，外环为0x10，内环为0x14
    /**
     * Broadcasts with this action make the receiver reload the fields from CommandUtil for the
     * loop now selected.
     */
    public static final String PidDataUpdataAction = "com.getc.pidDataUpdataAction";
    private final static String TAG = "PidSetFragment";

    private Context context;
    /**
     * Shared instance that every frame goes out through, from both the send thread and the refresh
     * thread.
     */
    private Control control;
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Spinner spinner;
    private Button btn_rol_p_add;//ROL_P数值增加
    private Button btn_rol_p_sub;//ROL_P数值减少
    private Button btn_rol_i_add;//ROL_I数值增加
    private Button btn_rol_i_sub;//ROL_I数值减少
    private Button btn_rol_d_add;//ROL_D数值增加
    private Button btn_rol_d_sub;//ROL_D数值减少

    private Button btn_pit_p_add;//PIT_P数值增加
    private Button btn_pit_p_sub;//PIT_P数值减少
    private Button btn_pit_i_add;//PIT_I数值增加
    private Button btn_pit_i_sub;//PIT_I数值减少
    private Button btn_pit_d_add;//PIT_D数值增加
    private Button btn_pit_d_sub;//PIT_D数值减少

    private Button btn_yaw_p_add;//YAW_P数值增加
    private Button btn_yaw_p_sub;//YAW_P数值减少
    private Button btn_yaw_i_add;//YAW_I数值增加
    private Button btn_yaw_i_sub;//YAW_I数值减少
    private Button btn_yaw_d_add;//YAW_D数值增加
    private Button btn_yaw_d_sub;//YAW_D数值减少

    private Button btn_send;//数据发送

    /**
     * Scaled gains set by estimate_edit_value and read later by packing_data on the worker thread;
     * they keep their last values even when the range check fails.
     */
    private int int_rol_p;
    private int int_rol_i;
    private int int_rol_d;

    private int int_pit_p;
    private int int_pit_i;
    private int int_pit_d;

    private int int_yaw_p;
    private int int_yaw_i;
    private int int_yaw_d;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init_view must run before setOuterData, since the latter writes into the EditTexts that
        // init_view looks up.
        view = inflater.inflate(R.layout.fragment_pidset, null);
        init_view(view);
        setOuterData();//显示
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        // Control and the receiver are set up in onCreate, so they exist before any view is built.
        this.control = Control.getControl();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PidDataUpdataAction);
        // Registered on the activity and paired with the unregister in onDestroy; a second
        // registration without it would leave the first one live.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void init_view(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_pidset_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.mediumvioletred, R.color.mediumorchid, R.color.darkorchid, R.color.deeppink);
        btn_rol_p_add = (Button) view.findViewById(R.id.fragment_pidset_rol_p_add);
        btn_rol_p_add.setOnClickListener(addOnClick);
        btn_rol_p_sub = (Button) view.findViewById(R.id.fragment_pidset_rol_p_sub);
        btn_rol_p_sub.setOnClickListener(subOnClick);
        btn_rol_i_add = (Button) view.findViewById(R.id.fragment_pidset_rol_i_add);
        btn_rol_i_add.setOnClickListener(addOnClick);
        btn_rol_i_sub = (Button) view.findViewById(R.id.fragment_pidset_rol_i_sub);
        btn_rol_i_sub.setOnClickListener(subOnClick);
        btn_rol_d_add = (Button) view.findViewById(R.id.fragment_pidset_rol_d_add);
        btn_rol_d_add.setOnClickListener(addOnClick);
        btn_rol_d_sub = (Button) view.findViewById(R.id.fragment_pidset_rol_d_sub);
        btn_rol_d_sub.setOnClickListener(subOnClick);

        btn_pit_p_add = (Button) view.findViewById(R.id.fragment_pidset_pit_p_add);
        btn_pit_p_add.setOnClickListener(addOnClick);
        btn_pit_p_sub = (Button) view.findViewById(R.id.fragment_pidset_pit_p_sub);
        btn_pit_p_sub.setOnClickListener(subOnClick);
        btn_pit_i_add = (Button) view.findViewById(R.id.fragment_pidset_pit_i_add);
        btn_pit_i_add.setOnClickListener(addOnClick);
        btn_pit_i_sub = (Button) view.findViewById(R.id.fragment_pidset_pit_i_sub);
        btn_pit_i_sub.setOnClickListener(subOnClick);
        btn_pit_d_add = (Button) view.findViewById(R.id.fragment_pidset_pit_d_add);
        btn_pit_d_add.setOnClickListener(addOnClick);
        btn_pit_d_sub = (Button) view.findViewById(R.id.fragment_pidset_pit_d_sub);
        btn_pit_d_sub.setOnClickListener(subOnClick);

        btn_yaw_p_add = (Button) view.findViewById(R.id.fragment_pidset_yaw_p_add);
        btn_yaw_p_add.setOnClickListener(addOnClick);
        btn_yaw_p_sub = (Button) view.findViewById(R.id.fragment_pidset_yaw_p_sub);
        btn_yaw_p_sub.setOnClickListener(subOnClick);
        btn_yaw_i_add = (Button) view.findViewById(R.id.fragment_pidset_yaw_i_add);
        btn_yaw_i_add.setOnClickListener(addOnClick);
        btn_yaw_i_sub = (Button) view.findViewById(R.id.fragment_pidset_yaw_i_sub);
        btn_yaw_i_sub.setOnClickListener(subOnClick);
        btn_yaw_d_add = (Button) view.findViewById(R.id.fragment_pidset_yaw_d_add);
        btn_yaw_d_add.setOnClickListener(addOnClick);
        btn_yaw_d_sub = (Button) view.findViewById(R.id.fragment_pidset_yaw_d_sub);
        btn_yaw_d_sub.setOnClickListener(subOnClick);

        // Every value field gets the same watcher and focus listener, so the warnings and the
        // empty-to-"0" rule hold for all nine.
        et_rol_p = (EditText) view.findViewById(R.id.fragment_pidset_rol_p_value);
        et_rol_p.addTextChangedListener(textWatcher);
        et_rol_p.setOnFocusChangeListener(onFocusChangeListener);

        et_rol_i = (EditText) view.findViewById(R.id.fragment_pidset_rol_i_value);
        et_rol_i.addTextChangedListener(textWatcher);
        et_rol_i.setOnFocusChangeListener(onFocusChangeListener);

        et_rol_d = (EditText) view.findViewById(R.id.fragment_pidset_rol_d_value);
        et_rol_d.addTextChangedListener(textWatcher);
        et_rol_d.setOnFocusChangeListener(onFocusChangeListener);

        et_pit_p = (EditText) view.findViewById(R.id.fragment_pidset_pit_p_value);
        et_pit_p.addTextChangedListener(textWatcher);
        et_pit_p.setOnFocusChangeListener(onFocusChangeListener);

        et_pit_i = (EditText) view.findViewById(R.id.fragment_pidset_pit_i_value);
        et_pit_i.addTextChangedListener(textWatcher);
        et_pit_i.setOnFocusChangeListener(onFocusChangeListener);

        et_pit_d = (EditText) view.findViewById(R.id.fragment_pidset_pit_d_value);
        et_pit_d.addTextChangedListener(textWatcher);
        et_pit_d.setOnFocusChangeListener(onFocusChangeListener);

        et_yaw_p = (EditText) view.findViewById(R.id.fragment_pidset_yaw_p_value);
        et_yaw_p.addTextChangedListener(textWatcher);
        et_yaw_p.setOnFocusChangeListener(onFocusChangeListener);

        et_yaw_i = (EditText) view.findViewById(R.id.fragment_pidset_yaw_i_value);
        et_yaw_i.addTextChangedListener(textWatcher);
        et_yaw_i.setOnFocusChangeListener(onFocusChangeListener);

        et_yaw_d = (EditText) view.findViewById(R.id.fragment_pidset_yaw_d_value);
        et_yaw_d.addTextChangedListener(textWatcher);
        et_yaw_d.setOnFocusChangeListener(onFocusChangeListener);


        btn_send = (Button) view.findViewById(R.id.fragment_pidset_send);
        btn_send.setOnClickListener(onClickListener);


        spinner = (Spinner) view.findViewById(R.id.fragment_pidset_spinner);
        String outSide = getString(R.string.outSide);
        String inSide = getString(R.string.inSide);
        // Position 0 is the outer loop and 1 the inner one, matching the order of this array and
        // the switch below.
        spinner.setAdapter(new SpinnerAdapter(context, new String[]{outSide, inSide}));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a loop overwrites the fields with stored values, so unsent edits for
                // the other loop are lost.
                switch (position) {
                    case 0:
                        DataTag = 0x10;
                        setOuterData();
                        break;
                    case 1:
                        DataTag = 0x14;
                        setInData();
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * 按钮控制数字大小
     */
    private void math(TextView textView, int i) {
        // The result is clamped to 0..100 and written back, so the buttons alone never leave a
        // field out of that range. An empty field counts as 0 first; text that is no int is left
        // as it is and reported.
        int value;
        try {
            // Example: a field showing "100" plus 1 gives 101, which is clamped back to 100 and
            // shows numberError; "0" minus 1 becomes 0 with numberError2.
            value = toInt(textView) + i;
        } catch (NumberFormatException e) {
            Snackbar.make(view, R.string.numberError, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (value < 0) {
            value = 0;
            Snackbar.make(view, R.string.numberError2, Snackbar.LENGTH_SHORT).show();
        } else if (value > 100) {
            value = 100;
            Snackbar.make(view, R.string.numberError, Snackbar.LENGTH_SHORT).show();
        }
        textView.setText(String.valueOf(value));
    }

    /**
     * 应该放大多少倍
     */
    private void estimate_edit_value(int scale) {
        // A NumberFormatException from toInt leaves the fields before the bad one already updated
        // and is caught by the send listener. Example, outer loop: "35" times 100 gives 3500, sent
        // as bytes 0x0D 0xAC; inner loop: 35 times 10 gives 350, sent as 0x01 0x5E.
        int_rol_p = toInt(et_rol_p) * scale;
        int_rol_i = toInt(et_rol_i) * scale;
        int_rol_d = toInt(et_rol_d) * scale;

        int_pit_p = toInt(et_pit_p) * scale;
        int_pit_i = toInt(et_pit_i) * scale;
        int_pit_d = toInt(et_pit_d) * scale;

        int_yaw_p = toInt(et_yaw_p) * scale;
        int_yaw_i = toInt(et_yaw_i) * scale;
        int_yaw_d = toInt(et_yaw_d) * scale;

        Log.i(TAG, "int_rol_p = " + String.valueOf(int_rol_p));
        Log.i(TAG, "int_rol_i = " + String.valueOf(int_rol_i));
        Log.i(TAG, "int_rol_d = " + String.valueOf(int_rol_d));

        Log.i(TAG, "int_pit_p = " + String.valueOf(int_pit_p));
        Log.i(TAG, "int_pit_i = " + String.valueOf(int_pit_i));
        Log.i(TAG, "int_pit_d = " + String.valueOf(int_pit_d));

        Log.i(TAG, "int_yaw_p = " + String.valueOf(int_yaw_p));
        Log.i(TAG, "int_yaw_i = " + String.valueOf(int_yaw_i));
        Log.i(TAG, "int_yaw_d = " + String.valueOf(int_yaw_d));
        //所有数值都在范围内
        if (scope(int_rol_p) && scope(int_rol_i) && scope(int_rol_d) &&
                scope(int_pit_p) && scope(int_pit_i) && scope(int_pit_d) &&
                scope(int_yaw_p) && scope(int_yaw_i) && scope(int_yaw_d)) {
            // Ten copies are written 100 ms apart, on a worker thread so the UI does not block
            // for that second.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // packing_data runs on each pass, so DataTag and the int_ fields are read
                        // again each time and a change made during the second of sending shows up
                        // in later frames.
                        for (int j = 0; j < 10; j++) {//发送10次
                            control.write(packing_data());
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // The snackbar shows as soon as the thread starts, before the ten writes finish; its
            // "ok" action closes the whole host activity.
            Snackbar.make(view, R.string.sendScussed, Snackbar.LENGTH_LONG).setAction("ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            }).show();
        } else
            Snackbar.make(view, R.string.numberError, Snackbar.LENGTH_INDEFINITE).show();
    }


    /**
     * 输入数值是否在范围内
     */
    private boolean scope(int value) {
        // Bounds apply after scaling, so the outer loop (scale 100) accepts typed values 0..100
        // and the inner loop (scale 10) accepts 0..1000; e.g. typed 101 gives 10100 outer
        // (rejected) but 1010 inner (accepted). 10000 fits in the two bytes each value takes.
        return (value >= 0) && (value <= 10000);
    }

    /**
     * 获取TextView的值，为空时置0
     */
    private int toInt(TextView ed) {
        // Called for all nine fields on send, so every empty field is shown as "0" afterwards even
        // if the send is rejected.
        int i;
        // An empty field is rewritten to "0" as a side effect. Non-numeric text makes parseInt
        // throw, and the send button reports it.
        if (ed.getText().length() > 0)
            i = Integer.parseInt(ed.getText().toString());
        else {
            ed.setText("0");
            i = 0;
        }

        return i;
    }

    /*输入要发送数据*/
    private byte[] packing_data() {
        // Layout: 0xAA, the loop tag, 28, nine values as high byte then low byte in roll, pitch,
        // yaw and P, I, D order (18 bytes), ten zero bytes, 28, then CR and LF, 34 bytes in all.
        // Only the low 16 bits of each value go out, which the scope check keeps within range.
        return new byte[]{(byte) 0xAA,
                DataTag,
                28,
                (byte) (int_rol_p >> 8), (byte) (int_rol_p & 255),
                (byte) (int_rol_i >> 8), (byte) (int_rol_i & 255),
                (byte) (int_rol_d >> 8), (byte) (int_rol_d & 255),
                (byte) (int_pit_p >> 8), (byte) (int_pit_p & 255),
                (byte) (int_pit_i >> 8), (byte) (int_pit_i & 255),
                (byte) (int_pit_d >> 8), (byte) (int_pit_d & 255),
                (byte) (int_yaw_p >> 8), (byte) (int_yaw_p & 255),
                (byte) (int_yaw_i >> 8), (byte) (int_yaw_i & 255),
                (byte) (int_yaw_d >> 8), (byte) (int_yaw_d & 255),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                28,
                carriageReturn, lineFeed};
    }

    /**
     * The frames end with carriageReturn then lineFeed, which puts CR before LF on the wire
     * despite the declaration order here.
     */
    private static byte lineFeed = 10;//换行
    /**
     * Shared by both frame builders as the final two bytes.
     */
    private static byte carriageReturn = 13;//回车

    /**
     * 获取PID参数
     */
    private static byte OuterTag = 0x20;//外环标志
    /**
     * Request tags for onRefresh: OuterTag when DataTag is 0x10, inTag when it is 0x14.
     */
    private static byte inTag = 0x24;//内环标志

    /**
     * Same 34-byte shape as packing_data, with every gain byte zero, so only the tag differs
     * between the two requests.
     */
    private byte[] getPidData(byte tag) {
        return new byte[]{(byte) 0xAA,
                tag,
                28,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                28,
                carriageReturn, lineFeed};
    }

    //显示外环参数
    private void setOuterData() {
        // Each setText fires the text watcher, so a stored value outside 0..100 raises a warning
        // as soon as it is shown.
        et_pit_p.setText(String.valueOf(CommandUtil.VAL_OUT_PIT_P));
        et_pit_i.setText(String.valueOf(CommandUtil.VAL_OUT_PIT_I));
        et_pit_d.setText(String.valueOf(CommandUtil.VAL_OUT_PIT_D));
        et_rol_p.setText(String.valueOf(CommandUtil.VAL_OUT_ROL_P));
        et_rol_i.setText(String.valueOf(CommandUtil.VAL_OUT_ROL_I));
        et_rol_d.setText(String.valueOf(CommandUtil.VAL_OUT_ROL_D));
        et_yaw_p.setText(String.valueOf(CommandUtil.VAL_OUT_YAW_P));
        et_yaw_i.setText(String.valueOf(CommandUtil.VAL_OUT_YAW_I));
        et_yaw_d.setText(String.valueOf(CommandUtil.VAL_OUT_YAW_D));
    }

    //显示内环参数
    private void setInData() {
        // Same field order as setOuterData, reading the inner-loop values instead.
        et_pit_p.setText(String.valueOf(CommandUtil.VAL_IN_PIT_P));
        et_pit_i.setText(String.valueOf(CommandUtil.VAL_IN_PIT_I));
        et_pit_d.setText(String.valueOf(CommandUtil.VAL_IN_PIT_D));
        et_rol_p.setText(String.valueOf(CommandUtil.VAL_IN_ROL_P));
        et_rol_i.setText(String.valueOf(CommandUtil.VAL_IN_ROL_I));
        et_rol_d.setText(String.valueOf(CommandUtil.VAL_IN_ROL_D));
        et_yaw_p.setText(String.valueOf(CommandUtil.VAL_IN_YAW_P));
        et_yaw_i.setText(String.valueOf(CommandUtil.VAL_IN_YAW_I));
        et_yaw_d.setText(String.valueOf(CommandUtil.VAL_IN_YAW_D));
    }


    @Override
    public void onRefresh() {
        // Writes the request frame ten times 100 ms apart on a worker thread; the replies are not
        // read here, and the fields change only when the update broadcast reaches the receiver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (DataTag) {
                        case (byte) 0x10:
                            for (int j = 0; j < 10; j++) {//发送10次
                                control.write(getPidData(OuterTag));
                                Thread.sleep(100);
                            }

                            break;
                        case (byte) 0x14:
                            for (int j = 0; j < 10; j++) {//发送10次
                                control.write(getPidData(inTag));
                                Thread.sleep(100);
                            }

                            break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
        // The spinner is hidden one second after a refresh; the timer then ends its thread.
        final Timer timer = new Timer();
        // The one-second delay is fixed and does not wait for the request thread or any reply.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment and setRefreshing runs there, not on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; without it the activity would keep the receiver
        // after this fragment is gone.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Dispatches on the button id to the matching field and adds 1 through math; an id not listed
     * does nothing.
     */
    private View.OnClickListener addOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fragment_pidset_rol_p_add:
                    math(et_rol_p, 1);
                    break;
                case R.id.fragment_pidset_rol_i_add:
                    math(et_rol_i, 1);
                    break;
                case R.id.fragment_pidset_rol_d_add:
                    math(et_rol_d, 1);
                    break;
                case R.id.fragment_pidset_pit_p_add:
                    math(et_pit_p, 1);
                    break;
                case R.id.fragment_pidset_pit_i_add:
                    math(et_pit_i, 1);
                    break;
                case R.id.fragment_pidset_pit_d_add:
                    math(et_pit_d, 1);
                    break;
                case R.id.fragment_pidset_yaw_p_add:
                    math(et_yaw_p, 1);
                    break;
                case R.id.fragment_pidset_yaw_i_add:
                    math(et_yaw_i, 1);
                    break;
                case R.id.fragment_pidset_yaw_d_add:
                    math(et_yaw_d, 1);
                    break;
            }
        }
    };
    /**
     * Mirror of addOnClick with a step of -1, so math's lower clamp at 0 applies.
     */
    private View.OnClickListener subOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fragment_pidset_rol_p_sub:
                    math(et_rol_p, -1);
                    break;
                case R.id.fragment_pidset_rol_i_sub:
                    math(et_rol_i, -1);
                    break;
                case R.id.fragment_pidset_rol_d_sub:
                    math(et_rol_d, -1);
                    break;
                case R.id.fragment_pidset_pit_p_sub:
                    math(et_pit_p, -1);
                    break;
                case R.id.fragment_pidset_pit_i_sub:
                    math(et_pit_i, -1);
                    break;
                case R.id.fragment_pidset_pit_d_sub:
                    math(et_pit_d, -1);
                    break;
                case R.id.fragment_pidset_yaw_p_sub:
                    math(et_yaw_p, -1);
                    break;
                case R.id.fragment_pidset_yaw_i_sub:
                    math(et_yaw_i, -1);
                    break;
                case R.id.fragment_pidset_yaw_d_sub:
                    math(et_yaw_d, -1);
                    break;
            }
        }
    };
    /**
     * Declared below the listeners that use them; that is fine because the listeners only touch
     * them at click time, after init_view has set them.
     */
    private EditText et_pit_d;
    private EditText et_pit_i;
    private EditText et_pit_p;

    private EditText et_rol_d;
    private EditText et_rol_i;
    private EditText et_rol_p;

    private EditText et_yaw_d;
    private EditText et_yaw_i;
    private EditText et_yaw_p;

    /**
     * Outer-loop values go out scaled by 100 and inner-loop values by 10; the range check and the
     * send both happen inside estimate_edit_value.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (DataTag) {
                    case (byte) 0x10:
                        estimate_edit_value(100);
                        break;
                    case (byte) 0x14:
                        estimate_edit_value(10);
                        break;
                }
            } catch (NumberFormatException e) {
                // Reached when any field holds text parseInt rejects, such as "1.5" or " 5"; the
                // message stays until dismissed.
                Snackbar.make(view, R.string.numberError, Snackbar.LENGTH_INDEFINITE).show();
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws from CommandUtil for whichever loop is selected at the moment the broadcast
            // arrives, replacing unsent edits.
            if (intent.getAction().equals(PidDataUpdataAction)) {
                switch (DataTag) {
                    case (byte) 0x10:
                        setOuterData();
                        break;
                    case (byte) 0x14:
                        setInData();
                        break;

                }
            }

        }
    };

    /**
     * Programmatic setText calls from math, toInt and the two display methods also pass through
     * here.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This only warns about the value; it does not change it. An empty field is skipped,
            // so clearing a field raises no message; text that is no int is out of range.
            if (s.length() > 0) {

                try {
                    // The text is parsed twice; a value over Integer.MAX_VALUE throws and is
                    // reported the same as non-numeric text.
                    if (Integer.parseInt(s.toString()) < 0) {
                        Snackbar.make(view, R.string.numberError2, Snackbar.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(s.toString()) > 100) {
                        Snackbar.make(view, R.string.numberError, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    Snackbar.make(view, R.string.numberError, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 焦点监视
     */

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // On losing focus an empty field becomes "0", which again fires the text watcher but
            // stays within range.
            if (!hasFocus) {
                if (((EditText) view).getText().length() == 0) {
                    ((EditText) view).setText("0");
                }
            }
        }
    };
}
