package com.my.tracker;

/**
 * Stand-in for MyTracker's parameters: the tracker's own, made with it. The game reads none of
 * them here.
 */
public final class MyTrackerParams {
    MyTrackerParams() {
    }
}
