package app.math;

/**
 * Maximum, minimum and clamping of numbers, and the {@link Range} and {@link Pair} values.
 * max and min follow {@link Math}: a NaN argument gives NaN, and -0.0f is less than 0.0f.
 */
public class MathCore {

    public static float maxFloat(float a, float b) {
        return Math.max(a, b);
    }

    public static int maxInt(int a, int b) {
        return Math.max(a, b);
    }

    public static long maxLong(long a, long b) {
        return Math.max(a, b);
    }

    public static int minInt(int a, int b) {
        return Math.min(a, b);
    }

    public static long minLong(long a, long b) {
        return Math.min(a, b);
    }

    /** Throws IllegalArgumentException when min is greater than max: no value lies between them. */
    public static int clampInt(int value, int min, int max) {
        return (int) clampLong(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot clamp to an empty range: max " + max + " is less than min " + min);
        }
        return Math.min(Math.max(value, min), max);
    }

    /** The range from width to height, counting up in steps of 1. */
    public static Range ofDimensions(int width, int height) {
        return new Range(width, height, 1);
    }

    /** The same values in the opposite order. */
    public static Range reversed(Range range) {
        return new Range(range.last, range.first, -range.step);
    }

    /**
     * From the same first value, in steps of step (positive) in the range's own direction, to the last
     * value that those steps reach, so that reversed starts there.
     */
    public static Range withStep(Range range, int step) {
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step);
        }
        int signed = range.step > 0 ? step : -step;
        return new Range(range.first, range.first + (range.last - range.first) / signed * signed, signed);
    }

    public static Pair newPair(int f, int s) {
        return new Pair(f, s);
    }
}
