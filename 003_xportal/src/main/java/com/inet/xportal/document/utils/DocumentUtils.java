/*
 * Holds the sharing and permission logic for documents and folders. It builds the owner/share
 * query filter and enforces view, delete and modify rights by folding a permission list into one
 * effective right. It also maps stored file records to ObjectDocument and adds or removes
 * permission entries. The three security checks share one sequence: no owner or no permissions
 * means open access, an empty user is denied, the owner always passes, and everyone else is judged
 * by getObjectRight.
 */
package com.inet.xportal.document.utils;

import com.inet.xportal.common.utils.ODFUtil;
import com.inet.xportal.document.data.RightObject;
import com.inet.xportal.document.data.RightType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentUtils {

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger( DocumentUtils.class );

    /**
     * Limits the query to documents the user owns. When gridfsUuid is given, it also admits
     * documents owned by gridfsUuid whose permissions name ALL, the user or one of the groups.
     */
    public static void shareQueryBuilder( Query<JSONDB> query, String userName, String gridfsUuid, List<String> groups ) {

        if( StringUtils.hasLength( gridfsUuid ) ) {
            // share query builder
            if( CollectionUtils.isEmpty( groups ) ) {
                // With no groups, only an ALL entry or an entry for the user opens a shared
                // document.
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
            // Without gridfsUuid, only the user's own documents match.
            query.field( "owner" ).equal( userName );
        }
    }

    /**
     * Any non-empty effective right grants viewing.
     */
    public static void securityViewCheck( ObjectDocument document, String userName ) throws WebOSBOException {
        // A document with no owner, or with no permission list, is open to all callers, even
        // anonymous ones.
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

        // The owner match ignores case, unlike the permission codes.
        if( userName.equalsIgnoreCase( document.getOwner() ) ) {
            return;
        }

        // Groups are passed as null, so only ALL entries and entries for the user count here.
        if( !StringUtils.hasLength( getObjectRight( userName, null, document.getPermissions() ) ) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }
    }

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
        // Only DELETE, or ALL (also produced by holding both DELETE and WRITE), permits deletion.
        if( !StringUtils.hasLength( _right ) || !(RightType.DELETE.name().equals( _right ) || RightType.ALL.name().equals( _right )) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }
    }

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
        // Only WRITE or ALL permits modification; VIEW and DELETE alone are refused.
        if( !StringUtils.hasLength( _right ) || !(RightType.WRITE.name().equals( _right ) || RightType.ALL.name().equals( _right )) ) {
            logger.error( "This service is denied by this user!" );
            throw new WebSecurityException( "Denied Access!" );
        }
    }

    /**
     * Gathers the rights of the ALL entry, the user's entry and each group's entry, then folds
     * them into the single strongest right.
     */
    public static String getObjectRight( String user, Collection<String> groups, List<RightObject> rights ) throws WebOSBOException {
        if( CollectionUtils.isEmpty( rights ) ) {
            return "";
        }

        Vector<String> _rights = new Vector<>();
        // One probe object is reused, with only its code changed before each indexOf, so a match
        // depends on how RightObject equality treats the code.
        RightObject objectRight = new RightObject();
        objectRight.setCode(RightType.ALL.name());
        
        // indexOf returns only the first match, so a duplicate code adds just one right.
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
        // An empty list here, when no entry matched, yields "" and so denies access.
        return getObjectRight( _rights );
    }

    /**
     * Ranks the rights: ALL wins, DELETE together with WRITE counts as ALL, then DELETE, then
     * WRITE, and anything else is VIEW. For example, [VIEW, WRITE] gives WRITE, and an
     * unrecognised string gives VIEW.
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
     * A null record gives an empty ObjectDocument. Otherwise empty strings are not copied, so the
     * defaults stay in place.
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
            // The folder falls back to the record's uuid when no folder is set, and the same uuid
            // also becomes the referenceID.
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

    public static boolean isPDF(String mimetype, String file) {
        return ODFUtil.isPDF(mimetype, file);
    }

    public static boolean isAllowPDFConvert(String mimetype, String file) {
        return ODFUtil.isAllowPDFConvert(mimetype, file);
    }

    public static boolean isImage(String mimetype) {
        return ODFUtil.isImage(mimetype);
    }

    /**
     * OpenDocument types (text, spreadsheet, presentation...) are the ones the online ODF editor
     * opens and saves.
     */
    public static boolean editableMimetype(String mimetype) {
        // The prefix is compared in lower case, so mimetypes in any letter case qualify.
        return StringUtils.hasLength(mimetype) && mimetype.toLowerCase().startsWith("application/vnd.oasis.opendocument.");
    }

    /**
     * The codes the object is shared with, without ALL and without its owner: the receivers of a
     * share notice.
     */
    public static List<String> memberList(FolderDocument folder) {
        return memberList(folder.getOwner(), folder.getPermissions());
    }

    public static List<String> memberList(ObjectDocument document) {
        return memberList(document.getOwner(), document.getPermissions());
    }

    /**
     * Skips empty codes, ALL and the owner (matched ignoring case). Repeated codes are kept once,
     * compared case-sensitively.
     */
    private static List<String> memberList(String owner, List<RightObject> rights) {
        List<String> members = new ArrayList<>();
        if (rights != null) {
            for (RightObject right : rights) {
                if (StringUtils.hasLength(right.getCode()) && !RightType.ALL.name().equals(right.getCode())
                        && !right.getCode().equalsIgnoreCase(owner) && !members.contains(right.getCode())) {
                    members.add(right.getCode());
                }
            }
        }
        return members;
    }

    /**
     * Removes the entries of the comma-separated members; an empty members value removes them all.
     */
    public static void PermissionRemove(FolderDocument folder, String members) {
        folder.setPermissions(permissionRemove(folder.getPermissions(), members));
    }

    public static void PermissionRemove(ObjectDocument document, String members) {
        document.setPermissions(permissionRemove(document.getPermissions(), members));
        // The shared flag follows whether any entries remain.
        document.setShared(!CollectionUtils.isEmpty(document.getPermissions()));
    }

    /**
     * A null list or an empty members value yields a fresh empty list. Otherwise entries are kept
     * unless their code is listed exactly, case included.
     */
    private static List<RightObject> permissionRemove(List<RightObject> rights, String members) {
        List<RightObject> result = new ArrayList<>();
        if (rights == null || !StringUtils.hasLength(members)) {
            return result;
        }
        // The split absorbs spaces around commas: " a , b " gives ["a", "b"].
        List<String> codes = Arrays.asList(members.trim().split("\\s*,\\s*"));
        for (RightObject right : rights) {
            if (!codes.contains(right.getCode())) {
                result.add(right);
            }
        }
        return result;
    }

    /**
     * Gives the request's "right" (a RightType name, VIEW when absent) to each comma-separated code
     * of "members": ALL, or a member of the firm (firmMembers maps user names to full names; when
     * it is empty every code is taken). An entry already held by a code is replaced.
     */
    public static void RightFolderUpdate(FolderDocument folder, AbstractBaseAction action, Map<String, Object> params,
            Map<String, String> firmMembers) {
        folder.setPermissions(rightUpdate(folder.getPermissions(), params, firmMembers));
    }

    public static void RightDocUpdate(ObjectDocument document, AbstractBaseAction action, Map<String, Object> params,
            Map<String, String> firmMembers) {
        document.setPermissions(rightUpdate(document.getPermissions(), params, firmMembers));
        // Shared becomes true as soon as any permission entry exists.
        document.setShared(!CollectionUtils.isEmpty(document.getPermissions()));
    }

    private static List<RightObject> rightUpdate(List<RightObject> rights, Map<String, Object> params,
            Map<String, String> firmMembers) {
        // Works on a copy, so the caller's list changes only through the setter.
        List<RightObject> result = rights == null ? new ArrayList<RightObject>() : new ArrayList<>(rights);
        String right = XParamUtils.getString("right", params);
        if (!StringUtils.hasLength(right)) {
            right = RightType.VIEW.name();
        }
        // Normalises the case, so "write" becomes WRITE; a name that is not a RightType throws
        // IllegalArgumentException.
        right = RightType.valueOf(right.toUpperCase()).name();
        String members = XParamUtils.getString("members", params);
        if (!StringUtils.hasLength(members)) {
            return result;
        }
        for (String code : members.split(",")) {
            code = code.trim();
            if (!StringUtils.hasLength(code)) {
                continue;
            }
            // ALL is always accepted. Other codes are checked against firmMembers only when that
            // map is non-empty.
            if (!RightType.ALL.name().equals(code) && !CollectionUtils.isEmpty(firmMembers) && !firmMembers.containsKey(code)) {
                logger.warn("Member {} is not found in the firm.", code);
                continue;
            }
            RightObject item = new RightObject();
            item.setCode(code);
            item.setRight(right);
            // Removing before adding drops the code's old entry, and the new one goes to the end
            // of the list.
            result.remove(item);
            result.add(item);
        }
        return result;
    }
}
