package com.google.android.gms.internal.base;

import unnamed.TaskQueue;

public final class zam extends TaskQueue {
    public zam() {
        super(10);
    }
}
