package com.pax.posproto.aidl.poslink.callback.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;

import org.json.JSONObject;

/** What one state of the remote flow does on the app side. */
public interface IOneStep {
    /** The remote side asks for this state (it is now on top of the handler's state stack). */
    default void onRequest(AIDLCallback handler, JSONObject request) {
    }

    /** The remote side reports an event of this state. */
    default void onAreaState(AIDLCallback handler, JSONObject event) {
    }

    /** Whether the secure input area may be shown while this state is on top. */
    default boolean canSendArea() {
        // Defaults to false, so a state has to opt in before the secure input area is sent.
        return false;
    }

    /**
     * An immutable pair: a state's name and whether that state allowed the secure input area.
     */
    class CurrentStateInfo {
        private final String state;
        private final boolean canSendArea;

        public CurrentStateInfo(String state, boolean canSendArea) {
            this.state = state;
            this.canSendArea = canSendArea;
        }

        public String getState() {
            return state;
        }

        public boolean canSendArea() {
            return canSendArea;
        }
    }
}
