package com.pax.posproto.aidl.poslink.callback.inputaccount;

/** Where the terminal shows its secure input area, in pixels. */
public class InputAreaParams {
    /**
     * Immutable. The values are stored as given, with no range check.
     */
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public InputAreaParams(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
