/*
 * Checks DDouble's static helpers against java.lang.Double. hashCode must agree with
 * Double.hashCode, and isFinite must reject NaN and both infinities but accept both ends of the
 * double range.
 */
package com.soltavik.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DDoubleTest {

    @Test
    public void hashCodeIsThatOfDouble() {
        // 0.0 and -0.0 are both listed because Double.hashCode works on the bit pattern, so the
        // two zeros hash differently.
        for (double d : new double[] {0.0, -0.0, 1.5, -3e300, Double.MIN_VALUE, Double.NaN, Double.POSITIVE_INFINITY}) {
            assertEquals(Double.hashCode(d), DDouble.hashCode(d));
        }
    }

    @Test
    public void onlyNumbersUpToMaxValueAreFinite() {
        assertFalse(DDouble.isFinite(Double.NaN));
        assertFalse(DDouble.isFinite(Double.POSITIVE_INFINITY));
        assertFalse(DDouble.isFinite(Double.NEGATIVE_INFINITY));
        assertTrue(DDouble.isFinite(Double.MAX_VALUE));
        assertTrue(DDouble.isFinite(-Double.MAX_VALUE));
    }
}
