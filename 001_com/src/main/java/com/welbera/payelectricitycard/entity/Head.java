package com.welbera.payelectricitycard.entity;

/**
 *Describe:首页头部广播信息
 */

public class Head {
}
