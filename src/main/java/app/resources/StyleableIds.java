/*
 * Holds constant tables: int arrays of attribute ids, each listed in ascending order, and int
 * index constants that give positions inside such arrays. No logic runs here; the arrays are built
 * once when the class is first loaded, while each index constant is a compile-time constant that
 * the compiler copies into every class that reads it. An index only has meaning against the
 * position order of its array, so inserting, removing or reordering an id must go together with
 * updating the matching indices, and code that reads the indices must then be recompiled.
 */
package app.resources;

/**
 * Attribute id arrays for styled views and the attribute indices into them.
 */
public final class StyleableIds {

    /**
     * Twenty-nine ids, so indices 0 to 28 are valid. Five of the six entries of idse also appear
     * here, all except 2130903334, and several, such as the run 2130903401 to 2130903406, recur in
     * idso3. The shared ids sit at different positions in each array, so an index that is right
     * for one array does not carry over to another.
     */
    public static final int[] idsa = {
        2130903207,
        2130903214,
        2130903215,
        2130903401,
        2130903402,
        2130903403,
        2130903404,
        2130903405,
        2130903406,
        2130903454,
        2130903475,
        2130903476,
        2130903506,
        2130903606,
        2130903612,
        2130903619,
        2130903620,
        2130903623,
        2130903641,
        2130903667,
        2130903786,
        2130903857,
        2130903914,
        2130903923,
        2130903924,
        2130904081,
        2130904084,
        2130904181,
        2130904192
    };
    /**
     * One entry, so only index 0 is valid. The same id opens idss1, but each array initializer
     * builds its own object, and a write to one array is not seen through the other.
     */
    public static final int[] idsb = {
        16842931
    };
    /**
     * Single entry; the same id also sits inside idsE0, idsF0 and idsH0.
     */
    public static final int[] idsc = {
        16843071
    };
    /**
     * Zero-length array: any index read throws ArrayIndexOutOfBoundsException, and a loop over it
     * runs no times.
     */
    public static final int[] idsd = {
        
    };
    /**
     * Six ids; all except 2130903334 are also in idsa, where 2130904084 is at position 26 rather
     * than 4.
     */
    public static final int[] idse = {
        2130903207,
        2130903214,
        2130903334,
        2130903606,
        2130904084,
        2130904192
    };
    /**
     * Two entries, so the valid indices are 0 and 1.
     */
    public static final int[] idsf = {
        2130903526,
        2130903642
    };
    /**
     * Eight ids: one 8-digit value first, then seven 10-digit values, which is where ascending
     * order places them.
     */
    public static final int[] idsg = {
        16842994,
        2130903274,
        2130903275,
        2130903771,
        2130903772,
        2130903854,
        2130904040,
        2130904043
    };
    /**
     * Six 8-digit ids, the same values in the same order as idsc3; the two are separate arrays, so
     * a write to an element of one is not seen through the other.
     */
    public static final int[] idsh = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    /**
     * Two entries; 16843161 also appears in idsj and as the sole entry of idsd3.
     */
    public static final int[] idsi = {
        16842960,
        16843161
    };
    /**
     * Four entries; the first equals the last entry of idsi.
     */
    public static final int[] idsj = {
        16843161,
        16843849,
        16843850,
        16843851
    };
    /**
     * One entry; only index 0 is valid.
     */
    public static final int[] idsk = {
        2130903474
    };
    /**
     * Also zero-length, like idsd, and also its own object.
     */
    public static final int[] idsm = {
        
    };
    /**
     * Four entries: one 8-digit id followed by three 10-digit ids.
     */
    public static final int[] idsn = {
        16843033,
        2130904058,
        2130904177,
        2130904178
    };
    /**
     * Same shape as idsn, one 8-digit id then three 10-digit ids, here the consecutive values
     * 2130904173 to 2130904175.
     */
    public static final int[] idso = {
        16843074,
        2130904173,
        2130904174,
        2130904175
    };
    /**
     * Seven ids, all 8-digit; the first, 16842804, is also the first entry of idsq.
     */
    public static final int[] idsp = {
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };
    /**
     * Twenty-two ids, so valid indices run 0 to 21: indexQ1 = 21 would reach the last entry, while
     * indexR1 = 22 or indexS1 = 23 would throw if used with this array.
     */
    public static final int[] idsq = {
        16842804,
        2130903200,
        2130903201,
        2130903202,
        2130903203,
        2130903204,
        2130903486,
        2130903487,
        2130903488,
        2130903489,
        2130903491,
        2130903492,
        2130903493,
        2130903494,
        2130903509,
        2130903554,
        2130903576,
        2130903585,
        2130903689,
        2130903763,
        2130904126,
        2130904155
    };
    /**
     * The largest table, 127 ids: two 8-digit values, then 125 10-digit values with several
     * consecutive runs, such as 2130904248 to 2130904257. Every index constant in this class, 0 to
     * 23, is in range here.
     */
    public static final int[] idsr = {
        16842839,
        16842926,
        2130903131,
        2130903132,
        2130903133,
        2130903134,
        2130903135,
        2130903136,
        2130903137,
        2130903138,
        2130903139,
        2130903140,
        2130903141,
        2130903142,
        2130903143,
        2130903145,
        2130903146,
        2130903147,
        2130903148,
        2130903149,
        2130903150,
        2130903151,
        2130903152,
        2130903153,
        2130903154,
        2130903155,
        2130903156,
        2130903157,
        2130903158,
        2130903159,
        2130903160,
        2130903161,
        2130903162,
        2130903163,
        2130903167,
        2130903171,
        2130903172,
        2130903173,
        2130903174,
        2130903199,
        2130903248,
        2130903267,
        2130903268,
        2130903269,
        2130903270,
        2130903271,
        2130903277,
        2130903278,
        2130903294,
        2130903301,
        2130903340,
        2130903341,
        2130903356,
        2130903357,
        2130903358,
        2130903359,
        2130903360,
        2130903367,
        2130903368,
        2130903375,
        2130903414,
        2130903471,
        2130903472,
        2130903473,
        2130903478,
        2130903480,
        2130903497,
        2130903498,
        2130903503,
        2130903504,
        2130903505,
        2130903619,
        2130903638,
        2130903767,
        2130903768,
        2130903769,
        2130903770,
        2130903773,
        2130903774,
        2130903775,
        2130903776,
        2130903777,
        2130903778,
        2130903779,
        2130903780,
        2130903781,
        2130903887,
        2130903888,
        2130903889,
        2130903913,
        2130903915,
        2130903967,
        2130903971,
        2130903972,
        2130903973,
        2130904005,
        2130904006,
        2130904007,
        2130904008,
        2130904055,
        2130904056,
        2130904092,
        2130904137,
        2130904139,
        2130904140,
        2130904141,
        2130904143,
        2130904144,
        2130904145,
        2130904146,
        2130904150,
        2130904151,
        2130904196,
        2130904197,
        2130904198,
        2130904199,
        2130904231,
        2130904248,
        2130904249,
        2130904250,
        2130904251,
        2130904252,
        2130904253,
        2130904254,
        2130904255,
        2130904256,
        2130904257
    };
    /**
     * Ten ids, beginning with the consecutive run 2130903229 to 2130903232.
     */
    public static final int[] idss = {
        2130903229,
        2130903230,
        2130903231,
        2130903232,
        2130903552,
        2130903553,
        2130903594,
        2130903927,
        2130903928,
        2130903929
    };
    /**
     * Five ids; valid indices 0 to 4.
     */
    public static final int[] idst = {
        2130903427,
        2130903861,
        2130903862,
        2130903921,
        2130904078
    };
    /**
     * One entry.
     */
    public static final int[] idsy = {
        2130903175
    };
    /**
     * Seventeen ids: two 8-digit values, then fifteen 10-digit ones; the first, 16843087, is also
     * the first entry of idsP.
     */
    public static final int[] idsz = {
        16843087,
        16843092,
        2130903050,
        2130903056,
        2130903083,
        2130903095,
        2130903098,
        2130903109,
        2130903117,
        2130903118,
        2130903119,
        2130903253,
        2130903254,
        2130903757,
        2130903758,
        2130903988,
        2130903989
    };
    /**
     * Eleven ids: 16843087, then the consecutive values 2130903040 to 2130903049, so for i from 1
     * to 10 position i holds 2130903039 + i; position 10 holds 2130903049.
     */
    public static final int[] idsP = {
        16843087,
        2130903040,
        2130903041,
        2130903042,
        2130903043,
        2130903044,
        2130903045,
        2130903046,
        2130903047,
        2130903048,
        2130903049
    };
    /**
     * Two entries.
     */
    public static final int[] idsZ = {
        2130903966,
        2130904034
    };
    /**
     * Fourteen consecutive values, so position i holds 2130903342 + i; the last, position 13,
     * holds 2130903355.
     */
    public static final int[] idsa0 = {
        2130903342,
        2130903343,
        2130903344,
        2130903345,
        2130903346,
        2130903347,
        2130903348,
        2130903349,
        2130903350,
        2130903351,
        2130903352,
        2130903353,
        2130903354,
        2130903355
    };
    /**
     * Four ids: one 8-digit value, then the consecutive values 2130903291 to 2130903293.
     */
    public static final int[] idso0 = {
        16843016,
        2130903291,
        2130903292,
        2130903293
    };
    /**
     * Ten consecutive values starting at 2130903435, so position 9, the last, holds 2130903444.
     */
    public static final int[] idsp0 = {
        2130903435,
        2130903436,
        2130903437,
        2130903438,
        2130903439,
        2130903440,
        2130903441,
        2130903442,
        2130903443,
        2130903444
    };
    public static final int[] idsA0 = {
        2130903376
    };
    /**
     * Five ids; the first, 16843173, is also the first entry of idsb1.
     */
    public static final int[] idsC0 = {
        16843173,
        16843551,
        16844359,
        2130903176,
        2130903685
    };
    /**
     * Four ids: one 8-digit value, then three 10-digit values.
     */
    public static final int[] idsD0 = {
        16843015,
        2130903272,
        2130903279,
        2130903280
    };
    /**
     * 109 ids: 27 8-digit values, then 82 10-digit values. idsH0 holds nearly the same set, adding
     * 16843189, 16843190 and 2130903470 and lacking the final 2130904233 here, so from position 13
     * onward the same id sits at different positions in the two arrays.
     */
    public static final int[] idsE0 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130903180,
        2130903226,
        2130903227,
        2130903228,
        2130903290,
        2130903397,
        2130903485,
        2130903556,
        2130903557,
        2130903558,
        2130903559,
        2130903560,
        2130903561,
        2130903562,
        2130903563,
        2130903564,
        2130903565,
        2130903566,
        2130903567,
        2130903568,
        2130903570,
        2130903571,
        2130903572,
        2130903573,
        2130903574,
        2130903699,
        2130903700,
        2130903701,
        2130903702,
        2130903703,
        2130903704,
        2130903705,
        2130903706,
        2130903707,
        2130903708,
        2130903709,
        2130903710,
        2130903711,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903720,
        2130903721,
        2130903722,
        2130903723,
        2130903724,
        2130903725,
        2130903726,
        2130903727,
        2130903728,
        2130903729,
        2130903730,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903739,
        2130903740,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903749,
        2130903848,
        2130903849,
        2130903895,
        2130903905,
        2130904216,
        2130904218,
        2130904233
    };
    /**
     * Ninety ids, 14 8-digit then 76 10-digit; much of its tail from 2130903699 onward also
     * appears in idsE0 and idsH0, at different positions.
     */
    public static final int[] idsF0 = {
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843840,
        2130903226,
        2130903227,
        2130903228,
        2130903290,
        2130903394,
        2130903397,
        2130903556,
        2130903557,
        2130903558,
        2130903559,
        2130903560,
        2130903561,
        2130903562,
        2130903563,
        2130903564,
        2130903565,
        2130903566,
        2130903567,
        2130903568,
        2130903570,
        2130903571,
        2130903572,
        2130903573,
        2130903574,
        2130903691,
        2130903699,
        2130903700,
        2130903701,
        2130903702,
        2130903703,
        2130903704,
        2130903705,
        2130903706,
        2130903707,
        2130903708,
        2130903709,
        2130903710,
        2130903711,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903720,
        2130903721,
        2130903722,
        2130903723,
        2130903724,
        2130903725,
        2130903726,
        2130903727,
        2130903728,
        2130903729,
        2130903730,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903739,
        2130903740,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903749,
        2130903752
    };
    /**
     * Two entries.
     */
    public static final int[] idsG0 = {
        2130903399,
        2130903911
    };
    /**
     * 111 ids, the second largest table; it differs from idsE0 by three added ids and one dropped
     * id, as described there.
     */
    public static final int[] idsH0 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130903180,
        2130903226,
        2130903227,
        2130903228,
        2130903290,
        2130903397,
        2130903470,
        2130903485,
        2130903556,
        2130903557,
        2130903558,
        2130903559,
        2130903560,
        2130903561,
        2130903562,
        2130903563,
        2130903564,
        2130903565,
        2130903566,
        2130903567,
        2130903568,
        2130903570,
        2130903571,
        2130903572,
        2130903573,
        2130903574,
        2130903699,
        2130903700,
        2130903701,
        2130903702,
        2130903703,
        2130903704,
        2130903705,
        2130903706,
        2130903707,
        2130903708,
        2130903709,
        2130903710,
        2130903711,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903720,
        2130903721,
        2130903722,
        2130903723,
        2130903724,
        2130903725,
        2130903726,
        2130903727,
        2130903728,
        2130903729,
        2130903730,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903739,
        2130903740,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903749,
        2130903848,
        2130903849,
        2130903895,
        2130903905,
        2130904216,
        2130904218
    };
    /**
     * Nine ids: 2130903198, then 2130903448 to 2130903453, then 2130903455 and 2130903456, with
     * 2130903454 skipped.
     */
    public static final int[] idsI0 = {
        2130903198,
        2130903448,
        2130903449,
        2130903450,
        2130903451,
        2130903452,
        2130903453,
        2130903455,
        2130903456
    };
    /**
     * Four consecutive values, 2130903057 to 2130903060.
     */
    public static final int[] idsJ0 = {
        2130903057,
        2130903058,
        2130903059,
        2130903060
    };
    /**
     * Three ids.
     */
    public static final int[] idsL0 = {
        2130903600,
        2130903766,
        2130903994
    };
    /**
     * Eight ids, all 10-digit.
     */
    public static final int[] idsP0 = {
        2130903186,
        2130903187,
        2130903223,
        2130903339,
        2130903490,
        2130903596,
        2130904054,
        2130904160
    };
    /**
     * Seven consecutive values, 2130903577 to 2130903583; position 6 is the last.
     */
    public static final int[] idsQ0 = {
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903581,
        2130903582,
        2130903583
    };
    /**
     * Ten ids, five 8-digit and five 10-digit; 2130903585 also appears in idsq and idsi3.
     */
    public static final int[] idsR0 = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130903575,
        2130903584,
        2130903585,
        2130903586,
        2130904223
    };
    /**
     * Three ids; dropping 16842960 gives exactly idsT0, so 16842961 is at position 2 here but
     * position 1 there.
     */
    public static final int[] idsS0 = {
        16842755,
        16842960,
        16842961
    };
    /**
     * Two entries, both also in idsS0.
     */
    public static final int[] idsT0 = {
        16842755,
        16842961
    };
    /**
     * Five ids, all 10-digit.
     */
    public static final int[] idsU0 = {
        2130903185,
        2130903597,
        2130903598,
        2130903599,
        2130903875
    };
    /**
     * Twelve ids, all 8-digit, ending with the consecutive run 16844048 to 16844051.
     */
    public static final int[] idsa1 = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    /**
     * Two ids; 16843173 also opens idsC0.
     */
    public static final int[] idsb1 = {
        16843173,
        16844052
    };
    /**
     * Nine ids, all 10-digit.
     */
    public static final int[] idsc1 = {
        2130903178,
        2130903266,
        2130903413,
        2130903445,
        2130903877,
        2130903995,
        2130903996,
        2130903998,
        2130904241
    };
    /**
     * Seven consecutive values, 2130903652 to 2130903658.
     */
    public static final int[] idsd1 = {
        2130903652,
        2130903653,
        2130903654,
        2130903655,
        2130903656,
        2130903657,
        2130903658
    };
    /**
     * Eighteen ids: twelve 8-digit values, namely 16843551 to 16843560, 16843770 and 16843840,
     * then six 10-digit values. idsp3 holds the same 8-digit values minus the first, so idsp3 at i
     * equals this array at i + 1 for i from 0 to 10.
     */
    public static final int[] idsl1 = {
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903447,
        2130903593,
        2130903848,
        2130903850,
        2130904216,
        2130904218
    };
    /**
     * Twenty ids; compared with idsl1 it lacks 16843552 and 16843553 and adds 2130904243 to
     * 2130904246 at the end.
     */
    public static final int[] idsm1 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903447,
        2130903593,
        2130903848,
        2130903850,
        2130904216,
        2130904218,
        2130904243,
        2130904244,
        2130904245,
        2130904246
    };
    /**
     * Twelve ids, all 10-digit.
     */
    public static final int[] idsn1 = {
        2130903447,
        2130903485,
        2130903593,
        2130903683,
        2130903850,
        2130903895,
        2130903897,
        2130903898,
        2130903899,
        2130903900,
        2130904046,
        2130904216
    };
    /**
     * Twenty ids, the same as idsm1 through position 15. After that this array holds 2130904242 to
     * 2130904245 and idsm1 holds 2130904243 to 2130904246, so 2130904243 is at position 17 here
     * but 16 there.
     */
    public static final int[] idso1 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903447,
        2130903593,
        2130903848,
        2130903850,
        2130904216,
        2130904218,
        2130904242,
        2130904243,
        2130904244,
        2130904245
    };
    /**
     * Ten ids, all 10-digit, ending with the consecutive run 2130904220 to 2130904222.
     */
    public static final int[] idsp1 = {
        2130903593,
        2130903850,
        2130903851,
        2130903852,
        2130903869,
        2130903871,
        2130903872,
        2130904220,
        2130904221,
        2130904222
    };
    /**
     * Sixty-seven ids: nine 8-digit values, then 58 10-digit values; the run from 2130903699 skips
     * 2130903730 and 2130903741, so positions drift from those in idsF0.
     */
    public static final int[] idsq1 = {
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130903226,
        2130903227,
        2130903228,
        2130903290,
        2130903397,
        2130903699,
        2130903700,
        2130903701,
        2130903702,
        2130903703,
        2130903704,
        2130903705,
        2130903706,
        2130903707,
        2130903708,
        2130903709,
        2130903710,
        2130903711,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903720,
        2130903721,
        2130903722,
        2130903723,
        2130903724,
        2130903725,
        2130903726,
        2130903727,
        2130903728,
        2130903729,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903739,
        2130903740,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903749,
        2130903826,
        2130903831,
        2130903834,
        2130903837
    };
    /**
     * Nine ids: five 8-digit, then four 10-digit.
     */
    public static final int[] idsr1 = {
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130903476,
        2130903479,
        2130903832,
        2130904036
    };
    /**
     * Four ids, all 8-digit; 16842931 at position 0 is the sole entry of idsb.
     */
    public static final int[] idss1 = {
        16842931,
        16842996,
        16842997,
        16843137
    };
    /**
     * Two ids, both 8-digit.
     */
    public static final int[] idst1 = {
        16843436,
        16843437
    };
    /**
     * Twenty-four ids, all 10-digit, and all below 2130903128 except the last, 2130903755.
     */
    public static final int[] idsu1 = {
        2130903051,
        2130903052,
        2130903053,
        2130903061,
        2130903062,
        2130903063,
        2130903064,
        2130903065,
        2130903066,
        2130903069,
        2130903070,
        2130903071,
        2130903072,
        2130903078,
        2130903079,
        2130903080,
        2130903081,
        2130903090,
        2130903091,
        2130903105,
        2130903106,
        2130903126,
        2130903127,
        2130903755
    };
    /**
     * Two consecutive values.
     */
    public static final int[] idsT1 = {
        2130903782,
        2130903783
    };
    /**
     * Six ids, all 8-digit.
     */
    public static final int[] idsW1 = {
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };
    /**
     * Twenty-three ids: thirteen 8-digit values, then ten 10-digit ones.
     */
    public static final int[] idsX1 = {
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130903144,
        2130903164,
        2130903166,
        2130903177,
        2130903400,
        2130903633,
        2130903634,
        2130903868,
        2130904035,
        2130904201
    };
    /**
     * Nine ids: seven 8-digit, including the consecutive run 16843052 to 16843057, then two
     * 10-digit.
     */
    public static final int[] idsY1 = {
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130903919,
        2130904079
    };
    /**
     * Six consecutive values, 2130903838 to 2130903843.
     */
    public static final int[] idsZ1 = {
        2130903838,
        2130903839,
        2130903840,
        2130903841,
        2130903842,
        2130903843
    };
    /**
     * Six ids, all 10-digit.
     */
    public static final int[] idsa2 = {
        2130903180,
        2130903485,
        2130903847,
        2130903849,
        2130903895,
        2130904216
    };
    public static final int[] idsb2 = {
        2130903870,
        2130903873
    };
    public static final int[] idsc2 = {
        2130903183,
        2130903446,
        2130903691,
        2130903845,
        2130903848,
        2130904038
    };
    public static final int[] idsd2 = {
        2130903464,
        2130903692
    };
    /**
     * Three consecutive values, 2130904122 to 2130904124.
     */
    public static final int[] idse2 = {
        2130904122,
        2130904123,
        2130904124
    };
    /**
     * Eleven ids, including the consecutive runs 2130903644 to 2130903648 and 2130904014 to
     * 2130904016.
     */
    public static final int[] idsf2 = {
        2130903477,
        2130903644,
        2130903645,
        2130903646,
        2130903647,
        2130903648,
        2130904014,
        2130904015,
        2130904016,
        2130904052,
        2130904232
    };
    public static final int[] idsq2 = {
        2130903325,
        2130904120
    };
    /**
     * Twelve ids, all 10-digit.
     */
    public static final int[] idsr2 = {
        2130903482,
        2130903483,
        2130903484,
        2130903762,
        2130903822,
        2130903830,
        2130903853,
        2130903859,
        2130903874,
        2130904203,
        2130904204,
        2130904207
    };
    /**
     * Three ids; 16843126 also appears in idsa3.
     */
    public static final int[] idss2 = {
        16843126,
        16843465,
        2130903876
    };
    public static final int[] idst2 = {
        2130904066
    };
    /**
     * Five ids: two 8-digit, then three 10-digit.
     */
    public static final int[] idsu2 = {
        16842972,
        16843551,
        2130903730,
        2130903848,
        2130904233
    };
    /**
     * Six ids, ending with the consecutive run 2130903102 to 2130903104.
     */
    public static final int[] idsv2 = {
        2130903054,
        2130903082,
        2130903099,
        2130903102,
        2130903103,
        2130903104
    };
    public static final int[] idsC2 = {
        2130903339,
        2130903428,
        2130903499,
        2130903829,
        2130903835,
        2130903997
    };
    public static final int[] idsJ2 = {
        2130903879,
        2130903885
    };
    /**
     * Twelve ids: three 8-digit, then nine 10-digit.
     */
    public static final int[] idsK2 = {
        16842948,
        16842987,
        16842993,
        2130903546,
        2130903547,
        2130903548,
        2130903549,
        2130903550,
        2130903693,
        2130903987,
        2130904053,
        2130904059
    };
    /**
     * Nine ids, all 10-digit.
     */
    public static final int[] idsL2 = {
        2130903206,
        2130903218,
        2130903863,
        2130903864,
        2130904012,
        2130904013,
        2130904022,
        2130904041,
        2130904157
    };
    public static final int[] idsV2 = {
        2130903784,
        2130903785,
        2130904027
    };
    /**
     * Seventeen ids: four 8-digit, then thirteen 10-digit.
     */
    public static final int[] idsZ2 = {
        16842970,
        16843039,
        16843296,
        16843364,
        2130903327,
        2130903391,
        2130903465,
        2130903602,
        2130903635,
        2130903690,
        2130903964,
        2130903965,
        2130904003,
        2130904004,
        2130904080,
        2130904088,
        2130904234
    };
    /**
     * Five ids; the last, 2130903914, also appears in idsa and idso3.
     */
    public static final int[] idsa3 = {
        16842930,
        16843126,
        16843131,
        16843362,
        2130903914
    };
    /**
     * Two ids; 2130903398 is also the first entry of idsr3.
     */
    public static final int[] idsb3 = {
        16842960,
        2130903398
    };
    /**
     * Same six values as idsh, in the same order, held in a separate array object.
     */
    public static final int[] idsc3 = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    /**
     * Single entry, also found in idsi and idsj.
     */
    public static final int[] idsd3 = {
        16843161
    };
    public static final int[] idse3 = {
        2130903466
    };
    public static final int[] idsf3 = {
        2130903179
    };
    /**
     * Three ids, all 10-digit.
     */
    public static final int[] idsg3 = {
        2130903649,
        2130903756,
        2130904089
    };
    /**
     * Fourteen ids: three 8-digit, then eleven 10-digit.
     */
    public static final int[] idsh3 = {
        16843044,
        16843045,
        16843074,
        2130904039,
        2130904057,
        2130904090,
        2130904091,
        2130904093,
        2130904164,
        2130904165,
        2130904166,
        2130904208,
        2130904213,
        2130904214
    };
    /**
     * Sixteen ids: twelve 8-digit, then four 10-digit, all four of which also appear in idsq, at
     * different positions.
     */
    public static final int[] idsi3 = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130903576,
        2130903585,
        2130904126,
        2130904155
    };
    /**
     * Six consecutive values, 2130903120 to 2130903125.
     */
    public static final int[] idsj3 = {
        2130903120,
        2130903121,
        2130903122,
        2130903123,
        2130903124,
        2130903125
    };
    /**
     * Thirty ids, two 8-digit then 28 10-digit, so indices up to 29 are valid.
     */
    public static final int[] idso3 = {
        16842927,
        16843072,
        2130903273,
        2130903335,
        2130903336,
        2130903401,
        2130903402,
        2130903403,
        2130903404,
        2130903405,
        2130903406,
        2130903786,
        2130903787,
        2130903824,
        2130903833,
        2130903855,
        2130903856,
        2130903914,
        2130904081,
        2130904082,
        2130904083,
        2130904181,
        2130904183,
        2130904184,
        2130904185,
        2130904186,
        2130904187,
        2130904188,
        2130904190,
        2130904191
    };
    /**
     * Eleven ids, all 8-digit, matching positions 1 to 11 of idsl1.
     */
    public static final int[] idsp3 = {
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840
    };
    /**
     * Eleven ids: one 8-digit, then ten 10-digit.
     */
    public static final int[] idsq3 = {
        16842960,
        2130903205,
        2130903395,
        2130903396,
        2130903500,
        2130903692,
        2130903846,
        2130903895,
        2130904060,
        2130904215,
        2130904217
    };
    /**
     * Five ids: 2130903398, then the consecutive run 2130903982 to 2130903985.
     */
    public static final int[] idsr3 = {
        2130903398,
        2130903982,
        2130903983,
        2130903984,
        2130903985
    };
    public static final int[] idss3 = {
        16842752,
        16842970,
        2130903881,
        2130903884,
        2130904158
    };
    /**
     * Three ids: one 8-digit, then two consecutive 10-digit values.
     */
    public static final int[] idst3 = {
        16842964,
        2130903216,
        2130903217
    };
    /**
     * Three ids, all 8-digit.
     */
    public static final int[] idsu3 = {
        16842960,
        16842994,
        16842995
    };
    /**
     * Six consecutive values, 2130904258 to 2130904263, the largest ids in this class.
     */
    public static final int[] idsv3 = {
        2130904258,
        2130904259,
        2130904260,
        2130904261,
        2130904262,
        2130904263
    };
    public static final int[] idsA3 = {
        2130903068,
        2130903085,
        2130903101
    };
    /**
     * Eight ids: one 8-digit value, the consecutive run 2130903110 to 2130903115, then 2130904121.
     */
    public static final int[] idsD3 = {
        16842904,
        2130903110,
        2130903111,
        2130903112,
        2130903113,
        2130903114,
        2130903115,
        2130904121
    };
    /**
     * Sixteen ids, all 10-digit, ending with the consecutive run 2130903128 to 2130903130.
     */
    public static final int[] idsM3 = {
        2130903067,
        2130903073,
        2130903074,
        2130903075,
        2130903076,
        2130903077,
        2130903088,
        2130903089,
        2130903092,
        2130903093,
        2130903094,
        2130903096,
        2130903097,
        2130903128,
        2130903129,
        2130903130
    };

    /**
     * The index constants are declared in name order, not value order, so neighbouring lines need
     * not address the same array. Each value is a position and is valid only when smaller than the
     * length of the array it is used with; indexA = 1, for example, needs at least two entries.
     */
    public static final int indexA = 1;
    public static final int indexA1 = 5;
    public static final int indexA2 = 4;
    public static final int indexB = 2;
    public static final int indexB0 = 0;
    public static final int indexB1 = 6;
    public static final int indexB2 = 5;
    /**
     * indexB3 and indexC3 form a short run, 1 and 2.
     */
    public static final int indexB3 = 1;
    public static final int indexC = 3;
    public static final int indexC1 = 7;
    public static final int indexC3 = 2;
    public static final int indexD = 4;
    public static final int indexD1 = 8;
    /**
     * indexD2 to indexI2 count 0 to 5 in letter order, and indexM2 to indexU2 count 0 to 8.
     */
    public static final int indexD2 = 0;
    public static final int indexE = 5;
    public static final int indexE1 = 9;
    public static final int indexE2 = 1;
    /**
     * indexE3 to indexL3 count 0 to 7 in letter order.
     */
    public static final int indexE3 = 0;
    public static final int indexF = 6;
    public static final int indexF1 = 10;
    public static final int indexF2 = 2;
    public static final int indexF3 = 1;
    public static final int indexG = 7;
    public static final int indexG1 = 11;
    public static final int indexG2 = 3;
    public static final int indexG3 = 2;
    public static final int indexH = 8;
    public static final int indexH1 = 12;
    public static final int indexH2 = 4;
    public static final int indexH3 = 3;
    public static final int indexI = 9;
    public static final int indexI1 = 13;
    public static final int indexI2 = 5;
    public static final int indexI3 = 4;
    public static final int indexJ = 10;
    public static final int indexJ1 = 14;
    public static final int indexJ3 = 5;
    /**
     * indexJ is 10 and indexK is 12, so the single uppercase run skips 11 there.
     */
    public static final int indexK = 12;
    public static final int indexK0 = 1;
    public static final int indexK1 = 15;
    public static final int indexK3 = 6;
    public static final int indexL = 13;
    public static final int indexL1 = 16;
    public static final int indexL3 = 7;
    public static final int indexM = 14;
    /**
     * indexM0 to indexO0 count 0 to 2, and indexV0 to indexZ0 separately count 0 to 4.
     */
    public static final int indexM0 = 0;
    public static final int indexM1 = 17;
    public static final int indexM2 = 0;
    public static final int indexN = 15;
    public static final int indexN0 = 1;
    public static final int indexN1 = 18;
    public static final int indexN2 = 1;
    /**
     * indexN3 through indexc4 count 0 to 15 in letter order, a run that needs an array of at least
     * 16 entries, such as idsi3 or idsM3.
     */
    public static final int indexN3 = 0;
    public static final int indexO = 16;
    public static final int indexO0 = 2;
    public static final int indexO1 = 19;
    public static final int indexO2 = 2;
    public static final int indexO3 = 1;
    public static final int indexP1 = 20;
    public static final int indexP2 = 3;
    public static final int indexP3 = 2;
    /**
     * indexQ through indexY count 2 to 10, the same values as indexB through indexJ.
     */
    public static final int indexQ = 2;
    public static final int indexQ1 = 21;
    public static final int indexQ2 = 4;
    public static final int indexQ3 = 3;
    public static final int indexR = 3;
    public static final int indexR1 = 22;
    public static final int indexR2 = 5;
    public static final int indexR3 = 4;
    public static final int indexS = 4;
    /**
     * indexA1 through indexS1 count up by one from 5 to 23, so indexS1 needs at least 24 entries;
     * only idsa, idsr, idsE0, idsF0, idsH0, idsq1, idsu1 and idso3 are that long.
     */
    public static final int indexS1 = 23;
    public static final int indexS2 = 6;
    public static final int indexS3 = 5;
    public static final int indexT = 5;
    public static final int indexT2 = 7;
    public static final int indexT3 = 6;
    public static final int indexU = 6;
    /**
     * indexU1 and indexV1, 0 and 1, are a short run whose values do not follow indexA1 through
     * indexS1.
     */
    public static final int indexU1 = 0;
    public static final int indexU2 = 8;
    public static final int indexU3 = 7;
    public static final int indexV = 7;
    public static final int indexV0 = 0;
    public static final int indexV1 = 1;
    public static final int indexV3 = 8;
    public static final int indexW = 8;
    public static final int indexW0 = 1;
    public static final int indexW2 = 0;
    public static final int indexW3 = 9;
    public static final int indexX = 9;
    public static final int indexX0 = 2;
    public static final int indexX2 = 1;
    public static final int indexX3 = 10;
    public static final int indexY = 10;
    public static final int indexY0 = 3;
    public static final int indexY2 = 2;
    public static final int indexY3 = 11;
    public static final int indexZ0 = 4;
    public static final int indexZ3 = 12;
    public static final int indexa4 = 13;
    /**
     * indexb0 through indexn0 count 0 to 12 in letter order.
     */
    public static final int indexb0 = 0;
    public static final int indexb4 = 14;
    public static final int indexc0 = 1;
    public static final int indexc4 = 15;
    public static final int indexd0 = 2;
    public static final int indexe0 = 3;
    /**
     * indexe1 through indexk1 count 0 to 6; indexv1 through indexz1 separately count 0 to 4.
     */
    public static final int indexe1 = 0;
    public static final int indexf0 = 4;
    public static final int indexf1 = 1;
    public static final int indexg0 = 5;
    public static final int indexg1 = 2;
    /**
     * indexg2 through indexp2 count 1 to 10 in letter order.
     */
    public static final int indexg2 = 1;
    public static final int indexh0 = 6;
    public static final int indexh1 = 3;
    public static final int indexh2 = 2;
    public static final int indexi0 = 7;
    public static final int indexi1 = 4;
    public static final int indexi2 = 3;
    public static final int indexj0 = 8;
    public static final int indexj1 = 5;
    public static final int indexj2 = 4;
    public static final int indexk0 = 9;
    public static final int indexk1 = 6;
    public static final int indexk2 = 5;
    /**
     * indexk3, indexl3, indexm3 and indexn3 are 0, 2, 3 and 5, not a consecutive run.
     */
    public static final int indexk3 = 0;
    /**
     * Several constants share a value; indexl, indexu, indexB0 and indexM0 are all 0, and equal
     * values do not mean they address the same array.
     */
    public static final int indexl = 0;
    public static final int indexl0 = 10;
    public static final int indexl2 = 6;
    public static final int indexl3 = 2;
    public static final int indexm0 = 11;
    public static final int indexm2 = 7;
    public static final int indexm3 = 3;
    public static final int indexn0 = 12;
    public static final int indexn2 = 8;
    public static final int indexn3 = 5;
    public static final int indexo2 = 9;
    public static final int indexp2 = 10;
    /**
     * indexq0 through indexz0 count 0 to 9 in letter order.
     */
    public static final int indexq0 = 0;
    public static final int indexr0 = 1;
    public static final int indexs0 = 2;
    public static final int indext0 = 3;
    /**
     * indexu = 0, indexv = 1, indexw = 3 and indexx = 4, so the lowercase single letters skip 2.
     */
    public static final int indexu = 0;
    public static final int indexu0 = 4;
    public static final int indexv = 1;
    public static final int indexv0 = 5;
    public static final int indexv1 = 0;
    public static final int indexw = 3;
    public static final int indexw0 = 6;
    public static final int indexw1 = 1;
    /**
     * indexw2 through indexz2 count 0 to 3.
     */
    public static final int indexw2 = 0;
    /**
     * indexw3 through indexz3 are 0, 3, 4 and 5, with a gap after 0.
     */
    public static final int indexw3 = 0;
    public static final int indexx = 4;
    public static final int indexx0 = 7;
    public static final int indexx1 = 2;
    public static final int indexx2 = 1;
    public static final int indexx3 = 3;
    public static final int indexy0 = 8;
    public static final int indexy1 = 3;
    public static final int indexy2 = 2;
    public static final int indexy3 = 4;
    public static final int indexz0 = 9;
    public static final int indexz1 = 4;
    public static final int indexz2 = 3;
    public static final int indexz3 = 5;
}
