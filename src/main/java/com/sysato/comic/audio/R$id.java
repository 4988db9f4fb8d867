/*
 * Holds view id resources as public static ints that are not final, so any code can reassign them.
 * The field names follow alphabetical order rather than value order: idResourceAA through
 * idResourceAF sit between idResourceA and idResourceB by name, yet they hold larger values than
 * idResourceZ.
 */
package com.sysato.comic.audio;

public final class R$id {
        public static int idResourceA = 0x7f0a022f;
        public static int idResourceAA = 0x7f0a087d;
        /**
         * idResourceAB through idResourceAF hold five consecutive values.
         */
        public static int idResourceAB = 0x7f0a09d1;
        public static int idResourceAC = 0x7f0a09d2;
        public static int idResourceAD = 0x7f0a09d3;
        public static int idResourceAE = 0x7f0a09d4;
        public static int idResourceAF = 0x7f0a09d5;
        public static int idResourceB = 0x7f0a0230;
        public static int idResourceC = 0x7f0a0231;
        public static int idResourceD = 0x7f0a0232;
        public static int idResourceE = 0x7f0a0233;
        public static int idResourceF = 0x7f0a0235;
        public static int idResourceG = 0x7f0a0236;
        public static int idResourceH = 0x7f0a0237;
        public static int idResourceI = 0x7f0a0238;
        public static int idResourceJ = 0x7f0a0239;
        public static int idResourceK = 0x7f0a023a;
        public static int idResourceL = 0x7f0a0241;
        public static int idResourceM = 0x7f0a0299;
        public static int idResourceN = 0x7f0a029b;
        public static int idResourceO = 0x7f0a029c;
        public static int idResourceP = 0x7f0a029d;
        public static int idResourceQ = 0x7f0a029f;
        public static int idResourceR = 0x7f0a02a0;
        public static int idResourceS = 0x7f0a02a3;
        public static int idResourceT = 0x7f0a02ab;
        public static int idResourceU = 0x7f0a02ac;
        public static int idResourceV = 0x7f0a02ad;
        public static int idResourceW = 0x7f0a02da;
        public static int idResourceX = 0x7f0a02f5;
        public static int idResourceY = 0x7f0a0421;
        public static int idResourceZ = 0x7f0a0509;
    }
