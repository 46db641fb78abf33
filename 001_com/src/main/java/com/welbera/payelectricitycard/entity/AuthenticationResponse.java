package com.welbera.payelectricitycard.entity;

/**
 * Response for 用户认证
 */
public class AuthenticationResponse extends BaseResponse {
}
