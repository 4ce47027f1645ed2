/*
 * Robolectric tests of FlowLayout's measure and layout, using children of a fixed 40×30 size in a
 * layout about 100px wide. The tests check the measured size and the child positions. Spacing
 * comes from attributes, setMaxLine caps the number of rows, and children added with plain
 * ViewGroup params are placed like the others.
 */
package com.android.igg.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import com.android.igg.widget.fl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /** The spacing attributes resolve through the committed attr ids, and children wrap into rows with that spacing. */
    @Test
    public void wrapsChildrenIntoRowsWithTheSpacingOfItsAttributes() {
        // The attributes are keyed by the library's R.attr ids, so the spacing reaches FlowLayout
        // only if its constructor reads these same ids.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layout_horizontalSpacing, "10px")
                .addAttribute(R.attr.layout_verticalSpacing, "8px")
                .build();
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), attrs);
        View[] children = new View[3];
        for (int i = 0; i < children.length; i++) {
            children[i] = new View(RuntimeEnvironment.getApplication());
            flow.addView(children[i], new MarginLayoutParams(40, 30));
        }

        // The exact width of 100 forces a wrap: 40 + 10 + 40 = 90 fits, but a third child would
        // end at 140, so it starts row two. The unspecified height lets the layout pick its own.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        // Row two starts at 30 + 8 = 38. The expected height of 76 is 2 × (30 + 8), so a vertical
        // gap is counted after the last row as well.
        assertEquals(76, flow.getMeasuredHeight());
        assertEquals(50, children[1].getLeft());
        assertEquals(0, children[1].getTop());
        assertEquals(0, children[2].getLeft());
        assertEquals(38, children[2].getTop());
    }

    @Test
    public void stopsAtItsMaximumNumberOfRows() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        flow.setMaxLine(1);
        for (int i = 0; i < 3; i++) {
            flow.addView(new View(RuntimeEnvironment.getApplication()), new MarginLayoutParams(40, 30));
        }

        // AT_MOST lets the width shrink to the content. With no spacing attributes the one allowed
        // row holds 40 + 40 = 80, and the third child would need 120, so it falls on a second row
        // that maxLine 1 leaves out, keeping the height at 30.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(30, flow.getMeasuredHeight());
        assertEquals(80, flow.getMeasuredWidth());
    }

    /** A child added in code with plain ViewGroup params is measured and placed like any other. */
    @Test
    public void takesChildrenAddedWithPlainLayoutParams() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        // These params carry no margins, so FlowLayout has to accept them or convert them before
        // it can measure these children.
        flow.addView(first, new ViewGroup.LayoutParams(40, 30));
        flow.addView(second, new ViewGroup.LayoutParams(40, 30));

        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        // No spacing attributes are set, so the second child sits right after the first at 40, and
        // both fit in one row 30px high.
        assertEquals(30, flow.getMeasuredHeight());
        assertEquals(40, second.getLeft());
    }
}
