/*
 * Picks and caches the platform-specific INativeFunctions implementation, loading it by class name
 * through reflection and choosing by OS name and Java vendor.
 */
package com.genexus.deployment.client;

public class NativeFunctions 
{
	private static volatile INativeFunctions currentInstance = null;
	
	public static boolean isWindows ()
	{
		// The lowercased name must contain indows after its first character; a name like Windows
		// gives index 1, so the result is true.
		if (System.getProperty("os.name", "NONE").toLowerCase().
			indexOf("indows") <= 0) {
			return false;
		} else {
			return true;
		}
	}
	public static boolean isMicrosoft ()
	{
		if ( System.getProperty("java.vendor").toUpperCase().indexOf("MICROSOFT") < 0 ) {
			return false;
		} else {
			return true;
		}
	}
	public static INativeFunctions getInstance()
	{
		if ( currentInstance != null )
		{
			return currentInstance;
		}
		else
		{
			// Double-checked locking: the second null check, together with the volatile field,
			// stops two threads from each creating an instance.
			synchronized ( NativeFunctions.class )
			{
				if ( currentInstance != null )
					return currentInstance;
				if ( isWindows() )
				{
					try 
					{
						if ( isMicrosoft() )
						{
							currentInstance = (INativeFunctions)Class.forName ( "com.genexus.deployment.client.WinNativeFunctionsMS" ).newInstance();
						}
						else
						{
							currentInstance = (INativeFunctions)Class.forName ( "com.genexus.deployment.client.WinNativeFunctionsSun" ).newInstance();
						}
					} 
					catch ( Exception e ) 
					{
						throw new Error ( e.getMessage () );
					}
				} 
				else 
				{
					try 
					{
						// A failure here is ignored and null is returned, so the next call tries
						// again.
						currentInstance = (INativeFunctions)Class.forName ( "com.genexus.deployment.client.SunUnixNativeFunctions" ).newInstance();
					} 
					catch ( Exception e ) 
					{
					}
				}
			} 
		}
		return currentInstance;
	}

}
