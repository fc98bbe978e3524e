package com.cynorel.whiteboardlib.util;

import com.cynorel.whiteboardlib.model.IdentifiedData;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts IdentifiedData events on the default EventBus: a default event, or a state event whose
 * payload is 1 for on or 0 for off. The type fields are not final, so reassigning them changes
 * what later posts send.
 */
public class BusEvents {
    public static int TYPE_DEFAULT = 1;
    public static int TYPE_STATE = 2;

    public static void postDefault(){
        EventBus.getDefault().post(
                new IdentifiedData<>(
                        TYPE_DEFAULT
                )
        );
    }

    public static void postStateOn(){
        EventBus.getDefault().post(
                new IdentifiedData<>(
                        TYPE_STATE,
                        1
                )
        );
    }

    public static void postStateOff(){
        EventBus.getDefault().post(
                new IdentifiedData<>(
                        TYPE_STATE,
                        0
                )
        );
    }
}
