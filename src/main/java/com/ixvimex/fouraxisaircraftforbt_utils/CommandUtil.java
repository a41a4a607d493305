/*
 * Reassembles flight-controller frames from a byte stream and unpacks them into public static
 * fields that other code reads. Anl feeds each byte through a five-state machine kept in static
 * fields, so a frame split across several calls is still assembled into RX_Data; when its trailing
 * byte arrives, the function byte at RX_Data[1] picks a parser. Each parser decodes big-endian
 * 16-bit values at fixed RX_Data offsets through BytetoShort and scales them, and most then
 * broadcast an Intent so receivers can read the updated fields. byte2HexStr is a standalone
 * formatter that turns raw bytes into hex text.
 */
package com.ixvimex.fouraxisaircraftforbt_utils;

import android.content.Intent;

import com.ixvimex.fouraxisaircraftforbt.MyApplication;

public class CommandUtil
{
    private static String TAG = "CommandUtil";

    /**
     * These VAL_* fields are overwritten in place by the parsers below each time a frame with the
     * matching function byte is decoded, and keep their last values until then.
     */
    public static int VAL_ACC_X = 0, VAL_ACC_Y = 0, VAL_ACC_Z = 0; 	//加速度计数据
    public static int VAL_GYR_X = 0, VAL_GYR_Y = 0, VAL_GYR_Z = 0; 	//陀螺仪数据
    public static float VAL_ANG_X = 0, VAL_ANG_Y = 0, VAL_ANG_Z = 0; 	//角度数据
    public static double VAL_VOTAGE = 0; 	//电压值
    public static int VAL_REAL_ROL = 0, VAL_REAL_PIT = 0, VAL_REAL_YAW = 0; 	//角度数据
    public static int VAL_ROL = 0, VAL_PIT = 0, VAL_YAW = 0; 	//飞控的角度数据
    public static int VAL_ACCELEROGRAPH = 0; 	//加速度数据
    //外环 PID 参数
    public static int VAL_OUT_ROL_P = 0, VAL_OUT_ROL_I = 0, VAL_OUT_ROL_D = 0;
    public static int VAL_OUT_PIT_P = 0, VAL_OUT_PIT_I = 0, VAL_OUT_PIT_D = 0;
    public static int VAL_OUT_YAW_P = 0,  VAL_OUT_YAW_I = 0, VAL_OUT_YAW_D = 0;
    //内环 PID 参数
    public static int VAL_IN_ROL_P = 0, VAL_IN_ROL_I = 0, VAL_IN_ROL_D = 0;
    public static int VAL_IN_PIT_P = 0, VAL_IN_PIT_I = 0, VAL_IN_PIT_D = 0;
    public static int VAL_IN_YAW_P = 0,  VAL_IN_YAW_I = 0, VAL_IN_YAW_D = 0;
    //姿态数据
    public static int VAL_POS_ACC_X = 0, VAL_POS_ACC_Y = 0, VAL_POS_ACC_Z = 0;
    public static int VAL_POS_YAW_X = 0,  VAL_POS_YAW_Y = 0, VAL_POS_YAW_Z = 0;

    private static int COM_BUF_LEN = 1024;
    /**
     * Holds the frame being assembled: 0xAA at index 0, the function byte at 1, the length byte at
     * 2, the payload from 3, then one trailing byte; a length byte can reach 255, so the last
     * write lands at index 258 at most.
     */
    private static byte[] RX_Data = new byte[COM_BUF_LEN];
    /**
     * Parser state: 0 waits for 0xAA, 1 takes the function byte, 2 the length, 3 the payload, 4
     * the trailing byte; it persists between Anl calls.
     */
    private static int rxstate = 0;
    /**
     * Payload bytes still expected while in state 3.
     */
    private static int rxlen = 0;
    /**
     * Index in RX_Data where the next payload or trailing byte is written.
     */
    private static int rxcnt = 0;

