/*
 * Provides a Describable Firebase component that depends on the set of all VersionedLibrary
 * entries and renders them as one line of name/version pairs. The container's entries are joined
 * once, at construction, while the ComponentSource entries are read and joined on every describe
 * call and appended after them. For example, entries a/1 and b/2 with source entry c/3 give "a/1
 * b/2 c/3".
 */
package app.info;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class ComponentSummary implements Describable 
{
	private final String entries;
    
    private final ComponentSource source;

	ComponentSummary(Set<VersionedLibrary> entries,ComponentSource source)
	{
		this.entries = joinEntries(entries);
        this.source = source;
    }

	public static Component<Describable> component()
    {
	    return  Component.builder(Describable.class)
	                    .add(Dependency.setOf(VersionedLibrary.class))
                            .factory( ComponentSummary::createInstance)
	                    .build();

    }
    
    private static Describable createInstance(ComponentContainer container)
    {
        return new ComponentSummary(container.setOf(VersionedLibrary.class),
                ComponentSource.create());
    }
    
    /**
     * Separates pairs with single spaces and adds none at the end; an empty set gives an empty
     * string, and the order is the set's iteration order.
     */
    private static String joinEntries(Set<VersionedLibrary> versioningSet )
    {
        final StringBuilder builder = new StringBuilder();
        for(final Iterator<VersionedLibrary> entries = versioningSet.iterator(); entries.hasNext(); )
        {
            final VersionedLibrary entry = entries.next();
            builder.append(entry.getName()).append('/').append(entry.getVersion());
            if (entries.hasNext()) 
            {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

	@Override
	public String describe()
    {
        // The joining space is added only when the source has entries, so an empty source returns
        // the cached string unchanged.
        if(source.getEntries().isEmpty())
        {
            return entries;
        }
        return entries + " " + joinEntries(source.getEntries());
        
	}

}
