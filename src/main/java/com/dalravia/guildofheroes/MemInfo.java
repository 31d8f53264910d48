/*
 * Static probes that report process memory in bytes and the live thread count. Heap figures come
 * from the Java runtime and native heap figures from android.os.Debug.
 */
package com.dalravia.guildofheroes;

import android.os.Debug;

public class MemInfo {
    public static long GetJavaHeapAllocated() {
        // Bytes in use: heap currently reserved minus the part of it still free.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static long GetJavaHeapAvailableSize() {
        // Headroom before the heap reaches its ceiling, e.g. a 256 MB maximum minus 40 MB in use
        // gives 216 MB.
        return GetJavaHeapMaxSize() - GetJavaHeapAllocated();
    }

    public static long GetJavaHeapFree() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long GetJavaHeapMaxSize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long GetNativeHeapAllocated() {
        return Debug.getNativeHeapAllocatedSize();
    }

    public static long GetNativeHeapFree() {
        return Debug.getNativeHeapFreeSize();
    }

    public static int GetThreadsCount() {
        // An estimate covering only the current thread's group and its subgroups.
        return Thread.activeCount();
    }

    public static long GetTotalJavaHeapSize() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long GetTotalNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }
}
