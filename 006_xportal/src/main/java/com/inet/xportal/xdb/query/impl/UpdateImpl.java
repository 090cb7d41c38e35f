package com.inet.xportal.xdb.query.impl;

import com.inet.base.util.StringUtils;
import com.inet.xportal.xdb.query.QueryException;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.UpdateOperator;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * Implementierung des Update Befehls von MongoDB.
 * 
 * @param <T> Dokumenttyp
 */
public class UpdateImpl<T extends Document> implements Update<T>
{

  /**
   * Liste aller vorhandenen Actions.
   */
  private final Map<String, Map<String, Object>> ops;

  /**
   * Set only by isolated(); nothing in this class resets it to false once set.
   */
  boolean isolated;

  /**
   * Standard Konstruktor.
   * 
   */
  public UpdateImpl()
  {
    // Keyed by operator.val(), each entry mapping a field key to its value. A second call with the
    // same operator and key replaces the earlier value.
    ops = new HashMap<String, Map<String, Object>>();
    isolated = false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> isolated()
  {
    isolated = true;
    return this;
  }

  /**
   * Prueft, ob das Update auf isolated gesetzt wurde.
   * 
   * @return true, wenn das Statemtent auf isolated gesetzt wurde
   */
  public boolean isIsolated()
  {
    return isolated;
  }

  /**
   * Setzt alle Updates aus einem Statement Objekt.
   * 
   * @param object Statements
   */
  @SuppressWarnings( "unchecked" )
  public void setOps( DBObject object )
  {
    this.ops.clear();
    // Replaces every pending operation. The cast needs a Map of operator name to key/value map;
    // any other DBObject fails with ClassCastException, and inner values are not checked.
    this.ops.putAll( (Map<String, Map<String, Object>>)object );
  }

  /**
   * Liefert alle Updates als Statement Objekt.
   * 
   * @return Statements
   */
  public DBObject getOps()
  {
    return new BasicDBObject( this.ops );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> add( String key, Object value )
  {
    return add( key, value, false );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> add( String key, Object value, boolean upsert )
  {
    if( value == null )
    {
      throw new QueryException( "Value cannot be null." );
    }
    // Only addAll() runs its key through normalize(); here the key is stored as given.
    add( upsert ? UpdateOperator.PUSH : UpdateOperator.ADD_TO_SET, key, value, true );
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> addAll( String key, List<?> values, boolean upsert )
  {
    if( values == null || values.isEmpty() )
    {
      throw new QueryException( "Values cannot be null or empty." );
    }
    if( upsert )
    {
      // Keys are normalized, so "a.b" is stored as "a.$.b".
      add( UpdateOperator.PUSH_EACH, normalize( key ), values, true );
    }
    else
    {
      add( UpdateOperator.ADD_TO_SET_EACH, normalize( key ), values, true );
    }
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> dec( String key )
  {
    // Stored as INC with -1, so it shares the INC entry for this key with inc().
    return inc( key, -1 );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> inc( String key )
  {
    return inc( key, 1 );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> inc( String key, Number value )
  {
    if( value == null )
    {
      throw new QueryException( "Value cannot be null." );
    }
    add( UpdateOperator.INC, key, value, false );
    return this;
  }

  /**
   * Entfernt das erste oder letzte Element eines Arrays ($pop).
   * 
   * @param key der Key des Arrays
   * @param first true fuer das erste, false fuer das letzte Element
   * @return dieses Update
   */
  protected Update<T> remove( String key, boolean first )
  {
    // POP gets -1 for the first element and 1 for the last.
    add( UpdateOperator.POP, key, first ? -1 : 1, false );
    return this;
  }

  @Override
  public Update<T> removeAll( String key, Object value )
  {
    if( value == null )
    {
      throw new QueryException( "Value cannot be null." );
    }
    // PULL keys are split at their last dot in add(), so "a.b.c" is stored under "a.b".
    add( UpdateOperator.PULL, key, value, true );
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> removeAll( String key, List<?> values )
  {
    if( values == null || values.isEmpty() )
    {
      throw new QueryException( "Value cannot be null or empty." );
    }
    add( UpdateOperator.PULL_ALL, key, values, true );
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> removeFirst( String key )
  {
    return remove( key, true );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> removeLast( String key )
  {
    return remove( key, false );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> set( String key, Object value )
  {
    if( value == null )
    {
      throw new QueryException( "Value cannot be null." );
    }
    add( UpdateOperator.SET, key, value, true );
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Update<T> unset( String key )
  {
    // add() rejects null, so a non-null value must be stored even though only the key is
    // meaningful.
    add( UpdateOperator.UNSET, key, 1, false );
    return this;
  }

  /**
   * Setzt den Key auf das aktuelle Datum ($currentDate).
   * 
   * @param key der Key
   * @return dieses Update
   */
  public Update<T> currentDate( String key )
  {
    // As with unset(), a non-null value is required by add().
    add( UpdateOperator.CURRENT_DATE, key, true, false );
    return this;
  }

  /**
   * Transforms a list into an list with Objects
   * 
   * @param list The elements for the new list
   * @return A list with objects
   */
  protected List<Object> toDBObjList( List<?> list )
  {
    // Capacity is size times 1.3, so 10 elements reserve 13 slots. A null list throws
    // NullPointerException.
    ArrayList<Object> result = new ArrayList<Object>( (int)( list.size() * 1.3 ) );
    for( Object obj : list )
    {
      result.add( obj );
    }
    return result;
  }

  /**
   * Fuegt eine Operation dem Update hinzu. Diese Methode konvertiert dabei das Value-Objekt in
   * kompatible Input-Objekte.
   * 
   * @param operator der Updateoperator
   * @param key die relevanten Keys
   * @param value der Value
   * @param convert Flag, ob der Value convertiert werden soll
   */
  @SuppressWarnings({
                      "unchecked", "rawtypes"
  })
  protected void add( UpdateOperator operator, String key, Object value, boolean convert )
  {
    if( value == null )
    {
      throw new QueryException( "Val cannot be null" );
    }
    // Stays null when convert is false; the fallback below then uses the raw value.
    Object converted = null;
    if( convert )
    {
      // Only PULL_ALL lists are copied into a new list; every other value passes through
      // unchanged.
      if( UpdateOperator.PULL_ALL.equals( operator ) && value instanceof List )
      {
        converted = (Object)toDBObjList( (List)value );
      }
      else
      {
        converted = value;
      }
    }
    // Both EACH operators wrap the values as {EACH.val(): values}. addAll() always passes
    // convert=true, so converted is already set here.
    if( UpdateOperator.ADD_TO_SET_EACH.equals( operator ) || UpdateOperator.PUSH_EACH.equals( operator ) )
    {
      converted = new BasicDBObject( UpdateOperator.EACH.val(), converted );
    }
    if( converted == null )
    {
      converted = value;
    }
    String opname = operator.val();
    // Creates the inner map on the first use of an operator.
    if( !ops.containsKey( opname ) )
    {
      this.ops.put( opname, new HashMap<String, Object>() );
    }
    if( UpdateOperator.PULL_ALL.equals( operator ) || UpdateOperator.PULL.equals( operator ) )
    {
      // unterstuetzte Operatoren: PullAll, Pull

      // die Keys fuer PullAll oder Pull muessen an ihren letzten Punkt unterteilt werden
      int idx = key.lastIndexOf( "." );
      // For "a.b.c" this stores {"a.b": {"c": value}}. A key with no dot, or with its only dot at
      // index 0, is stored whole.
      if( idx > 0 )
      {
        this.ops.get( opname ).put( key.substring( 0, idx ), new BasicDBObject( key.substring( idx + 1 ), converted ) );
      }
      else
      {
        this.ops.get( opname ).put( key, converted );
      }
    }
    else
    {
      // andere Operatoren wie Set, Unset, Push
      this.ops.get( opname ).put( key, converted );
    }
  }

  /**
   * Normalisiert den Key fuer MongoDb
   * 
   * @param key der zu normalisierende Key
   * @return der normalisierte Key
   */
  public static String normalize( String key )
  {
    // Joins segments with ".$.": "a.b.c" becomes "a.$.b.$.c". A bare "$" segment is dropped, so
    // "a.$.b" stays "a.$.b". Segments failing hasLength are skipped, so "a..b" also gives "a.$.b".
    String[] keys = key.split( "\\." );
    String result = "";
    String separ = "";
    for( String k : keys )
    {
      // Check ob der Key Werte enthaelt
      if( StringUtils.hasLength( k ) )
      {
        if( !"$".equals( k ) )
        {
          // Wenn nicht nur $ enthalten ist
          result += separ + k;
        }
        // die Keys muessen separiert werden
        separ = ".$.";
      }
    }
    return result;
  }
}
