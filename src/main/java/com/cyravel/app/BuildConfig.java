package com.cyravel.app;

public final class BuildConfig {

}
