/*
 * A single listener type drives most buttons on NativeStage6Activity. Each instance's action id
 * maps a click to one activity call: showing a module, opening a link, starting a camera or
 * photo-picker intent, or queuing a background task. Several ids share a behaviour; for example, 1
 * to 3 all call handleShortcutClick, and 7, 12 and 24 all open the login screen with no argument.
 * Actions 0 and 13 branch on whether the repository holds a customer session. Actions 25 and 26
 * set the activity's audience to customer before launching their intents.
 */
package com.cyravel.app;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.util.Arrays;

// Shared click listener for the native stage screens; the action id selects the behaviour.
public final class StageClickListener implements View.OnClickListener {

    public final int action;

    public final NativeStage6Activity activity;

    public StageClickListener(NativeStage6Activity nativeStage6Activity, int action) {
        this.action = action;
        this.activity = nativeStage6Activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        NativeStage6Activity nativeStage6Activity = this.activity;
        switch (action) {
            case 0:
                NativeInventoryRepository nativeInventoryRepository = nativeStage6Activity.repository;
                // Guests see the catalog; signed-in customers import Health Connect data.
                if (nativeInventoryRepository.getCustomerSession() == null) {
                    nativeStage6Activity.showPublicCatalog("");
                } else {
                    // The Health Connect import needs API level 34. Older devices get a toast, and
                    // no state changes.
                    int sdkVersion = Build.VERSION.SDK_INT;
                    if (sdkVersion < 34) {
                        Toast.makeText(nativeStage6Activity, "Health Connect requires Android 14 or later.", 1).show();
                    } else if (!HealthConnectPlatformBridge.getAvailability(nativeStage6Activity).equals("available")) {
                        Toast.makeText(nativeStage6Activity, "Health Connect is not available on this device.", 1).show();
                    } else {
                        // The pending flag is raised before either path, so it is already set when
                        // permissions are requested or the read starts.
                        nativeStage6Activity.healthConnectImportPending = true;
                        if (!HealthConnectPlatformBridge.hasAllPermissions(nativeStage6Activity)) {
                            // Arrays.copyOf takes the first five entries of readPermissions. A
                            // shorter array would be padded with nulls, and a longer one cut off.
                            String[] permissions = Arrays.copyOf(HealthConnectPlatformBridge.readPermissions, 5);
                            nativeStage6Activity.requestPermissions(permissions, 6406);
                        } else if (sdkVersion < 34) {
                            nativeStage6Activity.healthConnectImportPending = false;
                        } else {
                            // Imported data is delivered to an ImportResultHandler bound to this
                            // activity.
                            HealthConnectPlatformBridge.readSupportedData(nativeStage6Activity,
                                    new ImportResultHandler(nativeStage6Activity));
                        }
                    }
                }
                break;
            case 1:
                nativeStage6Activity.handleShortcutClick();
                return;
            case 2:
                nativeStage6Activity.handleShortcutClick();
                return;
            case 3:
                nativeStage6Activity.handleShortcutClick();
                return;
            case 4:
                nativeStage6Activity.showModule("reports");
                return;
            case 5:
                nativeStage6Activity.showModule("more");
                return;
            case 6:
                nativeStage6Activity.showOrders();
                return;
            case 7:
                nativeStage6Activity.renderLogin(null);
                return;
            case 8:
                nativeStage6Activity.showPublicCatalog("");
                return;
            case 9:
                nativeStage6Activity.showCreateAccount();
                return;
            case 10:
                nativeStage6Activity.openUrl("https://medoraplus.example/privacy/");
                return;
            case 11:
                nativeStage6Activity.openUrl("mailto:info@medoraplus.example");
                return;
            case 12:
                nativeStage6Activity.renderLogin(null);
                return;
            case 13:
                NativeInventoryRepository nativeInventoryRepository2 = nativeStage6Activity.repository;
                // Signed-out users go to account creation, and signed-in users go to the home
                // page.
                if (nativeInventoryRepository2.getCustomerSession() == null) {
                    nativeStage6Activity.showCreateAccount();
                    return;
                } else {
                    nativeStage6Activity.showHomePage();
                    return;
                }
            case 14:
                nativeStage6Activity.openUrl("https://medoraplus.example/privacy/");
                return;
            case 15:
                nativeStage6Activity.openUrl("mailto:info@medoraplus.example");
                return;
            case 16:
                nativeStage6Activity.renderSection("value");
                return;
            case 17:
                nativeStage6Activity.loadInventory(true);
                return;
            case 18:
                // StaffActionTask action 5 is queued on the activity's executor rather than run
                // inline.
                nativeStage6Activity.executor.execute(new StaffActionTask(nativeStage6Activity, 5));
                break;
            case 19:
                nativeStage6Activity.showHealth(null, null);
                break;
            case 20:
                nativeStage6Activity.showAccountPage();
                return;
            case 21:
                nativeStage6Activity.showAccountPage();
                return;
            case 22:
                nativeStage6Activity.showModule("more");
                return;
            case 23:
                nativeStage6Activity.openUrl("https://medoraplus.example/privacy/");
                return;
            case 24:
                nativeStage6Activity.renderLogin(null);
                return;
            case 25:
                // The audience is set before the launch, so it is already in place when the
                // activity receives the result for request 6410.
                nativeStage6Activity.audience = "customer";
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // resolveActivity returns null when no installed app handles the intent; checking
                // first avoids starting an intent that nothing can receive.
                if (intent.resolveActivity(nativeStage6Activity.getPackageManager()) == null) {
                    Toast.makeText(nativeStage6Activity, "No camera application is available on this device.", 1).show();
                    return;
                } else {
                    nativeStage6Activity.startActivityForResult(intent, 6410);
                    return;
                }
            case 26:
                nativeStage6Activity.audience = "customer";
                Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
                intent2.setType("image/*");
                intent2.addCategory("android.intent.category.OPENABLE");
                if (intent2.resolveActivity(nativeStage6Activity.getPackageManager()) == null) {
                    Toast.makeText(nativeStage6Activity, "No photo picker is available on this device.", 1).show();
                    return;
                } else {
                    // The chooser lets the user pick among picker apps. Request code 6411 keeps
                    // this result apart from the camera's 6410.
                    nativeStage6Activity.startActivityForResult(Intent.createChooser(intent2, "Choose profile photo"), 6411);
                    return;
                }
            case 27:
                nativeStage6Activity.showMedicines(null, null);
                break;
            case 28:
                nativeStage6Activity.showNotifications();
                return;
            // Every id not matched above, including 29 and any negative value, opens pharmacist
            // support.
            default:
                nativeStage6Activity.showPharmacistSupport();
                return;
        }
    }
}
