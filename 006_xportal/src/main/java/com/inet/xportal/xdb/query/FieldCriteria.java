/*
 * Turns one field condition into entries of a shared BSON filter document. addTo passes the stored
 * operator and value to overriedTo, which picks a shape by operator: plain equality, a
 * case-insensitive regex for LIKE, a $not wrapper, an $expr comparison, a map stage, or a nested
 * operator map under the field. Many criteria can write into one document.
 */
package com.inet.xportal.xdb.query;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;

public class FieldCriteria extends AbstractCriteria implements Criteria
{

    protected final String field;

    protected final FilterOperator operator;

    protected final ExpressionOperator exprOp;

    protected final Object value;

    /**
     * When true, LIKE patterns also get Pattern.UNICODE_CASE, so case-insensitive matching folds
     * non-ASCII letters as well.
     */
    protected final boolean unicodeCase;


    /**
     * @param field the field
     * @param operator the operator
     * @param value the value
     */
    public FieldCriteria( String field, FilterOperator operator, Object value )
    {
        // Defaults unicodeCase to true and leaves the expression operator null.
        this( field, operator, value, true );
    }

    public FieldCriteria( String field, FilterOperator operator, Object value, boolean unicodeCase )
    {
        this( field, operator, null, value, unicodeCase );
    }

    /**
     * @param field the field
     * @param operator the operator
     * @param exprOp the expressionoperator
     * @param value the value
     * @param unicodeCase should be case unicode
     */
    public FieldCriteria( String field, FilterOperator operator, ExpressionOperator exprOp, Object value,
                          boolean unicodeCase )
    {
        this.field = field;
        this.operator = operator;
        this.exprOp = exprOp;
        this.value = value;
        this.unicodeCase = unicodeCase;
    }

    @Override
    public void overriedTo( Document update, FilterOperator operator, Object value )
    {
        // The branches test the operator argument, not the stored one, so a caller can override
        // the operator and value and keep this field name.
        if( FilterOperator.NOT.equals( operator ) )
        {
            if( ExpressionOperator.LIKE.equals( exprOp ) )
            {
                if( unicodeCase )
                {
                    update.append( field,
                            new Document( operator.val(),
                                    new Document( exprOp.val(), Pattern.compile( (String)value, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE ) ) ) );
                }
                else
                {
                    update.append( field,
                            new Document( operator.val(),
                                    new Document( exprOp.val(), Pattern.compile( (String)value, Pattern.CASE_INSENSITIVE ) ) ) );
                }
            }
            else
            {
                update.append( field, new Document( operator.val(), new Document( exprOp.val(), value ) ) );
            }
        }
        else if( FilterOperator.EXPR.equals( operator ) )
        {
            // The key is the operator itself, not the field, and the field becomes a "$"-prefixed
            // path: field age with value 5 gives the pair ["$age", 5] under exprOp's key.
            update.append( operator.val(), new Document( exprOp.val(), Arrays.asList( "$" + field, value ) ) );
        }
        else if( FilterOperator.EQUAL.equals( operator ) )
        {
            // A later EQUAL on the same field replaces the earlier value, because append puts into
            // the map.
            update.append( field, value );
        }
        else if( FilterOperator.LIKE.equals( operator ) )
        {
            if( unicodeCase )
            {
                update.append( field, Pattern.compile( (String)value, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE ) );
            }
            else
            {
                update.append( field, Pattern.compile( (String)value, Pattern.CASE_INSENSITIVE ) );
            }
        }
        else if( FilterOperator.MAP.equals( operator ) )
        {
            // Here value names the field: the value tags yields input "$tags" and in "$$tags".
            update.append( operator.val(),
                    new Document( "input", "$" + value ).append( "in", "$$" + value ) );
        }
        else
        {
            // The operator map is created only once, so a greater-than and a less-than on one
            // field end up side by side in one map instead of overwriting each other.
            if( !update.containsKey( field ) )
                update.put( field, new HashMap<>() );
            update.get( field, Map.class ).put( operator.val(), value );
        }
    }

    @Override
    public void addTo( Document update )
    {
        overriedTo( update, operator, value );
    }

    @Override
    public String getFieldName()
    {
        return field;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return field + " " + operator.val() + " " + value;
    }

}
