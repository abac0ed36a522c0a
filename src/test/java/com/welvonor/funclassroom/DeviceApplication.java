package com.welvonor.funclassroom;

import android.provider.Settings;

/**
 * The app on a device, as robolectric.properties names it: a phone has its ANDROID_ID before the
 * app starts, Robolectric's has none until it is set.
 */
public class DeviceApplication extends FunClassRoomApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate so the app's start code already finds an ID, as on a phone.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        super.onCreate();
    }
}
