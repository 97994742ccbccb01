/*
 * Base for enum-like constants: each constructor call finds or creates the registry for its class,
 * takes that registry's current count as its ordinal and appends itself to the member list, so a
 * class's first constant gets 0, the next 1.
 */
package nu.bi.coreapp.xml;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class TypeBase
{
	private static ArrayList registries = new ArrayList();

	private String name;
	private int ordinal;

	public TypeBase(String name, Class type)
	{
		this.name = name;
		Registry registry = findRegistry(type);
		this.ordinal = registry.count;
		++registry.count;
		registry.members.add(this);
	}

	private static Registry findRegistry(Class type)
	{
		Registry registry = null;
		// Registries are matched by class hash code alone, and registry is reset to null after
		// each miss so a full miss creates a new one.
		int hash = type.hashCode();
		for (Iterator iter = TypeBase.registries.iterator(); iter.hasNext(); )
		{
			registry = (Registry)iter.next();
			if (registry.hash == hash)
			{
				break;
			}
			registry = null;
		}
		if (registry == null)
		{
			registry = new Registry(hash);
			TypeBase.registries.add(registry);
		}
		return registry;
	}



	@Override
	public String toString()
	{
		return this.name;
	}


	private static final class Registry
	{
		public int hash;
		public int count;
		public ArrayList members;

		Registry(int hash)
		{
			this.hash = hash;
			this.count = 0;
			this.members = new ArrayList();
		}
	}

}
