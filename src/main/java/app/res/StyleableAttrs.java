/*
 * Pairs each int array of attribute ids with named index constants that give the position of an id
 * within that array. Each array lists its ids in ascending order, and every index constant equals
 * the position of one id in its own array, so inserting, removing or reordering an id shifts the
 * positions that follow it. Nothing here runs: all members are static final. The int index
 * constants are compile-time constants, so classes that use them build the numbers in and must be
 * recompiled when a value here changes.
 */
package app.res;

// Attribute id arrays, each followed by the indexes of its attributes.
public final class StyleableAttrs {
    /**
     * The index constants follow array order. If an id were inserted at the front, 2130969189
     * would move to position 2 while STYLEABLE_01_ATTR_1 would still say 1.
     */
    public static final int[] STYLEABLE_01 = new int[]{2130969188, 2130969189};
    public static final int STYLEABLE_01_ATTR_0 = 0;
    public static final int STYLEABLE_01_ATTR_1 = 1;

    /**
     * Nine ids at positions 0 to 8. Position 0 (16843065) has no named index, so the constants
     * below cover only the last eight ids.
     */
    public static final int[] STYLEABLE_02 = new int[]{16843065, 2130969044, 2130969078, 2130969274, 2130969435,
            2130969437, 2130969633, 2130969636, 2130969638};
    /**
     * STYLEABLE_02[STYLEABLE_02_ATTR_1] is 2130969044, the first id after the unnamed position 0.
     */
    public static final int STYLEABLE_02_ATTR_1 = 1;
    public static final int STYLEABLE_02_ATTR_2 = 2;
    public static final int STYLEABLE_02_ATTR_3 = 3;
    public static final int STYLEABLE_02_ATTR_4 = 4;
    public static final int STYLEABLE_02_ATTR_5 = 5;
    public static final int STYLEABLE_02_ATTR_6 = 6;
    public static final int STYLEABLE_02_ATTR_7 = 7;
    public static final int STYLEABLE_02_ATTR_8 = 8;

    /**
     * Eighteen ids at positions 0 to 17. The named indexes stop at 16, so the last id, 2130969432,
     * has no constant of its own.
     */
    public static final int[] STYLEABLE_03 = new int[]{16843039, 16843840, 2130968660, 2130968673, 2130968674,
            2130968675, 2130968676, 2130968677, 2130968679, 2130968680, 2130968681, 2130969034, 2130969335,
            2130969337, 2130969338, 2130969341, 2130969429, 2130969432};
    /**
     * Index 0 selects 16843039. The same id opens STYLEABLE_28 and sits at index 4 of
     * STYLEABLE_04, so its index depends on which array it is taken from.
     */
    public static final int STYLEABLE_03_ATTR_0 = 0;
    public static final int STYLEABLE_03_ATTR_1 = 1;
    public static final int STYLEABLE_03_ATTR_2 = 2;
    public static final int STYLEABLE_03_ATTR_3 = 3;
    public static final int STYLEABLE_03_ATTR_4 = 4;
    public static final int STYLEABLE_03_ATTR_5 = 5;
    public static final int STYLEABLE_03_ATTR_6 = 6;
    public static final int STYLEABLE_03_ATTR_7 = 7;
    public static final int STYLEABLE_03_ATTR_8 = 8;
    public static final int STYLEABLE_03_ATTR_9 = 9;
    public static final int STYLEABLE_03_ATTR_10 = 10;
    public static final int STYLEABLE_03_ATTR_11 = 11;
    public static final int STYLEABLE_03_ATTR_12 = 12;
    public static final int STYLEABLE_03_ATTR_13 = 13;
    public static final int STYLEABLE_03_ATTR_14 = 14;
    public static final int STYLEABLE_03_ATTR_15 = 15;
    /**
     * Index 16 selects 2130969429. The same id is at index 0 of STYLEABLE_21.
     */
    public static final int STYLEABLE_03_ATTR_16 = 16;

