package com.welbera.payelectricitycard.entity;

/**
 * Response for 补写请求
 */
public class AddWriteCardResponse extends BaseResponse{
}
