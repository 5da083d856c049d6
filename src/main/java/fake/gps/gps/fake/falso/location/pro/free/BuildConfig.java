package fake.gps.gps.fake.falso.location.pro.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
