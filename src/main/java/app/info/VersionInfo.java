package app.info;

import kotlin.KotlinVersion;

public final class VersionInfo 
{
    /**
     * Returns null when the Kotlin runtime is not on the classpath.
     */
    public static String getVersion()
    {
        try 
        {
            // A missing Kotlin class raises an Error, not an Exception, hence this catch.
            return KotlinVersion.CURRENT.toString();
        } 
        catch (NoClassDefFoundError err) 
        {
            return null;
        }
    }
}
