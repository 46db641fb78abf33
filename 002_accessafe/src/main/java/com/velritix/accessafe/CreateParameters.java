/*
 * Declares an empty public class with no fields or methods.
 */
package com.velritix.accessafe;

public class CreateParameters {
	
}
