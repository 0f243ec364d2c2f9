/*
 * Checks Score addition, which changes the left operand: a finite value added to an infinity stays
 * infinite, opposite infinities cancel to zero, and toString(true) adds the sign that toString()
 * leaves off.
 */
package com.fendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scores, finite and infinite. */
public class ScoreTest {

    /**
     * Returns the changed a so calls can nest; the test passes copies of the infinities it reuses.
     */
    private static Score sum(Score a, Score b) {
        a.add(b);
        return a;
    }

    @Test
    public void infinitiesAbsorbFiniteValuesAndCancelEachOther() {
        Score plus = new Score((byte) 1), minus = new Score((byte) -1);
        assertEquals("\u221E", sum(new Score(5L), plus).toString());
        assertEquals("+\u221E", sum(plus.copy(), new Score(-7L)).toString(true));
        assertEquals("-\u221E", sum(minus.copy(), new Score(7L)).toString(true));
        Score cancelled = sum(plus.copy(), minus);
        assertTrue(cancelled.isZero());
        assertEquals("7", sum(cancelled, new Score(7L)).toString());
        assertEquals("+12", sum(new Score(4L), new Score(8L)).toString(true));
        assertEquals("\u221E", plus.toString()); // the copies added to leave it alone
    }
}
