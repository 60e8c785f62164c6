/*
 * Is the context the AIR host makes for the extension. It maps the ActionScript function names to
 * their function objects and creates the sign-in controller lazily, on first use. Status events go
 * to the AIR side through dispatchStatusEventAsync, and activity results from the host are passed
 * to every registered listener. The host has to call setActivity before any call reaches
 * controller(), because the controller is built with this context. dispose drops the controller,
 * and the next controller() call builds a new one.
 */
package com.elsarix.extension.googleidentity;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IActivityResultExtensionContext;
import com.elsarix.extension.googleidentity.controller.GoogleIdentityController;
import com.elsarix.extension.googleidentity.functions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleIdentityContext extends FREContext implements IActivityResultExtensionContext
{
	/**
	 * A copy-on-write list, so a listener can be added or removed while onActivityResult is
	 * looping over the list, or from another thread.
	 */
	private final List<ActivityStateListener> _listeners = new CopyOnWriteArrayList<>();
	
	private GoogleIdentityController _controller;
	
	
	/**
	 * Made at the first call, once the host has given the context its Activity, and registered so that
	 * it receives the consent results.
	 */
	public GoogleIdentityController controller()
	{
		if (_controller == null)
		{
			_controller = new GoogleIdentityController( this );
			registerActivityStateListener( _controller );
		}
		return _controller;
	}
	
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map of new function objects is built on each call, and the host keeps whichever
		// map it asked for.
		Map<String, FREFunction> functions = new HashMap<>();
		functions.put( "isSupported", new IsSupportedFunction() );
		functions.put( "version", new VersionFunction() );
		functions.put( "implementation", new ImplementationFunction() );
		functions.put( "setup", new SetupFunction() );
		functions.put( "signIn", new SignInFunction() );
		functions.put( "signInSilently", new SignInSilentlyFunction() );
		functions.put( "isSignedIn", new IsSignedInFunction() );
		functions.put( "getUser", new GetUserFunction() );
		functions.put( "getToken", new GetTokenFunction() );
		functions.put( "signOut", new SignOutFunction() );
		functions.put( "disconnect", new DisconnectFunction() );
		return functions;
	}
	
	
	@Override
	public void dispose()
	{
		// Disposing twice, or before any function has made a controller, does nothing.
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
	}
	
	
	@Override
	public void dispatchEvent( String code, String data )
	{
		// The JSON data goes in the level argument of the status event, and the AIR side reads it
		// from there.
		dispatchStatusEventAsync( code, data );
	}
	
	
	@Override
	public void registerActivityStateListener( ActivityStateListener listener )
	{
		_listeners.add( listener );
	}
	
	
	@Override
	public void unregisterActivityStateListener( ActivityStateListener listener )
	{
		_listeners.remove( listener );
	}
	
	
	/**
	 * Hands an activity result of the host's Activity to each registered listener.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		for (ActivityStateListener listener : _listeners)
		{
			listener.onActivityResult( requestCode, resultCode, data );
		}
	}
}
