package com.welbera.payelectricitycard.util;

/**
 * Empty class with no members.
 */
public class Utils
{
}
