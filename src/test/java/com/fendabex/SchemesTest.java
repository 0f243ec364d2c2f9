/*
 * Checks the static scheme helpers directly. createSymbolScheme and createColorScheme set a basis,
 * and later calls to symbol, score, tileColor and textColor read that scheme, so every check has
 * to follow its create call. contrastRatio is private and is reached by reflection.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Each basis's tile symbols and lasting colours. */
@RunWith(RobolectricTestRunner.class)
public class SchemesTest {

    private static int[] colors(int basis) {
        ColorSchemeHelper.createColorScheme(basis);
        // Tile colours fill the first half and text colours the second, each indexed by tile code.
        int[] colors = new int[2 * Util.STAGES];
        for (int code = 0; code < Util.STAGES; code++) {
            colors[code] = ColorSchemeHelper.tileColor(code);
            colors[Util.STAGES + code] = ColorSchemeHelper.textColor(code);
        }
        return colors;
    }

    @Test
    public void basisGivesTheTileSymbolsAndScores() {
        SymbolSchemeHelper.createSymbolScheme(3);
        // In basis 3, code 1 shows infinity, and codes 2, 3 and 4 double from 3 to 6 to 12.
        assertEquals("3\u00BD \u221E 3 6 12", String.join(" ", SymbolSchemeHelper.symbol(0),
                SymbolSchemeHelper.symbol(1), SymbolSchemeHelper.symbol(2), SymbolSchemeHelper.symbol(3),
                SymbolSchemeHelper.symbol(4)));
        assertEquals("12", SymbolSchemeHelper.score(4).toString());
        SymbolSchemeHelper.createSymbolScheme(-2);
        // Basis -2 gives a negative infinity for code 1 and -4 for code 3.
        assertEquals("-\u221E -4", SymbolSchemeHelper.symbol(1) + " " + SymbolSchemeHelper.symbol(3));
    }

    @Test
    public void eachBasisGivesItsOwnLastingColours() {
        int[] seven = colors(7);
        assertFalse(Arrays.equals(seven, colors(8)));
        // The same basis gives the same colours again, while basis 8 differs from basis 7.
        assertTrue(Arrays.equals(seven, colors(7)));
        // Index 2 is the tile colour of code 2 in basis 2.
        assertEquals(Color.rgb(238, 228, 218), colors(2)[2]);

        int[] grey = colors(0);
        int[] vivid = colors(-1234567890);
        for (int code = 0; code < Util.STAGES; code++) { // the inert tile shares the buttons' grey slot
            int g = grey[code], v = vivid[code];
            assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
            // With basis 0 every colour has equal red, green and blue. In the vivid scheme only
            // code 0 has all three channels above zero.
            assertEquals(code == 0, Math.min(Color.red(v), Math.min(Color.green(v), Color.blue(v))) > 0);
        }
    }

    @Test
    public void contrastRatioRunsFromOneToTwentyOne() throws Exception {
        Method ratio = ColorSchemeHelper.class.getDeclaredMethod("contrastRatio", int.class, int.class);
        ratio.setAccessible(true);
        // Black on white gives 21 and a colour against itself gives 1, the two ends of the ratio.
        assertEquals(21f, (float) ratio.invoke(null, Color.BLACK, Color.WHITE), 0.001f);
        assertEquals(1f, (float) ratio.invoke(null, Color.RED, Color.RED), 0f);
    }
}
