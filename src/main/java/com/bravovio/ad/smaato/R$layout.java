package com.bravovio.ad.smaato;

/**
 * Holds a single integer layout identifier as a mutable static field.
 */
public final class R$layout {
    public static int splashLayout = 2131559133;
}
