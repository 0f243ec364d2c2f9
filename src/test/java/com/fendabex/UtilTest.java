/*
 * Tests Util's float parsing, normalising and grid flattening.
 */
package com.fendabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The number handling the probability editors and settings rest on. */
public class UtilTest {

    @Test
    public void parsedProbabilitiesAreClampedAndNotANumberBecomesTheMinimum() {
        // Values are clamped into the given range, and NaN becomes the minimum.
        assertEquals(1f, Util.parseFloat("5", 0, 1), 0);
        assertEquals(0f, Util.parseFloat("-0.5", 0, 1), 0);
        assertEquals(0f, Util.parseFloat("NaN", 0, 1), 0);
        assertEquals(0.25f, Util.parseFloat("0.25", 0, 1), 0);
    }

    @Test
    public void normalizeScalesToOneAndMakesAllZeroUniform() {
        assertArrayEquals(new float[] {0.25f, 0.75f}, Util.normalize(new float[] {1, 3}), 0);
        // An all-zero input has no sum to divide by, so each of the n entries gets 1/n, here 0.25.
        assertArrayEquals(new float[] {0.25f, 0.25f, 0.25f, 0.25f}, Util.normalize(new float[4]), 0);
    }

    @Test
    public void cellWeightsFlattenRowByRowAndBack() {
        float[][] byColumn = {{1, 4}, {2, 5}, {3, 6}}; // [x][y], 3 wide and 2 high
        float[] flat = Util.arr2Dto1D(byColumn);
        // The cell at x, y lands at index y*width+x, so byColumn[1][1]=5 goes to 1*3+1=4.
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6}, flat, 0);
        // The width of 3 is passed back in, because the flat array does not hold it.
        float[][] back = Util.arr1Dto2D(flat, 3);
        for (int x = 0; x < 3; x++) {
            assertArrayEquals(byColumn[x], back[x], 0);
        }
    }
}
