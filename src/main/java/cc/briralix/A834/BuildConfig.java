package cc.briralix.A834;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
