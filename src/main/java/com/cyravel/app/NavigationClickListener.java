/*
 * Handles taps on NativeStage6Activity navigation controls; index picks the routing behaviour, and
 * key is the value that behaviour routes on. Most modes call one show or render method of the
 * activity. Mode 0 dispatches a bottom-nav key or builds the customer More screen in place, mode 1
 * opens an order screen and starts a background load, and mode 2 resets appearance preferences
 * before redrawing. Modes that read the activity's repository or appearance preferences throw if
 * those are not initialised at tap time.
 */
package com.cyravel.app;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NavigationClickListener implements View.OnClickListener {
    /**
     * Mode selector from 0 to 6; any other value behaves like 6.
     */
    public final int index;
    public final NativeStage6Activity activity;
    public final String key;

    public NavigationClickListener(NativeStage6Activity nativeStage6Activity, String str, int index) {
        this.index = index;
        this.activity = nativeStage6Activity;
        this.key = str;
    }

    /**
     * Sets the same fields as the other constructor, with the first two parameters swapped.
     */
    public NavigationClickListener(String str, NativeStage6Activity nativeStage6Activity, int index) {
        this.index = index;
        this.key = str;
        this.activity = nativeStage6Activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final int index = this.index;
        final NativeStage6Activity activity = this.activity;
        final String str = this.key;
        switch (index) {
            case 0: {
                Intrinsics.checkNotNullParameter(str, "$key");
                // Each branch needs both the hash and an equals match, so only an exact key such
                // as "shop" takes it. Every other key, including "more", drops to the session
                // check below.
                int hashCode = str.hashCode();
                NativeStage6Activity nativeStage6Activity = this.activity;
                if (hashCode == -1221262756 && str.equals("health")) {
                    nativeStage6Activity.showHealth(null, null);
                    break;
                }
                if (hashCode == -1008770331 && str.equals("orders")) {
                    nativeStage6Activity.showOrders();
                    break;
                }
                if (hashCode == 3208415 && str.equals("home")) {
                    nativeStage6Activity.showHomePage();
                    break;
                }
                if (hashCode == 3529462 && str.equals("shop")) {
                    nativeStage6Activity.showShop("");
                    break;
                }
                NativeInventoryRepository repository = nativeStage6Activity.repository;
                if (repository == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("repository");
                    throw null;
                }
                // Without a customer session the fallback shows the public catalog instead of the
                // More screen.
                if (repository.getCustomerSession() == null) {
                    nativeStage6Activity.showPublicCatalog("");
                } else {
                    // The first element of what resetScreen returns is the content layout that
                    // receives the header, the nav bar and the cards.
                    LinearLayout linearLayout = (LinearLayout) nativeStage6Activity.resetScreen().getFirst();
                    nativeStage6Activity.addScreenHeader(linearLayout, "More", "Account, family, support, communication and preferences.");
                    nativeStage6Activity.buildBottomNav(linearLayout, "more");
                    linearLayout.addView(nativeStage6Activity.createSectionTitle("Customer services"));
                    GridLayout gridLayout = new GridLayout(nativeStage6Activity);
                    // Two columns, bounds alignment and no default margins; the grid is added at
                    // full width with wrapped height.
                    gridLayout.setColumnCount(2);
                    gridLayout.setAlignmentMode(0);
                    gridLayout.setUseDefaultMargins(false);
                    linearLayout.addView(gridLayout, new LinearLayout.LayoutParams(-1, -2));
                    // Six cards are added in this order, filling three rows of two; each gets a
                    // short tag, a title, a subtitle, a colour and its action object.
                    NativeStage6Activity.addActionCard(nativeStage6Activity, gridLayout, "AC", "Account & Profile",
                            "Personal details, photo, medicines and care network.", -13670328,
                            new ShowAccountPageAction(nativeStage6Activity));
                    NativeStage6Activity.addActionCard(nativeStage6Activity, gridLayout, "CH", "Pharmacist support",
                            "Secure customer-pharmacy conversations.", -11374437,
                            new ShowPharmacistSupportAction(nativeStage6Activity));
                    NativeStage6Activity.addActionCard(nativeStage6Activity, gridLayout, "FM", "Family & caregiver",
                            "Authorized profiles and care permissions.", -10265698,
                            new ShowAccountPageAction2(nativeStage6Activity));
                    NativeStage6Activity.addActionCard(nativeStage6Activity, gridLayout, "NT", "Notifications",
                            "Orders, medicines, stock and health reminders.", -2585832,
                            new ShowNotificationsAction(nativeStage6Activity));
                    NativeStage6Activity.addActionCard(nativeStage6Activity, gridLayout, "AA", "Appearance",
                            "Theme, font size and accessibility.", -14386318,
                            new CustomerAppearanceAction(nativeStage6Activity));
                    NativeStage6Activity.addActionCard(nativeStage6Activity, gridLayout, "PR", "Switch Profile",
                            "Open your Business Profile or manage personal access.", -13670328,
                            new CustomerProfileSwitchAction(nativeStage6Activity));
                }
                break;
            }
            case 1: {
                Intrinsics.checkNotNull(str);
                // A blank or empty key does nothing and leaves the current screen in place; a null
                // key already throws at checkNotNull.
                if (!StringsKt.isBlank(str)) {
                    LinearLayout linearLayout = (LinearLayout) activity.resetScreen().getFirst();
                    View backButton = activity.createPrimaryButton("‹ Back to Orders");
                    backButton.setOnClickListener(new StageClickListener(activity, 6));
                    linearLayout.addView(backButton, new LinearLayout.LayoutParams(-1, activity.dp(44)));
                    // A vertical inner container holds the loading row, and that container, not
                    // the outer layout, is what the background task receives along with the key.
                    final LinearLayout linearLayout2 = new LinearLayout(activity);
                    linearLayout2.setOrientation(1);
                    linearLayout.addView(linearLayout2);
                    linearLayout2.addView(activity.buildInfoRow(-13670328, "Loading order", "Refreshing pharmacy status and receipt information."));
                    // The load runs on activity.executor rather than on the UI thread, so the tap
                    // handler returns while the loading row is visible.
                    activity.executor.execute(new NativeBackgroundTask(activity, str, linearLayout2, 3));
                }
                break;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$returnTo");
                NativeAppearancePreferences nativeAppearancePreferences = activity.appearancePreferences;
                if (nativeAppearancePreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appearance");
                    throw null;
                }
                // apply updates the in-memory preferences at once and persists them in the
                // background. The system bars and the appearance screen are then redrawn, with str
                // passed on as the screen to return to.
                nativeAppearancePreferences.prefs.edit().putString("theme_mode", "auto").putString("font_size", "system").apply();
                activity.applySystemBarStyle();
                activity.showAppearanceScreen(str);
                break;
            }
            case 3: {
                // Routes by exact key; any key not among the four listed, for example "orders",
                // opens the business overview.
                switch (str) {
                    case "inventory":
                        activity.buildInventoryScreen();
                        break;
                    case "more":
                        activity.showModule("more");
                        break;
                    case "login":
                        activity.renderLogin(null);
                        break;
                    case "customer":
                        activity.showAccountPage();
                        break;
                    default:
                        activity.showBusinessOverview();
                        break;
                }
                break;
            }
            case 4: {
                // Only nullness matters: any non-null key, even an empty one, opens medicines, and
                // null opens the home page.
                if (str != null) {
                    activity.showMedicines(null, null);
                    break;
                } else {
                    activity.showHomePage();
                    break;
                }
            }
            case 5: {
                Intrinsics.checkNotNullParameter(str, "$key");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int hashCode = str.hashCode();
                // A key is matched by hash and then equals. "inventory" builds the inventory
                // screen, "profile" opens the business profile switcher and "home" the business
                // overview. A key that fails the equals check, or any unlisted key such as
                // "reports", goes to showModule unchanged.
                if (hashCode == -2020599460) {
                    if (str.equals("inventory")) {
                        activity.buildInventoryScreen();
                        break;
                    }
                    activity.showModule(str);
                    break;
                } else if (hashCode != -309425751) {
                    if (hashCode == 3208415 && str.equals("home")) {
                        activity.showBusinessOverview();
                        break;
                    }
                    activity.showModule(str);
                    break;
                } else {
                    if (str.equals("profile")) {
                        activity.showProfileSwitcher("business");
                        break;
                    }
                    activity.showModule(str);
                    break;
                }
            }
            case 6: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$key");
                activity.renderSection(str);
                break;
            }
            // Same as mode 6: the key is handed to renderSection.
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$key");
                activity.renderSection(str);
                break;
            }
        }
    }
}
