package com.cynorel.whiteboardlib;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Opens the image picker ({@link MultiImageSelectorActivity}) for a fragment. The fragment gets
 * RESULT_OK and the chosen paths under "select_result" in onActivityResult, with the request code
 * it passed to start. The picker returns the one image tapped, as in single mode, the only mode
 * the whiteboard asks for; the mode, the count limit and the default list are kept here only.
 */
public class MultiImageSelector {

    /**
     * One instance for the whole process: settings made by one caller stay for the next, as
     * nothing resets them.
     */
    private static MultiImageSelector instance;

    private boolean showCamera;
    private int maxSelectCount;
    private boolean singleMode;
    private ArrayList<String> defaultList;

    public static MultiImageSelector getInstance(Context context) {
        if (instance == null) {
            instance = new MultiImageSelector();
        }
        return instance;
    }

    public MultiImageSelector setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MultiImageSelector setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        return this;
    }

    public MultiImageSelector setSingleMode() {
        singleMode = true;
        return this;
    }

    public MultiImageSelector setDefaultList(ArrayList<String> defaultList) {
        this.defaultList = defaultList;
        return this;
    }

    /**
     * location is the area the picker window covers (x, y, width, height); requestCode is also the
     * picker's mode (2 insert, 3 background), which FolderAdapter and ImageAdapter take.
     */
    public void start(Fragment fragment, int[] location, int requestCode) {
        // Of the settings, only showCamera reaches the picker; the mode comes from requestCode.
        Intent intent = new Intent(fragment.getActivity(), MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_LOCATION, location);
        // The picker reads its mode from the same number it answers with, so the request code must
        // be 2 or 3.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MODE, requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }
}
