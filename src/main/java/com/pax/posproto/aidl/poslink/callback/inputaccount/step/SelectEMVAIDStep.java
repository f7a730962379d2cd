/*
 * Builds the list of application names from the request's "apps" array and hands it, with the
 * handler cast to HandleSelectEMVApp, to the app's onSelectEMVApp.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.AIDLCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectEMVApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** CHOOSE_EMV_APP: the card holds several applications ("apps" in the request) to choose from. */
public class SelectEMVAIDStep extends PromptStep {
    @Override
    void start(InputAccountCallback callback, AIDLCallback handler, JSONObject request) {
        List<String> apps = new ArrayList<>();
        JSONArray names = request.optJSONArray("apps");
        // The null check sits in the loop condition, so a missing or non-array "apps" gives an
        // empty list; for example ["A","B"] gives [A, B].
        for (int i = 0; names != null && i < names.length(); i++) {
            apps.add(names.optString(i));
        }
        callback.onSelectEMVApp(apps, (HandleSelectEMVApp) handler);
    }
}
