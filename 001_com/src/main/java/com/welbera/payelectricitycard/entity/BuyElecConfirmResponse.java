package com.welbera.payelectricitycard.entity;

/**
 * Response for 和包支付请求
 */
public class BuyElecConfirmResponse extends BaseResponse {
}