    /**
     * 解析飞机状态信息
     */
    private static void StateAnl()
    {
        // Angles arrive in hundredths, so a raw 1234 becomes 12.34; the float cast comes before
        // the division so the fraction is kept.
        VAL_ANG_X = (float)BytetoShort(3)/100;
        VAL_ANG_Y = (float)BytetoShort(5)/100;
        VAL_ANG_Z = (float)BytetoShort(7)/100;
        VAL_ACC_X = BytetoShort(3);
        VAL_ACC_Y = BytetoShort(5);
        VAL_ACC_Z = BytetoShort(7);
        VAL_GYR_X = BytetoShort(9);
        VAL_GYR_Y = BytetoShort(11);
        VAL_GYR_Z = BytetoShort(13);
        VAL_ROL = BytetoShort(15);
        VAL_PIT = BytetoShort(17);
        VAL_YAW = BytetoShort(19);
        VAL_REAL_ROL = BytetoShort(21);
        VAL_REAL_PIT = BytetoShort(23);
        VAL_REAL_YAW = BytetoShort(25);
        VAL_ACCELEROGRAPH = BytetoShort(27);
        // RX_Data[30] is a signed byte, so this yields 2.5 plus -1.28..1.27, that is 1.22 to 3.77;
        // a byte of 100 gives 3.5.
        VAL_VOTAGE = 2.5 + (double)RX_Data[30] /100;
    }

    /**
     * 解析外环PID参数
     */
    private static void OuterAnl()
    {
        //外环 PID 参数
        VAL_OUT_ROL_P = BytetoShort(3)/100;
        // Integer division by 100 drops the fraction toward zero, so raw 350 becomes 3 and raw
        // -150 becomes -1; the same scaling applies to all nine outer-loop values.
        VAL_OUT_ROL_I = BytetoShort(5)/100;
        VAL_OUT_ROL_D = BytetoShort(7)/100;
        VAL_OUT_PIT_P = BytetoShort(9)/100;
        VAL_OUT_PIT_I = BytetoShort(11)/100;
        VAL_OUT_PIT_D = BytetoShort(13)/100;
        VAL_OUT_YAW_P = BytetoShort(15)/100;
        VAL_OUT_YAW_I = BytetoShort(17)/100;
        VAL_OUT_YAW_D = BytetoShort(19)/100;

        //更新数据到界面
        Intent intent = new Intent();
        // The broadcast carries no extras; a receiver for this action must read the VAL_OUT_* and
        // VAL_IN_* statics itself, and both PID parsers send this same action.
        intent.setAction("com.getc.pidDataUpdataAction");
        MyApplication.getContext().sendBroadcast(intent); //发广播
    }

    /**
     * 解析内环PID参数
     */
    private static void inAnl()
    {
        //内环 PID 参数
        VAL_IN_ROL_P = BytetoShort(3)/10;
        // Inner-loop values are divided by 10 with truncation, so raw 125 becomes 12.
        VAL_IN_ROL_I = BytetoShort(5)/10;
        VAL_IN_ROL_D = BytetoShort(7)/10;
        VAL_IN_PIT_P = BytetoShort(9)/10;
        VAL_IN_PIT_I = BytetoShort(11)/10;
        VAL_IN_PIT_D = BytetoShort(13)/10;
        VAL_IN_YAW_P = BytetoShort(15)/10;
        VAL_IN_YAW_I = BytetoShort(17)/10;
        VAL_IN_YAW_D = BytetoShort(19)/10;

        //更新数据到界面
        Intent intent = new Intent();
        intent.setAction("com.getc.pidDataUpdataAction");
        MyApplication.getContext().sendBroadcast(intent); //发广播
    }

    /**
     * 解析姿态信息数据
     */
    private static void PostureAnl()
    {
        // The three acceleration values are shifted up by 500, so a raw -200 is stored as 300; the
        // three values after them are stored unscaled.
        VAL_POS_ACC_X = BytetoShort(3) + 500;
        VAL_POS_ACC_Y = BytetoShort(5) + 500;
        VAL_POS_ACC_Z = BytetoShort(7) + 500;
        VAL_POS_YAW_X = BytetoShort(9);
        VAL_POS_YAW_Y = BytetoShort(11);
        VAL_POS_YAW_Z = BytetoShort(13);

        //更新数据到界面
        Intent intent = new Intent();
        intent.setAction("com.getc.postureDataUpdataAction");
        MyApplication.getContext().sendBroadcast(intent); //发广播
    }

