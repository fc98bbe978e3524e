/*
 * Checks that every Scale view class, built from the same XML attributes, derives its free side
 * from the exactly given side by the scale ratio.
 */
package com.ralrolor.last.view.scale;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.ralrolor.last.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleViewsTest {

    /**
     * All seven classes get one attribute set, so a single loop checks each of them alike.
     */
    private static View[] all(Context c, AttributeSet a) {
        return new View[]{new ScaleView(c, a), new ScaleTextView(c, a), new ScaleImageView(c, a), new ScaleRadioButton(c, a),
                new ScaleFramelayout(c, a), new ScaleLinearLayout(c, a), new ScaleRelativeLayout(c, a)};
    }

    @Test
    public void eachScaleViewSizesItselfByScaleAndKnownFromXml() {
        Context c = RuntimeEnvironment.getApplication();
        // The free side is left unspecified, so only the view's own ratio can fix its size.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // With known "width", an exact width of 300 and a scale of 2, the height must come out as
        // 300 / 2 = 150.
        AttributeSet widthKnown = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scale, "2").addAttribute(R.attr.known, "width").build();
        for (View v : all(c, widthKnown)) {
            v.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), unspecified);
            // The class name as the message tells which view failed.
            assertEquals(v.getClass().getSimpleName(), 150, v.getMeasuredHeight());
        }
        AttributeSet heightKnown = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scale, "1.5").addAttribute(R.attr.known, "2").build();
        for (View v : all(c, heightKnown)) {
            v.measure(unspecified, MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
            assertEquals(v.getClass().getSimpleName(), 150, v.getMeasuredWidth());
        }
    }
}
