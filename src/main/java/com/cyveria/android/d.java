package com.cyveria.android;

import android.content.Context;

/** ApiClient, under the name com.cyveria.wom uses. */
public final class d {
    private final ApiClient apiClient;

    public d(Context context) {
        apiClient = new ApiClient(context);
    }

    public void a(l.c action, String[] params) {
        apiClient.execute2(AppUtils.ActionType.valueOf(action.name()), params);
    }
}
