// Stand-in for the Play services class com.google.android.gms.common.internal.s: only what this project calls.
package com.google.android.gms.common.internal;

public abstract class s implements r {
}
