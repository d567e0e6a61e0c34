package app.math;

/** Two ints, first and second. */
public final class Pair {

    public final int first;
    public final int second;

    Pair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
