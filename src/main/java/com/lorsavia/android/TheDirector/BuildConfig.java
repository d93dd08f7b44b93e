package com.lorsavia.android.TheDirector;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
