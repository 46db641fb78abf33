package com.welbera.payelectricitycard.entity;

/**
 * Response for 查询系统客户信息
 */
public class CustInfoResponse extends BaseResponse {
}
