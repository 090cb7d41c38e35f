/*
 * Keeps membership records in the "cms-design-member" collection, each tying a member to a prefix
 * with an activated flag and a role list. A record whose activated flag is false is pending, and
 * one whose flag is true is active; every query here filters on prefix, member and that flag.
 * waitingOfOwner also joins each record to "cms-design-firm" on prefix, so it can filter on the
 * joined firm's owner and enabled flag. Call init first so the indexes these query shapes need
 * exist.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

@Named( "CMSMemberBO" )
public class CMSMemberBO extends MagicContentBO<CMSMember> implements BeanInitiateInvoke
{

	@Inject
	protected CMSMemberBO( @ContentContext( context = "CloudSphere" ) MagicContentBF bf )
	{
		// All records of this store live in the "cms-design-member" collection of the CloudSphere
		// content context.
		super( bf, "cms-design-member" );
	}

	/**
	 * Returns pending records whose prefix equals memberId, joined to "cms-design-firm" on prefix
	 * under "ref". It keeps only rows whose joined firm is enabled and owned by ownerId.
	 */
	public SearchDTO<CMSMember> waitingOfOwner( String memberId, String ownerId ) throws WebOSBOException
	{
		return super.lookups(
				(QueryImpl) new QueryImpl().field( "prefix" ).equal( memberId ).field( "activated" ).equal( Boolean.FALSE )
						.field( "ref.enabled" ).equal( Boolean.TRUE ).field( "ref.owner" ).equal( ownerId ),
				"cms-design-firm", new String[][] { { "prefix", "prefix", "ref" } } );
	}

	/**
	 * Counts pending records per prefix, for example prefix A with two pending members and B with
	 * one gives {A=2, B=1}. Prefixes with no pending record are absent from the map rather than
	 * mapped to 0, and a null result gives an empty map.
	 */
	public Map<String, Integer> waitingCount( Collection<String> romoveables ) throws WebOSBOException
	{
		QueryImpl query = (QueryImpl) new QueryImpl().field( "prefix" ).in( romoveables ).field( "activated" ).equal( Boolean.FALSE )
				.group( GroupOperator.COUNT, "prefix" );
		Map<String, Integer> stats = new HashMap<String, Integer>();
		SearchResult<JSONDB> results = super.rawQuery( query );
		if ( results != null )
		{
			for ( JSONDB p : results.getItems() )
			{
				// The grouped key comes back as a document under "_id" that holds the grouped
				// "prefix", and the tally comes back under "count".
				stats.put( ( (Document) p.get( "_id" ) ).getString( "prefix" ), p.getInteger( "count" ) );
			}
		}
		return stats;
	}

	public SearchDTO<CMSMember> queryByPrefix( String prefix ) throws WebOSBOException
	{
		return super.query( new QueryImpl().field( "prefix" ).equal( prefix ) );
	}

	/**
	 * Returns this member's pending records across all prefixes.
	 */
	public SearchDTO<CMSMember> waitingOfMember( String member ) throws WebOSBOException
	{
		return super.query( new QueryImpl().field( "activated" ).equal( Boolean.FALSE ).field( "member" ).equal( member ) );
	}

	public boolean existedPrefix( String prefix ) throws WebOSBOException
	{
		return super.count( new QueryImpl().field( "prefix" ).equal( prefix ) ) > 0;
	}

	public boolean existedMember( String prefix, String member ) throws WebOSBOException
	{
		return super.count(
				(QueryImpl) new QueryImpl().field( "prefix" ).equal( prefix ).field( "member" ).equal( member ) ) > 0;
	}

	public CMSMember loadMember( String prefix, String member ) throws WebOSBOException
	{
		return super.load( (QueryImpl) new QueryImpl().field( "prefix" ).equal( prefix ).field( "member" ).equal( member ) );
	}

	/**
	 * Returns true only for an activated record, so a pending invitation under the same prefix
	 * does not enable the context.
	 */
	public boolean contextEnabled( String prefix, String member ) throws WebOSBOException
	{
		return super.count( (QueryImpl) new QueryImpl().field( "prefix" ).equal( prefix ).field( "activated" )
				.equal( Boolean.TRUE ).field( "member" ).equal( member ) ) > 0;
	}

	/**
	 * Loads the record, changes it and writes it back; when no record matches prefix and member,
	 * nothing is written and no error is raised.
	 */
	public void updateMember( String prefix, String member, boolean activated, List<String> roles ) throws WebOSBOException
	{
		CMSMember mem = super.load( (QueryImpl) new QueryImpl().field( "prefix" ).equal( prefix ).field( "member" )
				.equal( member ) );
		if ( mem != null )
		{
			mem.setActivated( activated );
			// A null roles argument keeps the stored roles, while an empty list replaces them with
			// an empty one.
			if ( roles != null )
			{
				mem.setRoles( roles );
			}
			super.update( mem.getUuid(), mem );
		}
	}

	public void removeMember( String prefix, String member ) throws WebOSBOException
	{
		super.remove( (QueryImpl) new QueryImpl().field( "prefix" ).equal( prefix ).field( "member" ).equal( member ) );
	}

	public void removeByPrefix( String prefix ) throws WebOSBOException
	{
		super.remove( new QueryImpl().field( "prefix" ).equal( prefix ) );
	}

	/**
	 * Removes every record whose prefix is in the list.
	 */
	public void removeByPrefix( List<String> prefixs ) throws WebOSBOException
	{
		super.remove( new QueryImpl().field( "prefix" ).in( prefixs ) );
	}

	/**
	 * Sets the activated flag on every record under each listed prefix with one bulk update.
	 */
	public void changeStatusByPrefix( List<String> prefixs, boolean status ) throws WebOSBOException
	{
		super.update( (UpdateImpl) new UpdateImpl().set( "activated", status ),
				(QueryImpl) new QueryImpl().field( "prefix" ).in( prefixs ) );
	}

	/**
	 * Returns the distinct member values still pending under this prefix.
	 */
	public List<String> waitingMembers( String prefix ) throws WebOSBOException
	{
		return super.distinct( "member",
				(QueryImpl) new QueryImpl().field( "activated" ).equal( Boolean.FALSE ).field( "prefix" ).equal( prefix ) );
	}

	/**
	 * Returns the distinct prefixes under which this member is active.
	 */
	public List<String> prefixOfMember( String member ) throws WebOSBOException
	{
		return super.distinct( "prefix",
				(QueryImpl) new QueryImpl().field( "activated" ).equal( Boolean.TRUE ).field( "member" ).equal( member ) );
	}

	public void init()
	{
		// These indexes match the queries above: prefix alone, member with prefix for
		// single-record lookups, and member with activated for per-member pending and active
		// lookups.
		ensureIndex( "prefix" );
		ensureIndex( "member,prefix" );
		ensureIndex( "member,activated" );
	}

	@Override
	protected Class<CMSMember> getClassConvetor()
	{
		// Tells the base store which model class stored documents are converted into.
		return CMSMember.class;
	}


	/**
	 * Sets the activated flag only; the stored roles are kept.
	 */
	public void updateMember( String prefix, String member, boolean activated ) throws WebOSBOException
	{
		updateMember( prefix, member, activated, null );
	}
}
