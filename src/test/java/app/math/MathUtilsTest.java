/*
 * Checks MathUtils' int, long and float comparisons and clamping, then a Range built from bounds,
 * given a step and reversed.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilsTest {

    @Test
    public void comparesAndClamps() {
        assertEquals(7, MathUtils.maxInt(7, -3));
        assertEquals(-3L, MathUtils.minLong(7L, -3L));
        // When one argument is NaN, maxFloat returns NaN rather than the other number.
        assertTrue(Float.isNaN(MathUtils.maxFloat(1f, Float.NaN)));
        assertEquals(10, MathUtils.clampInt(12, 0, 10));
        assertEquals(0L, MathUtils.clampLong(-5L, 0L, 10L));
        // Bounds given high before low are refused rather than swapped.
        assertThrows(IllegalArgumentException.class, () -> MathUtils.clampInt(5, 10, 0));
    }

    @Test
    public void stepsAndReversesRanges() {
        // 1, 5, 9: reversed it starts at the last value reached, not at 10
        Range range = MathUtils.reversed(MathUtils.withStep(MathUtils.ofDimensions(1, 10), 4));
        assertEquals(9, range.first);
        assertEquals(1, range.last);
        assertEquals(-4, range.step);
        // withStep keeps the direction of a reversed range: asked for 2 on a range stepping -4, it
        // gives -2.
        assertEquals(-2, MathUtils.withStep(range, 2).step);
        assertThrows(IllegalArgumentException.class, () -> MathUtils.withStep(range, 0));
    }
}
