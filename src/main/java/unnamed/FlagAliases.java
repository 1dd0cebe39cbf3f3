/*
 * Republishes the long flag constants of BaseFlags under the same FLAG_n names, so callers can
 * read them through this abstract class instead. Most entries copy the BaseFlags field with the
 * same number. Three of them, FLAG_14, FLAG_25 and FLAG_26, instead copy an earlier entry of this
 * class.
 */
package unnamed;

/**
 * Holds only constants, so it is abstract and never instantiated or subclassed within this code.
 */
public abstract class FlagAliases {
    public static final long FLAG_1 = BaseFlags.FLAG_1;
    public static final long FLAG_2 = BaseFlags.FLAG_2;
    public static final long FLAG_3 = BaseFlags.FLAG_3;
    public static final long FLAG_4 = BaseFlags.FLAG_4;
    public static final long FLAG_5 = BaseFlags.FLAG_5;
    public static final long FLAG_6 = BaseFlags.FLAG_6;
    public static final long FLAG_7 = BaseFlags.FLAG_7;
    public static final long FLAG_8 = BaseFlags.FLAG_8;
    public static final long FLAG_9 = BaseFlags.FLAG_9;
    public static final long FLAG_10 = BaseFlags.FLAG_10;
    public static final long FLAG_11 = BaseFlags.FLAG_11;
    public static final long FLAG_12 = BaseFlags.FLAG_12;
    public static final long FLAG_13 = BaseFlags.FLAG_13;
    /**
     * FLAG_14 does not read BaseFlags.FLAG_14; it holds the same bits as FLAG_7, so a mask test
     * against either name gives the same result.
     */
    public static final long FLAG_14 = FLAG_7;
    public static final long FLAG_15 = BaseFlags.FLAG_15;
    public static final long FLAG_16 = BaseFlags.FLAG_16;
    public static final long FLAG_17 = BaseFlags.FLAG_17;
    public static final long FLAG_18 = BaseFlags.FLAG_18;
    public static final long FLAG_19 = BaseFlags.FLAG_19;
    public static final long FLAG_20 = BaseFlags.FLAG_20;
    public static final long FLAG_21 = BaseFlags.FLAG_21;
    public static final long FLAG_22 = BaseFlags.FLAG_22;
    public static final long FLAG_23 = BaseFlags.FLAG_23;
    public static final long FLAG_24 = BaseFlags.FLAG_24;
    /**
     * FLAG_25 copies FLAG_1, and FLAG_26 copies FLAG_25, so all three names hold the one value
     * from BaseFlags.FLAG_1.
     */
    public static final long FLAG_25 = FLAG_1;
    public static final long FLAG_26 = FLAG_25;
    public static final long FLAG_27 = BaseFlags.FLAG_27;
    public static final long FLAG_28 = BaseFlags.FLAG_28;
    public static final long FLAG_29 = BaseFlags.FLAG_29;
    public static final long FLAG_30 = BaseFlags.FLAG_30;
    public static final long FLAG_31 = BaseFlags.FLAG_31;
    public static final long FLAG_32 = BaseFlags.FLAG_32;
    public static final long FLAG_33 = BaseFlags.FLAG_33;
    public static final long FLAG_34 = BaseFlags.FLAG_34;
    public static final long FLAG_35 = BaseFlags.FLAG_35;
}
