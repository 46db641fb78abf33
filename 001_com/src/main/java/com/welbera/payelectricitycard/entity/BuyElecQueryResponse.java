package com.welbera.payelectricitycard.entity;

/**
 * Response for 新卡方式被和包查询
 */
public class BuyElecQueryResponse extends BaseResponse {
}
