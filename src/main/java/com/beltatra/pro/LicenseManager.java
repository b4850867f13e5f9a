/*
 * Activates and checks a per-device subscription license. validateCode hands a code to a single
 * background thread, and checkLicenseRemotely reads licenses/<code> once from Firebase Realtime
 * Database. A successful read stores the activated flag, expiry time and code in
 * SharedPreferences. isLocallyActivated and getDaysLeft then answer from those stored values
 * alone, without contacting the server. Every outcome reaches the caller through sendResult on the
 * main looper.
 */
package com.beltatra.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LicenseManager {
    private static final String PREFS_NAME = "BeltaTraPrefs";
    private static final String KEY_ACTIVATED = "is_activated";
    private static final String KEY_EXPIRY = "expiry_date";
    private static final String KEY_CODE = "activation_code";
    private static final String TAG = "LicenseManager";
    /**
     * One shared worker thread runs both the lookup request and the snapshot evaluation, so
     * repeated activation attempts are handled one at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so callbacks land on the UI thread, whichever thread finished the
     * check.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResultCallback {
        /**
         * Called once per validateCode call; expiryDate is epoch milliseconds on success and 0 on
         * every failure path.
         */
        void onResult(boolean success, String message, long expiryDate);
    }

    public static void validateCode(Context context, String code, ResultCallback callback) {
        executor.execute(() -> {
            checkLicenseRemotely(context, code, callback);
        });
    }

    /**
     * Whole days remaining, truncated: an expiry 36 hours ahead gives 129,600,000 / 86,400,000 =
     * 1. With no stored expiry the default 0 makes diff negative, so the result is 0.
     */
    public static long getDaysLeft(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long expiry = prefs.getLong(KEY_EXPIRY, 0);
            long diff = expiry - System.currentTimeMillis();
            if (diff <= 0) return 0;
            return diff / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        try {
            // ANDROID_ID is the value compared with the remote deviceId field and shown in the
            // activation dialog; if reading it throws, the fixed placeholder is returned instead.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "unknown_device";
        }
    }

    public static boolean isLocallyActivated(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean activated = prefs.getBoolean(KEY_ACTIVATED, false);
            long expiry = prefs.getLong(KEY_EXPIRY, 0);
            // A missing expiry reads as 0, which is always in the past, so an absent record counts
            // as not activated even if the flag were set.
            return activated && System.currentTimeMillis() < expiry;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks in a fixed order, and the first failure ends the check: the record exists, active is
     * true, expiryDate is not past, and deviceId is empty or matches this device.
     */
    private static void checkLicenseRemotely(Context context, String code, ResultCallback callback) {
        try {
            String deviceId = getDeviceId(context);
            
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference ref = database.getReference("licenses").child(code);

            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The snapshot is evaluated off the main thread; results are posted back to it
                    executor.execute(() -> {
                        if (!snapshot.exists()) {
                            sendResult(callback, false, "الكود غير موجود", 0);
                            return;
                        }

                        // Boolean.TRUE.equals treats a missing or non-boolean active field as
                        // inactive.
                        boolean active = Boolean.TRUE.equals(snapshot.child("active").getValue(Boolean.class));
                        if (!active) {
                            sendResult(callback, false, "هذا الكود معطل، يرجى التواصل مع الدعم", 0);
                            return;
                        }

                        Long expiryDate = snapshot.child("expiryDate").getValue(Long.class);
                        // A null expiryDate passes this check and gets a default below.
                        if (expiryDate != null && expiryDate < System.currentTimeMillis()) {
                            sendResult(callback, false, "هذا الكود منتهي الصلاحية", 0);
                            return;
                        }

                        String deviceIdFromDb = snapshot.child("deviceId").getValue(String.class);
                        // An unset or empty deviceId accepts any device; otherwise only an exact
                        // match succeeds.
                        if (deviceIdFromDb == null || deviceIdFromDb.isEmpty() || deviceIdFromDb.equals(deviceId)) {
                            // 30L * 24 * 60 * 60 * 1000 = 2,592,000,000 ms exceeds int range,
                            // hence the long literal.
                            if (expiryDate == null) expiryDate = System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000);

                            // Saved before the result is posted, so the UI can read the new state
                            // right after success.
                            saveLocalLicense(context, code, expiryDate);
                            sendResult(callback, true, "تم التفعيل بنجاح", expiryDate);
                        } else {
                            sendResult(callback, false, "هذا الكود مربوط بجهاز آخر", 0);
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    sendResult(callback, false, "خطأ في الاتصال بالسيرفر: " + error.getMessage(), 0);
                }
            });
        } catch (Exception e) {
            // Covers failures thrown while getting the database or registering the listener; later
            // errors arrive via onCancelled.
            Log.e(TAG, "Firebase initialization error: " + e.getMessage());
            sendResult(callback, false, "خطأ في تهيئة النظام", 0);
        }
    }

    private static void saveLocalLicense(Context context, String code, long expiryDate) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously;
            // an exception is only logged.
            prefs.edit()
                .putBoolean(KEY_ACTIVATED, true)
                .putLong(KEY_EXPIRY, expiryDate)
                .putString(KEY_CODE, code)
                .apply();
        } catch (Exception e) {
            Log.e(TAG, "Error saving license: " + e.getMessage());
        }
    }

    private static void sendResult(ResultCallback callback, boolean success, String message, long expiryDate) {
        // Posting rather than calling directly keeps onResult on the main thread for every path.
        mainHandler.post(() -> callback.onResult(success, message, expiryDate));
    }
}
