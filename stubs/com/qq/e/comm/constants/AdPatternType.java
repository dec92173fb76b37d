package com.qq.e.comm.constants;

/**
 * Stand-in for the GDT ad SDK (cannot be had): the pattern types of a native ad.
 */
public class AdPatternType {
    public static final int NATIVE_2IMAGE_2TEXT = 1;
    public static final int NATIVE_VIDEO = 2;
}
