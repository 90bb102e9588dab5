package com.privivel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The player's time and progress conversions (the SeekArc runs from 0 to 100). */
public class CommonTest {

    @Test
    public void timerAndProgressConversions() {
        assertEquals("0:00", Common.milliSecondsToTimer(999));
        assertEquals("1:05", Common.milliSecondsToTimer(65_000));
        assertEquals("59:59", Common.milliSecondsToTimer(3_599_000));
        assertEquals("1:02:05", Common.milliSecondsToTimer(3_725_000));

        assertEquals(25, Common.getProgressPercentage(30_000, 120_000));
        assertEquals(100, Common.getProgressPercentage(120_000, 120_000));
        assertEquals(0, Common.getProgressPercentage(5_000, 0)); // duration not known yet
        assertEquals(30_000, Common.progressToTimer(25, 120_000));
        assertEquals(2_000_000_000, Common.progressToTimer(100, 2_000_000_000)); // no int overflow
    }
}
