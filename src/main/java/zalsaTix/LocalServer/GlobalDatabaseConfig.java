package zalsaTix.LocalServer;

import java.util.Locale;

/**
 * Setting the locale back to null does not restore the earlier default locale.
 */
public final class GlobalDatabaseConfig {

    // When set, every cube call makes it the JVM's default locale.
    public static Locale DefaultCultureInfo = null;
}
