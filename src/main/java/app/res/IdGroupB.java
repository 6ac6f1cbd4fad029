/*
 * Holds two int constants, FIRST and SECOND, whose values differ by one.
 */
package app.res;

public final class IdGroupB {
    public static final int FIRST = 2131165623;
    public static final int SECOND = 2131165624;
}
