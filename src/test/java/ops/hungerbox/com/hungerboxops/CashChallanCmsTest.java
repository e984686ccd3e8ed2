/*
 * Drives the app's cash, challan and CMS screens end to end through Robolectric against the test
 * server, whose Store tables are seeded afresh by the base class before each test. Each test
 * builds one screen, fills it through the helpers at the bottom, and hands the intent that screen
 * starts to the next screen it builds. It then checks both the UI and the rows the server wrote.
 * The later tests swap single UrlConstant fields for a dead port or a declining route after a form
 * has loaded, so that only the submit fails. All screens share the prefs written by signIn and the
 * Config stored in DbHandler.
 */
package ops.hungerbox.com.hungerboxops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import ops.hungerbox.com.hungerboxops.activity.CashTransferSuccessActivity;
import ops.hungerbox.com.hungerboxops.activity.ChallanHistoryActivity;
import ops.hungerbox.com.hungerboxops.activity.CmsInitiatePaymentActivity;
import ops.hungerbox.com.hungerboxops.activity.CmsInitiatePaymentSuccessActivity;
import ops.hungerbox.com.hungerboxops.activity.CmsPaymentDetailsActivity;
import ops.hungerbox.com.hungerboxops.activity.CmsQrCodeActivity;
import ops.hungerbox.com.hungerboxops.activity.OtpVerificationActivity;
import ops.hungerbox.com.hungerboxops.activity.TakeCollectionActivity;
import ops.hungerbox.com.hungerboxops.activity.UploadChallanActivity;
import ops.hungerbox.com.hungerboxops.activity.UploadChallanSuccessActivity;
import ops.hungerbox.com.hungerboxops.config.Config;
import ops.hungerbox.com.hungerboxops.model.CmsPayment;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.CashRoutes;
import stub.server.Store;

/**
 * Issue 8: cash transfer with OTP, challan upload and history, CMS pickup with its QR code and the
 * CMS history, against the stand-in server; then the rules they rest on.
 */
public class CashChallanCmsTest extends AppTestBase {

    /**
     * Runs after the base class has reset the Store and pointed the URLs at the server, so the
     * seeded tables it reads here are fresh for each test.
     */
    @Before
    public void signIn() {
        loginAs("ops");
        // The screens read the location from these prefs; "Cafe A" is the name the CMS screens are
        // expected to echo back.
        prefs().edit().putLong("locationId", 10).putString("locationName", "Cafe A").commit();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // The config as MainActivity stores it from the server.
        DbHandler.getDbHandler(app).setConfig(new Gson().fromJson(Store.table("config").get(0), Config.class));
    }

