/*
 * Runs one session-related step chosen by an action code. Codes 0, 1, 4 and the default make
 * repository or network calls, then post any screen change to the UI thread. Codes 2 and 3 only
 * switch screens. Logouts chain into this class: a customer logout posts code 3, and a staff
 * logout posts code 2 through runOnUiThread.
 */
package com.cyravel.app;

import outcome.FailureResult;

public final class StaffActionTask implements Runnable {
    public final NativeStage6Activity activity;
    public final int action;

    public StaffActionTask(NativeStage6Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        NativeStage6Activity activity = this.activity;
        switch (action) {
            case 0:
                NativeInventoryRepository repository = activity.repository;
                NativeStaffSession session = repository.getStaffSession();
                // Stays false when there is no staff session or the request throws, so both cases
                // count as an invalid session.
                boolean z = false;
                if (session != null) {
                    try {
                        int status = NativeInventoryRepository.sendHttpRequest("GET", "/api/v1/auth/me", null, session.accessToken, session.tenantSlug).code;
                        // Only a 2xx status counts as valid: 204 gives true, while 401 or 500
                        // gives false.
                        if (200 <= status && status < 300) {
                            z = true;
                        }
                    } catch (Throwable th) {
                    }
                }
                // UiUpdateTask kind 12 shows the business overview on true. On false it deletes
                // the stored staff session and shows the login screen.
                activity.runOnUiThread(new UiUpdateTask(z, activity));
                return;
            case 1:
                NativeInventoryRepository repository2 = activity.repository;
                NativeCustomerSession session2 = repository2.getCustomerSession();
                if (session2 != null) {
                    try {
                        // A failed server logout is ignored. The locally stored customer session
                        // is removed in every case, so the device signs out even when offline.
                        NativeInventoryRepository.sendHttpRequest("POST", "/api/v1/customer/auth/logout", "{}", session2.accessToken, null);
                    } catch (Throwable th2) {
                    }
                }
                repository2.secureStore.remove("ubz.customer.session.current");
                // The screen change has to run on the UI thread, so it is posted as a follow-up
                // task instead of being called directly.
                activity.runOnUiThread(new StaffActionTask(activity, 3));
                return;
            case 2:
                activity.showPublicCatalog("");
                return;
            case 3:
                // Clearing baselineSnapshot drops the cached customer data before the public
                // catalog is shown.
                activity.baselineSnapshot = null;
                activity.showPublicCatalog("");
                return;
            case 4:
                Object obj;
                try {
                    NativeInventoryRepository repository3 = activity.repository;
                    obj = repository3.refreshCustomerOverview();
                } catch (Throwable th3) {
                    obj = new FailureResult(th3);
                }
                // A failed refresh is dropped without any message, and the previous
                // baselineSnapshot stays in place.
                if (!(obj instanceof FailureResult)) {
                    activity.baselineSnapshot = (NativeInventorySnapshot) obj;
                    return;
                }
                return;
            // Any code not listed above, such as 5, logs out the staff session the same way code 1
            // does for customers, then posts code 2.
            default:
                NativeInventoryRepository repository4 = activity.repository;
                NativeStaffSession session3 = repository4.getStaffSession();
                if (session3 != null) {
                    try {
                        NativeInventoryRepository.sendHttpRequest("POST", "/api/v1/auth/logout", "{}", session3.accessToken, session3.tenantSlug);
                    } catch (Throwable th4) {
                    }
                }
                repository4.secureStore.remove("ubz.staff.session.current");
                activity.runOnUiThread(new StaffActionTask(activity, 2));
                return;
        }
    }
}
