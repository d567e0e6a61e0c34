/*
 * Holds one library's name and version as an unchangeable pair that can only be built through
 * create.
 */
package app.info;

/** A library's name and version, as ComponentSummary lists them. */
public final class VersionedLibrary
{
	private final String name;
	private final String version;

	/**
	 * Private, so create is the only way to get an instance.
	 */
	private VersionedLibrary(String name,String version)
	{
		this.name = name;
		this.version = version;
	}

	public static VersionedLibrary create(String name,String version)
	{
		return new VersionedLibrary(name,version);
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}
}
