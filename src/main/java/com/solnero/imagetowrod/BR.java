package com.solnero.imagetowrod;

public class BR {
    public static final int _all = 0;
    public static final int clickListener = 1;
    public static final int rightButtonText = 2;
}
