package com.welbera.payelectricitycard.entity;

/**
 *Describe:供电公司信息
 */

public class Area {
}
