package app.math;

/**
 * A progression of ints from first to last (both included) in steps of step; a negative step counts
 * down.
 */
public final class Range {

    public final int first;
    public final int last;
    public final int step;

    Range(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }
}
