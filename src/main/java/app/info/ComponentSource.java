package app.info;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The libraries registered outside the component container, for the whole process: every instance
 * reads the same registry, and a library registered later shows in the next read.
 */
public final class ComponentSource
{
	private static final Set<VersionedLibrary> registered = new LinkedHashSet<>();

	private ComponentSource()
	{
	}

	public static ComponentSource create()
	{
		return new ComponentSource();
	}

	public static void register(String name,String version)
	{
		synchronized (registered)
		{
			registered.add(VersionedLibrary.create(name,version));
		}
	}

	/** A copy, in the order of registration. */
	public Set<VersionedLibrary> getEntries()
	{
		synchronized (registered)
		{
			return new LinkedHashSet<>(registered);
		}
	}
}
