/*
 * Drives FilePicker end to end under Robolectric. A fragment hosted in a real FragmentActivity
 * opens the picker on a temporary folder holding one folder and one file, and the test builds
 * FilePickerActivity from the captured intent. The picker's result is then handed back to the
 * host, so HostFragment forwards it to FilePicker.onActivityResult and on to the single-pick
 * callback. The order matters: the intent exists only after open(), and the result only after the
 * picker finishes.
 */
package com.solvaria.widget.picker.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solvaria.widget.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    /** Forwards its results to FilePicker, as the whiteboard fragment does. */
    public static class HostFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Without this forward the callback would never run, and the fields picked and
            // cancelled would stay unset.
            FilePicker.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FragmentActivity host;
    private ShadowActivity.IntentForResult started;
    private FilePickerActivity picker;
    private File picked;
    private boolean cancelled;

    @Before
    public void openPicker() throws Exception {
        folder.newFolder("photos");
        folder.newFile("notes.txt");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        // commitNow attaches the fragment at once, so open() can start an activity for result from
        // it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        FilePicker.create(fragment, 1).setPath(folder.getRoot())
                .setSingleCallback(new FilePicker.SinglePickCallback() {
                    @Override
                    public void onFilePicked(File file) {
                        picked = file;
                    }

                    @Override
                    public void cancel() {
                        cancelled = true;
                    }
                }).open();
        // Robolectric records the started activity instead of launching it, so the picker is built
        // by hand from the recorded intent.
        started = shadowOf(host).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        // Runs any work the picker posted during setup before the tests inspect its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void returnResult() {
        // Feeds the picker's result code and data back to the host, as the system would once the
        // picker finishes.
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aFileTappedInTheListIsWhatThePickReturns() {
        RecyclerView list = picker.findViewById(R.id.picker_recycler);
        // Sorted by name, notes.txt comes before photos, so position 0 is the file the pick must
        // return.
        assertEquals("files and folders by name", 2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.picker_pick_btn).performClick();
        // Pressing pick must finish the picker with its result already set.
        assertTrue(picker.isFinishing());
        returnResult();
        assertEquals(new File(folder.getRoot(), "notes.txt"), picked);
    }

    @Test
    public void leavingThePickerCancels() {
        // Back finishes the picker without a pick, and the result it returns must reach the
        // callback's cancel.
        picker.onBackPressed();
        returnResult();
        assertTrue(cancelled);
    }
}