    /**
     * Forty-two ids at positions 0 to 41. The seven smaller ids come first and the larger ones
     * follow, which keeps the array ascending. Every position has a named index except 38, which
     * holds 2130969432.
     */
    public static final int[] STYLEABLE_04 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968740, 2130968741, 2130968744, 2130968745, 2130968747, 2130968748, 2130968749,
            2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968762,
            2130968763, 2130968764, 2130968766, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789,
            2130968790, 2130968791, 2130968964, 2130969045, 2130969059, 2130969063, 2130969400, 2130969429,
            2130969432, 2130969439, 2130969569, 2130969578};
    public static final int STYLEABLE_04_ATTR_0 = 0;
    public static final int STYLEABLE_04_ATTR_1 = 1;
    public static final int STYLEABLE_04_ATTR_2 = 2;
    public static final int STYLEABLE_04_ATTR_3 = 3;
    public static final int STYLEABLE_04_ATTR_4 = 4;
    public static final int STYLEABLE_04_ATTR_5 = 5;
    public static final int STYLEABLE_04_ATTR_6 = 6;
    public static final int STYLEABLE_04_ATTR_7 = 7;
    public static final int STYLEABLE_04_ATTR_8 = 8;
    public static final int STYLEABLE_04_ATTR_9 = 9;
    public static final int STYLEABLE_04_ATTR_10 = 10;
    public static final int STYLEABLE_04_ATTR_11 = 11;
    public static final int STYLEABLE_04_ATTR_12 = 12;
    public static final int STYLEABLE_04_ATTR_13 = 13;
    public static final int STYLEABLE_04_ATTR_14 = 14;
    public static final int STYLEABLE_04_ATTR_15 = 15;
    public static final int STYLEABLE_04_ATTR_16 = 16;
    public static final int STYLEABLE_04_ATTR_17 = 17;
    public static final int STYLEABLE_04_ATTR_18 = 18;
    public static final int STYLEABLE_04_ATTR_19 = 19;
    public static final int STYLEABLE_04_ATTR_20 = 20;
    public static final int STYLEABLE_04_ATTR_21 = 21;
    public static final int STYLEABLE_04_ATTR_22 = 22;
    public static final int STYLEABLE_04_ATTR_23 = 23;
    public static final int STYLEABLE_04_ATTR_24 = 24;
    public static final int STYLEABLE_04_ATTR_25 = 25;
    public static final int STYLEABLE_04_ATTR_26 = 26;
    public static final int STYLEABLE_04_ATTR_27 = 27;
    public static final int STYLEABLE_04_ATTR_28 = 28;
    public static final int STYLEABLE_04_ATTR_29 = 29;
    public static final int STYLEABLE_04_ATTR_30 = 30;
    public static final int STYLEABLE_04_ATTR_31 = 31;
    public static final int STYLEABLE_04_ATTR_32 = 32;
    public static final int STYLEABLE_04_ATTR_33 = 33;
    public static final int STYLEABLE_04_ATTR_34 = 34;
    public static final int STYLEABLE_04_ATTR_35 = 35;
    public static final int STYLEABLE_04_ATTR_36 = 36;
    /**
     * Index 37 selects 2130969429. The next constant jumps to 39 because position 38 has no name.
     */
    public static final int STYLEABLE_04_ATTR_37 = 37;
    public static final int STYLEABLE_04_ATTR_39 = 39;
    public static final int STYLEABLE_04_ATTR_40 = 40;
    /**
     * Index 41 is the last position and selects 2130969578. An id appended after it would sit at
     * 42 and would need a new constant.
     */
    public static final int STYLEABLE_04_ATTR_41 = 41;

    /**
     * Seven ids with every position from 0 to 6 named. 2130969426 and 2130969456 at positions 4
     * and 6 also appear in STYLEABLE_16 at positions 1 and 2, so an index from one of these arrays
     * cannot be used on the other.
     */
    public static final int[] STYLEABLE_05 = new int[]{2130968739, 2130968758, 2130968759, 2130968760, 2130969426,
            2130969455, 2130969456};
    public static final int STYLEABLE_05_ATTR_0 = 0;
    public static final int STYLEABLE_05_ATTR_1 = 1;
    public static final int STYLEABLE_05_ATTR_2 = 2;
    public static final int STYLEABLE_05_ATTR_3 = 3;
    public static final int STYLEABLE_05_ATTR_4 = 4;
    public static final int STYLEABLE_05_ATTR_5 = 5;
    public static final int STYLEABLE_05_ATTR_6 = 6;

    /**
     * Two ids. STYLEABLE_06_ATTR_1 is 1 only because 2130968784 follows 2130968781 in ascending
     * order.
     */
    public static final int[] STYLEABLE_06 = new int[]{2130968781, 2130968784};
    public static final int STYLEABLE_06_ATTR_0 = 0;
    public static final int STYLEABLE_06_ATTR_1 = 1;

    /**
     * Three ids. 2130969255 is at position 1 here and is the only id of STYLEABLE_25, where its
     * index is 0.
     */
    public static final int[] STYLEABLE_07 = new int[]{2130968782, 2130969255, 2130969427};
    public static final int STYLEABLE_07_ATTR_0 = 0;
    public static final int STYLEABLE_07_ATTR_1 = 1;
    public static final int STYLEABLE_07_ATTR_2 = 2;

    /**
     * Two ids. The first, 2130968671, is also the single id of STYLEABLE_10, so both arrays give
     * that id index 0.
     */
    public static final int[] STYLEABLE_08 = new int[]{2130968671, 2130968672};
    public static final int STYLEABLE_08_ATTR_0 = 0;
    public static final int STYLEABLE_08_ATTR_1 = 1;

    /**
     * Seventeen ids at positions 0 to 16. Positions 13 and 14 (2130969429 and 2130969432) have no
     * named index, so the constants run from 0 to 12 and then jump to 15 and 16.
     */
    public static final int[] STYLEABLE_09 = new int[]{16842766, 2130968660, 2130968661, 2130968685, 2130968952,
            2130968964, 2130968990, 2130968991, 2130969045, 2130969057, 2130969265, 2130969374, 2130969400,
            2130969429, 2130969432, 2130969439, 2130969656};
    /**
     * Index 0 selects 16842766, which also opens STYLEABLE_32.
     */
    public static final int STYLEABLE_09_ATTR_0 = 0;
    public static final int STYLEABLE_09_ATTR_1 = 1;
    public static final int STYLEABLE_09_ATTR_2 = 2;
    public static final int STYLEABLE_09_ATTR_3 = 3;
    public static final int STYLEABLE_09_ATTR_4 = 4;
    public static final int STYLEABLE_09_ATTR_5 = 5;
    public static final int STYLEABLE_09_ATTR_6 = 6;
    public static final int STYLEABLE_09_ATTR_7 = 7;
    public static final int STYLEABLE_09_ATTR_8 = 8;
    public static final int STYLEABLE_09_ATTR_9 = 9;
    public static final int STYLEABLE_09_ATTR_10 = 10;
    public static final int STYLEABLE_09_ATTR_11 = 11;
    public static final int STYLEABLE_09_ATTR_12 = 12;
    /**
     * Index 15 selects 2130969439. It lies three places after STYLEABLE_09_ATTR_12 because two
     * unnamed positions sit in between.
     */
    public static final int STYLEABLE_09_ATTR_15 = 15;
    public static final int STYLEABLE_09_ATTR_16 = 16;

    /**
     * A single id, so 0 is its only valid index. Any larger index falls outside the array and
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_10 = new int[]{2130968671};
    public static final int STYLEABLE_10_ATTR_0 = 0;

    public static final int[] STYLEABLE_11 = new int[]{2130969104, 2130969195};
    public static final int STYLEABLE_11_ATTR_0 = 0;
    public static final int STYLEABLE_11_ATTR_1 = 1;

    /**
     * Two of the smaller ids come first and 2130969031 comes last, which is why
     * STYLEABLE_12_ATTR_2 is 2.
     */
    public static final int[] STYLEABLE_12 = new int[]{16843017, 16843264, 2130969031};
    public static final int STYLEABLE_12_ATTR_0 = 0;
    public static final int STYLEABLE_12_ATTR_1 = 1;
    public static final int STYLEABLE_12_ATTR_2 = 2;

    public static final int[] STYLEABLE_13 = new int[]{2130969076, 2130969080};
    public static final int STYLEABLE_13_ATTR_0 = 0;
    public static final int STYLEABLE_13_ATTR_1 = 1;

    /**
     * One id at index 0, as in STYLEABLE_10, STYLEABLE_25, STYLEABLE_26, STYLEABLE_29 and
     * STYLEABLE_31.
     */
    public static final int[] STYLEABLE_14 = new int[]{16843296};
    public static final int STYLEABLE_14_ATTR_0 = 0;

    /**
     * Twenty-one ids at positions 0 to 20. Positions 17 and 18 (2130969429 and 2130969432) are
     * unnamed, so the constants skip from 16 to 19.
     */
    public static final int[] STYLEABLE_15 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968660, 2130968661, 2130968855, 2130968952, 2130969058, 2130969060, 2130969061, 2130969062,
            2130969064, 2130969065, 2130969400, 2130969429, 2130969432, 2130969489, 2130969490};
    public static final int STYLEABLE_15_ATTR_0 = 0;
    /**
     * Positions 1 to 4 hold 16843191 to 16843194. The same four ids open STYLEABLE_18 at positions
     * 0 to 3, so the indexes for them in the two arrays differ by one.
     */
    public static final int STYLEABLE_15_ATTR_1 = 1;
    public static final int STYLEABLE_15_ATTR_2 = 2;
    public static final int STYLEABLE_15_ATTR_3 = 3;
    public static final int STYLEABLE_15_ATTR_4 = 4;
    public static final int STYLEABLE_15_ATTR_5 = 5;
    public static final int STYLEABLE_15_ATTR_6 = 6;
    public static final int STYLEABLE_15_ATTR_7 = 7;
    public static final int STYLEABLE_15_ATTR_8 = 8;
    public static final int STYLEABLE_15_ATTR_9 = 9;
    public static final int STYLEABLE_15_ATTR_10 = 10;
    public static final int STYLEABLE_15_ATTR_11 = 11;
    public static final int STYLEABLE_15_ATTR_12 = 12;
    public static final int STYLEABLE_15_ATTR_13 = 13;
    public static final int STYLEABLE_15_ATTR_14 = 14;
    public static final int STYLEABLE_15_ATTR_15 = 15;
    public static final int STYLEABLE_15_ATTR_16 = 16;
    public static final int STYLEABLE_15_ATTR_19 = 19;
    public static final int STYLEABLE_15_ATTR_20 = 20;

    /**
     * Three ids, two of which are shared with STYLEABLE_05. Here 2130969426 is at index 1, while
     * in STYLEABLE_05 it is at index 4.
     */
    public static final int[] STYLEABLE_16 = new int[]{2130968738, 2130969426, 2130969456};
    public static final int STYLEABLE_16_ATTR_0 = 0;
    public static final int STYLEABLE_16_ATTR_1 = 1;
    public static final int STYLEABLE_16_ATTR_2 = 2;

    /**
     * Ten ids at positions 0 to 9. Position 0 (16843277) and position 5 (2130969322) have no named
     * index, so the constants are 1 to 4 and 6 to 9.
     */
    public static final int[] STYLEABLE_17 = new int[]{16843277, 2130968913, 2130968914, 2130968915, 2130968916,
            2130969322, 2130969384, 2130969686, 2130969687, 2130969688};
    public static final int STYLEABLE_17_ATTR_1 = 1;
    public static final int STYLEABLE_17_ATTR_2 = 2;
    public static final int STYLEABLE_17_ATTR_3 = 3;
    public static final int STYLEABLE_17_ATTR_4 = 4;
    /**
     * Index 6 selects 2130969384. It follows index 4 because position 5 has no name.
     */
    public static final int STYLEABLE_17_ATTR_6 = 6;
    public static final int STYLEABLE_17_ATTR_7 = 7;
    public static final int STYLEABLE_17_ATTR_8 = 8;
    public static final int STYLEABLE_17_ATTR_9 = 9;

    /**
     * Ten ids with every position from 0 to 9 named.
     */
    public static final int[] STYLEABLE_18 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969088,
            2130969097, 2130969098, 2130969105, 2130969106, 2130969110};
    /**
     * Index 0 selects 16843191, which sits at index 1 of STYLEABLE_15.
     */
    public static final int STYLEABLE_18_ATTR_0 = 0;
    public static final int STYLEABLE_18_ATTR_1 = 1;
    public static final int STYLEABLE_18_ATTR_2 = 2;
    public static final int STYLEABLE_18_ATTR_3 = 3;
    /**
     * Index 4 selects 2130969088, the first larger id after the four that are shared with
     * STYLEABLE_15.
     */
    public static final int STYLEABLE_18_ATTR_4 = 4;
    public static final int STYLEABLE_18_ATTR_5 = 5;
    public static final int STYLEABLE_18_ATTR_6 = 6;
    public static final int STYLEABLE_18_ATTR_7 = 7;
    public static final int STYLEABLE_18_ATTR_8 = 8;
    public static final int STYLEABLE_18_ATTR_9 = 9;

    /**
     * Holds the same two ids in the same order as STYLEABLE_20, so both have identical index
     * values. Each new int[] still creates a separate array object.
     */
    public static final int[] STYLEABLE_19 = new int[]{2130968716, 2130969657};
    public static final int STYLEABLE_19_ATTR_0 = 0;
    public static final int STYLEABLE_19_ATTR_1 = 1;

    public static final int[] STYLEABLE_20 = new int[]{2130968716, 2130969657};
    public static final int STYLEABLE_20_ATTR_0 = 0;
    public static final int STYLEABLE_20_ATTR_1 = 1;

    /**
     * Holds only the pair 2130969429 and 2130969432, and both are named here. The same pair also
     * sits in STYLEABLE_03, 04, 09, 15 and 32, where at least one of the two has no named index.
     */
    public static final int[] STYLEABLE_21 = new int[]{2130969429, 2130969432};
    public static final int STYLEABLE_21_ATTR_0 = 0;
    public static final int STYLEABLE_21_ATTR_1 = 1;

    /**
     * Differs from STYLEABLE_23 only at position 0 (16843958 here, 16842804 there). Positions 1
     * and 2 hold the same ids in both arrays, so those index values match.
     */
    public static final int[] STYLEABLE_22 = new int[]{16843958, 16844159, 2130969194};
    public static final int STYLEABLE_22_ATTR_0 = 0;
    public static final int STYLEABLE_22_ATTR_1 = 1;
    public static final int STYLEABLE_22_ATTR_2 = 2;

    public static final int[] STYLEABLE_23 = new int[]{16842804, 16844159, 2130969194};
    public static final int STYLEABLE_23_ATTR_0 = 0;
    public static final int STYLEABLE_23_ATTR_1 = 1;
    public static final int STYLEABLE_23_ATTR_2 = 2;

    public static final int[] STYLEABLE_24 = new int[]{2130969316, 2130969494, 2130969609};
    public static final int STYLEABLE_24_ATTR_0 = 0;
    public static final int STYLEABLE_24_ATTR_1 = 1;
    public static final int STYLEABLE_24_ATTR_2 = 2;

    public static final int[] STYLEABLE_25 = new int[]{2130969255};
    public static final int STYLEABLE_25_ATTR_0 = 0;

    public static final int[] STYLEABLE_26 = new int[]{2130968678};
    public static final int STYLEABLE_26_ATTR_0 = 0;

    /**
     * Ten ids from 2130968850 to 2130968860. 2130968855 falls in that range but is not listed here
     * (it appears in STYLEABLE_15), so position 5 holds 2130968856.
     */
    public static final int[] STYLEABLE_27 = new int[]{2130968850, 2130968851, 2130968852, 2130968853, 2130968854,
            2130968856, 2130968857, 2130968858, 2130968859, 2130968860};
    public static final int STYLEABLE_27_ATTR_0 = 0;
    public static final int STYLEABLE_27_ATTR_1 = 1;
    public static final int STYLEABLE_27_ATTR_2 = 2;
    public static final int STYLEABLE_27_ATTR_3 = 3;
    public static final int STYLEABLE_27_ATTR_4 = 4;
    public static final int STYLEABLE_27_ATTR_5 = 5;
    public static final int STYLEABLE_27_ATTR_6 = 6;
    public static final int STYLEABLE_27_ATTR_7 = 7;
    public static final int STYLEABLE_27_ATTR_8 = 8;
    public static final int STYLEABLE_27_ATTR_9 = 9;

    /**
     * Eight ids: one smaller id first, then seven larger ones. Every position from 0 to 7 is
     * named.
     */
    public static final int[] STYLEABLE_28 = new int[]{16843039, 2130968615, 2130968633, 2130968657, 2130968660,
            2130968661, 2130968952, 2130969261};
    public static final int STYLEABLE_28_ATTR_0 = 0;
    public static final int STYLEABLE_28_ATTR_1 = 1;
    public static final int STYLEABLE_28_ATTR_2 = 2;
    public static final int STYLEABLE_28_ATTR_3 = 3;
    public static final int STYLEABLE_28_ATTR_4 = 4;
    public static final int STYLEABLE_28_ATTR_5 = 5;
    public static final int STYLEABLE_28_ATTR_6 = 6;
    public static final int STYLEABLE_28_ATTR_7 = 7;

    /**
     * Its single id, 2130969657, is also the second id of STYLEABLE_19 and STYLEABLE_20, where its
     * index is 1.
     */
    public static final int[] STYLEABLE_29 = new int[]{2130969657};
    public static final int STYLEABLE_29_ATTR_0 = 0;

    /**
     * Sixteen ids at positions 0 to 15. Position 11 (16844165), position 13 (2130969028) and
     * position 15 (2130969573) have no named index.
     */
    public static final int[] STYLEABLE_30 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969019, 2130969028, 2130969539,
            2130969573};
    public static final int STYLEABLE_30_ATTR_0 = 0;
    public static final int STYLEABLE_30_ATTR_1 = 1;
    public static final int STYLEABLE_30_ATTR_2 = 2;
    public static final int STYLEABLE_30_ATTR_3 = 3;
    public static final int STYLEABLE_30_ATTR_4 = 4;
    public static final int STYLEABLE_30_ATTR_5 = 5;
    public static final int STYLEABLE_30_ATTR_6 = 6;
    public static final int STYLEABLE_30_ATTR_7 = 7;
    public static final int STYLEABLE_30_ATTR_8 = 8;
    public static final int STYLEABLE_30_ATTR_9 = 9;
    public static final int STYLEABLE_30_ATTR_10 = 10;
    /**
     * Index 12 selects 2130969019, the first of the larger ids. The next constant is 14, which
     * selects 2130969539.
     */
    public static final int STYLEABLE_30_ATTR_12 = 12;
    public static final int STYLEABLE_30_ATTR_14 = 14;

    public static final int[] STYLEABLE_31 = new int[]{2130969571};
    public static final int STYLEABLE_31_ATTR_0 = 0;

    /**
     * Sixty-five ids at positions 0 to 64, the largest array here. Only positions 55 and 56
     * (2130969429 and 2130969432) lack a named index, so the constants run from 0 to 54 and then
     * from 57 to 64.
     */
    public static final int[] STYLEABLE_32 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088,
            2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698,
            2130968699, 2130968700, 2130968701, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865,
            2130968866, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968965,
            2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968974, 2130969040,
            2130969041, 2130969042, 2130969043, 2130969050, 2130969051, 2130969052, 2130969053, 2130969345,
            2130969346, 2130969347, 2130969348, 2130969349, 2130969358, 2130969359, 2130969360, 2130969370,
            2130969371, 2130969372, 2130969429, 2130969432, 2130969475, 2130969476, 2130969477, 2130969478,
            2130969479, 2130969498, 2130969499, 2130969500};
    /**
     * The first five positions hold the smaller ids, 16842766 to 16843088. The larger ids start at
     * index 5 with 2130968691.
     */
    public static final int STYLEABLE_32_ATTR_0 = 0;
    public static final int STYLEABLE_32_ATTR_1 = 1;
    public static final int STYLEABLE_32_ATTR_2 = 2;
    public static final int STYLEABLE_32_ATTR_3 = 3;
    public static final int STYLEABLE_32_ATTR_4 = 4;
    public static final int STYLEABLE_32_ATTR_5 = 5;
    public static final int STYLEABLE_32_ATTR_6 = 6;
    public static final int STYLEABLE_32_ATTR_7 = 7;
    public static final int STYLEABLE_32_ATTR_8 = 8;
    public static final int STYLEABLE_32_ATTR_9 = 9;
    public static final int STYLEABLE_32_ATTR_10 = 10;
    public static final int STYLEABLE_32_ATTR_11 = 11;
    public static final int STYLEABLE_32_ATTR_12 = 12;
    public static final int STYLEABLE_32_ATTR_13 = 13;
    public static final int STYLEABLE_32_ATTR_14 = 14;
    public static final int STYLEABLE_32_ATTR_15 = 15;
    public static final int STYLEABLE_32_ATTR_16 = 16;
    public static final int STYLEABLE_32_ATTR_17 = 17;
    public static final int STYLEABLE_32_ATTR_18 = 18;
    public static final int STYLEABLE_32_ATTR_19 = 19;
    public static final int STYLEABLE_32_ATTR_20 = 20;
    public static final int STYLEABLE_32_ATTR_21 = 21;
    public static final int STYLEABLE_32_ATTR_22 = 22;
    public static final int STYLEABLE_32_ATTR_23 = 23;
    public static final int STYLEABLE_32_ATTR_24 = 24;
    public static final int STYLEABLE_32_ATTR_25 = 25;
    public static final int STYLEABLE_32_ATTR_26 = 26;
    public static final int STYLEABLE_32_ATTR_27 = 27;
    public static final int STYLEABLE_32_ATTR_28 = 28;
    public static final int STYLEABLE_32_ATTR_29 = 29;
    public static final int STYLEABLE_32_ATTR_30 = 30;
    public static final int STYLEABLE_32_ATTR_31 = 31;
    public static final int STYLEABLE_32_ATTR_32 = 32;
    public static final int STYLEABLE_32_ATTR_33 = 33;
    public static final int STYLEABLE_32_ATTR_34 = 34;
    public static final int STYLEABLE_32_ATTR_35 = 35;
    public static final int STYLEABLE_32_ATTR_36 = 36;
    public static final int STYLEABLE_32_ATTR_37 = 37;
    public static final int STYLEABLE_32_ATTR_38 = 38;
    public static final int STYLEABLE_32_ATTR_39 = 39;
    public static final int STYLEABLE_32_ATTR_40 = 40;
    public static final int STYLEABLE_32_ATTR_41 = 41;
    public static final int STYLEABLE_32_ATTR_42 = 42;
    public static final int STYLEABLE_32_ATTR_43 = 43;
    public static final int STYLEABLE_32_ATTR_44 = 44;
    public static final int STYLEABLE_32_ATTR_45 = 45;
    public static final int STYLEABLE_32_ATTR_46 = 46;
    public static final int STYLEABLE_32_ATTR_47 = 47;
    public static final int STYLEABLE_32_ATTR_48 = 48;
    public static final int STYLEABLE_32_ATTR_49 = 49;
    public static final int STYLEABLE_32_ATTR_50 = 50;
    public static final int STYLEABLE_32_ATTR_51 = 51;
    public static final int STYLEABLE_32_ATTR_52 = 52;
    public static final int STYLEABLE_32_ATTR_53 = 53;
    public static final int STYLEABLE_32_ATTR_54 = 54;
    /**
     * Index 57 selects 2130969475, the id right after the unnamed pair at positions 55 and 56.
     */
    public static final int STYLEABLE_32_ATTR_57 = 57;
    public static final int STYLEABLE_32_ATTR_58 = 58;
    public static final int STYLEABLE_32_ATTR_59 = 59;
    public static final int STYLEABLE_32_ATTR_60 = 60;
    public static final int STYLEABLE_32_ATTR_61 = 61;
    public static final int STYLEABLE_32_ATTR_62 = 62;
    public static final int STYLEABLE_32_ATTR_63 = 63;
    /**
     * Index 64 selects 2130969500, the last id, which makes the array length 65.
     */
    public static final int STYLEABLE_32_ATTR_64 = 64;

    /**
     * Three ids, all named. The first, 16842804, also sits at index 0 of STYLEABLE_04 and
     * STYLEABLE_23.
     */
    public static final int[] STYLEABLE_33 = new int[]{16842804, 2130968962, 2130968963};
    public static final int STYLEABLE_33_ATTR_0 = 0;
    public static final int STYLEABLE_33_ATTR_1 = 1;
    public static final int STYLEABLE_33_ATTR_2 = 2;
}
