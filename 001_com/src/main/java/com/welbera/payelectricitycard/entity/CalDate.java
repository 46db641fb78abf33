/*
 * Declares an empty Serializable type with no fields or methods.
 */
package com.welbera.payelectricitycard.entity;

import java.io.Serializable;

public class CalDate implements Serializable{
}
