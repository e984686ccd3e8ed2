/*
 * Holds every server endpoint as a mutable static string built from one base URL. The static block
 * fills them from the default when the class is first used, and load rebuilds all of them from the
 * stored preference. A value read before load has run reflects the default. build normalises the
 * base URL and appends fixed paths under its "api/" prefix.
 */
package ops.hungerbox.com.hungerboxops.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server's URLs. They are built from the "manual_url" value in the "share_pref" preferences
 * (the one ManualUrlActivity writes), so the server's address is a setting: {@link #load(Context)}
 * builds them again whenever that value changes. BASE_URL always ends with '/'.
 * Placeholders that callers replace: '?' and '#' (ids), {cid}, {lid}, {empId}, {pageNo}, {old},
 * {mid} and {vid}.
 */
public class UrlConstant {

    /** Used until a "manual_url" is stored. */
    public static final String DEFAULT_BASE_URL = "http://localhost:8089/";

    /**
     * Every build reassigns each field, so a caller still holding an old string keeps the old
     * server's address.
     */
    public static String BASE_URL;
    public static String CONFIG_GET;
    public static String LOGIN_URL;
    public static String LOGOUT_URL;
    public static String ROSTERS_URL;
    public static String COMPANY_LOCATION_GET;
    public static String COMPANY_DETAILS;
    public static String ATTENDANCE_URL;
    public static String LOCATION_DETAILS;
    public static String CHECK_MARK_OUT;
    public static String HARDWARE_HEALTH;
    public static String VENDOR_POS_HEALTH;
    public static String CURRENT_USER;
    public static String WALLET;
    public static String WALLET_HISTORY;
    public static String WALLET_DUE;
    public static String USER_BY_CARD_CODE;
    public static String RECHARGE_CASH;
    public static String EZETAP_RECHARGE_URL;
    public static String PAYMENT_EZTAP_STATUS;
    public static String USER_CHECK;
    public static String EMPLOYEE_TYPES;
    public static String POST_USER;
    public static String PUT_USER;
    public static String USER_DETAILS;
    public static String USER_CARD_NEW;
    public static String UTC_USER_CARD_MAPPING;
    public static String TAKE_COLLECTION;
    public static String REQUEST_OTP;
    public static String COLLECTION_SUBMIT;
    public static String BANK_DETAIL;
    public static String UPLOAD_CHALLAN;
    public static String CHALLAN_DEPOSIT_HISTORY;
    public static String CMS_INITIATE_PAYMENT;
    public static String CMS_UPLOAD_DETAILS;
    public static String CHECKLIST;
    public static String CHECKLIST_QUESTION;
    public static String CHECKLIST_ANSWER;
    public static String LEAVE_DATA;
    public static String APPLY_LEAVE;
    public static String REJECT_LEAVE;
    public static String FUTURE_ROSTER;
    public static String LIST_OCCASIONS;
    public static String VENDOR_DETAILS;
    public static String CURRENT_TIME;
    public static String VENDOR_SCHEDULES;
    public static String VENDOR_AVAILBILITY;
    public static String MENU_DETAILS;
    public static String ENABLE_MENU;
    public static String DISABLE_MENU;

    static {
        // Runs once when the class is initialised, so no field is null even before load is called.
        build(DEFAULT_BASE_URL);
    }

    /**
     * Builds every URL from the stored "manual_url", or from the default when none is stored.
     */
    public static void load(Context context) {
        SharedPreferences pref = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        // The default also serves when the key is absent. A stored blank value is caught later, in
        // build.
        build(pref.getString("manual_url", DEFAULT_BASE_URL));
    }

    private static void build(String url) {
        // A null or all-blank value falls back to the default, so BASE_URL is never empty.
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        url = url.trim();
        // Trimming first and then adding a missing '/' keeps each join to a single slash: " abc "
        // becomes "abc/", and CONFIG_GET becomes "abc/api/config".
        BASE_URL = url.endsWith("/") ? url : url + "/";
        // Every endpoint below hangs off this prefix, so changing it moves them all.
        String api = BASE_URL + "api/";
        CONFIG_GET = api + "config";
        LOGIN_URL = api + "users/login";
        LOGOUT_URL = api + "users/logout";
        ROSTERS_URL = api + "rosters";
        // This path ends in '/', as do COMPANY_DETAILS, HARDWARE_HEALTH, PUT_USER and
        // USER_DETAILS, so an appended id forms its own path segment.
        COMPANY_LOCATION_GET = api + "companies/";
        COMPANY_DETAILS = api + "company-details/";
        ATTENDANCE_URL = api + "attendance";
        LOCATION_DETAILS = api + "attendance/location";
        CHECK_MARK_OUT = api + "attendance/mark-out";
        HARDWARE_HEALTH = api + "health/hardware/";
        // This path holds two placeholders, and both {cid} and {lid} must be replaced before it is
        // used.
        VENDOR_POS_HEALTH = api + "health/companies/{cid}/locations/{lid}/vendor-pos";
        CURRENT_USER = api + "users/current";
        WALLET = api + "users/wallet";
        WALLET_HISTORY = api + "users/{empId}/wallet-history/{pageNo}";
        WALLET_DUE = api + "users/wallet-due";
        // Ends in '?', so whatever is appended becomes the query string rather than part of the
        // path.
        USER_BY_CARD_CODE = api + "users/by-card?";
        // '?' sits mid-path here and in EMPLOYEE_TYPES, and '#' does the same in USER_CHECK and
        // USER_CARD_NEW. Each marks the spot where one id goes.
        RECHARGE_CASH = api + "users/?/recharge";
        EZETAP_RECHARGE_URL = api + "payments/ezetap";
        PAYMENT_EZTAP_STATUS = api + "payments/ezetap/status";
        USER_CHECK = api + "companies/#/users";
        EMPLOYEE_TYPES = api + "companies/?/employee-types";
        POST_USER = api + "users";
        PUT_USER = api + "users/";
        USER_DETAILS = api + "user-details/";
        USER_CARD_NEW = api + "users/#/cards";
        UTC_USER_CARD_MAPPING = api + "cards/mapping";
        TAKE_COLLECTION = api + "collections/helpdesk-users";
        REQUEST_OTP = api + "collections/otp";
        COLLECTION_SUBMIT = api + "collections";
        BANK_DETAIL = api + "banks";
        UPLOAD_CHALLAN = api + "challans";
        CHALLAN_DEPOSIT_HISTORY = api + "challans/history";
        CMS_INITIATE_PAYMENT = api + "cms/payments";
        CMS_UPLOAD_DETAILS = api + "cms/slips";
        // {cid} stands for a different id depending on its position: after "locations/" here, and
        // after "sets/" and "answers/" in the next two paths.
        CHECKLIST = api + "locations/{cid}/checklists";
        CHECKLIST_QUESTION = api + "checklists/sets/{cid}/questions";
        CHECKLIST_ANSWER = api + "checklists/answers/{cid}";
        LEAVE_DATA = api + "leaves";
        APPLY_LEAVE = api + "leaves/apply";
        REJECT_LEAVE = api + "leaves/{old}/reject";
        FUTURE_ROSTER = api + "rosters/future";
        LIST_OCCASIONS = api + "occasions";
        VENDOR_DETAILS = api + "vendors";
        CURRENT_TIME = api + "time";
        VENDOR_SCHEDULES = api + "vendors/{vid}/schedules";
        VENDOR_AVAILBILITY = api + "vendors/availability";
        MENU_DETAILS = api + "menus";
        ENABLE_MENU = api + "menus/{mid}/enable";
        DISABLE_MENU = api + "menus/{mid}/disable";
    }
}
