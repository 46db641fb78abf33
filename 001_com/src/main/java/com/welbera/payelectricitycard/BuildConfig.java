package com.welbera.payelectricitycard;

public final class BuildConfig {
}
