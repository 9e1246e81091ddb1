package eu.alvatia.citylife;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vk.sdk.VKSdk;

/**
 * Settings screen. "Выйти" signs out of VK and answers result code 10, which closes the drawer in
 * MainActivity and an open profile.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.logoutButton).setOnClickListener(v -> {
            // Signs out before the result is set, so the caller already sees the viewer logged out
            // when it handles code 10.
            VKSdk.logout();
            setResult(10);
            // Leaving by back instead gives the caller the default canceled result.
            finish();
        });
    }
}
