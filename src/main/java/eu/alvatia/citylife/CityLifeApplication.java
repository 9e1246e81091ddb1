package eu.alvatia.citylife;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.vk.sdk.VKSdk;

/**
 * The app's start: the image pipeline and the VK SDK (app id from R.integer.com_vk_sdk_AppId).
 */
public class CityLifeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity, so Fresco views can be inflated and VK called
        // from anywhere.
        Fresco.initialize(this);
        VKSdk.initialize(this);
    }
}
