package jalnero.lotto;

public final class BuildConfig {}
