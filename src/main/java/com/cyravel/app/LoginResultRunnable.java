/*
 * Applies a login outcome to the screen. It re-enables the button that started the request,
 * restores that button's label, and routes on the NativeLoginResult subtype. In every mode,
 * Success opens the business overview, CustomerSuccess opens the home page and Failure shows its
 * message in the status view. Mode 0 handles sign-in: on a two-factor result it either reports
 * that setup is required or replaces the root layout with a verification form whose button carries
 * the payload forward. Mode 1 follows account creation and any other mode follows a verification
 * attempt; both only show status text for a two-factor result.
 */
package com.cyravel.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class LoginResultRunnable implements Runnable {
    /**
     * 0 is the sign-in path and 1 is account creation; any other value is treated as a
     * verification attempt.
     */
    public final int mode;
    public final Button button;
    public final NativeLoginResult result;
    public final NativeStage6Activity activity;
    public final TextView statusView;

    public LoginResultRunnable(Button button, NativeLoginResult result, NativeStage6Activity activity, TextView statusView, int mode) {
        this.mode = mode;
        this.button = button;
        this.result = result;
        this.activity = activity;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        NativeStage6Activity activity = this.activity;
        TextView statusView = this.statusView;
        NativeLoginResult result = this.result;
        Button button = this.button;
        switch (mode) {
            case 0:
                // The button is re-enabled before branching, so it is usable again whatever the
                // result, including a subtype that matches no branch and changes nothing else.
                button.setEnabled(true);
                button.setText("Sign in");
                if (result instanceof NativeLoginResult.Success) {
                    activity.showBusinessOverview();
                    return;
                }
                if (result instanceof NativeLoginResult.CustomerSuccess) {
                    activity.showHomePage();
                    return;
                }
                if (!(result instanceof NativeLoginResult.TwoFactor)) {
                    if (result instanceof NativeLoginResult.Failure) {
                        statusView.setText(((NativeLoginResult.Failure) result).message);
                        // In sign-in, a failure also gets the same error colour the verification
                        // error view uses; modes 1 and 2 only set the text and make it visible (0
                        // is VISIBLE).
                        statusView.setTextColor(-4972247);
                        statusView.setVisibility(0);
                        return;
                    }
                    return;
                }
                final JSONObject payload = ((NativeLoginResult.TwoFactor) result).payload;
                // A payload whose status is two_factor_setup_required cannot be completed here, so
                // only a message is shown and the current screen is left in place.
                if (Intrinsics.areEqual(payload.optString("status"), "two_factor_setup_required")) {
                    statusView.setText("First-time two-factor setup is required. Complete setup in the secure account flow, then return here.");
                    statusView.setTextColor(-4972247);
                    statusView.setVisibility(0);
                    return;
                }
                // An unset rootLayout throws Kotlin's uninitialized-property exception naming
                // root, before any view is removed.
                ViewGroup root = activity.rootLayout;
                if (root == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                // Clearing the root first means the verification screen replaces whatever was
                // shown, and the scroll view added below becomes the root's only child.
                root.removeAllViews();
                final ScrollView scrollView = new ScrollView(activity);
                // Fill-viewport stretches the content column to the screen height, so gravity 17
                // (CENTER) can centre short content vertically; -1 in the layout params is
                // MATCH_PARENT.
                scrollView.setFillViewport(true);
                scrollView.setBackgroundColor(activity.pageBackgroundColor());
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setGravity(17);
                content.setPadding(activity.dp(22), activity.dp(24), activity.dp(22), activity.dp(24));
                scrollView.addView(content, new ViewGroup.LayoutParams(-1, -1));
                ViewGroup scrollParent = activity.rootLayout;
                if (scrollParent == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                scrollParent.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
                ImageView logo = new ImageView(activity);
                logo.setImageResource(2131230974);
                logo.setAdjustViewBounds(true);
                logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(activity.dp(180), activity.dp(70));
                logoParams.bottomMargin = activity.dp(16);
                content.addView(logo, logoParams);
                content.addView(activity.createTextView("Account verification", 11.0f, -13670328, 1));
                TextView titleView = activity.createTextView("Verify your identity", 27.0f, activity.getThemeColor(), 1);
                titleView.setGravity(17);
                content.addView(titleView);
                // Uses the server's message when the payload has one, and otherwise the fallback
                // text.
                String message = payload.optString("message", "Enter your authenticator or recovery code to continue.");
                Intrinsics.checkNotNullExpressionValue(message, "optString(...)");
                TextView messageView = activity.createTextView(message, 12.0f, activity.getMutedTextColor(), 0);
                messageView.setGravity(17);
                messageView.setPadding(0, activity.dp(8), 0, activity.dp(18));
                content.addView(messageView);
                final ViewGroup card = activity.createCard(activity.cardFillColor(), activity.cardStrokeColor());
                content.addView(card);
                final EditText codeField = activity.createInputField("Authenticator or recovery code", false, true);
                // Input type 1 is the plain text class, which replaces whatever type the input
                // helper set.
                codeField.setInputType(1);
                card.addView(codeField);
                final CheckBox checkBox = new CheckBox(activity);
                checkBox.setText("Trust this device after approval");
                checkBox.setTextColor(activity.getThemeColor());
                checkBox.setTextSize(10.0f);
                // Checked by default. It is hidden (8 is GONE) only when the payload sets
                // trust_device_available to false; a missing key counts as available.
                checkBox.setChecked(true);
                checkBox.setVisibility(payload.optBoolean("trust_device_available", true) ? 0 : 8);
                card.addView(checkBox);
                // Starts empty and gone; it is handed to the verify listener below.
                final TextView errorView = activity.createTextView("", 10.0f, -4972247, 0);
                errorView.setVisibility(8);
                errorView.setPadding(0, activity.dp(7), 0, 0);
                card.addView(errorView);
                final Button verifyButton = activity.createButton("Verify and continue");
                LinearLayout.LayoutParams verifyParams = new LinearLayout.LayoutParams(-1, activity.dp(50));
                verifyParams.topMargin = activity.dp(12);
                card.addView(verifyButton, verifyParams);
                View backButton = activity.createPrimaryButton("Back to sign in");
                LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(-1, activity.dp(46));
                backParams.topMargin = activity.dp(10);
                content.addView(backButton, backParams);
                // The back button passes 7 to StageClickListener, which decides where it leads.
                backButton.setOnClickListener(new StageClickListener(activity, 7));
                // The verify listener gets everything it needs at click time: the payload, the
                // code field, the error view, its own button, the activity and the trust checkbox.
                verifyButton.setOnClickListener(new ActionClickListener2(payload, codeField, errorView, verifyButton, activity, checkBox));
                return;
            case 1:
                // These null checks run only in modes 1 and 2, not in mode 0.
                Intrinsics.checkNotNullParameter(button, "$create");
                Intrinsics.checkNotNullParameter(result, "$result");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(statusView, "$status");
                button.setEnabled(true);
                button.setText("Create account");
                // After account creation, a two-factor result only produces a status message, and
                // no verification form is built.
                if (result instanceof NativeLoginResult.CustomerSuccess) {
                    activity.showHomePage();
                    return;
                }
                if (result instanceof NativeLoginResult.Failure) {
                    statusView.setText(((NativeLoginResult.Failure) result).message);
                    statusView.setVisibility(0);
                    return;
                } else if (result instanceof NativeLoginResult.Success) {
                    activity.showBusinessOverview();
                    return;
                } else {
                    if (result instanceof NativeLoginResult.TwoFactor) {
                        statusView.setText("Additional verification is required.");
                        statusView.setVisibility(0);
                        return;
                    }
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(button, "$verify");
                Intrinsics.checkNotNullParameter(result, "$result");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(statusView, "$status");
                button.setEnabled(true);
                // This label matches the one given to the verify button built in mode 0.
                button.setText("Verify and continue");
                if (result instanceof NativeLoginResult.Success) {
                    activity.showBusinessOverview();
                    return;
                }
                if (result instanceof NativeLoginResult.CustomerSuccess) {
                    activity.showHomePage();
                    return;
                }
                if (!(result instanceof NativeLoginResult.Failure)) {
                    if (result instanceof NativeLoginResult.TwoFactor) {
                        // Another two-factor result leaves the current form in place and only
                        // changes the status text.
                        statusView.setText("Two-factor verification is still required.");
                        statusView.setVisibility(0);
                        return;
                    }
                    return;
                }
                statusView.setText(((NativeLoginResult.Failure) result).message);
                statusView.setVisibility(0);
                return;
        }
    }
}
