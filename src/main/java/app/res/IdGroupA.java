/*
 * Holds two int constants, FIRST and SECOND, whose values differ by one.
 */
package app.res;

public final class IdGroupA {
    public static final int FIRST = 2131099890;
    public static final int SECOND = 2131099891;
}
