package com.welbera.payelectricitycard.entity;

/**
 *Describe:供电公司网点信息
 */

public class AreaInfo {
}
