/*
 * Runs a script in a Nashorn engine and relays calls out of it. The constructor sets the global
 * ctx, creates an empty cct object, then evaluates the script and seeds the application allow list
 * with the current cache application. Script functions run through script(), cct is exposed as a
 * Java interface, and RPC calls go through the discovery object only for listed applications.
 */
package com.inet.xportal.web.script;

import com.inet.xportal.nosql.web.bo.RpcDiscoveryBO;
import com.inet.xportal.web.context.WebContext;

import java.util.ArrayList;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import net.sf.json.JSONObject;

public class ScriptV8
{
	private final RpcDiscoveryBO rpcBO;

	private final ScriptEngine engine = new ScriptEngineManager().getEngineByName( "nashorn" );

	private final List<String> applications = new ArrayList<>();

	public ScriptV8( Object ctx, String script ) throws ScriptException
	{
		this( null, ctx, script );
	}

	public ScriptV8( RpcDiscoveryBO rpcBO, Object ctx, String script ) throws ScriptException
	{
		// ctx is set before evaluation so the script's top-level code can read it.
		register( "ctx", ctx );
		engine.eval( "var cct = new Object();" );
		engine.eval( script );
		this.rpcBO = rpcBO;
		applications.add( WebContext.INSTANCE.cache().getApplication( ) );
	}

	public void application(String name) {
		// Skips duplicates.
		if (!applications.contains( name ))
			applications.add( name );
	}

	public void register( String name, Object value )
	{
		engine.getContext().setAttribute( name, value, ScriptContext.GLOBAL_SCOPE );
	}

	public JSONObject execute( String name, String method, Object[] args )
	{
		// Targets the current application, which the constructor always adds to the list.
		return rpcBO != null ? execute( WebContext.INSTANCE.cache().getApplication( ), name, method, args ) : new JSONObject( );
	}

	public JSONObject execute( String application, String module, String method, Object[] args )
	{
		// Returns an empty result for an unlisted application or a missing discovery object.
		if (rpcBO == null || !applications.contains( application ))
			return new JSONObject( );

		JSONObject res;
		try
		{
			Object o = rpcBO.invoke( application, module, method, args );
			if (o != null) {
				if (o instanceof JSONObject)
					res = (JSONObject) o;
				else
					res = JSONObject.fromObject( o );
			}
			else res = new JSONObject( );
		}
		catch( Exception e )
		{
			res = new JSONObject( );
		}

		return res;
	}

	public Object script( String functionName, Object... arguments )
	{
		try
		{
			// Any failure, including an unknown function, yields null.
			return ((Invocable) engine).invokeFunction( functionName, arguments );
		}
		catch( Throwable e )
		{
		}
		return null;
	}

	public final <T> T bizInterface( Class<T> clazz )
	{
		// Uses the cct object made in the constructor, so the script must put clazz's methods on
		// it.
		return ((Invocable) engine).<T> getInterface( engine.get( "cct" ), clazz );
	}
}
