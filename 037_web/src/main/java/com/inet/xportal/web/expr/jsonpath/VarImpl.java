/*
 * Holds typed script variables as DtType values in one scope with an optional parent scope. Reads
 * and writes look here first and then walk up the parent chain, throwing a RuntimeException when
 * no scope has the name. isExist and both declare methods touch only this scope, and declaring an
 * existing name replaces its entry.
 */
package com.inet.xportal.web.expr.jsonpath;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;

import java.util.HashMap;
import java.util.Map;

public class VarImpl
{

    /**
     * Parent scope; null ends the lookup chain.
     */
    protected final VarImpl pvars;
    protected final Map<String, DtType<?>> cvars = new HashMap<>();

    public VarImpl( VarImpl pvars )
    {
        this.pvars = pvars;
    }

    public final boolean isExist( String name )
    {
        return cvars.containsKey( name );
    }

    /**
     * Reads a variable value.
     *
     * @param name Variable
     * @return Value
     */
    public Object readVar( String name )
    {
        if( isExist( name ) ) {
            return cvars.get( name ).getValue();
        }
        else if( pvars != null ) {
            return pvars.readVar( name );
        }
        throw new RuntimeException( "Variable " + name + " was not declared." );
    }

    /**
     * Finds a variable and sets a value to variable.
     *
     * @param name - Variable name
     * @param val - Value
     */
    public void writeVar( String name, Object val )
    {
        if( isExist( name ) ) {
            cvars.get( name ).setValue( val );
        }
        else if( pvars != null ) {
            pvars.writeVar( name, val );
        }
        else {
            throw new RuntimeException( "Variable " + name + " was not declared." );
        }
    }

    public void declare( String name, Object value )
    {
        // The DtType comes from the value; the other overload takes a type name instead.
        cvars.put( name, DtTypeBuilder.buildDtType( value ) );
    }

    public void declare( String name, String type, Object value )
    {
        cvars.put( name, DtTypeBuilder.buildDtType( type, value ) );
    }

}
