/*
 * Asks for READ_PHONE_STATE and then moves on to UsageAccessActivity. On API 23 and above, the
 * button proceeds at once when the permission is held, or else raises the system request with code
 * 1. A grant for that code stores SIM info, clears the first-time flags and applies default alert
 * preferences on the first grant, then opens the usage-access screen. Backing out without the
 * permission finishes the task and ends the process.
 */
package zennotec.dailydatausage.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.helpers.SimInfoStore;
import zennotec.dailydatausage.helpers.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class PhoneStateActivity extends AppCompatActivity {
    private Activity activity;

    private void setupFirstRun() {
        SimInfoStore.setDefaultAlertPrefs(getApplicationContext());
    }

    @Override
    @RequiresApi(api = 16)
    public void onBackPressed() {
        if (!PermissionHelper.hasPhoneStatePermission(getApplicationContext())) {
            finishAffinity();
            System.exit(0);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_phone_state);
        this.activity = this;
        findViewById(R.id.btnPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkAndRequestPermissions()) {
                        startActivity(new Intent(PhoneStateActivity.this, UsageAccessActivity.class));
                    } else {
                        checkAndRequestPermissions();
                    }
                }
            }
        });
    }

    /**
     * Returns true when READ_PHONE_STATE is already granted. Otherwise it requests the permission
     * with code 1 and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermissions() {
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        List<String> missingPermissions = new ArrayList<>();
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (missingPermissions.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 1 goes further. The request holds a single permission, so
        // grantResults[0] is its result. A denial or an empty result leaves the user on this
        // screen.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences sharedPreferences = getSharedPreferences("AllPermissions", MODE_PRIVATE);
            if (Build.VERSION.SDK_INT >= 23) {
                SimInfoStore.saveSimInfo(getApplicationContext());
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean("hasPermissionAndFirstTime", false);
                edit.apply();
            }
            // IsFirstTime reads as true when it was never stored, so setupFirstRun runs on the
            // first grant and the stored false skips it on later ones.
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("IsFirstTime", true)) {
                setupFirstRun();
                SharedPreferences.Editor edit2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                edit2.putBoolean("IsFirstTime", false);
                edit2.apply();
            }
            startActivity(new Intent(this, UsageAccessActivity.class));
        }
    }
}
