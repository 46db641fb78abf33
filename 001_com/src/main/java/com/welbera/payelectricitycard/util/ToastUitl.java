/*
 * Declares the public class ToastUitl, which has no fields or methods.
 */
package com.welbera.payelectricitycard.util;

public class ToastUitl
{
}
