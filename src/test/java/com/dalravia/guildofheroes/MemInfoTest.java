/*
 * Checks the memory figures MemInfo reports against each other rather than against fixed values,
 * because heap sizes depend on the JVM running the test.
 */
package com.dalravia.guildofheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemInfoTest {
    @Test
    public void figuresAgreeWithEachOther() {
        long max = MemInfo.GetJavaHeapMaxSize();
        long allocated = MemInfo.GetJavaHeapAllocated();
        long available = MemInfo.GetJavaHeapAvailableSize();
        // Allocated memory must be positive and no larger than the current total Java heap.
        assertTrue(allocated > 0 && allocated <= MemInfo.GetTotalJavaHeapSize());
        // max minus allocated should equal available; the 1 << 20 tolerance (1,048,576 bytes)
        // allows for allocation between the separate calls.
        assertTrue(Math.abs(max - allocated - available) < 1 << 20);
        assertTrue(MemInfo.GetJavaHeapFree() <= MemInfo.GetTotalJavaHeapSize());
        // The current heap size can grow only up to its maximum.
        assertTrue(MemInfo.GetTotalJavaHeapSize() <= max);
        assertTrue(MemInfo.GetNativeHeapFree() <= MemInfo.GetTotalNativeHeapSize());
        assertTrue(MemInfo.GetNativeHeapAllocated() >= 0);
        assertTrue(MemInfo.GetThreadsCount() > 0);
    }
}
