/*
 * Holds the user here until usage access is granted: the button opens the system settings page,
 * and each resume checks the grant again and moves on to HomeActivity.
 */
package zennotec.dailydatausage.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.helpers.PermissionHelper;

/**
 * Sends the user to the system's usage-access settings, and on to HomeActivity once access is
 * granted.
 */
public class UsageAccessActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_usage_access);
        findViewById(R.id.btnUsageAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });
    }

    /**
     * Also reached when the user comes back from the settings screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first start, so a user who already has access passes straight through;
        // finish drops this screen, so Back from HomeActivity does not return to it.
        if (PermissionHelper.hasUsageAccess(getApplicationContext())) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }
}
