/*
 * Shows a splash screen whose root view plays a fade-in-and-scale animation, then checks Wi-Fi
 * when the animation ends. If Wi-Fi is on, it goes straight to BlueListActivity. Otherwise a
 * dialog asks to turn Wi-Fi on: its confirm button enables Wi-Fi and continues, and its cancel
 * button just finishes the splash. bindView must run before init_view and setListener, because
 * both use the loaded animation and the root view.
 */
package com.ixvimex.fouraxisaircraftforbt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity  {
    private static final String TAG = "MainActivity";
    private ImageView mImageview;                                             //欢迎页面图片
    private Animation Fade_in_scale;                                              //渐变放大动画参数
    private PercentRelativeLayout rootview;
    private Context context;
    private AlertDialog.Builder builder;
    private WifiManager wifiManager;
    private static final int ENABLE_BT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindView();
        init_view();
        setListener();

    }

    private void bindView() {
        rootview = (PercentRelativeLayout) findViewById(R.id.activity_main_rootview);
        mImageview = (ImageView) findViewById(R.id.activity_main_image);
        // setListener attaches its end listener to this same instance, so the animation set on
        // rootview is the one that triggers the Wi-Fi check.
        Fade_in_scale = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in_scale);//加载渐变放大动画

    }

    private void init_view() {
        context = this;
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        rootview.setAnimation(Fade_in_scale);                                                      //设置放大动画图片
        // The dialog is only built here; onAnimationEnd shows it when Wi-Fi is off.
        builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.openWifi));
        builder.setPositiveButton(R.string.comfire, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the system to enable Wi-Fi and moves on at once without waiting for it to
                // come up.
                wifiManager.setWifiEnabled(true);
                gotoMain();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }


    private void setListener() {
        Fade_in_scale.setAnimationListener(new Animation.AnimationListener() {                   //放大动画监听器事件
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {                           //动画执行完毕事件
                // Wi-Fi is checked only this once, when the animation ends.
                if (wifiManager.isWifiEnabled()){
                    gotoMain();
                }else {
                    builder.create().show();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    private void gotoMain() {
        //Wifi已打开，跳转至主界面
        Intent intent = new Intent(this, BlueListActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in BlueListActivity
        // does not return here.
        finish();
    }
}
