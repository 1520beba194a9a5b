/*
 * Loads the staff inventory overview for one query and filter in two stages, running on a
 * background thread and posting both stages to the UI thread. First it reads and decrypts a cached
 * entry and, unless told to skip it, posts that entry right away. Then it fetches a fresh overview
 * from the repository and posts the outcome, passing the cached snapshot along with it.
 */
package com.cyravel.app;

import java.util.Objects;

import org.json.JSONObject;

import outcome.FailureResult;

public final class InventoryLoader implements Runnable {
    public final NativeStage6Activity activity;
    public final String query;
    public final String filter;
    public final boolean skipCache;

    public InventoryLoader(NativeStage6Activity activity, String query, String filter, boolean skipCache) {
        this.activity = activity;
        this.query = query;
        this.filter = filter;
        this.skipCache = skipCache;
    }

    @Override
    public final void run() {
        NativeStage6Activity activity = this.activity;
        NativeInventoryRepository repository = activity.repository;
        String query = this.query;
        // A null query or filter throws here, before any cache or network access.
        Objects.requireNonNull(query);
        String filter = this.filter;
        Objects.requireNonNull(filter);
        NativeStaffSession session = repository.getStaffSession();
        NativeInventorySnapshot cachedSnapshot = null;
        if (session != null) {
            String tenant = session.tenantSlug;
            if (tenant == null) {
                // A session without a tenant slug reads the cache under the tenant name "default".
                tenant = "default";
            }
            String cacheKey = NativeInventoryRepository.buildCacheKey(tenant, query, filter);
            // The cache is read only when there is a staff session. Without one, cachedSnapshot
            // stays null and only the network result is posted.
            NativeDomainSnapshot stored = repository.localDatabase.loadDomainSnapshot("inventory_overview", tenant, cacheKey);
            if (stored != null) {
                String payload = repository.secureStore.decrypt(stored.payload);
                if (payload != null) {
                    try {
                        // An expired entry is still used. The boolean is true once the current
                        // time passes expiresAt: with expiresAt 1000 and a current time of 1500,
                        // it is true.
                        cachedSnapshot = new NativeInventorySnapshot(new JSONObject(payload), stored.savedAt, System.currentTimeMillis() > stored.expiresAt, "local");
                    } catch (Throwable th) {
                        // An unreadable cache entry is treated as missing.
                        cachedSnapshot = null;
                    }
                }
            }
        }
        // Show the cached overview first unless the caller asked to skip it.
        if (cachedSnapshot != null && !this.skipCache) {
            activity.runOnUiThread(new NativeActionRunnable(activity, cachedSnapshot, 2));
        }
        Object result;
        try {
            NativeInventoryRepository currentRepository = activity.repository;
            // Any throw, including a network failure, is wrapped in a FailureResult, so the UI
            // task always receives an outcome.
            result = currentRepository.refreshInventoryOverview(query, filter);
        } catch (Throwable th2) {
            result = new FailureResult(th2);
        }
        // cachedSnapshot is passed even when skipCache was set and the cached entry was never
        // shown.
        activity.runOnUiThread(new NativeBackgroundTask(activity, result, cachedSnapshot, 2));
    }
}
