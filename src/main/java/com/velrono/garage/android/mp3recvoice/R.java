package com.velrono.garage.android.mp3recvoice;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f0200db;
    }
    public static final class layout {
        public static final int main=0x7f030030;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class id {
    }
}
