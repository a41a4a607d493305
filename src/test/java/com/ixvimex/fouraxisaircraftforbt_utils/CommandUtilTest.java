/*
 * Tests CommandUtil.Anl, which takes a byte buffer and a byte count and decodes frames into
 * CommandUtil's static VAL_ fields. The frame helper builds 32-byte frames in the layout the
 * parser reads. Each test feeds one or more buffers and reads the static fields straight
 * afterwards. These cover noise before the header, a frame split across two reads, and the scaling
 * and offsets for state, PID and posture codes.
 */
package com.ixvimex.fouraxisaircraftforbt_utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The frame parser: 0xAA, code, 28, 28 payload bytes, one trailing byte. */
@RunWith(RobolectricTestRunner.class)
public class CommandUtilTest {

    /** A frame whose payload holds values as 16-bit big-endian, and raw bytes where given. */
    private static byte[] frame(int code, int... values) {
        // 3 header bytes, 28 payload bytes and 1 trailing byte; up to 14 values fit, and slots not
        // given stay zero.
        byte[] f = new byte[32];
        f[0] = (byte) 0xAA;
        f[1] = (byte) code;
        f[2] = 28;
        for (int i = 0; i < values.length; i++) {
            // High byte first: -250 is 0xFF06, stored as 0xFF then 0x06.
            f[3 + 2 * i] = (byte) (values[i] >> 8);
            f[4 + 2 * i] = (byte) values[i];
        }
        f[31] = 28;
        return f;
    }

    @Test
    public void skipsNoiseBeforeTheHeaderAndJoinsAFrameSplitAcrossReads() {
        // Value 3 sits at bytes 9 and 10, and read1 ends after frame byte 9, so the value's high
        // and low bytes arrive in different reads.
        byte[] f = frame(0x30, 0, 0, 0, 7);
        // Three noise bytes come before the 0xAA header.
        byte[] read1 = new byte[13];
        read1[0] = 0x0D;
        read1[1] = 0x55;
        read1[2] = 0x0A;
        System.arraycopy(f, 0, read1, 3, 10);
        CommandUtil.Anl(read1, read1.length);
        byte[] read2 = Arrays.copyOfRange(f, 10, f.length);
        CommandUtil.Anl(read2, read2.length);
        assertEquals(7, CommandUtil.VAL_GYR_X);
    }

    @Test
    public void stateFrameFieldsLandInTheirValues() {
        int[] v = {1234, -250, 300, 11, -12, 13, 1400, 1600, 1500, 5, -6, 7, 800};
        byte[] f = frame(0x30, v);
        f[30] = 0x46; // voltage: 2.5 V + 0.70
        CommandUtil.Anl(f, f.length);
        // Value 0 feeds both the X angle, divided by 100 (1234 gives 12.34), and ACC_X unscaled;
        // value 1 gives -2.5 for the Y angle.
        assertEquals(12.34f, CommandUtil.VAL_ANG_X, 1e-4);
        assertEquals(-2.5f, CommandUtil.VAL_ANG_Y, 1e-4);
        assertEquals(1234, CommandUtil.VAL_ACC_X);
        assertEquals(300, CommandUtil.VAL_ACC_Z);
        assertEquals(11, CommandUtil.VAL_GYR_X);
        assertEquals(-12, CommandUtil.VAL_GYR_Y);
        assertEquals(13, CommandUtil.VAL_GYR_Z);
        assertEquals(1400, CommandUtil.VAL_ROL);
        assertEquals(1600, CommandUtil.VAL_PIT);
        assertEquals(1500, CommandUtil.VAL_YAW);
        assertEquals(5, CommandUtil.VAL_REAL_ROL);
        assertEquals(-6, CommandUtil.VAL_REAL_PIT);
        assertEquals(7, CommandUtil.VAL_REAL_YAW);
        assertEquals(800, CommandUtil.VAL_ACCELEROGRAPH);
        // 0x46 is 70, so 2.5 + 0.70 gives 3.2.
        assertEquals(3.2, CommandUtil.VAL_VOTAGE, 1e-9);
    }

    @Test
    public void pidAndPostureFramesAreScaledAndOffset() {
        // Outer PID values come out divided by 100 and truncated (250 gives 2, 100 gives 1); the
        // ninth value, 9900, is yaw D and gives 99.
        CommandUtil.Anl(frame(0x20, 250, 100, 0, 0, 0, 0, 0, 0, 9900), 32);
        assertEquals(2, CommandUtil.VAL_OUT_ROL_P);
        assertEquals(1, CommandUtil.VAL_OUT_ROL_I);
        assertEquals(99, CommandUtil.VAL_OUT_YAW_D);
        // Inner PID values are divided by 10: 25 gives 2 and 990 gives 99.
        CommandUtil.Anl(frame(0x24, 25, 0, 0, 0, 0, 0, 0, 0, 990), 32);
        assertEquals(2, CommandUtil.VAL_IN_ROL_P);
        assertEquals(99, CommandUtil.VAL_IN_YAW_D);
        // Posture acceleration is offset by +500 (-500 gives 0, 500 gives 1000), while the sixth
        // value, 3, comes through as is.
        CommandUtil.Anl(frame(0x21, -500, 0, 500, 1, 2, 3), 32);
        assertEquals(0, CommandUtil.VAL_POS_ACC_X);
        assertEquals(1000, CommandUtil.VAL_POS_ACC_Z);
        assertEquals(3, CommandUtil.VAL_POS_YAW_Z);
    }
}
