/*
 * Drives the app's entry flow. onCreate shows the main screen at once when LicenseManager reports
 * a valid local license, otherwise a privacy-policy dialog whose accept button leads to the
 * activation dialog. That dialog sends the entered code to LicenseManager.validateCode and, on
 * success, closes and builds the main screen through initializeMainApp. The main screen shows days
 * left and buttons that open system settings for overlay and accessibility permissions. onResume
 * refreshes the overlay button when the user comes back.
 */
package com.beltatra.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Replaces the placeholder content with the real layout; each view is null-checked, so a
     * layout missing an id only loses that feature. Days left come from stored values, so this
     * needs no network.
     */
    private void initializeMainApp() {
        try {
            setContentView(R.layout.activity_main);

            TextView tvStatusInfo = findViewById(R.id.tv_status_info);
            if (tvStatusInfo != null) {
                long daysLeft = LicenseManager.getDaysLeft(this);
                tvStatusInfo.setText("متبقي على الاشتراك: " + daysLeft + " يوم");
                tvStatusInfo.setVisibility(View.VISIBLE);
            }

            Button btnOverlay = findViewById(R.id.btn_overlay_permission);
            Button btnAccess = findViewById(R.id.btn_accessibility_permission);
            Button btnCapture = findViewById(R.id.btn_screen_capture_permission);

            if (btnOverlay != null) btnOverlay.setOnClickListener(v -> openOverlaySettings(v));
            if (btnAccess != null) btnAccess.setOnClickListener(v -> openAccessibilitySettings(v));
            if (btnCapture != null) {
                // The screen-capture button is always hidden and gets no click handler.
                btnCapture.setVisibility(View.GONE);
            }

            updatePermissionButtons();
        } catch (Exception e) {
            Log.e(TAG, "Error in initializeMainApp: " + e.getMessage());
        }
    }

    private void openOverlaySettings(View v) {
        // The package: URI opens the overlay setting for this app rather than the general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void openAccessibilitySettings(View v) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intent);
    }

    private void openWhatsAppSupport(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // If no app can handle this link, startActivity throws and a short toast is shown
            // instead.
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=10000000000"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "تعذر فتح واتساب", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the main thread, as LicenseManager posts it there. The button is restored on every
     * outcome so the user can retry; only success dismisses the dialog and rebuilds the screen,
     * while a failure leaves it open behind the toast.
     */
    private void handleActivationResult(Button btnActivate, AlertDialog dialog, boolean success, String message, long expiryDate) {
        btnActivate.setEnabled(true);
        btnActivate.setText("تفعيل");
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
        if (success) {
            dialog.dismiss();
            initializeMainApp();
        }
    }

    private void showActivationDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.activation_layout, null);
            builder.setView(view);
            // Back presses and outside taps cannot close it; the shown code dismisses it only on
            // successful activation.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            EditText etCode = view.findViewById(R.id.et_activation_code);
            Button btnActivate = view.findViewById(R.id.btn_activate);
            TextView tvDeviceId = view.findViewById(R.id.tv_device_id);
            View tvContactSupport = view.findViewById(R.id.tv_contact_support);

            if (tvDeviceId != null) tvDeviceId.setText("Device ID: " + LicenseManager.getDeviceId(this));
            
            if (tvContactSupport != null) tvContactSupport.setOnClickListener(this::openWhatsAppSupport);

            if (btnActivate != null) {
                btnActivate.setOnClickListener(v -> {
                    String code = etCode.getText().toString().trim();
                    // Input that is empty after trimming is rejected without a server call.
                    if (code.isEmpty()) {
                        Toast.makeText(this, "يرجى إدخال الكود", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Disabling the button blocks repeat submissions while a check is pending.
                    btnActivate.setEnabled(false);
                    btnActivate.setText("جاري التحقق...");
                    LicenseManager.validateCode(MainActivity.this, code, (boolean success, String message, long expiry) -> {
                        handleActivationResult(btnActivate, dialog, success, message, expiry);
                    });
                });
            }

            dialog.show();
        } catch (Exception e) {
            initializeMainApp();
        }
    }

    private void showPrivacyPolicyDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.privacy_policy_layout, null);
            builder.setView(view);
            // Also not cancelable, so accepting the policy is the only way on to activation.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            Button btnAcceptPolicy = view.findViewById(R.id.btn_accept_policy);
            if (btnAcceptPolicy != null) btnAcceptPolicy.setOnClickListener(v -> {
                // The policy dialog is dismissed first so only one dialog is on screen.
                dialog.dismiss();
                showActivationDialog();
            });

            dialog.show();
        } catch (Exception e) {
            showActivationDialog();
        }
    }

    private void updatePermissionButtons() {
        try {
            Button btnOverlay = findViewById(R.id.btn_overlay_permission);
            
            if (btnOverlay != null) {
                // Once the permission is granted the button is disabled, since there is nothing
                // left to request.
                if (Settings.canDrawOverlays(this)) {
                    btnOverlay.setText("إذن الظهور: مفعّل ✅");
                    btnOverlay.setEnabled(false);
                } else {
                    btnOverlay.setText("1. إعطاء إذن الظهور فوق التطبيقات");
                    btnOverlay.setEnabled(true);
                }
            }
        } catch (Exception e) {
            // Silently fail
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // A blank view gives the activity content behind the dialogs until the real layout is
            // set.
            setContentView(new View(this));
            
            if (LicenseManager.isLocallyActivated(this)) {
                initializeMainApp();
            } else {
                showPrivacyPolicyDialog();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate: " + e.getMessage());
            initializeMainApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the overlay permission on each return to the foreground, such as after the
        // settings screen. Before the main layout exists the button lookup returns null and
        // nothing changes.
        updatePermissionButtons();
    }
}
