package com.welbera.payelectricitycard.entity;

/**
 * 类FragmentData 的功能介绍：
 * <p>
 * collection of all the data that for fragments updating
 *
 */
public class FragmentData {
}
