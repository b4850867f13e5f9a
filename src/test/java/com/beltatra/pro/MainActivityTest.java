/*
 * Robolectric tests that drive MainActivity through its two start paths. With no licence saved, a
 * non-cancelable privacy dialog comes first, and accepting it opens the activation dialog; with a
 * licence seeded into the "BeltaTraPrefs" preferences, which LicenseManager reads, the activity
 * shows days left and the permission buttons instead. Robolectric gives each test a fresh
 * application and shadow state, so saved licences and dialogs don't carry over between tests. The
 * Firebase stubs hold an empty database, so every typed code ends in a refusal.
 */
package com.beltatra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One day in milliseconds, 86,400,000, used to place expiry dates relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit() finishes the write before the activity is built, so its startup check already sees
     * this licence.
     */
    private void saveLicence(long expiry) {
        context.getSharedPreferences("BeltaTraPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("is_activated", true).putLong("expiry_date", expiry).commit();
    }

    /**
     * setup() runs create, start, resume and visible, so any dialog the activity shows while
     * starting is already up when this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks accept in the current dialog and returns whatever dialog is newest afterwards, which
     * the tests expect to be the activation dialog.
     */
    private static AlertDialog acceptPolicy() {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_accept_policy).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ActivityController<MainActivity> startActivated() {
        // 5.5 days ahead is 475,200,000 ms, which rounds down to 5 whole days; the spare half day
        // keeps it at 5 despite the milliseconds that pass before the activity reads the clock.
        saveLicence(System.currentTimeMillis() + 5 * DAY + DAY / 2);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void firstStartShowsPrivacyPolicyThenActivationWithDeviceId() {
        // Robolectric keeps this value in its shadow settings, so the device ID the dialog prints
        // is known in advance.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        start();
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        assertFalse(shadowOf(policy).isCancelable());

        AlertDialog activation = acceptPolicy();
        assertFalse(policy.isShowing());
        assertTrue(activation.isShowing());
        TextView deviceId = activation.findViewById(R.id.tv_device_id);
        assertEquals("Device ID: a1b2c3", deviceId.getText().toString());
    }

    @Test
    public void emptyCodeIsAskedForAndStartsNoCheck() {
        start();
        AlertDialog dialog = acceptPolicy();
        Button activate = dialog.findViewById(R.id.btn_activate);
        activate.performClick();
        assertEquals("يرجى إدخال الكود", ShadowToast.getTextOfLatestToast());
        // The button staying enabled shows that no database check was started.
        assertTrue(activate.isEnabled());
    }

    @Test
    public void typedCodeIsRefusedByTheLicenceDatabase() throws InterruptedException {
        start();
        AlertDialog dialog = acceptPolicy();
        Button activate = dialog.findViewById(R.id.btn_activate);
        ((EditText) dialog.findViewById(R.id.et_activation_code)).setText(" CODE-1 ");
        activate.performClick();
        // While the check runs, the button is disabled and relabelled.
        assertFalse(activate.isEnabled());
        assertEquals("جاري التحقق...", activate.getText().toString());

        // The stub posts its answer to the main looper, which Robolectric runs only when idled.
        // This polls up to 100 times, sleeping 20 ms and running posted work each time, and stops
        // at the first toast, so the wait is at most about 2 seconds.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("الكود غير موجود", ShadowToast.getTextOfLatestToast());
        assertTrue(activate.isEnabled());
        assertEquals("تفعيل", activate.getText().toString());
        assertTrue(dialog.isShowing());
        // A refused code must not leave a local activation behind.
        assertFalse(LicenseManager.isLocallyActivated(context));
    }

    @Test
    public void contactSupportOpensWhatsApp() {
        MainActivity activity = start();
        acceptPolicy().findViewById(R.id.tv_contact_support).performClick();
        // Robolectric records started intents instead of launching them, so the WhatsApp link can
        // be inspected here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    @Test
    public void activatedStartShowsDaysLeftAndNoDialog() {
        MainActivity activity = startActivated().get();
        TextView status = activity.findViewById(R.id.tv_status_info);
        assertEquals("متبقي على الاشتراك: 5 يوم", status.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_screen_capture_permission).getVisibility());
        // When a licence is valid, neither the policy dialog nor the activation dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void overlayButtonAsksForPermissionUntilGranted() {
        ActivityController<MainActivity> controller = startActivated();
        MainActivity activity = controller.get();
        Button overlay = activity.findViewById(R.id.btn_overlay_permission);
        assertEquals("1. إعطاء إذن الظهور فوق التطبيقات", overlay.getText().toString());
        assertTrue(overlay.isEnabled());
        overlay.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:com.beltatra.pro", intent.getDataString());

        // Granting the overlay permission in the shadow and cycling pause/resume shows that the
        // button is refreshed on resume.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals("إذن الظهور: مفعّل ✅", overlay.getText().toString());
        assertFalse(overlay.isEnabled());
    }

    @Test
    public void accessibilityButtonOpensAccessibilitySettings() {
        MainActivity activity = startActivated().get();
        activity.findViewById(R.id.btn_accessibility_permission).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void expiredLicenceIsNotActivatedAndStartsAtPrivacyPolicy() {
        // An expiry one day in the past: the days-left count is clamped to 0, not negative, and
        // the start falls back to the privacy policy.
        saveLicence(System.currentTimeMillis() - DAY);
        assertFalse(LicenseManager.isLocallyActivated(context));
        assertEquals(0, LicenseManager.getDaysLeft(context));
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.btn_accept_policy).isShown());
    }
}
