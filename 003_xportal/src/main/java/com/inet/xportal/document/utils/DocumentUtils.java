package com.inet.xportal.document.utils;

import com.inet.xportal.document.data.RightObject;
import com.inet.xportal.document.data.RightType;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentUtils {

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger( DocumentUtils.class );

    /**
     * With a gridfsUuid, this matches documents the user owns, or documents owned by gridfsUuid
     * whose permissions name ALL, the user or one of the groups. An empty group list drops the
     * group clause. Without a gridfsUuid, only the user's own documents match.
     */
    public static void shareQueryBuilder( Query<JSONDB> query, String userName, String gridfsUuid, List<String> groups ) {

        if( StringUtils.hasLength( gridfsUuid ) ) {
            // share query builder
            if( CollectionUtils.isEmpty( groups ) ) {
                query.and(
                    query.or( query.criteria( "owner" ).equal( userName )
                        , query.and(query.criteria("owner").equal(gridfsUuid)
                    ,query.or(query.criteria("permissions.code").equal(RightType.ALL),query.criteria("permissions.code").equal(userName)))));
            } else {
                query.and(
                    query.or( query.criteria( "owner" ).equal( userName )
                        , query.and(query.criteria("owner").equal(gridfsUuid)
                    ,query.or(query.criteria("permissions.code").equal(RightType.ALL),query.criteria("permissions.code").in(groups),query.criteria("permissions.code").equal(userName)))));
            }
        } else {
            query.field( "owner" ).equal( userName );
        }
    }

    /**
     * Viewing is allowed when the document has no owner, has no permissions, belongs to the user
     * (case-insensitive), or grants the user or ALL any right. A blank user name is refused only
     * when the first two checks do not already allow access. Group rights are not consulted here.
     */
    public static void securityViewCheck( ObjectDocument document, String userName ) throws WebOSBOException {
        if( !StringUtils.hasLength( document.getOwner() ) ) {
            return;
        }

        if( CollectionUtils.isEmpty( document.getPermissions() ) ) {
            return;
        }

        if( !StringUtils.hasLength( userName ) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }

        if( userName.equalsIgnoreCase( document.getOwner() ) ) {
            return;
        }

        if( !StringUtils.hasLength( getObjectRight( userName, null, document.getPermissions() ) ) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }
    }

    /**
     * Same gates as securityViewCheck, but the merged right must be DELETE or ALL.
     */
    public static void securityDeleteCheck( ObjectDocument document, String userName ) throws WebOSBOException {
        if( !StringUtils.hasLength( document.getOwner() ) ) {
            return;
        }

        if( CollectionUtils.isEmpty( document.getPermissions() ) ) {
            return;
        }

        if( !StringUtils.hasLength( userName ) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }

        if( userName.equalsIgnoreCase( document.getOwner() ) ) {
            return;
        }

        String _right = getObjectRight( userName, null, document.getPermissions() );
        if( !StringUtils.hasLength( _right ) || !(RightType.DELETE.name().equals( _right ) || RightType.ALL.name().equals( _right )) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }
    }

    /**
     * Same gates as securityViewCheck, but the merged right must be WRITE or ALL.
     */
    public static void securityModifyCheck( ObjectDocument document, String userName ) throws WebOSBOException {
        if( !StringUtils.hasLength( document.getOwner() ) ) {
            return;
        }

        if( CollectionUtils.isEmpty( document.getPermissions() ) ) {
            return;
        }

        if( !StringUtils.hasLength( userName ) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }

        if( userName.equalsIgnoreCase( document.getOwner() ) ) {
            return;
        }

        String _right = getObjectRight( userName, null, document.getPermissions() );
        if( !StringUtils.hasLength( _right ) || !(RightType.WRITE.name().equals( _right ) || RightType.ALL.name().equals( _right )) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }
    }

    /**
     * Collects the rights granted to ALL, to the user and to each group, then merges them. Lookup
     * uses indexOf, so matching follows RightObject equality and only the first entry per code
     * counts. One probe object is reused by changing its code.
     */
    public static String getObjectRight( String user, Collection<String> groups, List<RightObject> rights ) throws WebOSBOException {
        if( CollectionUtils.isEmpty( rights ) ) {
            return "";
        }

        Vector<String> _rights = new Vector<>();
        RightObject objectRight = new RightObject();
        objectRight.setCode(RightType.ALL.name());
        
        int _index = rights.indexOf(objectRight);
        if (_index >= 0) {
            _rights.add(rights.get(_index).getRight());
        }
        
        objectRight.setCode( user );
        _index = rights.indexOf( objectRight );
        if( _index>=0 ) {
            _rights.add( rights.get( _index ).getRight() );
        }

        if( !CollectionUtils.isEmpty( groups ) ) {
            for( String group : groups ) {
                objectRight.setCode( group );
                _index = rights.indexOf( objectRight );
                if( _index>=0 ) {
                    _rights.add( rights.get( _index ).getRight() );
                }
            }
        }
        return getObjectRight( _rights );
    }

    /**
     * ALL wins. DELETE together with WRITE also merges to ALL. Otherwise DELETE beats WRITE, and
     * any other non-empty list gives VIEW. For example, ["WRITE","DELETE"] gives ALL and
     * ["VIEW","WRITE"] gives WRITE. A null list throws.
     */
    public static String getObjectRight( List<String> rights ) {
        if( rights.isEmpty() ) {
            return "";
        } else if( rights.contains( RightType.ALL.name() ) ) {
            return RightType.ALL.name();
        } else if( rights.contains( RightType.DELETE.name() ) && rights.contains( RightType.WRITE.name() ) ) {
            return RightType.ALL.name();
        } else if( rights.contains( RightType.DELETE.name() ) ) {
            return RightType.DELETE.name();
        } else if( rights.contains( RightType.WRITE.name() ) ) {
            return RightType.WRITE.name();
        } else {
            return RightType.VIEW.name();
        }
    }

    /**
     * A null fileObject yields an empty document. Null or empty strings are not copied. The folder
     * falls back to the uuid, which also becomes the referenceID, and viewType is always 0.
     */
    public static ObjectDocument getObjectDocument(FileDTO fileObject) {
        ObjectDocument _objectDoc = new ObjectDocument();
        if (fileObject != null) {
            _objectDoc.setCreated(fileObject.getCreated());
            if (StringUtils.hasLength(fileObject.getFile())) {
                _objectDoc.setFile(fileObject.getFile());
            }
            if (StringUtils.hasLength(fileObject.getMimetype())) {
                _objectDoc.setMimetype(fileObject.getMimetype());
            }
            _objectDoc.setSize(fileObject.getSize());
            _objectDoc.setViewType(0);
            if (StringUtils.hasLength(fileObject.getFolder())) {
                _objectDoc.setFolder(fileObject.getFolder());
            } else if (StringUtils.hasLength(fileObject.getUuid())) {
                _objectDoc.setFolder(fileObject.getUuid());
            }
            if (StringUtils.hasLength(fileObject.getBrief())) {
                _objectDoc.setBrief(fileObject.getBrief());
            }
            if (StringUtils.hasLength(fileObject.getFieldname())) {
                _objectDoc.setFieldname(fileObject.getFieldname());
            }
            if (StringUtils.hasLength(fileObject.getGridfsUUID())) {
                _objectDoc.setGridfsUUID(fileObject.getGridfsUUID());
            }
            if (StringUtils.hasLength(fileObject.getUuid())) {
                _objectDoc.setReferenceID(fileObject.getUuid());
            }
        }
        return _objectDoc;
    }
}
