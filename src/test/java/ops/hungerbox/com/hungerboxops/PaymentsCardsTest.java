/*
 * Tests employee lookup and recharge (cash, Ezetap and mswipe), employee registration and NFC card
 * mapping against the server tables held in Store. Each test logs in as ops with company 1 and
 * location 10 in preferences, builds a screen with Robolectric and drives it through helpers. The
 * helpers type and click, hand NFC tag intents to the activity, and play the card-reader
 * activities. Robolectric does not launch started activities: awaitStarted takes them off the
 * shadow's start queue, next builds the one found, and runReader also passes the reader's result
 * back to the caller. Checks cover both the views and the Store rows, with wallet amounts read as
 * two-decimal strings.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.eze.api.EzeAPIActivity;
import com.google.gson.JsonObject;

import ops.hungerbox.com.hungerboxops.activity.NfcCardMapActivity;
import ops.hungerbox.com.hungerboxops.activity.PaymentsActivity;
import ops.hungerbox.com.hungerboxops.activity.RechargeSuccessActivity;
import ops.hungerbox.com.hungerboxops.activity.UTCCardMappingActivity;
import ops.hungerbox.com.hungerboxops.activity.UserVerificationActivity;
import ops.hungerbox.com.hungerboxops.cardsaleactivityintegration.CardSaleTransactionView;
import ops.hungerbox.com.hungerboxops.model.User;
import ops.hungerbox.com.hungerboxops.util.CardUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/**
 * Employee recharge (cash, Ezetap, mswipe), user registration and card mapping, against the
 * stand-in server.
 */
public class PaymentsCardsTest extends AppTestBase {

    /** Card ids as the reader gives them; the card code is the id read little-endian. */
    private static final byte[] OPS_CARD = {0x78, 0x56, 0x34, 0x12};
    /**
     * Read little-endian, NEW_CARD gives 0x04030201 = 67305985, the code below, just as OPS_CARD
     * gives 0x12345678 = 305419896.
     */
    private static final byte[] NEW_CARD = {0x01, 0x02, 0x03, 0x04};
    private static final String NEW_CARD_CODE = "67305985";

    @Before
    public void staff() {
        // Company and location set here feed the employee details shown and the location_id of a
        // newly registered user.
        loginAs("ops");
        prefs().edit().putLong("companyId", 1).putString("companyName", "Acme Tech Park")
                .putString("locationName", "Cafe A").putLong("locationId", 10).commit();
    }

    // ---- jobs ----

    @Test
    public void findsEmployeeByTypedIdAndByCardTap() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        // The lowercase "emp031" still finds EMP031, whose cash wallet starts at 40 ("Rs 40.0").
        find(a, "emp031");
        assertEquals("EMP031", text(a, R.id.tv_employee_id));
        assertEquals("Meena Iyer", text(a, R.id.tv_employee_name));
        assertEquals("9876500031", text(a, R.id.tv_employee_phone));
        assertEquals("Acme Tech Park", text(a, R.id.tv_employee_company));
        assertEquals("Rs 40.0", text(a, R.id.tv_wallet_balance));

