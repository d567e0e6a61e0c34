/*
 * Gives static access to a set of max, min, clamp, range and pair helpers. Each method passes its
 * arguments unchanged to the same-named static method of MathCore and returns that result. The
 * class keeps no state of its own, so any rule about argument order, bounds or ranges is set by
 * MathCore.
 */
package app.math;

/**
 * Static entry points that delegate to {@link MathCore}.
 */
public final class MathUtils extends MathCore {

    public static float maxFloat(float a, float b) {
        return MathCore.maxFloat(a, b);
    }

    public static int maxInt(int a, int b) {
        return MathCore.maxInt(a, b);
    }

    public static long maxLong(long a, long b) {
        return MathCore.maxLong(a, b);
    }

    public static int minInt(int a, int b) {
        return MathCore.minInt(a, b);
    }

    public static long minLong(long a, long b) {
        return MathCore.minLong(a, b);
    }


    public static int clampInt(int value, int min, int max) {
        return MathCore.clampInt(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return MathCore.clampLong(value, min, max);
    }

    public static Range ofDimensions(int width, int height) {
        return MathCore.ofDimensions(width, height);
    }

    public static Range reversed(Range range) {
        return MathCore.reversed(range);
    }

    public static Range withStep(Range range, int step) {
        return MathCore.withStep(range, step);
    }

    public static Pair newPair(int f, int s) {
        return MathCore.newPair(f, s);
    }

}
