package com.cynorel.whiteboardlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the whiteboard starts once the overlay permission is granted (request code 4).
 */
public class FloatingService extends Service {

    /**
     * Returns no binder, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
