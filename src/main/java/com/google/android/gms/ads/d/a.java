/*
 * Declares seven public int constants, s1 to s7, that the class only holds and never computes.
 */
package com.google.android.gms.ads.d;

/**
 * Resource ids.
 */
public final class a {
    /**
     * The values rise by one each, so s7 equals s1 plus six.
     */
    public static final int s1 = 2131689614;
    public static final int s2 = 2131689615;
    public static final int s3 = 2131689616;
    public static final int s4 = 2131689617;
    public static final int s5 = 2131689618;
    public static final int s6 = 2131689619;
    public static final int s7 = 2131689620;
}
