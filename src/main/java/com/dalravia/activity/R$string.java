package com.dalravia.activity;

/**
 * Holds the same value as R.string.app_name in the resources package.
 */
public final class R$string {
    public static final int app_name = 2131755045;

    private R$string() {
    }
}
