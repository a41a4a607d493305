package com.ixvimex.fouraxisaircraftforbt_widget;

import android.content.Context;
import android.graphics.Canvas;

/**
 *  自定义 Pull2Refresh 顶布局
 */
public interface Headable {
    /**
     * 表示 "下拉刷新" 状态
     */
    int STATE_PULL = 4;
    /**
     * 表示 "松手刷新" 状态
     */
    int STATE_RELEASE = 5;
    /**
     * 初始状态
     */
    int STATE_REST = 0;
    /**
     * 表示正在 "加载" 状态
     */
    int STATE_LOADING = 1;
    /**
     * 表示 "成功" 状态
     */
    int STATE_SUCCESS = 2;
    /**
     * 表示 "失败" 或 "空" 状态,界面显示错误信息或数据为空
     */
    int STATE_FAIL = 3;

    /**
     * 获取当前header view状态
     *
     * @return 当前state, STATE_*。
     */
    int getState();

    /**
     * 标题状态发生改变时回调。
     *
     * @param toState   改成哪一个状态。subset of STATE_*.
     * @param msg       状态文字
     */
    void stateChange(int toState, String msg);

    /**
     * 画自定义 header view
     *
     * @param l left
     * @param t top
     * @param w view's width
     * @param h view's height
     */
    boolean draw(Canvas canvas, int l, int t, int w, int h);

    /**
     * Height of the header in pixels.
     */
    int getHeight();

    /**
     * 以其他方式提示结果
     * @param c 上下文
     * @param msgID 提示文字的资源ID
     */
    void toastResultInOtherWay(Context c, int msgID);
}
