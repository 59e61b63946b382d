package aroundme.team.lille1;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