    /**
     * 获取数据转换为本地短整型数据
     */
    private static short BytetoShort(int cnt)
    {
        // Combines RX_Data[cnt] as the high byte and RX_Data[cnt+1] as the low byte into a signed
        // 16-bit value: 0x01,0x2C gives 300 and 0xFF,0x38 gives -200; masking with 0xff keeps each
        // byte's sign extension out, and the final short cast restores the sign.
        short r = 0;
        r = (short) (RX_Data[cnt] & 0xff | r);	//先取高8位
        r = (short) (r << 8);
        return (short) (RX_Data[cnt+1] & 0xff | r);
    }

    /**
     * 数据转为16进制字符
     */
    public static String byte2HexStr(byte[] b, int len)
    {
        String hs = "";
        String stmp = "";
        // Reads the first len bytes of b; len 0 gives an empty string, and a len larger than b
        // throws ArrayIndexOutOfBoundsException.
        for (int n = 0; n < len; n++)
        {
            // Masking to 0..255 avoids the eight-digit output Integer.toHexString gives for
            // negative bytes, and single digits get a leading 0, so {0x0A, (byte)0xFF} with len 2
            // yields "0AFF".
            stmp = Integer.toHexString(b[n] & 0xFF);
            if(stmp.length()==1){//不足两位位数是补0
                 hs += ("0" + stmp);
             }else{
                 hs += stmp;
             }
        }
        return hs.toUpperCase();//转为大写并返回
    }

    /**
     * 飞控的解析数据方法
     * @param data 接收到的数据
     * @param len 数据长度
     */
    public static void Anl(byte[] data, int len)
    {
        // Only the first len bytes of data are consumed; a partial frame is carried over in the
        // static state to the next call.
        for (int i = 0; i < len; i++)
        {
            if (rxstate == 0)
            {
                // Bytes before a 0xAA header are discarded, which also resynchronises the stream
                // after each frame ends.
                if (data[i] == (byte) 0xAA)
                {
                    rxstate = 1;
                    RX_Data[0] = (byte) 0xAA;
                }
            }
            else if (rxstate == 1)
            {
                rxstate = 2;
                // Any byte value is accepted as the function byte; values with no parser are
                // dropped at dispatch.
                RX_Data[1] = data[i];
            }
            else if (rxstate == 2)
            {
                RX_Data[2] = data[i];
                // Masking makes the length 0..255, e.g. a length byte 0x1C gives 28 payload bytes
                // at indices 3..30.
                rxlen = data[i] & 0xff;
                if (rxlen < 0)
                    rxlen = -rxlen;
                // Payload starts at index 3; with a length byte of 0 there is none, and the next
                // byte is the trailing one.
                rxcnt = 3;
                rxstate = rxlen > 0 ? 3 : 4;
            }
            else if (rxstate == 3)
            {
                rxlen--;
                RX_Data[rxcnt] = data[i];
                rxcnt++;
                // After the last payload byte rxcnt points one past it, where state 4 stores the
                // trailing byte.
                if (rxlen <= 0)
                {
                    rxstate = 4;
                }
            }
            else if (rxstate == 4)
            {

                // The trailing byte is stored, but the dispatch below depends only on RX_Data[1],
                // and each parser reads fixed offsets without consulting the length byte.
                RX_Data[rxcnt] = data[i];
                if (rxcnt <= (COM_BUF_LEN - 1))
                {
                    // Function bytes 0x20, 0x21, 0x24 and 0x30 go to the parsers above, 0x50 only
                    // broadcasts an action with no data, and any other value drops the frame.
                    switch (RX_Data[1])
                    {
                        case (byte) 0x20:
                            OuterAnl();  //接受外环PID
                            break;
                        case (byte) 0x21:
                            //接收到飞行器的姿态数据
                            PostureAnl();
                            break;
                        case (byte) 0x24:
                            inAnl();   //接受内环PID
                            break;
                        case (byte) 0x30:
                            StateAnl();   //飞机状态数
                            break;
                        case (byte)0x50:
                        {
                            Intent intent = new Intent();
                            intent.setAction("com.ixvimex.GotoControlActivity");
                            MyApplication.getContext().sendBroadcast(intent); //发广播
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Reset so the next byte is searched for a fresh 0xAA header, whether or not the
                // frame was recognised.
                rxstate = 0;
            }
        }
    }
}
