package app.init;

import android.app.Application;
import android.content.Context;

public class AppApplication extends Application
{
	@Override
	protected void attachBaseContext(Context base)
	{
		// The base context has to be attached before AppBootstrap.attach receives this
		// application.
		super.attachBaseContext(base);

		// Setup that has to run as soon as the base context is attached
		AppBootstrap.attach(this);
	}
}
