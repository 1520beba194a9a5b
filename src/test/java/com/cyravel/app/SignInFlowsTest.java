/*
 * Tests the native sign-in screens as a person uses them: each test calls start, drives the screen
 * with steps strings such as "tap:Label" and "type:Hint=value", lets work finish with settle, and
 * checks the visible text with assertShows. restart closes the activity and opens a new one, so a
 * test can check what survives in the vault across launches. Some tests also read the repository's
 * sessions and stored JSON directly, and some feed results into onActivityResult.
 */
package com.cyravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadow.api.Shadow;

/**
 * NativeStage6Activity's start, guest catalogue, sign-in, sign-up, two-factor, biometric unlock,
 * sign-out, profile switch and appearance, used as a person does against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowsTest extends NativeScreens {
    @Test
    public void startFollowsTheRememberedStaffSession() {
        start();
        assertShows("Medicines & health products");
        // The phone-and-PIN form is the default one; email needs its own tap.
        steps("tap:Sign in", "type:Phone number=0788000101", "type:PIN=1357", "tap:Sign in");
        assertShows("Welcome, Aline Uwase.");
        // The staff session survives a restart and opens the same home.
        restart();
        assertShows("Welcome, Aline Uwase.");
        // The server ends the session (as it does after a sign-out elsewhere); the next start says so.
        NativeStaffSession session = activity.repository.getStaffSession();
        // Ends the session on the server with its own token and tenant, expecting HTTP 200.
        assertEquals(200, NativeInventoryRepository.sendHttpRequest("POST", "/api/v1/auth/logout", "{}", session.accessToken, session.tenantSlug).code);
        restart();
        // On the next start the activity finds the session rejected, shows this message and drops
        // the session.
        assertShows("Your remembered session has expired. Sign in again to continue.");
        assertNull(activity.repository.getStaffSession());
        // The phone number is still filled in on the sign-in form.
        assertEquals("0788000101", field("Phone number").getText().toString());
    }

    @Test
    public void guestCatalogueSearchesAsYouTypeByButtonAndByKeyboard() {
        start();
        assertShows("11 products shown");
        EditText search = field("Medicine, brand or generic name");
        search.setText("amox");
        // The search waits 280 ms after the last keystroke.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertShows("11 products shown");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Lets the search's result reach the screen.
        settle();
        assertShows("1 products shown");
        assertTrue(screen().contains("Amoxicillin 500 mg capsules") && !screen().contains("Paracetamol"));
        // The Search button runs the same search without waiting.
        steps("type:Medicine, brand or generic name=no such thing", "tap:Search");
        // An empty result shows both the zero count and the no-match message.
        assertShows("0 products shown\nNo matching products");
        search.setText("metformin");
        // 3 is the keyboard's search key.
        search.onEditorAction(3);
        settle();
        assertShows("1 products shown");
        assertTrue(screen().contains("Metformin 500 mg tablets"));
        // From the guest catalogue, My health leads to a welcome screen.
        steps("tap:My health");
        assertShows("Welcome back");
    }

    @Test
    public void customerSignsInOnTheEmailFormStaysSignedInAndSignsOut() {
        start();
        steps("tap:Sign in", "tap:Email & password", "type:Email=grace.mukamana@example.com", "type:Password=Grace#2026", "tap:Sign in");
        assertShows("Hello, Grace Mukamana");
        // A customer sign-in leaves no staff session.
        assertNull(activity.repository.getStaffSession());
        restart();
        assertShows("Hello, Grace Mukamana");
        steps("tap:More", "tap:Account & Profile", "tap:Sign out");
        assertShows("Medicines & health products");
        assertNull(activity.repository.getCustomerSession());
        steps("tap:Sign in");
        // After sign-out the email is still filled in on the form.
        assertEquals("grace.mukamana@example.com", field("Email").getText().toString());
        // After sign-out a restart opens the guest catalogue, not the account.
        restart();
        assertShows("Medicines & health products");
    }

    @Test
    public void createAccountChecksItsFieldsThenOpensTheNewHome() {
        start();
        // nanoTime makes the email different on each run, so the account is new each time.
        String email = "amani." + System.nanoTime() + "@example.com";
        steps("tap:Create account", "type:First name=Amani", "type:Email=" + email, "type:Password=Amani#2026", "type:Confirm password=Amani#2026", "tap:Create account");
        // The privacy notice is checked first, even though every other field is valid.
        assertShows("Please accept the privacy notice to create your account.");
        steps("tap:I accept the privacy notice", "type:Confirm password=Amani#2027", "tap:Create account");
        assertShows("The passwords do not match.");
        steps("type:Password=short", "type:Confirm password=short", "tap:Create account");
        // The bracketed Create account follows the message, so the button is usable again after
        // the error.
        assertShows("The password must be at least 8 characters.\n[Create account]");
        steps("type:Password=Amani#2026", "type:Confirm password=Amani#2026", "tap:Create account");
        assertShows("Hello, Amani");
        assertEquals("Amani", activity.repository.getCustomerSession().displayName);
    }

    @Test
    public void staffSignsInWithEmailAndPasswordAndSignsOut() {
        start();
        steps("tap:Sign in", "tap:Email & password", "type:Email=diane.ingabire@musanze-care.example", "type:Password=Diane#2026", "tap:Sign in");
        assertShows("Welcome, Diane Ingabire.");
        // The staff home signs out directly from More, without going through Account & Profile.
        steps("tap:More", "tap:Sign out");
        assertShows("Medicines & health products");
        assertNull(activity.repository.getStaffSession());
        steps("tap:Sign in");
        assertEquals("diane.ingabire@musanze-care.example", field("Email").getText().toString());
    }

    @Test
    public void signInMistakesStayOnTheFormWithTheReason() {
        start();
        // An empty form is caught before any request is made.
        steps("tap:Sign in", "tap:Sign in");
        assertShows("Enter your phone number and PIN.");
        steps("type:Phone number=0788000101", "type:PIN=1111", "tap:Sign in");
        // The server's own message; the button is usable again.
        assertShows("These credentials do not match our records.\n[Sign in]");
        // This account requires two-factor setup first; the form shows the reason and no session
        // is kept.
        steps("type:Phone number=0788000104", "type:PIN=8642", "tap:Sign in");
        assertShows("First-time two-factor setup is required.");
        assertNull(activity.repository.getStaffSession());
    }

    @Test
    public void twoFactorVerifiesTheCodeAndTrustsTheDevice() {
        start();
        steps("tap:Sign in", "type:Phone number=0788000102", "type:PIN=2468", "tap:Sign in");
        assertShows("Verify your identity");
        // A wrong code keeps the verify form open with the server's message.
        steps("type:Authenticator or recovery code=111111", "tap:Verify and continue");
        assertShows("The two-factor code is not valid.");
        steps("type:Authenticator or recovery code=428571", "tap:Verify and continue");
        assertShows("Welcome, Eric Mugisha.");
        // Verifying stores a trusted-device entry in the secure store.
        assertNotNull(activity.repository.secureStore.get("ubz.staff.trusted-device.current"));
        // The trusted device signs in again without a code.
        steps("tap:More", "tap:Sign out", "tap:Sign in", "type:PIN=2468", "tap:Sign in");
        assertShows("Welcome, Eric Mugisha.");
    }

    @Test
    public void biometricsUnlockTheRememberedBusinessProfile() {
        start();
        steps("tap:Sign in", "tap:Unlock with biometrics");
        // Biometrics are refused until a sign-in has been remembered.
        assertShows("Sign in once with Remember this device enabled before using biometrics.");
        // The owner opens her personal profile, signs out of it and is back at sign-in, still
        // holding the business session.
        steps("type:Phone number=0788000101", "type:PIN=1357", "tap:Sign in", "tap:Profile", "tap:Personal Profile",
                "tap:More", "tap:Account & Profile", "tap:Sign out", "tap:Sign in", "tap:Unlock with biometrics");
        // The next biometric session fails once, and settle lets that failure reach the screen.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        settle();
        assertShows("Biometric verification was not recognized. Try again or use your sign-in details.");
        // A successful fingerprint then opens the remembered business home.
        steps("fingerprint");
        assertShows("Welcome, Aline Uwase.");
        // A device without a usable sensor is told so.
        steps("tap:More", "tap:Sign out", "tap:Sign in");
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        // With the sensor reported as unusable, the tap shows a message instead of a prompt.
        steps("tap:Unlock with biometrics");
        assertShows("Biometric sign-in is not available on this device.");
    }

    @Test
    public void profileSwitcherMovesBetweenProfilesAndTakesAPhoto() throws Exception {
        start();
        steps("tap:Sign in", "type:Phone number=0788000101", "type:PIN=1357", "tap:Sign in", "tap:Profile");
        assertShows("Switch Profile");
        // The switcher lists the business profile with its owner's name, then the personal
        // profile.
        assertShows("Business Profile\nAline Uwase\nPP\nPersonal Profile");
        steps("tap:Personal Profile");
        assertShows("Hello, Aline Uwase");
        assertNotNull(activity.repository.getCustomerSession());
        steps("tap:More", "tap:Switch Profile");
        // The camera's answer: a small picture.
        Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Request code 6410 with result -1, Activity.RESULT_OK, delivers the camera's thumbnail.
        controller.get().onActivityResult(6410, -1, camera);
        settle();
        assertEquals("Profile photo updated.", ShadowToast.getTextOfLatestToast());
        // The uploaded photo is stored as base64 under me/photo.
        String fromCamera = activity.repository.getCustomerJson("me/photo").optString("image_base64");
        assertFalse(fromCamera.isEmpty());
        // The gallery's answer: a large picture, read through the content resolver.
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery result carries only a file Uri, which is read through the content resolver.
        controller.get().onActivityResult(6411, -1, new Intent().setData(Uri.fromFile(picked)));
        settle();
        assertShows("Switch Profile");
        // The stored photo must now differ from the camera's.
        assertFalse(fromCamera.equals(activity.repository.getCustomerJson("me/photo").optString("image_base64")));
        steps("tap:Business Profile");
        assertShows("Welcome, Aline Uwase.");
    }

    @Test
    public void appearanceSetsThemeAndTextSizeAndResets() {
        start();
        steps("tap:Sign in", "type:Phone number=0788000103", "type:PIN=9753", "tap:Sign in", "tap:More", "tap:Settings");
        assertShows("Appearance");
        // The heading's size before any change, used as the baseline below.
        float normal = ((TextView) HostSide.find(activity, "Appearance", false)).getTextSize();
        int light = activity.getWindow().getStatusBarColor();
        steps("tap:Dark", "tap:Large");
        // Outlined buttons stay readable on the dark surface.
        assertTrue(ColorUtils.calculateContrast(((TextView) HostSide.find(activity, "Reset to defaults", false)).getCurrentTextColor(), activity.cardFillColor()) >= 4.5);
        // Large scales text by 1.15; a 16 px heading would become 18.4 px, checked within 0.5 px.
        assertEquals(normal * 1.15f, ((TextView) HostSide.find(activity, "Appearance", false)).getTextSize(), 0.5f);
        int dark = activity.getWindow().getStatusBarColor();
        assertFalse(light == dark);
        // In dark mode the status bar takes the page background colour.
        assertEquals(dark, activity.pageBackgroundColor());
        steps("tap:Reset to defaults");
        // Reset brings back the baseline size and the light status bar.
        assertEquals(normal, ((TextView) HostSide.find(activity, "Appearance", false)).getTextSize(), 0.01f);
        assertEquals(light, activity.getWindow().getStatusBarColor());
        steps("tap:Back");
        // Back leaves Settings for the business home.
        assertShows("Business Services");
    }

    // ---------------------------------------------------------------- helpers

    /** The app is closed and opened again; the vault stays. */
    private void restart() {
        // Takes the old activity through pause, stop and destroy before a new one starts, while
        // the stored vault remains.
        controller.pause().stop().destroy();
        start();
    }

    private EditText field(String hint) {
        // Finds the input by its hint, the same text the "type:" steps use.
        return (EditText) HostSide.find(activity, hint, true);
    }
}