        // Back returns to the lookup view, where a card tap starts a new lookup by card code.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_get_user).getVisibility());
        tap(a, OPS_CARD);
        assertTrue(idleUntil(() -> "EMP001".equals(text(a, R.id.tv_employee_id))));
        assertEquals("Ravi Kumar", text(a, R.id.tv_employee_name));
        assertEquals("Rs 350.0", text(a, R.id.tv_wallet_balance));
    }

    @Test
    public void cashRechargeRaisesWalletAndShowsNewBalance() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        find(a, "EMP031");
        // The cash path opens RechargeSuccessActivity directly: 40 + 500 = 540, shown as "Rs
        // 540.0" and stored as "540.00".
        RechargeSuccessActivity done = (RechargeSuccessActivity) confirmCash(a, "500");
        assertTrue(idleUntil(() -> "Rs 540.0".equals(text(done, R.id.tv_user_balance))));
        assertEquals("Recharge of Rs 500 is Successful", text(done, R.id.tv_recharge_success));
        assertEquals("540.00", cashWallet(31));
        // The Start button must be usable again after a completed recharge.
        assertTrue(a.findViewById(R.id.btn_start_transaction).isEnabled());
    }

    @Test
    public void ezetapCardRechargeSettlesOrderAndRaisesWallet() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        find(a, "EMP031");
        // Ezetap needs two reader runs: the first initializes the reader, and only then is the
        // order posted and the sale started.
        startCard(a, R.id.rb_ezetap, "300");
        runReader(a, EzeAPIActivity.class);   // initialize: ready, so the order is posted
        runReader(a, EzeAPIActivity.class);   // the sale
        assertTrue(idleUntil(() -> "Your Payment Status is payment_success".equals(dialogMessage())));
        // 40 + 300 = 340 in the cash wallet, and the payment_orders row for user 31 is settled as
        // payment_success.
        assertEquals("340.00", cashWallet(31));
        assertEquals("payment_success", Store.find("payment_orders", "user_id", 31).get("status").getAsString());
    }

    @Test
    public void mswipeCardRechargeSettlesOrderAndRaisesWallet() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        find(a, "EMP031");
        startCard(a, R.id.rb_mswipe, "200");
        // mswipe needs one reader run, the sale itself; 40 + 200 = 240.
        runReader(a, CardSaleTransactionView.class);
        assertTrue(idleUntil(() -> "Your Payment Status is payment_success".equals(dialogMessage())));
        assertEquals("240.00", cashWallet(31));
    }

    @Test
    public void registrationLooksUpUpdatesAndRegistersEmployees() {
        UTCCardMappingActivity reg = Robolectric.buildActivity(UTCCardMappingActivity.class).setup().get();
        // Grants whatever permissions the registration screen asked for, so the scanner and NFC
        // paths can run.
        grantAsked(reg);
        ((EditText) reg.findViewById(R.id.et_employee_id)).setText("EMP032");
        reg.findViewById(R.id.btn_submit).performClick();
        UserVerificationActivity verify = next(reg, UserVerificationActivity.class);
        // For an existing employee the verification screen is prefilled from the server.
        assertEquals("Kiran Das", ((EditText) verify.findViewById(R.id.tv_name)).getText().toString());
        ((EditText) verify.findViewById(R.id.tv_phone)).setText("9000000032");
        verify.findViewById(R.id.bt_update_infromation).performClick();
        assertTrue(idleUntil(() -> popup(verify) != null));
        assertEquals("User Information Updated Successfully.", popupTitle(verify));
        // The phone change must reach the users row with id 32.
        assertEquals("9000000032", Store.find("users", "id", 32).get("phone").getAsString());
        popup(verify).getView().findViewById(R.id.tv_ok_exit).performClick();
        NfcCardMapActivity map = next(verify, NfcCardMapActivity.class);
        // After OK the card map screen opens for this user, its id field showing "kiran".
        assertEquals("kiran", text(map, R.id.tv_employee_id));

        // a scanned id of a new employee
        reg.findViewById(R.id.scanner_switch).performClick();
        // The scanner switch must be on before the scan; the scanned text fills et_employee_id.
        assertTrue(scan(reg.getWindow().getDecorView(), "EMP077"));
        assertEquals("EMP077", ((EditText) reg.findViewById(R.id.et_employee_id)).getText().toString());
        reg.findViewById(R.id.btn_submit).performClick();
        UserVerificationActivity fresh = next(reg, UserVerificationActivity.class);
        Spinner types = fresh.findViewById(R.id.sp_employee_type);
        // A new employee gets a type spinner, filled asynchronously with three types; position 1
        // becomes employee_type_id 1 on the created user.
        assertTrue(idleUntil(() -> types.getCount() == 3));
        types.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) fresh.findViewById(R.id.tv_name)).setText("Nisha Rao");
        ((EditText) fresh.findViewById(R.id.tv_email)).setText("nisha@example.com");
        ((EditText) fresh.findViewById(R.id.tv_phone)).setText("9000000077");
        fresh.findViewById(R.id.bt_update_infromation).performClick();
        assertTrue(idleUntil(() -> popup(fresh) != null));
        assertEquals("User Registered Successfully.", popupTitle(fresh));
        JsonObject created = Store.find("users", "employee_id", "EMP077");
        assertEquals("Nisha Rao", created.get("name").getAsString());
        assertEquals(1, created.get("employee_type_id").getAsLong());
        // location_id 10 comes from the preferences written in staff().
        assertEquals(10, created.get("location_id").getAsLong());
    }

    @Test
    public void attachesTappedCardWithCharge() {
        NfcCardMapActivity map = cardMap(31);
        // The charge for user 31 under company 1 is shown once loaded, as "Rs 50.0".
        assertTrue(idleUntil(() -> "Card Charges: Rs 50.0".equals(text(map, R.id.tv_card_charges))));
        ((Spinner) map.findViewById(R.id.spinner_card_id)).setSelection(1);   // sticker
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(map, NEW_CARD);
        // The submit button is shown only once a card has been tapped.
        assertEquals(View.VISIBLE, map.findViewById(R.id.btn_submit).getVisibility());
        // Ticking the charge box makes the card row record the 50.0 charge with payment_method
        // cash.
        map.findViewById(R.id.cb_card_charges).performClick();
        map.findViewById(R.id.btn_submit).performClick();
        assertTrue(idleUntil(() -> "Your card has been attached successfully".equals(dialogMessage())));
        JsonObject user = Store.find("users", "id", 31);
        assertEquals(NEW_CARD_CODE, user.get("card_code").getAsString());
        assertEquals("sticker", user.get("card_type").getAsString());
        JsonObject card = Store.find("cards", "card_code", NEW_CARD_CODE);
        assertEquals(50.0, card.get("charge").getAsDouble(), 0);
        assertEquals("cash", card.get("payment_method").getAsString());
    }

    @Test
    public void registrationScreenMapsTappedCardToScannedId() {
        UTCCardMappingActivity reg = Robolectric.buildActivity(UTCCardMappingActivity.class).setup().get();
        grantAsked(reg);
        reg.findViewById(R.id.scanner_switch).performClick();
        assertTrue(scan(reg.getWindow().getDecorView(), "EMP034"));   // card mapping posts company 8
        tap(reg, NEW_CARD);
        // The confirmation is a fragment tagged "emp_close_event"; its view is made later than the
        // fragment, so both are waited for.
        assertTrue(idleUntil(() -> reg.getSupportFragmentManager().findFragmentByTag("emp_close_event") != null
                && reg.getSupportFragmentManager().findFragmentByTag("emp_close_event").getView() != null));
        assertTrue(((TextView) reg.getSupportFragmentManager().findFragmentByTag("emp_close_event").getView()
                .findViewById(R.id.tv_title)).getText().toString().startsWith("Employee with id- EMP034 is registered"));
        // The card tapped after the scan is mapped to user 34 under the scanned id.
        assertEquals(NEW_CARD_CODE, Store.find("users", "id", 34).get("card_code").getAsString());
    }

    // ---- rules ----

    @Test
    public void lookupRefusesShortAndUnknownIds() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_username)).setText("ab");
        a.findViewById(R.id.btn_submit_username).performClick();
        // Ids this short are refused by a toast at once, with no idling, so before any server
        // answer.
        assertEquals("Please enter your full Emp Id/Username", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_username)).setText("nobody");
        a.findViewById(R.id.btn_submit_username).performClick();
        // An unknown id is refused only after the server answers, and the payment view stays
        // hidden.
        assertTrue(idleUntil(() -> "No employee with Emp Id nobody".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, a.findViewById(R.id.rv_payment).getVisibility());
    }

    @Test
    public void amountChecksRefuseEmptyAndAbove2000() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        find(a, "EMP031");
        EditText amount = a.findViewById(R.id.et_amount);
        a.findViewById(R.id.btn_start_transaction).performClick();
        // An empty amount is refused through the field's error, not a toast.
        assertEquals("Please Enter A Valid Amount", String.valueOf(amount.getError()));
        amount.setText("2001");
        a.findViewById(R.id.btn_start_transaction).performClick();
        // The limit is 2000 inclusive: 2001 is refused.
        assertEquals("Amount should not be more than 2000", String.valueOf(amount.getError()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, no "success" popup exists, so neither refused amount reached confirmation.
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("success"));
    }

    @Test
    public void successScreenShowsCardHolderAfterEarlierTypedLookup() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        find(a, "EMP031");
        a.onBackPressed();
        tap(a, OPS_CARD);
        assertTrue(idleUntil(() -> "EMP001".equals(text(a, R.id.tv_employee_id))));
        RechargeSuccessActivity done = (RechargeSuccessActivity) confirmCash(a, "100");
        // The recharge goes to the card holder EMP001, 350 + 100 = 450, not to the employee typed
        // earlier.
        assertTrue(idleUntil(() -> "Rs 450.0".equals(text(done, R.id.tv_user_balance))));
        // EMP031's cash wallet is unchanged at its starting 40.00.
        assertEquals("40.00", cashWallet(31));
    }

    @Test
    public void pendingCardStatusOffersRetry() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        find(a, "EMP031");
        startCard(a, R.id.rb_ezetap, "300");
        // This is the initialize run; the sale is then started but answered by hand below.
        runReader(a, EzeAPIActivity.class);
        Intent sale = awaitStarted(a, EzeAPIActivity.class, true);
        // RESULT_CANCELED with an empty Intent plays the reader closing without an answer.
        shadowOf(a).receiveResult(sale, Activity.RESULT_CANCELED, new Intent());   // reader closed, no answer
        assertTrue(idleUntil(() -> "Your Payment Status is payment_pending".equals(dialogMessage())));
        Dialog pending = ShadowDialog.getLatestDialog();
        ((AlertDialog) pending).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // Retry
        // Retry must raise a new dialog, not keep the old one, and the status is still pending.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != pending
                && "Your Payment Status is payment_pending".equals(dialogMessage())));
        // A pending payment leaves the wallet at its starting 40.00.
        assertEquals("40.00", cashWallet(31));
    }

    @Test
    public void declinedBluetoothPromptIsNotShownAgainOnResume() {
        ActivityController<PaymentsActivity> c = Robolectric.buildActivity(PaymentsActivity.class).setup();
        PaymentsActivity a = c.get();
        find(a, "EMP031");
        a.findViewById(R.id.rb_mswipe).performClick();
        ((EditText) a.findViewById(R.id.et_amount)).setText("200");
        a.findViewById(R.id.btn_start_transaction).performClick();
        // With mswipe chosen, Start first asks to turn Bluetooth on.
        Intent prompt = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // The result is delivered while paused, as when the system prompt covers the screen.
        c.pause();
        shadowOf(a).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        c.resume();
        // getNextStartedActivityForResult has already taken the prompt off the queue, so null
        // means resuming started nothing new.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void mswipeSaleChargesThePostedAmountWhateverTheFieldSaysLater() {
        PaymentsActivity a = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        find(a, "EMP031");
        startCard(a, R.id.rb_mswipe, "200");
        ((EditText) a.findViewById(R.id.et_amount)).setText("2000");   // edited while the reader logs in
        // The sale's baseamount extra keeps the amount confirmed earlier, "200.00", not the later
        // edit.
        assertEquals("200.00", awaitStarted(a, CardSaleTransactionView.class, true).getStringExtra("baseamount"));
    }

    @Test
    public void chargeSectionFollowsCompanyAndEarlierFreeCard() {
        // With company 2, the first card map hides its charge section.
        prefs().edit().putLong("companyId", 2).commit();
        NfcCardMapActivity first = cardMap(33);
        assertTrue(idleUntil(() -> first.findViewById(R.id.rv_card_charge).getVisibility() == View.GONE));
        ((Spinner) first.findViewById(R.id.spinner_card_id)).setSelection(2);   // smart card, no number
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(first, NEW_CARD);
        first.findViewById(R.id.btn_submit).performClick();
        assertTrue(idleUntil(() -> "Your card has been attached successfully".equals(dialogMessage())));

        NfcCardMapActivity second = cardMap(33);
        // Once the user already has that card, the charge section is shown again, with Rs 0.0.
        assertTrue(idleUntil(() -> "Card Charges: Rs 0.0".equals(text(second, R.id.tv_card_charges))));
        assertEquals(View.VISIBLE, second.findViewById(R.id.rv_card_charge).getVisibility());
    }

    @Test
    public void hbCardNeedsEightDigitsAndSameCardIsNotPostedAgain() {
        NfcCardMapActivity map = cardMap(32);
        ((Spinner) map.findViewById(R.id.spinner_card_id)).setSelection(0);   // hb_card
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(map, new byte[]{(byte) 0xDD, (byte) 0xCC, (byte) 0xBB, (byte) 0xAA});   // the card kiran has
        ((EditText) map.findViewById(R.id.et_card_id)).setText("1234");
        map.findViewById(R.id.btn_submit).performClick();
        // "1234" has four digits and is refused by a toast.
        assertEquals("Please Enter 8 digit Card ID", ShadowToast.getTextOfLatestToast());
        ((EditText) map.findViewById(R.id.et_card_id)).setText("40001234");
        int cards = Store.table("cards").size();
        map.findViewById(R.id.btn_submit).performClick();
        assertTrue(idleUntil(() -> "Your card has been attached successfully".equals(dialogMessage())));
        // The card is one the user already has, so attaching it succeeds but adds no row to the
        // cards table.
        assertEquals(cards, Store.table("cards").size());
    }

    @Test
    public void cardCodeIsTagIdReadLittleEndian() {
        // Little-endian: {0x78,0x56,0x34,0x12} gives 0x12345678 = 305419896.
        assertEquals(305419896L, CardUtil.dumpTagData(tag(OPS_CARD)));
        assertEquals(0x07060504030201L, CardUtil.dumpTagData(tag(new byte[]{1, 2, 3, 4, 5, 6, 7})));
        // All four bytes 0xFF give 0xFFFFFFFF, read as unsigned rather than as -1.
        assertEquals(0xFFFFFFFFL, CardUtil.dumpTagData(tag(new byte[]{-1, -1, -1, -1})));
        // With 0xFF as the eighth byte read little-endian, it becomes the top byte of the 64-bit
        // value; the test only requires the result not to be positive.
        assertFalse(CardUtil.dumpTagData(tag(new byte[]{0, 0, 0, 0, 0, 0, 0, -1})) > 0);
        // A null tag gives 0 rather than an exception.
        assertEquals(0L, CardUtil.dumpTagData(null));
    }

    // ---- the screens' and the device's parts ----

    private static android.nfc.Tag tag(byte[] id) {
        // tagDiscovered builds the discovery intent; the Tag is taken back out of its EXTRA_TAG
        // extra.
        return tagDiscovered(id).getParcelableExtra(android.nfc.NfcAdapter.EXTRA_TAG);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the id and waits for the payment view. */
    private static void find(PaymentsActivity a, String id) {
        ((EditText) a.findViewById(R.id.et_username)).setText(id);
        a.findViewById(R.id.btn_submit_username).performClick();
        assertTrue(idleUntil(() -> a.findViewById(R.id.rv_payment).getVisibility() == View.VISIBLE));
    }

    /** Holds a card to the phone while the activity is in front. */
    private static void tap(Activity a, byte[] id) {
        Intent tag = tagDiscovered(id);
        try {
            // onNewIntent is protected on Activity, so it is reached by reflection; virtual
            // dispatch still runs the screen's own override.
            java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
            m.setAccessible(true);
            m.invoke(a, tag);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so a missing method fails the test at
            // once.
            throw new IllegalStateException(e);
        }
        // Idling the main looper lets the work queued by the tag handling finish before the caller
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Enters the amount, presses Start and confirms. */
    private static void confirm(PaymentsActivity a, String amount) {
        ((EditText) a.findViewById(R.id.et_amount)).setText(amount);
        a.findViewById(R.id.btn_start_transaction).performClick();
        // The confirm popup must show before OK is pressed; each payment method runs its own path
        // after OK.
        assertTrue(idleUntil(() -> popup(a) != null));
        popup(a).getView().findViewById(R.id.tv_ok_exit).performClick();
    }

    private static Activity confirmCash(PaymentsActivity a, String amount) {
        confirm(a, amount);
        return next(a, RechargeSuccessActivity.class);
    }

    private static void startCard(PaymentsActivity a, int method, String amount) {
        a.findViewById(method).performClick();
        confirm(a, amount);
    }

    /** The GenericPopUpFragment on screen, once its view is made. */
    private static Fragment popup(AppCompatActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("success");
        // Gives the fragment only when its view exists, so callers can use getView() without a
        // null check.
        return f != null && f.getView() != null ? f : null;
    }

    private static String popupTitle(AppCompatActivity a) {
        return ((TextView) popup(a).getView().findViewById(R.id.tv_title)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so waits on a message need a dialog still showing.
        if (d == null || !d.isShowing()) {
            return null;
        }
        // Dialogs without a standard android.R.id.message view give null.
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Waits until the activity starts one of cls, for a result or not; other starts (the Bluetooth
     * prompt) are passed over.
     */
    private static Intent awaitStarted(Activity a, Class<?> cls, boolean forResult) {
        ShadowActivity s = shadowOf(a);
        // A one-slot array holds the match, because the lambda can only capture effectively final
        // locals.
        Intent[] found = new Intent[1];
        assertTrue(idleUntil(() -> {
            Intent next;
            // Each pass takes entries off the chosen start queue, so starts of other classes are
            // dropped for good, and a later call only sees starts made afterwards.
            while (found[0] == null && (next = forResult ? intentOf(s.getNextStartedActivityForResult())
                    : s.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static Intent intentOf(ShadowActivity.IntentForResult started) {
        // An empty start queue gives null, which ends the loop in awaitStarted.
        return started == null ? null : started.intent;
    }

    /** Starts the next activity of cls that a started, as the system would. */
    private static <T extends Activity> T next(Activity a, Class<T> cls) {
        // Waits for a plain start of cls, then builds and sets up that activity with the started
        // intent.
        return Robolectric.buildActivity(cls, awaitStarted(a, cls, false)).setup().get();
    }

    /** Lets a card reader screen run and hands its result back. */
    private static void runReader(Activity a, Class<? extends Activity> cls) {
        Intent started = awaitStarted(a, cls, true);
        // The reader is built from the very intent the caller started, so it sees the caller's
        // extras.
        Activity reader = Robolectric.buildActivity(cls, started).setup().get();
        // The reader must finish on its own; its result code and intent are then read from its
        // shadow.
        assertTrue(idleUntil(reader::isFinishing));
        // receiveResult hands the result back to the caller's onActivityResult, as the system
        // would.
        shadowOf(a).receiveResult(started, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The card map screen for the employee as the server has them. */
    private NfcCardMapActivity cardMap(long userId) {
        // The Store row is turned into a User with Gson and passed as the "user" extra, so the
        // screen sees the employee as the server has them.
        User user = new com.google.gson.Gson().fromJson(Store.find("users", "id", userId), User.class);
        NfcCardMapActivity map = Robolectric.buildActivity(NfcCardMapActivity.class,
                new Intent(app, NfcCardMapActivity.class).putExtra("user", user)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map;
    }

    private static String cashWallet(long userId) {
        for (JsonObject w : Store.where("wallets", "user_id", userId)) {
            // Only the wallet named "cash" is read; the amount is returned as its stored string,
            // such as "40.00", or null when the user has none.
            if ("cash".equals(w.get("name").getAsString())) {
                return w.get("amount").getAsString();
            }
        }
        return null;
    }
}
