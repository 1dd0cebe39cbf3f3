/*
 * Defines long bit masks, one bit per constant, that callers combine with | and test with &. Each
 * FLAG_n is bit n minus one, so FLAG_1 is 1 and FLAG_5 is 16; the numbering has gaps, and no
 * constant holds bits 13, 24 or 25.
 */
package unnamed;

/** The values FlagAliases names again (their owner is not in this checkout): each its own bit here. */
public final class BaseFlags {
    public static final long FLAG_1 = 1L << 0;
    public static final long FLAG_2 = 1L << 1;
    public static final long FLAG_3 = 1L << 2;
    public static final long FLAG_4 = 1L << 3;
    public static final long FLAG_5 = 1L << 4;
    public static final long FLAG_6 = 1L << 5;
    public static final long FLAG_7 = 1L << 6;
    public static final long FLAG_8 = 1L << 7;
    public static final long FLAG_9 = 1L << 8;
    public static final long FLAG_10 = 1L << 9;
    public static final long FLAG_11 = 1L << 10;
    public static final long FLAG_12 = 1L << 11;
    public static final long FLAG_13 = 1L << 12;
    public static final long FLAG_15 = 1L << 14;
    public static final long FLAG_16 = 1L << 15;
    public static final long FLAG_17 = 1L << 16;
    public static final long FLAG_18 = 1L << 17;
    public static final long FLAG_19 = 1L << 18;
    public static final long FLAG_20 = 1L << 19;
    public static final long FLAG_21 = 1L << 20;
    public static final long FLAG_22 = 1L << 21;
    public static final long FLAG_23 = 1L << 22;
    public static final long FLAG_24 = 1L << 23;
    public static final long FLAG_27 = 1L << 26;
    public static final long FLAG_28 = 1L << 27;
    public static final long FLAG_29 = 1L << 28;
    public static final long FLAG_30 = 1L << 29;
    public static final long FLAG_31 = 1L << 30;
    public static final long FLAG_32 = 1L << 31;
    /**
     * The shift starts from 1L because an int shift counts modulo 32: 1 << 32 would give 1 and
     * clash with FLAG_1, while 1L << 32 is 4294967296.
     */
    public static final long FLAG_33 = 1L << 32;
    public static final long FLAG_34 = 1L << 33;
    public static final long FLAG_35 = 1L << 34;
}
