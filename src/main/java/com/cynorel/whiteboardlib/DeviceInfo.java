package com.cynorel.whiteboardlib;

/**
 * The board that carries the vendor's hardware drawing accelerator, matched against
 * android.os.Build. The code does not say which board that is: these are placeholder values,
 * to be replaced by the real brand and model of that board.
 */
public class DeviceInfo {
    /** Build.BRAND of the board, without spaces (placeholder). */
    public static class Brand {
        public static String brand = "AccelBoard";
    }

    /** Build.MODEL of the board (placeholder). */
    public static class Model {
        public static String model = "AB-1";
    }

    /** Brand whose boards erase through the accelerator's renderer. */
    public static class Brands {
        /**
         * Copied from Brand.brand when this class is initialised; a later change to Brand.brand
         * does not reach it.
         */
        public static String ALT_RENDER_BRAND = Brand.brand;
    }
}
