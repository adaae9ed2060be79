package com.criteo.publisher.b0;

import d.b.d.y;

@d.e.a.a.a.c_2
public abstract class l implements y
{
	// Returns the generated implementation
	public static y a()
	{
		// Each call creates a new instance; nothing is cached between calls.
		return new f_2();
	}
}
