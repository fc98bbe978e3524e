/*
 * Keeps one lazily created manager and at most one static HardwareAccelerator per process. The
 * accelerator is created only when the device brand and model match the DeviceInfo values, so
 * getAccelerator returns null until initIfSupported has run on such a device.
 */
package com.cynorel.whiteboardlib.accel;

import android.os.Build;

import com.cynorel.whiteboardlib.DeviceInfo;
import com.cynorel.whiteboardlib.util.Logger;

public class AcceleratorManager {
    private volatile static AcceleratorManager instance;
    private volatile static Accelerator accelerator;

    private AcceleratorManager(){

    }

    public static AcceleratorManager getInstance(){
        if(instance == null){
            synchronized (AcceleratorManager.class){
                if(instance == null){
                    instance = new AcceleratorManager();
                }
            }
        }

        return instance;
    }

    public void initIfSupported(){
        String brand = Build.BRAND;
        // Spaces are stripped from the brand only, while the model is compared exactly as
        // reported, so both must equal the DeviceInfo values character for character.
        brand = brand.trim().replace(" ","");

        String model = Build.MODEL;

        Logger.log("BRAND", brand + "-" + model);

        if(brand.equals(DeviceInfo.Brand.brand) && model.equals(DeviceInfo.Model.model)){
            if(accelerator == null){
                synchronized (HardwareAccelerator.class){
                    if(accelerator == null){
                        accelerator = new HardwareAccelerator();
                    }
                }
            }
        }
    }

    public Accelerator getAccelerator(){
        return accelerator;
    }
}
