/*
 * Runs one FOR loop of MainProc's line interpreter. The constructor turns the loop source into a
 * queue and binds its first element to the loop variable, in both the typed store and the
 * evaluator. At each END of the loop, next either binds the following element and returns the FOR
 * line so execution jumps back there, or drops the variable and returns the caller's own line so
 * the loop closes.
 */
package com.inet.xportal.web.expr.jsonpath;

import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.expr.Variable;

import java.util.LinkedList;
import java.util.List;

public class ForImpl
{

    private final MainProc ctx;
    private final String varName;
    private final int startLine;
    /**
     * Elements not yet bound; the constructor's poll removes the first, so this holds the rest.
     */
    private final LinkedList<Object> items = new LinkedList<>();

    public ForImpl( MainProc ctx, String varName, Object items, int startLine )
    {
        this.ctx = ctx;
        this.varName = varName;
        this.startLine = startLine;
        if( items instanceof List ) {
            this.items.addAll( (List)items );
        }
        else if( items instanceof Variable ) {
            Object obj = ctx.get( (Variable)items );
            if( obj instanceof List ) {
                this.items.addAll( (List)obj );
            }
            else {
                this.items.add( obj );
            }
        }
        else {
            this.items.add( items );
        }

        // poll gives null on an empty queue, so the variable is then declared with a null value.
        Object obj = this.items.poll();
        ctx.declare( varName, DtTypeBuilder.OBJECT.name(), obj );
        ctx.set( new Variable( varName ), obj );
    }

    public int next( int line )
    {
        if( items.isEmpty() ) {
            ctx.removeVar( varName );
            return line;
        }
        Object obj = items.poll();
        ctx.writeVar( varName, obj );
        ctx.set( new Variable( varName ), obj );
        // execute sets its counter to this index, and its loop increment then resumes at the first
        // body line.
        return startLine;
    }

    public MainProc getCtx()
    {
        return ctx;
    }

    public String getVarName()
    {
        return varName;
    }

    public int getStartLine()
    {
        return startLine;
    }

    public LinkedList<Object> getItems()
    {
        return items;
    }

}
