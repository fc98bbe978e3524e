/*
 * Exercises BitmapUtils on files and bitmaps. decodeScaledFile must fit a large picture to the
 * configured screen and must give null for bytes that are no image. scaleBitmap must return a
 * usable bitmap from an immutable source.
 */
package com.cynorel.whiteboardlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    @Config(qualifiers = "w320dp-h200dp-land-mdpi")
    public void decodeScaledFileFitsTheScreenOnce() throws Exception {
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a 320x200 screen: sampled to 400x400, then scaled once to the screen's height
        Bitmap bitmap = BitmapUtils.decodeScaledFile(RuntimeEnvironment.getApplication(), file.getPath(), 1f);
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void decodeScaledFileGivesNullForAFileThatIsNoImage() throws Exception {
        File file = File.createTempFile("notes", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Text bytes are written under a .png name, so only decoding can tell that the file
            // holds no picture.
            out.write("no picture".getBytes());
        }
        assertNull(BitmapUtils.decodeScaledFile(RuntimeEnvironment.getApplication(), file.getPath(), 1f));
    }

    @Test
    public void scalingAnImmutableBitmapToItsOwnSizeLeavesTheResultUsable() {
        // copy with false as its second argument yields an immutable 100 by 50 bitmap as the
        // source.
        Bitmap origin = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap result = BitmapUtils.scaleBitmap(origin, true, 50, 100);
        assertFalse(result.isRecycled());
        // The result keeps the origin's width of 100.
        assertEquals(100, result.getWidth());
    }
}
