package com.zennetra.skydatareportimpl.util;

public final class Utils {
    /** 2016-01-01 UTC: a box whose clock reads earlier has not got the time yet. */
    private static final long EARLIEST_VALID_TIME = 1451606400000L;

    private Utils() {
    }

    public static boolean isCurrentTimeValid(long time) {
        return time >= EARLIEST_VALID_TIME;
    }
}
