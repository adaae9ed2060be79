/*
 * Exposes a Gson TypeAdapterFactory through a(), which returns a new f_2 instance on every call.
 */
package com.criteo.publisher.b0;

import com.google.gson.TypeAdapterFactory;

@com.ryanharter.auto.value.gson.GsonTypeAdapterFactory
public abstract class l implements TypeAdapterFactory
{
	// Returns the generated implementation
	public static TypeAdapterFactory a()
	{
		return new f_2();
	}
}
