/*
 * Builds a file-pick request from an activity or support fragment, fills a PickerConfig, and
 * launches FilePickerActivity for a result, putting the config in the intent. After launching,
 * each picker registers itself in a static pending set. The host must forward its own
 * onActivityResult to the matching static method. That method finds the registered picker by
 * request code and host identity, reads the picked File or List<File> from the "result_pick"
 * extra, and calls the single or multi callback according to the selection mode. The picker leaves
 * the set once result code 100 (picked) or 101 (cancelled) arrives.
 */
package com.solvaria.widget.picker.file;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralrolor.last.view.recycler.adapter.ListSelectAdapter;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilePicker {

    /**
     * Used only when the config's selection mode is SINGLE at dispatch time.
     */
    private SinglePickCallback singleCallback;
    private MultiPickCallback multiCallback;

    private final PickerConfig config;
    private final int requestCode;
    private Activity activity;
    private android.app.Fragment fragment;
    private Fragment supportFragment;

    /**
     * Shared by every picker: open() adds to it and dispatchResult removes from it, so each entry
     * keeps its host reference until a 100 or 101 result arrives.
     */
    private final static Set<FilePicker> pendingPickers = new HashSet<>();

    public static FilePicker create(Activity activity, int requestCode) {
        return new FilePicker(activity, requestCode);
    }

    /**
     * The activity is left null, so open() and getIntent() fall through to the supportFragment
     * branch.
     */
    public static FilePicker create(Fragment fragment, int requestCode) {
        FilePicker picker = new FilePicker(null, requestCode);
        picker.supportFragment = fragment;
        return picker;
    }


    /**
     * Must be called from the host activity's own onActivityResult; otherwise no callback fires
     * and the picker stays in the pending set.
     */
    public static void onActivityResult(Activity activity, int requestCode,
                                        int resultCode, Intent data) {
        dispatchResult(activity, requestCode, resultCode, data);
    }

    public static void onActivityResult(Fragment fragment, int requestCode,
                                        int resultCode, Intent data) {
        dispatchResult(fragment, requestCode, resultCode, data);
    }

    /**
     * Handles at most one picker: the first whose request code and host both match the requester.
     */
    private static void dispatchResult(Object requester, int requestCode,
                                       int resultCode, Intent data) {
        for (FilePicker picker : pendingPickers) {
            if (picker != null && requestCode == picker.requestCode) {
                // The requester's type decides which host field is compared. For example, an
                // Activity requester against a fragment-created picker compares with a null
                // activity field, so equals is false and that picker is skipped.
                if (requester instanceof Activity) {
                    if (!requester.equals(picker.activity)) {
                        continue;
                    }
                } else if (requester instanceof androidx.fragment.app.Fragment) {
                    if (!requester.equals(picker.supportFragment)) {
                        continue;
                    }
                } else if (requester instanceof android.app.Fragment) {
                    if (!requester.equals(picker.fragment)) {
                        continue;
                    }
                } else {
                    // Any requester that is neither kind of fragment nor an Activity aborts
                    // dispatch with an exception rather than being ignored.
                    throw new RuntimeException("Tag : ( " + requester.getClass().getCanonicalName() +
                            " ) is not activity,fragment or androidx.fragment.app.Fragment !!!");
                }

                // result code 100: picked, 101: cancelled
                switch (picker.config.getSelectionMode()) {
                    // Callbacks are chosen by the mode stored in the config, not by which callback
                    // was set.
                    case SINGLE:
                        if (picker.singleCallback != null) {
                            try {
                                if (resultCode == 100) {
                                    // A null data intent or a payload of the wrong type throws
                                    // here, and the catch below routes it to onError instead of to
                                    // the host.
                                    File picked = (File) data.getSerializableExtra("result_pick");
                                    picker.singleCallback.onFilePicked(picked);
                                } else if (resultCode == 101) {
                                    picker.singleCallback.cancel();
                                }
                            } catch (Exception exception) {
                                picker.singleCallback.onError(exception);
                            }
                        }
                        break;
                    case MULTI:
                        if (picker.multiCallback != null) {
                            try {
                                if (resultCode == 100) {
                                    // The cast checks only that the payload is a List; element
                                    // types are not verified at runtime.
                                    List<File> picked = (List<File>) data.getSerializableExtra("result_pick");
                                    picker.multiCallback.onFilesPicked(picked);
                                } else if (resultCode == 101) {
                                    picker.multiCallback.cancel();
                                }
                            } catch (Exception exception) {
                                picker.multiCallback.onError(exception);
                            }
                        }
                        break;
                }
                // Any other result code calls no callback and leaves the picker registered, so a
                // later result with the same request code can still reach it.
                if (resultCode == 100 || resultCode == 101) {
                    pendingPickers.remove(picker);
                }
                // Stopping right after the removal also avoids further iteration over a set that
                // was just modified.
                break;
            }
        }
    }

    private FilePicker(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        // Each picker starts from a fresh default config; nothing is shared between pickers.
        this.config = new PickerConfig();
    }

    /**
     * A null path is ignored. An unreadable directory is also ignored, because setCurrentDir
     * returns false without changing anything; in both cases the default start directory remains.
     */
    public FilePicker setPath(File filePath) {
        if (filePath == null) return this;

        config.setCurrentDir(filePath);
        return this;
    }

    public FilePicker setSingleCallback(SinglePickCallback singleCallback) {
        this.config.setSelectionMode(ListSelectAdapter.SelectMode.SINGLE);
        this.singleCallback = singleCallback;
        return this;
    }

    /**
     * Has no effect if the mode is MULTI, because open() replaces the value with FILE.
     */
    public FilePicker setPickType(PickerConfig.PathKind pathKind) {
        this.config.setPickType(pathKind);
        return this;
    }


    /**
     * forceFileType must run before the config is put into the intent, so the activity receives
     * the adjusted pick type. The picker is registered only after startActivityForResult returns,
     * so a launch that throws leaves nothing pending.
     */
    public void open() {
        forceFileType();
        Intent intent = getIntent();
        if (intent == null) {
            throw new RuntimeException("activity , fragment or fragmentX might be NULL !!!");
        }

        intent.putExtra("extra_ui_params_key", config);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode);
        } else {
            throw new RuntimeException("activity , fragment or fragmentX might be NULL !!!");
        }
        pendingPickers.add(this);
    }

    /**
     * File type is forced when multi selection
     */
    private void forceFileType() {
        if (ListSelectAdapter.SelectMode.MULTI.equals(config.getSelectionMode())) {
            config.setPickType(PickerConfig.PathKind.FILE);
        }
    }

    /**
     * Returns an intent for the first non-null host in the order activity, fragment,
     * supportFragment, or null when all three are null.
     */
    private Intent getIntent() {
        return activity != null
                ? new Intent(activity, FilePickerActivity.class)
                : fragment != null
                ? new Intent(fragment.getActivity(), FilePickerActivity.class)
                : supportFragment != null
                ? new Intent(supportFragment.requireActivity(), FilePickerActivity.class)
                : null;
    }

    /**
     * Only onFilePicked must be implemented; onError and cancel default to doing nothing.
     */
    public static abstract class SinglePickCallback {

        public abstract void onFilePicked(File file);

        public void onError(Exception exception) {
        }

        public void cancel() {
        }
    }

    /**
     * Same contract as SinglePickCallback, but delivers the whole picked list at once.
     */
    public static abstract class MultiPickCallback {

        public abstract void onFilesPicked(List<File> files);

        public void onError(Exception exception) {
        }

        public void cancel() {
        }
    }
}
