/*
 * Holds IDs of three XML resources, numbered consecutively from 2131755008.
 */
package com.welbera.payelectricitycard;

public final class R$xml {
    public static final int filepaths = 2131755008;
    public static final int nfc_tech_filter = 2131755009;
    public static final int widget_provider = 2131755010;
}
