/*
 * Robolectric tests that drive NativeStage6Activity through the NativeScreens helpers. signIn
 * starts the activity and logs in, and steps taps labels, types into fields by label or answers
 * prompts. assertShows, screen and the latest toast then check what the person would see. Dates
 * are chosen with pickDate on the newest date dialog, followed by settle. Some tests install their
 * own fakes first, such as a Health Connect shadow or HostSide's phone apps.
 */
package com.cyravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Mass;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The customer screens of NativeStage6Activity, used as a person does: start the activity, sign
 * in as Grace (or Patrick) with email and password, then tap and type. The replacement backend
 * keeps its data for the whole run, so each test only relies on what it changes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest extends NativeScreens {
    /**
     * Chooses the email-and-password method before typing into the Email and Password fields by
     * label; the second Sign in tap submits them.
     */
    private void signIn(String email, String password) {
        start();
        steps("tap:Sign in");
        steps("tap:Email & password");
        steps("type:Email=" + email);
        steps("type:Password=" + password);
        steps("tap:Sign in");
    }

    /**
     * Sets and confirms the most recent dialog, which must be a DatePickerDialog or the cast
     * fails. DatePicker months count from zero, so a LocalDate in March (month 3) is set as month
     * 2. Clicking the positive button confirms the choice, and callers run settle before
     * asserting.
     */
    private static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void homeMoreAndBottomNavigation() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        assertShows("Hello, Grace Mukamana", "Account updated", "Today's medicines", "Ferrous sulfate + Folic acid",
                "Salbutamol 100 mcg inhaler · Keza Mukamana", "ORD-2026-0801", "Ready for pickup", "Latest measurements", "[Alerts (2)]");
        steps("tap:More");
        assertShows("Customer services", "Account & Profile", "Pharmacist support", "Family & caregiver", "Switch Profile");
        steps("tap:Orders");
        assertShows("Pharmacy orders, pickups and receipts.", "ORD-2026-0802");
        steps("tap:Home");
        assertShows("Hello, Grace Mukamana");
    }

    @Test
    public void shopSearchAndRefillFromAMedicine() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Shop");
        assertShows("current offers", "Paracetamol 500 mg tablets");
        steps("type:Medicine, brand or generic name=amoxicillin");
        steps("tap:Search");
        assertShows("3 current offers", "Amoxicillin 500 mg capsules", "Prescription · pharmacist review required");
        steps("tap:Home");
        steps("tap:Medicines");
        steps("tap:Refill in Shop");
        assertShows("[field Medicine, brand or generic name] Ferrous sulfate + Folic acid", "3 current offers",
                "Ferrous sulfate + Folic acid tablets");
    }

    @Test
    public void healthOverviewTrendAndAddingARecord() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Health");
        assertShows("Your measurements", "Blood pressure", "Health Connect", "Family profiles", "Keza Mukamana");
        steps("tap:Blood pressure");
        assertShows("Latest recorded value", "114/74 mmHg", "Recent average");
        steps("tap:Add measurement");
        assertShows("[field Systolic (mmHg)]", "[field Diastolic (mmHg)]");
        // The harmless mistake: saving without a value.
        steps("tap:Save wellness record");
        assertEquals("Enter a valid numeric value.", ShadowToast.getTextOfLatestToast());
        steps("type:Systolic (mmHg)=118");
        steps("type:Diastolic (mmHg)=76");
        steps("tap:Save wellness record");
        assertEquals("Wellness record saved.", ShadowToast.getTextOfLatestToast());
        // The valid pair becomes the latest blood pressure, marked Manual.
        assertShows("Blood pressure", "118/76 mmHg", "Manual");
    }

    @Test
    public void familyWellnessManager() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Health");
        steps("tap:Keza Mukamana");
        assertShows("Family wellness", "Keza Mukamana · measurements", "Oxygen saturation", "97 %");
        steps("tap:Add record");
        steps("tap:Weight");
        steps("type:Value (kg)=20.3");
        steps("tap:Save wellness record");
        assertShows("Keza Mukamana · recent records", "20.3 kg");
        steps("tap:‹ Back to Health");
        assertShows("Keza Mukamana · measurements", "20.3 kg");
    }

    @Test
    public void programsListDetailStartLogAndPause() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Health");
        steps("tap:Programs");
        assertShows("Pregnancy journey · Active", "Running · Available", "Cycle tracking · Available");
        steps("tap:Pregnancy journey · Active");
        assertShows("Program dashboard", "Gestational Age", "Trimester", "[Log prenatal visit]", "Less nausea this week.");
        steps("tap:Pause Program");
        assertEquals("Program updated.", ShadowToast.getTextOfLatestToast());
        assertShows("Paused", "[Resume Program]");
        steps("tap:Resume Program");
        assertShows("Active", "[Pause Program]");
        // Ange's pregnancy program starts from the first day of her last period, 70 days ago.
        steps("tap:‹ Back to Programs");
        steps("tap:‹ Back to Health");
        steps("tap:Ange Mukamana");
        steps("tap:Programs");
        assertShows("Programs for Ange Mukamana.", "Pregnancy journey · Available");
        steps("tap:Pregnancy journey · Available");
        steps("tap:Start Pregnancy journey");
        assertEquals("Choose the first day of the last menstrual period you want to use for timing.", ShadowToast.getTextOfLatestToast());
        // A last period 70 days ago is exactly 10 weeks 0 days of gestation, and 70 + 210 = 280
        // days, so the expected due date is today plus 210, in the first trimester.
        pickDate(LocalDate.now().minusDays(70));
        settle();
        assertShows("For Ange Mukamana.", "Gestational Age", "10 weeks 0 days", "First", LocalDate.now().plusDays(210).toString());
        // The visit date is picked the same way, and a typed note is saved as a Pregnancy Note
        // entry.
        steps("tap:Log prenatal visit");
        pickDate(LocalDate.now());
        settle();
        assertShows("Prenatal Visit", LocalDate.now().toString());
        steps("tap:Pregnancy note");
        steps("type:Note=Feeling well");
        steps("tap:Save");
        assertShows("Pregnancy Note", "Feeling well");
    }

    @Test
    public void medicinesTakenAndNotYet() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Medicines");
        assertShows("Ferrous sulfate + Folic acid", "08:00 · Due", "Last 7 days", "Recent check-ins");
        steps("tap:Taken");
        assertEquals("Self-reported check-in saved.", ShadowToast.getTextOfLatestToast());
        assertShows("08:00 · Taken");
        steps("tap:Not yet");
        assertShows("08:00 · Not taken yet");
        steps("tap:Keza Mukamana");
        assertShows("Keza Mukamana · Medicines", "Salbutamol 100 mcg inhaler", "20:00 · Due");
        assertFalse(screen().contains("Ferrous sulfate"));
        // The refill finds the reminder's medicine in the shop.
        steps("tap:Refill in Shop");
        assertShows("1 current offers", "Salbutamol 100 mcg inhaler", "RWF 6,800 · 120 available");
    }

    @Test
    public void ordersNotificationsAndSupport() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Orders");
        steps("tap:ORD-2026-0802");
        assertShows("ORD-2026-0802", "Completed", "Items", "Receipt", "Paid");
        steps("tap:‹ Back to Orders");
        assertShows("ORD-2026-0801");
        steps("tap:More");
        steps("tap:Notifications");
        assertShows("Order ready for pickup", "Prenatal visit", "Welcome");
        steps("tap:More");
        steps("tap:Pharmacist support");
        assertShows("Pharm. Eric Mugisha", "Open · Take them after a meal", "Pharm. Jean Habimana");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void accountDetailsPhotoAndSignOut() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Account");
        assertShows("Personal details", "grace.mukamana@example.com", "Date of birth\n1994-03-12", "Family & caregiver", "Keza Mukamana",
                "Damas Mukamana", "View only", "[Appearance]", "[Sign out]");
        // The camera is a host program: it is registered, opened, and hands back a picture.
        HostSide.installPhoneApps();
        steps("tap:Take photo", "photo");
        assertEquals("Profile photo updated.", ShadowToast.getTextOfLatestToast());
        assertShows("Switch Profile", "Personal Profile");
        // first returns the earliest ImageView that collectViews lists, so this relies on the
        // photo being that view.
        ImageView photo = (ImageView) first(HostSide.root(activity), ImageView.class);
        assertNotNull("the uploaded photo is shown", photo.getDrawable());
        steps("tap:Personal Profile");
        steps("tap:Account");
        steps("tap:Sign out");
        assertShows("Medicines & health products", "[Sign in]");
    }

    @Test
    @Config(shadows = ShadowHealthConnectService.class)
    public void healthConnectImportAfterPermission() {
        Instant now = Instant.now();
        Metadata metadata = new Metadata.Builder().build();
        ShadowHealthConnectService.install(
                new StepsRecord.Builder(metadata, now.minusSeconds(3600), now.minusSeconds(60), 4321).build(),
                new WeightRecord.Builder(metadata, now.minusSeconds(7200), Mass.fromGrams(63400)).build());
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Health");
        assertShows("Not connected.");
        steps("tap:Import from Health Connect");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The permission request must carry this exact request code.
        assertEquals(6406, asked.requestCode);
        // The person refuses: nothing is read or sent.
        steps("deny");
        assertEquals("Health Connect permission was not granted.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen().contains("4,321 steps"));
        // The second argument answers the permission prompt within the same step.
        steps("tap:Import from Health Connect", "allow");
        assertEquals("2 Health Connect record(s) synchronized.", ShadowToast.getTextOfLatestToast());
        assertShows("Weight", "63.4 kg", "4,321 steps", "Health Connect · 6 record(s)", "Connected · last import");
    }

    @Test
    public void recordChecksAndFamilyPermissions() {
        signIn("grace.mukamana@example.com", "Grace#2026");
        steps("tap:Health");
        // A profile Grace may only view does not open a wellness manager.
        steps("tap:Damas Mukamana");
        assertShows("Your measurements", "Damas Mukamana");
        steps("tap:Add record");
        steps("tap:Blood pressure");
        steps("type:Systolic (mmHg)=120");
        steps("tap:Save wellness record");
        assertEquals("Enter a valid numeric value.", ShadowToast.getTextOfLatestToast());
        steps("tap:‹ Choose another measure");
        steps("tap:Sleep");
        steps("type:Value (hours)=30");
        steps("tap:Save wellness record");
        assertEquals("Sleep must be a number between 0 and 24 hours.", ShadowToast.getTextOfLatestToast());
        assertShows("[field Value (hours)] 30");
        steps("tap:Health");
        assertShows("Sleep", "7.5 hours");
    }

    @Test
    public void runLogChecksItsValues() {
        signIn("patrick.niyonzima@example.com", "Patrick#2026");
        steps("tap:Health");
        steps("tap:Programs");
        steps("tap:Workouts · Paused");
        assertShows("[Resume Program]", "Circuit training");
        steps("tap:‹ Back to Programs");
        steps("tap:Running · Active");
        assertShows("Runs Logged", "[Log a run]", "[Recovery day]");
        steps("tap:Log a run");
        steps("tap:Save");
        // The error is read from the EditText that HostSide.find locates by its label.
        assertEquals("Enter a valid value.", ((android.widget.EditText) HostSide.find(activity, "Distance (km)", true)).getError().toString());
        steps("type:Distance (km)=250");
        steps("type:Duration (minutes)=40");
        steps("tap:Save");
        assertEquals("Enter the distance in km.", ShadowToast.getTextOfLatestToast());
        steps("tap:Log a run");
        steps("type:Distance (km)=5.5");
        steps("type:Duration (minutes)=32");
        steps("type:Note (optional)=Easy pace");
        steps("tap:Save");
        assertShows("Running Session", "5.5 km · Easy pace");
    }

    /**
     * Returns the first view of the given type in the order HostSide.collectViews gathers them
     * from root. If there is none, it fails the test with an AssertionError naming the type.
     */
    private static View first(View root, Class<?> type) {
        List<View> views = new ArrayList<>();
        HostSide.collectViews(root, views);
        for (View view : views) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
