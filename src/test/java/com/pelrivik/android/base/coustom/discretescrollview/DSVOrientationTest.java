/*
 * Checks that each orientation's helper routes a pending shift of 120 onto its own scrolling axis
 * and gives zero to the other axis.
 */
package com.pelrivik.android.base.coustom.discretescrollview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DSVOrientationTest {

    @Test
    public void aPendingShiftLandsOnTheScrollingAxis() {
        DSVOrientation.Helper horizontal = DSVOrientation.HORIZONTAL.createHelper();
        assertEquals(120, horizontal.getXShift(120));
        assertEquals(0, horizontal.getYShift(120));
        // The vertical helper mirrors the horizontal one, with x at 0 and y getting the whole 120.
        DSVOrientation.Helper vertical = DSVOrientation.VERTICAL.createHelper();
        assertEquals(0, vertical.getXShift(120));
        assertEquals(120, vertical.getYShift(120));
    }
}
