/*
 * Holds two int constants, FIRST and SECOND, whose values differ by one.
 */
package app.res;

public final class IdGroupC {
    public static final int FIRST = 2131231036;
    public static final int SECOND = 2131231037;
}
