package ru.pelraro.mrgservice;

public final class MRGS {
    /**
     * Current Unix time in seconds.
     */
    public static long timeUnix() {
        return System.currentTimeMillis() / 1000L;
    }

    private MRGS() {
    }
}