    @Test
    public void cashTransferNeedsTheHelpdeskUsersOtp() {
        // The spinner count of 3 is the sign that the helpdesk users have arrived from the server;
        // position 1 is then picked and its due is awaited before anything is typed.
        TakeCollectionActivity take = Robolectric.buildActivity(TakeCollectionActivity.class).setup().get();
        Spinner users = take.findViewById(R.id.sp_helpdesk_user);
        assertTrue(idleUntil(() -> users.getCount() == 3));
        users.setSelection(1);
        assertTrue(idleUntil(() -> text(take, R.id.tv_amount_to_collected).equals("Rs 1200.0")));
        type(take, R.id.et_amount, "200");
        click(take, R.id.bt_submit);
        // awaitStarted waits for the OTP request to come back, since the OTP screen is started
        // only after that answer.
        Intent next = awaitStarted(take);
        assertEquals(OtpVerificationActivity.class.getName(), next.getComponent().getClassName());

        OtpVerificationActivity otpScreen = Robolectric.buildActivity(OtpVerificationActivity.class, next).setup().get();
        int otp = otpSent().get("otp").getAsInt();
        // Enters a wrong OTP that still has four digits, so it passes the length check and reaches
        // the server: 4321 becomes 4322, and 9999 becomes 1000 rather than the five-digit 10000.
        type(otpScreen, R.id.et_otp, String.valueOf(otp == 9999 ? 1000 : otp + 1));
        click(otpScreen, R.id.bt_submit);
        // The submit button is enabled again once the server's refusal has arrived; no success
        // screen may be started.
        assertTrue(idleUntil(() -> otpScreen.findViewById(R.id.bt_submit).isEnabled()));
        assertNull(shadowOf(otpScreen).getNextStartedActivity());

        // Resend after the countdown makes a new OTP.
        JsonObject first = otpSent();
        // Moves the main looper's clock 31 seconds ahead, past the countdown the screen runs
        // before it shows the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, otpScreen.findViewById(R.id.tv_resend).getVisibility());
        click(otpScreen, R.id.tv_resend);
        // Waits until the last OTP row is no longer the one read before the resend.
        assertTrue(idleUntil(() -> otpSent() != null && otpSent() != first));

        type(otpScreen, R.id.et_otp, otpSent().get("otp").getAsString());
        click(otpScreen, R.id.bt_submit);
        Intent done = awaitStarted(otpScreen);
        CashTransferSuccessActivity success = Robolectric.buildActivity(CashTransferSuccessActivity.class, done).setup().get();
        assertEquals("You Received Rs 200 From Suresh Babu", text(success, R.id.tv_recharge_success));
        // The transfer is checked in the store: the due rows of users 4 and 1 must hold these
        // amounts once the 200 has moved.
        assertEquals(-1000.0, Store.find("wallet_dues", "user_id", 4).get("amount").getAsDouble(), 0.001);
        assertEquals(-1700.0, Store.find("wallet_dues", "user_id", 1).get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void challanIsUploadedWithItsCameraImage() throws Exception {
        UploadChallanActivity upload = Robolectric.buildActivity(UploadChallanActivity.class).setup().get();
        Spinner banks = upload.findViewById(R.id.sp_bank_detail);
        assertTrue(idleUntil(() -> text(upload, R.id.tv_due_amount).equals("Rs 1500.0") && banks.getCount() == 3));

        // With the amount still empty, the first submit must stop at the field error and send
        // nothing.
        click(upload, R.id.bt_submit);
        assertEquals("Please Enter A Valid Amount", ((EditText) upload.findViewById(R.id.et_amount)).getError());
        type(upload, R.id.et_amount, "1000");
        banks.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(upload, R.id.et_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Accepts the picker's preselected date, which is why the stored deposit_date is checked
        // against today.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(upload, R.id.bt_submit);
        assertEquals("Please select an Image", ShadowToast.getTextOfLatestToast());

        click(upload, R.id.bt_upload_challan);
        // choose taps Camera and returns the capture intent; answerCamera writes a JPEG to its
        // EXTRA_OUTPUT and returns RESULT_OK.
        answerCamera(upload, choose(upload, AlertDialog.BUTTON_NEGATIVE));
        assertTrue(idleUntil(() -> text(upload, R.id.bt_upload_challan).equals("Challan image.jpg")));
        click(upload, R.id.bt_submit);
        Intent next = awaitStarted(upload);
        assertEquals(UploadChallanSuccessActivity.class.getName(), next.getComponent().getClassName());

        // Reads the newest challan row, the one this submit added.
        JsonObject challan = Store.table("challans").get(Store.table("challans").size() - 1);
        assertEquals(1000.0, challan.get("amount").getAsDouble(), 0.001);
        assertEquals(2, challan.get("bank_id").getAsInt());
        assertEquals(java.time.LocalDate.now().toString(), challan.get("deposit_date").getAsString());
        assertFalse(challan.get("file_url").getAsString().isEmpty());
    }

    @Test
    public void challanHistoryListsTheStoredChallans() throws Exception {
        UploadChallanActivity upload = Robolectric.buildActivity(UploadChallanActivity.class).setup().get();
        click(upload, R.id.iv_history);
        ChallanHistoryActivity history = Robolectric.buildActivity(ChallanHistoryActivity.class,
                shadowOf(upload).getNextStartedActivity()).setup().get();
        assertEquals("Challan History", text(history, R.id.tv_toolbar_title));
        // Row 0 and row 1 come from challans already in the seed; awaitRow waits until the list
        // has bound them.
        View row = awaitRow(history, 0);
        assertEquals("Rs 400.0", text(row, R.id.tv_amount));
        assertEquals("State Bank of India", text(row, R.id.tv_bank));
        assertEquals("2026-12-01", text(row, R.id.tv_deposit_date));
        assertEquals(" Pending Approval ", text(row, R.id.tv_result));
        row.findViewById(R.id.tv_view_challan).performClick();
        // Tapping View Challan downloads the image; its bytes must equal the seed file the server
        // serves.
        assertTrue(idleUntil(() -> "Image Downloaded".equals(ShadowToast.getTextOfLatestToast())));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/seed/challan.png")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "seed-2.png").toPath()));
        View verified = awaitRow(history, 1);
        assertEquals("HDFC Bank", text(verified, R.id.tv_bank));
        assertEquals("Approved By Finance", text(verified, R.id.tv_result));
    }

    @Test
    public void cmsPickupShowsTheQrAndStoresTheSlip() throws Exception {
        CmsInitiatePaymentActivity initiate = Robolectric.buildActivity(CmsInitiatePaymentActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(initiate, R.id.tv_due_amount).equals("Rs 1500.0")));
        assertEquals("Cafe A", text(initiate, R.id.tv_location));
        click(initiate, R.id.bt_transfer_amount);
        type(initiate, R.id.et_amount_transferring, "1000");
        type(initiate, R.id.et_remarks, "part pickup");
        // The amount was edited away from the due, so remarks are filled in; without them the
        // popup tested further down refuses the QR.
        click(initiate, R.id.generate_qr_code);
        Intent next = awaitStarted(initiate);

        CmsQrCodeActivity qr = Robolectric.buildActivity(CmsQrCodeActivity.class, next).setup().get();
        // The pickup row is found by its remarks; the server stores the amount with two decimals.
        JsonObject payment = Store.find("cms_payments", "remarks", "part pickup");
        assertEquals("1000.00", payment.get("amount").getAsString());
        // The QR bitmap on screen is decoded and must carry the same payload the server stored.
        assertEquals(payment.get("qr_payload").getAsString(), decodeQr(qr.findViewById(R.id.iv_qr_code)));
        click(qr, R.id.bt_proceed);

        CmsPaymentDetailsActivity details = Robolectric.buildActivity(CmsPaymentDetailsActivity.class,
                shadowOf(qr).getNextStartedActivity()).setup().get();
        assertEquals("Cafe A", text(details, R.id.tv_location));
        // The first code has spaces around it and the second one differs, so the mismatch error is
        // expected; once the second reads "HCN55", the stored slip reference shows that the first
        // was trimmed.
        type(details, R.id.et_hcn_code, " HCN55 ");
        type(details, R.id.et_re_hcn_code, "HCN56");
        click(details, R.id.btn_submit);
        assertEquals("Please Enter A Valid HCN Code", ((EditText) details.findViewById(R.id.et_re_hcn_code)).getError());

        type(details, R.id.et_re_hcn_code, "HCN55");
        click(details, R.id.bt_upload_challan);
        answerGallery(details, choose(details, AlertDialog.BUTTON_POSITIVE));
        click(details, R.id.btn_submit);
        Intent done = awaitStarted(details);
        assertEquals(CmsInitiatePaymentSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The row fetched before the submit is read again here without a new find, so this check
        // relies on the store updating that same object.
        assertEquals("HCN55", payment.get("supervisor_slip_ref").getAsString());
        assertFalse(payment.get("file_url").getAsString().isEmpty());
    }

    @Test
    public void cmsHistoryReopensALiveQrAndRefusesAnExpiredOne() {
        // Adds a second pickup, CMS0002, made now and still initiated, beside the seeded CMS0001;
        // history lists the new one first.
        JsonObject live = Store.find("cms_payments", "txn_ref", "CMS0001").deepCopy();
        live.remove("id");
        live.addProperty("txn_ref", "CMS0002");
        live.addProperty("status", "initiated");
        live.addProperty("created_at", Store.now());
        Store.insert("cms_payments", live);

        CmsInitiatePaymentActivity initiate = Robolectric.buildActivity(CmsInitiatePaymentActivity.class).setup().get();
        click(initiate, R.id.iv_history);
        ChallanHistoryActivity history = Robolectric.buildActivity(ChallanHistoryActivity.class,
                shadowOf(initiate).getNextStartedActivity()).setup().get();
        assertEquals("Cms Payment History", text(history, R.id.tv_toolbar_title));
        View fresh = awaitRow(history, 0);
        assertEquals("CMS0002", text(fresh, R.id.tv_txn_ref));
        assertEquals("Cafe A", text(fresh, R.id.tv_location));
        View old = awaitRow(history, 1);
        assertEquals("HCN7781", text(old, R.id.tv_supervisor_ref));
        // The old row has no remarks, so its remarks view is hidden.
        assertEquals(View.GONE, old.findViewById(R.id.tv_remarks).getVisibility());

        old.findViewById(R.id.tv_upload_details).performClick();
        assertEquals("QR code Expired", ShadowToast.getTextOfLatestToast());
        // The history rows start their screen through the application's start list, so both the
        // expired and the live case read shadowOf(app).
        assertNull(shadowOf(app).getNextStartedActivity());
        fresh.findViewById(R.id.tv_upload_details).performClick();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(CmsQrCodeActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("CMS0002", ((CmsPayment) reopen.getSerializableExtra("PaymentResponse")).getTxnRef());
    }

    @Test
    public void qrExpiresAfterTheConfiguredTime() {
        Config config = DbHandler.getDbHandler(app).getConfig();
        // Store.now() minus 61 lies past the limit and minus 50 lies within it, so the cutoff is
        // checked from both sides.
        config.setQr_expire_time(60000);
        DbHandler.getDbHandler(app).setConfig(config);
        assertFalse(qrShown(Store.now() - 61));
        assertTrue(qrShown(Store.now() - 50));
    }

    @Test
    public void otpShorterThanFourDigitsIsNotSent() {
        TakeCollectionActivity take = collectionForm();
        click(take, R.id.bt_submit);
        OtpVerificationActivity otpScreen = Robolectric.buildActivity(OtpVerificationActivity.class,
                awaitStarted(take)).setup().get();
        type(otpScreen, R.id.et_otp, "123");
        click(otpScreen, R.id.bt_submit);
        // Three digits fail locally: there is a field error, the button stays usable and no
        // cash_transfers row appears.
        assertEquals("Please Enter A Valid Otp", ((EditText) otpScreen.findViewById(R.id.et_otp)).getError());
        assertTrue(otpScreen.findViewById(R.id.bt_submit).isEnabled());
        assertTrue(Store.table("cash_transfers").isEmpty());
    }

    @Test
    public void helpdeskUserWithoutTenDigitMobileCannotGetAnOtp() {
        TakeCollectionActivity take = Robolectric.buildActivity(TakeCollectionActivity.class).setup().get();
        Spinner users = take.findViewById(R.id.sp_helpdesk_user);
        assertTrue(idleUntil(() -> users.getCount() == 3));
        // Position 2 is a helpdesk user whose mobile number does not have ten digits; the screen
        // says so and keeps submit disabled.
        users.setSelection(2);
        assertTrue(idleUntil(() -> text(take, R.id.tv_amount_to_collected).equals("Rs 350.5")));
        assertTrue(text(take, R.id.tv_mobile_number).contains("contact Admin"));
        assertFalse(take.findViewById(R.id.bt_submit).isEnabled());
    }

    @Test
    public void editedCmsAmountMustLieBetweenTheMinimumAndTheDueWithRemarks() {
        CmsInitiatePaymentActivity initiate = Robolectric.buildActivity(CmsInitiatePaymentActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(initiate, R.id.tv_due_amount).equals("Rs 1500.0")));
        click(initiate, R.id.bt_transfer_amount);
        assertEquals("Amount transferring (Min Amount :750.0)", text(initiate, R.id.tv_amount_tranferring));
        // The checks run in this order: "." does not parse, 1600 is above the due of 1500, 700 is
        // below the minimum of 750, and 750 passes the amount checks but has no remarks while the
        // amount differs from the due.
        type(initiate, R.id.et_amount_transferring, ".");
        click(initiate, R.id.generate_qr_code);
        assertEquals("Enter valid amount", ((EditText) initiate.findViewById(R.id.et_amount_transferring)).getError());
        type(initiate, R.id.et_amount_transferring, "1600");
        assertEquals("Amount transferring can not be greater than due amount ", popupAfterSubmit(initiate));
        type(initiate, R.id.et_amount_transferring, "700");
        assertEquals("Should transfer a minimum amount of Rs 750.0", popupAfterSubmit(initiate));
        type(initiate, R.id.et_amount_transferring, "750");
        assertEquals("As the amount has been updated,remarks is compulsory", popupAfterSubmit(initiate));
        // Only one row remains in the table, so none of the refused taps reached the server.
        assertEquals(1, Store.table("cms_payments").size());
    }

    @Test
    public void failedImageUploadPostsNeitherChallanNorSlip() throws Exception {
        UploadChallanActivity upload = challanForm();
        CmsPaymentDetailsActivity details = cmsForm();
        // Both forms loaded from the real server before this line; only their image uploads go to
        // port 1 of the loopback address and fail.
        UrlConstant.BASE_URL = "http://127.0.0.1:1/";
        click(upload, R.id.bt_submit);
        assertTrue(idleUntil(() -> upload.findViewById(R.id.bt_submit).isEnabled()));
        assertEquals("Image Upload Failed Please Re-try", ShadowToast.getTextOfLatestToast());
        // Clears the first toast so that the second assertion must see a toast from the CMS form.
        ShadowToast.reset();
        click(details, R.id.btn_submit);
        assertTrue(idleUntil(() -> details.findViewById(R.id.btn_submit).isEnabled()));
        assertEquals("Image Upload Failed Please Re-try", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upload).getNextStartedActivity());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void declinedAnswerLeavesTheButtonUsable() throws Exception {
        // Each form is built before its URL field is changed, so its loading still works and only
        // its submit meets {"success":0}.
        String declined = declinedUrl();
        TakeCollectionActivity take = collectionForm();
        UrlConstant.REQUEST_OTP = declined;
        click(take, R.id.bt_submit);
        assertTrue(idleUntil(() -> take.findViewById(R.id.bt_submit).isEnabled()));
        assertEquals("Otp not sent, please retry", ShadowToast.getTextOfLatestToast());

        UploadChallanActivity upload = challanForm();
        UrlConstant.UPLOAD_CHALLAN = declined;
        click(upload, R.id.bt_submit);
        assertTrue(idleUntil(() -> upload.findViewById(R.id.bt_submit).isEnabled()));
        assertEquals("Challan not submitted, please retry", ShadowToast.getTextOfLatestToast());

        CmsPaymentDetailsActivity details = cmsForm();
        UrlConstant.CMS_UPLOAD_DETAILS = declined;
        click(details, R.id.btn_submit);
        // The CMS form is checked only for its button becoming usable again; no toast text is
        // asserted.
        assertTrue(idleUntil(() -> details.findViewById(R.id.btn_submit).isEnabled()));
    }

    @Test
    public void challanIsNotSentWithoutItsWalletDue() throws Exception {
        // Set before the form is built, so the due request fails; challanForm accepts either a
        // loaded due or this toast.
        UrlConstant.WALLET_DUE = "http://127.0.0.1:1/api/users/wallet-due";
        UploadChallanActivity upload = challanForm();
        assertTrue(idleUntil(() -> "Unable to load your due amount".equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        click(upload, R.id.bt_submit);
        // The submit is refused on the spot with the same message, and the button stays enabled.
        assertEquals("Unable to load your due amount", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.findViewById(R.id.bt_submit).isEnabled());
    }

    @Test
    public void cancelledCameraKeepsThePickedGalleryImage() throws Exception {
        CmsPaymentDetailsActivity details = cmsForm();
        click(details, R.id.bt_upload_challan);
        // Camera is chosen and then cancelled with a null result; the image picked from the
        // gallery in cmsForm must survive.
        shadowOf(details).receiveResult(choose(details, AlertDialog.BUTTON_NEGATIVE), Activity.RESULT_CANCELED, null);
        assertTrue(idleUntil(() -> "No image selected".equals(ShadowToast.getTextOfLatestToast())));
        int uploads = Store.table("uploads").size();
        click(details, R.id.btn_submit);
        assertTrue(idleUntil(() -> Store.table("uploads").size() > uploads));
        // answerGallery names its files "gallery_…", so the upload made on submit must be that
        // picture.
        assertTrue(Store.table("uploads").get(uploads).get("file_name").getAsString().startsWith("gallery_"));
    }

    @Test
    public void galleryItemWithoutAFilePathIsRefused() throws Exception {
        UploadChallanActivity upload = Robolectric.buildActivity(UploadChallanActivity.class).setup().get();
        RoboCursor noPath = new RoboCursor();
        // A cursor whose only DATA value is null stands for a picked item without a file path; the
        // screen must refuse it and close the cursor.
        noPath.setColumnNames(java.util.Collections.singletonList(android.provider.MediaStore.MediaColumns.DATA));
        noPath.setResults(new Object[][]{{null}});
        Uri cloud = Uri.parse("content://cloud.photos/1");
        shadowOf(upload.getContentResolver()).setCursor(cloud, noPath);
        click(upload, R.id.bt_upload_challan);
        shadowOf(upload).receiveResult(choose(upload, AlertDialog.BUTTON_POSITIVE), Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals("Unable to read the selected image", ShadowToast.getTextOfLatestToast());
        assertTrue(noPath.isClosed());

        CmsPaymentDetailsActivity details = cmsForm();
        ShadowToast.reset();
        click(details, R.id.bt_upload_challan);
        // No cursor is registered for this uri; the CMS form must still refuse it with the same
        // toast.
        shadowOf(details).receiveResult(choose(details, AlertDialog.BUTTON_POSITIVE), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud.photos/2")));
        assertEquals("Unable to read the selected image", ShadowToast.getTextOfLatestToast());
    }

    /** The cash collection form with the first helpdesk user and 100 to collect, once its users are in. */
    private static TakeCollectionActivity collectionForm() {
        // Waits for the user list as the full test does, then idles once more so the selection's
        // due request can settle before the amount is typed.
        TakeCollectionActivity take = Robolectric.buildActivity(TakeCollectionActivity.class).setup().get();
        Spinner users = take.findViewById(R.id.sp_helpdesk_user);
        assertTrue(idleUntil(() -> users.getCount() == 3));
        users.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(take, R.id.et_amount, "100");
        return take;
    }

    /**
     * The challan form with amount, bank, today's date and a gallery image, once its banks are in
     * and its due has loaded or failed to.
     */
    private static UploadChallanActivity challanForm() throws IOException {
        UploadChallanActivity upload = Robolectric.buildActivity(UploadChallanActivity.class).setup().get();
        Spinner banks = upload.findViewById(R.id.sp_bank_detail);
        // Waits for all three bank entries and for the due to settle, either "Rs …" or the failure
        // toast, so it also serves the test whose due load fails.
        assertTrue(idleUntil(() -> banks.getCount() == 3 && (text(upload, R.id.tv_due_amount).startsWith("Rs ")
                || "Unable to load your due amount".equals(ShadowToast.getTextOfLatestToast()))));
        type(upload, R.id.et_amount, "1000");
        banks.setSelection(2);
        // The date is typed directly as ISO text, which skips the picker dialog.
        type(upload, R.id.et_date, java.time.LocalDate.now().toString());
        click(upload, R.id.bt_upload_challan);
        answerGallery(upload, choose(upload, AlertDialog.BUTTON_POSITIVE));
        return upload;
    }

    /** The CMS form of a new pickup, with its HCN code twice and a gallery image. */
    private CmsPaymentDetailsActivity cmsForm() throws IOException {
        // Copies the seeded pickup without its id and slip reference, under a new txn_ref and
        // status "initiated", so the form starts as for a fresh pickup.
        JsonObject row = Store.find("cms_payments", "txn_ref", "CMS0001").deepCopy();
        row.remove("id");
        row.remove("supervisor_slip_ref");
        row.addProperty("txn_ref", "CMS0003");
        row.addProperty("status", "initiated");
        Store.insert("cms_payments", row);
        // The intent extra is built from the server's own JSON for the row, so it matches what the
        // screens receive from the API.
        CmsPayment payment = new Gson().fromJson(CashRoutes.cmsJson(row), CmsPayment.class);
        CmsPaymentDetailsActivity details = Robolectric.buildActivity(CmsPaymentDetailsActivity.class,
                new Intent(app, CmsPaymentDetailsActivity.class).putExtra("PaymentResponse", payment)).setup().get();
        type(details, R.id.et_hcn_code, "HCN9");
        type(details, R.id.et_re_hcn_code, "HCN9");
        click(details, R.id.bt_upload_challan);
        answerGallery(details, choose(details, AlertDialog.BUTTON_POSITIVE));
        return details;
    }

    /** A URL where the stand-in takes any POST and answers {"success":0}. */
    private static String declinedUrl() {
        // Registers a POST route that answers every request with success 0 no matter what it
        // carries.
        server.route("POST", "/api/probe/declined", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("success", 0);
            return o;
        });
        return server.url() + "api/probe/declined";
    }

    /** Opens the QR screen for a pickup made at that time; whether its QR is still shown. */
    private boolean qrShown(long createdAt) {
        // The copy is never inserted; it only sets created_at on the payment handed to the QR
        // screen.
        JsonObject row = Store.find("cms_payments", "txn_ref", "CMS0001").deepCopy();
        row.addProperty("created_at", createdAt);
        CmsPayment payment = new Gson().fromJson(CashRoutes.cmsJson(row), CmsPayment.class);
        CmsQrCodeActivity qr = Robolectric.buildActivity(CmsQrCodeActivity.class,
                new Intent(app, CmsQrCodeActivity.class).putExtra("PaymentResponse", payment)).setup().get();
        boolean shown = qr.findViewById(R.id.rl_qr).getVisibility() == View.VISIBLE;
        // The QR block and the expired message must never show together; each call checks this as
        // well.
        assertEquals(shown, qr.findViewById(R.id.tv_qr_code).getVisibility() == View.GONE);
        return shown;
    }

    /** Taps Generate QR and returns the text of the popup that refused it. */
    private static String popupAfterSubmit(FragmentActivity activity) {
        click(activity, R.id.generate_qr_code);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal popup is found by the tag "success" and removed with commitNow, so the next
        // call finds only its own popup.
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("success");
        String message = text(popup.getView(), R.id.tv_title);
        activity.getSupportFragmentManager().beginTransaction().remove(popup).commitNow();
        return message;
    }

    /** The OTP the stand-in last made for the ops user and helpdesk user 4 (its "SMS"). */
    private static JsonObject otpSent() {
        // The newest row for helpdesk user 4 is the last OTP made; null before any OTP was made.
        List<JsonObject> otps = Store.where("otps", "helpdesk_user_id", 4);
        return otps.isEmpty() ? null : otps.get(otps.size() - 1);
    }

    private static String decodeQr(ImageView view) throws Exception {
        // The drawable must be a BitmapDrawable; its ARGB pixels are read whole and decoded by
        // ZXing as a QR code.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Taps Gallery (positive) or Camera (negative) in the image source dialog; the intent it sends. */
    private static Intent choose(Activity activity, int button) {
        // The source dialog is the latest AlertDialog; idling lets its click start the picker or
        // camera intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start is also recorded in the plain started list; dropping it there keeps
        // awaitStarted from returning the picker instead of the next screen.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Intent awaitStarted(Activity activity) {
        // An array slot lets the lambda keep the intent it popped, since each
        // getNextStartedActivity call removes an entry.
        Intent[] started = new Intent[1];
        assertTrue(idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return started[0];
    }

    private static View awaitRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_challan_history);
        // A holder exists at that position only once the adapter has loaded and the list has laid
        // out that row.
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(Activity activity, int id) {
        // Fails with a clear assertion when the view is not on screen, rather than with a
        // NullPointerException.
        assertNotNull(activity.findViewById(id));
        activity.findViewById(id).performClick();
        // Idles after every tap so that posted work and dialogs are in place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found as well as those
        // under the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
