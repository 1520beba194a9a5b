/*
 * Loads wellness records through the customer repository and posts the result, or a FailureResult
 * for any thrown error, to the UI thread. Mode 0 treats query as a metric code, caps the list at
 * 30, adds a family profile filter when profileUuid is set, and hands off to UiUpdateTask. Mode 1
 * treats query as a family profile UUID and hands off to UiUpdateRunnable.
 */
package com.cyravel.app;

import android.widget.LinearLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Intrinsics;
import outcome.FailureResult;

public final class WellnessLoadRunnable implements Runnable {
    public final int mode;
    public final NativeStage6Activity activity;
    public final String query;
    public final LinearLayout layout;
    public final String profileUuid;

    /**
     * Argument order selects the mode: layout before profile gives mode 1, and the other
     * constructor, with profile before layout, gives mode 0.
     */
    public WellnessLoadRunnable(NativeStage6Activity activity, String query, LinearLayout layout, String profileUuid) {
        this.mode = 1;
        this.activity = activity;
        this.query = query;
        this.layout = layout;
        this.profileUuid = profileUuid;
    }

    @Override
    public final void run() {
        int i = this.mode;
        String query = this.query;
        NativeStage6Activity activity = this.activity;
        Object result;
        switch (i) {
            case 0:
                try {
                    // Encoding happens inside the try, so its failures also become a
                    // FailureResult; for the query bp the path starts as
                    // wellness?metric_code=bp&limit=30.
                    StringBuilder sb = new StringBuilder("wellness?metric_code=" + URLEncoder.encode(query, StandardCharsets.UTF_8.name()) + "&limit=30");
                    String profile = this.profileUuid;
                    // A null profile leaves the filter out; otherwise the profile is encoded and
                    // appended after the limit.
                    if (profile != null) {
                        sb.append("&family_profile_uuid=");
                        sb.append(URLEncoder.encode(profile, StandardCharsets.UTF_8.name()));
                    }
                    NativeInventoryRepository repository = activity.repository;
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    String path = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(path, "toString(...)");
                    result = repository.getCustomerJson(path);
                } catch (Throwable error) {
                    result = new FailureResult(error);
                }
                activity.runOnUiThread(new UiUpdateTask(this.layout, result, activity, query, 7));
                return;
            default:
                try {
                    NativeInventoryRepository repository = activity.repository;
                    if (repository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    // In this mode the query itself is the profile filter, and no limit is added.
                    result = repository.getCustomerJson("wellness?family_profile_uuid=" + URLEncoder.encode(query, StandardCharsets.UTF_8.name()));
                } catch (Throwable error) {
                    result = new FailureResult(error);
                }
                // Both query and profileUuid are passed on, with 2 as the update mode.
                activity.runOnUiThread(new UiUpdateRunnable(this.layout, result, activity, query, this.profileUuid, 2));
                return;
        }
    }

    public WellnessLoadRunnable(NativeStage6Activity activity, String query, String profileUuid, LinearLayout layout) {
        this.mode = 0;
        this.activity = activity;
        this.query = query;
        this.profileUuid = profileUuid;
        this.layout = layout;
    }
}
