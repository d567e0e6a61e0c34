/*
 * Builds Firebase components that each add one VersionedLibrary name and version entry to a set,
 * which ComponentSummary later joins into one description. componentFor fixes the version when the
 * component is built. componentWithContext puts the version off until creation: that component
 * requires a Context, and the mapper turns the Context into the version string.
 */
package app.info;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class ComponentFactory 
{
	public static Component<?> componentFor(String name,String version)
	{
		return Component.intoSet(VersionedLibrary.create(name, version), VersionedLibrary.class);
	}

	public static interface ContextMapper<T>
	{
		String map(T source);
	}
	
	public static Component<?> componentWithContext(String name,ContextMapper<Context> versioner)
	{
		return Component.intoSetBuilder(VersionedLibrary.class)
	         	 .add(Dependency.required(Context.class))
	         	 .factory(container -> instantiate(name,versioner,container))
      		   .build();
	}
	
	private static VersionedLibrary instantiate(String name,ContextMapper cMapper,ComponentContainer container)
    {
		
		final Context context = container.get(Context.class);
		final String version = cMapper.map(context);
		return VersionedLibrary.create(name,version);
	}
}
