/*
 * Drives the staff workspace under Robolectric the way a user would, then checks screen text,
 * toasts, field errors and a few activity fields. Every test first calls signIn, then taps, types
 * and picks dates through steps, HostSide.perform and pick. Expected dates are built from today,
 * so the assertions follow the clock: monthStart and LocalDate.now() give the default reporting
 * range. Several checks sit between an action and settle(), so that the in-progress state (a
 * cached overview, a refreshing banner, a visible loading bar) is seen before the work completes.
 */
package com.cyravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The staff workspace of NativeStage6Activity, used as a person does: start the activity, sign in
 * as Aline (owner, Kigali Central) with phone and PIN, then tap and type. The replacement backend
 * keeps its data for the whole run, so each test only relies on what it changes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffWorkspaceTest extends NativeScreens {
    /**
     * The first Sign in tap opens the form and the second submits it once the phone number and PIN
     * are typed.
     */
    private void signIn() {
        start();
        steps("tap:Sign in");
        steps("type:Phone number=0788000101");
        steps("type:PIN=1357");
        steps("tap:Sign in");
    }

    /**
     * Taps the button with the given label and sets the date in the picker that opens, so that tap
     * must open a DatePickerDialog or the cast below fails.
     */
    private void pick(String button, LocalDate date) {
        HostSide.perform(activity, "tap:" + button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so a LocalDate in March (month 3) is passed as
        // 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Confirming through the positive button applies the date, and settle() lets the reload
        // for the new range finish before any assertion.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * The first day of the current month in yyyy-MM-dd form, which is the default From date on the
     * range buttons.
     */
    private static String monthStart() {
        return LocalDate.now().withDayOfMonth(1).toString();
    }

    @Test
    public void businessOverviewShowsTheSavedFiguresFirstThenTheFreshOnesForTheRange() {
        signIn();
        // The range text the overview prints, e.g. on day 17 it runs from day 1 of this month to
        // day 17.
        String period = monthStart() + " to " + LocalDate.now();
        assertShows("Business Overview", "Welcome, Aline Uwase.", "[Home]", "[From " + monthStart() + "]", "[To " + LocalDate.now() + "]",
                "Analytics updated", "SALES", "STOCK VALUE", "OPEN POS SESSIONS", period, "Top products",
                "Inventory Intelligence", "Sales Register", "Report Center", "Sales Operations", "Business Services");
        // Back home: the overview saved for this range is on screen at once, before the refresh.
        HostSide.perform(activity, "tap:Home");
        // The screen is read before settle(), so the saved overview and the refreshing banner can
        // be seen together with the same period.
        String before = screen();
        assertTrue(before, before.contains("Refreshing analytics…") && before.contains("OPEN POS SESSIONS") && before.contains(period));
        settle();
        assertShows("Analytics updated");
        // Forty days back always lands in an earlier month, so the From label and the printed
        // period both have to change.
        LocalDate start = LocalDate.now().minusDays(40);
        pick("From " + monthStart(), start);
        assertShows("[From " + start + "]", "Analytics updated", start + " to " + LocalDate.now());
    }

    @Test
    public void modulesShowTheirSummaryAndCardsAndMoreSwitchesProfileAndSignsOut() {
        signIn();
        steps("tap:Sales");
        assertShows("POS & SALES", "Sales Operations", "OPEN SESSIONS", "PENDING APPROVALS", "POS Sessions", "Historical POS Session Approval");
        steps("tap:More");
        assertShows("MORE SERVICES", "Business Services", "INSURANCE PARTNERS", "Insurance", "Finance", "Messaging", "Settings", "Switch Profile", "[Sign out]");
        steps("tap:Messaging");
        assertShows("Communication", "OPEN CONVERSATIONS", "Pharmacist Chats", "Corporate Email");
        steps("tap:More");
        steps("tap:Switch Profile");
        assertShows("Switch Profile", "Business Profile", "Aline Uwase", "Personal Profile");
        steps("tap:Business Profile");
        assertShows("Business Overview");
        steps("tap:More");
        steps("tap:Sign out");
        assertShows("Medicines & health products", "[Sign in]");
        assertNull(activity.repository.getStaffSession());
    }

    @Test
    public void moduleRecordsShowAFinanceStatementWithItsMonthToDateComparison() {
        signIn();
        steps("tap:More");
        steps("tap:Finance");
        assertShows("Financial Operations", "NET INCOME", "Statement of Profit or Loss");
        steps("tap:Statement of Profit or Loss");
        // Month labels use a fixed US locale so they do not depend on the machine's default
        // locale.
        SimpleDateFormat month = new SimpleDateFormat("MMM yyyy", Locale.US);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        String thisMonth = month.format(calendar.getTime());
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        // Gives the month two before the current one, e.g. March when run in May; day 1 is set
        // first so no end-of-month day is carried over.
        calendar.add(java.util.Calendar.MONTH, -2);
        assertShows("[From " + monthStart() + "]", "Reporting period", monthStart() + " to " + LocalDate.now(), "Sales", "Cost of sales",
                "Gross profit", "Net income", "MTD comparison", "Month-to-date through day " + LocalDate.now().getDayOfMonth(),
                thisMonth, month.format(calendar.getTime()), "Profit / (loss)");
        steps("tap:Back to Financial Operations");
        steps("tap:Payables");
        assertShows("Supplier and other obligations.", "records loaded");
        assertFalse(screen().contains("Unable to load records"));
    }

    @Test
    public void posActionsAskForAReasonOfTheMinimumLengthThenChangeTheSessionsAndRequests() {
        signIn();
        steps("tap:Sales");
        steps("tap:POS Sessions");
        assertShows("POS Session Management", "PS-KC2-0505 · " + LocalDate.now() + " · Open", "[Force Close]");
        steps("tap:Force Close");
        steps("type:Reason for force close=Too short");
        steps("tap:Force Close");
        // "Too short" has 9 characters, one below the minimum, so the refusal appears as an error
        // on the reason field.
        EditText reason = (EditText) HostSide.find(activity, "Reason for force close", true);
        assertEquals("Enter at least 10 characters.", String.valueOf(reason.getError()));
        steps("type:Reason for force close=Cashier left without closing the till");
        steps("tap:Force Close");
        assertEquals("Session PS-KC2-0505 was force-closed.", ShadowToast.getTextOfLatestToast());
        assertShows("POS Session Management", "PS-KC2-0505 · " + LocalDate.now() + " · Closed", "[Re-open Access]");
        steps("tap:Re-open Access");
        steps("type:Reason for re-open access=Cashier must record the late evening sales");
        steps("tap:Authorize");
        assertEquals("Re-open access authorized for session PS-KC2-0505.", ShadowToast.getTextOfLatestToast());
        steps("tap:Back to Sales Operations");
        steps("tap:Historical POS Session Approval");
        // Rows of two pending historical requests, 3 and 6 days back; they are named after the
        // decision this test gives each one.
        String approved = LocalDate.now().minusDays(3) + " · Main Branch · ";
        String rejected = LocalDate.now().minusDays(6) + " · Remera Branch · ";
        assertShows(approved + "Pending", rejected + "Pending");
        // Two Approve taps lead to the one-time code; the regex uses (?s) so that . also matches
        // across the newlines in the screen text.
        steps("tap:Approve");
        steps("tap:Approve");
        assertTrue(screen(), screen().matches("(?s).*One-time approval code: \\d{6}.*"));
        steps("tap:Done");
        assertShows(approved + "Approved", rejected + "Pending");
        steps("tap:Reject");
        // "No" has 2 characters, below the 5 that a rejection note requires.
        steps("type:Decision notes=No");
        steps("tap:Reject");
        assertEquals("Enter at least 5 characters.", String.valueOf(((EditText) HostSide.find(activity, "Decision notes", true)).getError()));
        steps("type:Decision notes=Sale already entered by the branch manager");
        steps("tap:Reject");
        assertEquals("Historical access request rejected.", ShadowToast.getTextOfLatestToast());
        assertShows(approved + "Approved", rejected + "Rejected");
    }

    @Test
    public void reportCentreOpensEachReportAndTheSalesRegisterShortcutOpensTheRegister() {
        signIn();
        steps("tap:Report Center");
        assertShows("Ad hoc Report Builder", "[From " + monthStart() + "]", "Inventory", "Insurance", "Audit");
        steps("tap:Inventory movement and valuation reports.");
        assertShows("Inventory movement and valuation reports.", "records loaded");
        steps("tap:Back to Operating Reports");
        steps("tap:Ad hoc Report Builder");
        assertShows("Choose a reporting area and open its permission-scoped evidence.", "Security and operational audit timeline.");
        // Each audit record says what happened, who did it and when.
        steps("tap:Audit");
        assertShows("Signed in on the mobile app.\nAline Uwase · " + LocalDate.now());
        steps("tap:Back to Operating Reports", "tap:Home");
        steps("tap:Sales Register");
        assertShows("Sales Register & Returns", "Sales transactions for the selected operating period.", "records loaded", "S-");
    }

    @Test
    public void inventoryShowsItsSectionsAndTrendAndRefreshes() {
        signIn();
        steps("tap:Inventory");
        // The newlines tie the count 9 to the EXPIRING SOON label, rather than to any other 9 on
        // screen.
        assertShows("STOCK CONTROL", "Inventory Intelligence", "Updated ", "Stock position", "STOCK VALUE", "LOW STOCK", "EXPIRING SOON\n9\n");
        List<View> views = new ArrayList<>();
        HostSide.collectViews(HostSide.root(activity), views);
        // The last trend view found is kept; if none is found, trend stays null and the
        // content-description check throws, failing the test.
        NativeInventoryTrendView trend = null;
        for (View view : views) {
            if (view instanceof NativeInventoryTrendView) {
                trend = (NativeInventoryTrendView) view;
            }
        }
        // One bar per elapsed day of the month, e.g. 17 bars from the 1st to day 17.
        assertEquals("Inventory value trend with " + LocalDate.now().getDayOfMonth() + " daily bars from " + monthStart() + " to " + LocalDate.now()
                + ". Values use acquisition cost.", String.valueOf(trend.getContentDescription()));
        steps("tap:Expiring");
        assertShows("Expiring soon (9)", "4 on hand · reorder at 8");
        steps("tap:Low stock");
        assertShows("Low or out of stock (5)", "Oral rehydration salts · Main Branch", "Out of stock");
        steps("tap:Value");
        assertShows("Valuation", "OPENING VALUE", "CLOSING VALUE", "POTENTIAL MARGIN");
        // No settle() runs between this tap and the next two checks, so the refreshing text and
        // the visible loading bar are observed; settle() then hides the bar.
        HostSide.perform(activity, "tap:Refresh");
        assertShows("Refreshing…");
        assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
        settle();
        assertShows("Updated ", "Valuation");
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
    }

    @Test
    public void anEndBeforeTheStartIsIgnoredAndARangeOverAYearIsRefusedByTheServer() {
        signIn();
        // The last day of the previous month is earlier than the start date, and both range labels
        // are expected to stay as they were.
        pick("To " + LocalDate.now(), LocalDate.now().withDayOfMonth(1).minusDays(1));
        assertShows("[From " + monthStart() + "]", "[To " + LocalDate.now() + "]", "Analytics updated");
        // Two years exceeds the 367-day limit: the From label still moves, but the server refuses
        // the range and the overview shows the unavailable state.
        LocalDate tooEarly = LocalDate.now().minusYears(2);
        pick("From " + monthStart(), tooEarly);
        assertShows("[From " + tooEarly + "]", "Analytics unavailable", "Choose a date range of at most 367 days.", "Analytics temporarily unavailable");
    }

    @Test
    public void aCardWithoutSourceAndAnEmptySourceShowTheirRows() {
        signIn();
        steps("tap:Supply Operations");
        steps("tap:Price Lists");
        assertShows("Price Lists", "No data source");
        steps("tap:Back to Supply Operations");
        steps("tap:Home");
        steps("tap:Sales Register");
        // A window from 300 to 200 days back is expected to hold no sales, which yields the
        // empty-source row.
        pick("From " + monthStart(), LocalDate.now().minusDays(300));
        pick("To " + LocalDate.now(), LocalDate.now().minusDays(200));
        assertShows("No records", "The dedicated Sales Register & Returns returned no records for the current account and filters.");
    }
}
