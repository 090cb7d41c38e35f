/*
 * Manages CMS asset folders, which are records keyed by firm, type and category, and hands the
 * binary files inside them to the file object that a subclass returns from getFileBO. Folder
 * records are read and written through the inherited MagicContentBO load, query, update and remove
 * calls. A file record points to its folder through its "folder" field, which holds the folder's
 * uuid. Adding a file through addAsset or deleting one through removeAsset recounts the folder's
 * files and stores the count in the folder's "total" field. The configuration's viewOwner flag
 * decides whether lookups are narrowed to the caller's own folders and whether new folders are
 * stored as published.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.base.util.FileUtils;
import com.inet.xportal.cms.web.config.CMSConfigManager;
import com.inet.xportal.cms.web.data.CMSAssetDTO;
import com.inet.xportal.cms.web.model.CMSAssetModel;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CMSAssetManagerAbstraction extends MagicContentBO<CMSAssetModel> implements BeanInitiateInvoke {
    private static final Logger       logger   = LoggerFactory.getLogger( CMSAssetManagerAbstraction.class );

    /**
     * Configuration read through getConfigure; its viewOwner flag switches author filtering in
     * ownerBuilder and builderQueryCategory, published-only public listings, and forced publishing
     * in add.
     */
    @Inject
    private CMSConfigManager confiugre;

    /**
     * Field-to-type map handed to the base class through childrenConvertMap; it declares that the
     * nested "props" value is held as a JSONObject, and being static it is shared by every
     * instance.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
    static {
        childrenConvert.put( "props", JSONObject.class );
    }

    /**
     * Passes the factory and the "cms-asset" name to the base class, so every inherited load,
     * query, update and remove below runs against that store.
     */
    protected CMSAssetManagerAbstraction( MagicContentBF bf ) {
        super( bf, "cms-asset" );
    }

    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }
    
    
    public CMSConfigManager getConfigure() {
        return confiugre;
    }
    
    /**
     * Every asset-content method below calls through this, so a subclass has to return a usable
     * file object before any of them run.
     */
    public abstract CMSAssetFileAbstraction getFileBO();
    
//=========Asset====================
    public String add(CMSAssetModel asset) throws WebOSBOException{
// check nếu tồn tại thì update, ko thì add mới    
        CMSAssetModel exist = super.load( new QueryImpl().field( "firm" ).equal( asset.getFirm() ).field( "type" ).
                    equal( asset.getType() ).field( "category" ).equal( asset.getCategory() ));
        // The lookup matches firm, type and category exactly, so a second add for the same triple
        // overwrites the first folder and reuses its uuid instead of creating another record.
        if (exist == null){
            
            // With viewOwner off, every saved folder is forced to published; with it on, the
            // published value the caller set on the model is kept.
            if (!getConfigure().viewOwner()){
                asset.setPublished( true );
            }
            return super.add( asset );
        }else {
            if (!getConfigure().viewOwner()){
                asset.setPublished( true );
            }
            // Author and alias come from the stored folder, so an overwrite keeps the original
            // owner and alias while all other fields are taken from the incoming model.
            asset.setAuthor( exist.getAuthor() );
            asset.setAlias( exist.getAlias() );
            
            // Returning the existing uuid gives callers the folder id in both branches, just as
            // the new-record branch returns the id from super.add.
            super.update( exist.getUuid() , asset );
            return exist.getUuid();
        }  
    }
    
    /**
     * Copies every parameter whose key starts with an underscore into the asset's props without
     * the underscore; e.g. {"_color": "red", "name": "x"} sets props.color to "red" and ignores
     * name. The "_sharealbum" key, in any letter case, is stored as a boolean read through
     * XParamUtils rather than as the raw value. Only the in-memory model changes; nothing is saved
     * here, and a null asset or empty map returns at once.
     */
    public void changeProps(CMSAssetModel asset, Map<String, Object> params ) throws WebOSBOException {
        if (asset == null || CollectionUtils.isEmpty( params )){
            return;
        }
        for (String key : params.keySet()){
            if (key.startsWith( "_" )){
                // props is created only when an underscore key is actually met, so an asset
                // without such keys keeps a null props.
                if (asset.getProps() == null){
                    asset.setProps( new JSONObject() );
                }
                if ("_sharealbum".equalsIgnoreCase( key )){
                    asset.getProps().put( key.substring( 1 ), XParamUtils.getBoolean( key, params ));
                }else {
                    asset.getProps().put( key.substring( 1 ), params.get(key ));
                }
            }
        }
    }
    
    /**
     * Loads the folders of one firm whose ids are in the list, converting each string through
     * BaseDBStore.getId; a null or empty list returns an empty SearchDTO without querying the
     * store.
     */
    public SearchDTO<CMSAssetModel> queryIDs(final String firm, final List<String> ids) throws WebOSBOException{
        
        if (!CollectionUtils.isEmpty( ids )){
            Query<JSONDB> query = new QueryImpl<JSONDB>().field( "firm" ).equal( firm );
            List<ObjectId> lsIds = new ArrayList<ObjectId>();
            for (String id : ids){
                lsIds.add( BaseDBStore.getId( id ) );
            }
            query.field( "_id" ).in(lsIds );
            return super.query( (QueryImpl)query );
        }
        return new SearchDTO<CMSAssetModel>();
    }
    
    /**
     * Loads one folder by its id inside the firm scope built by ownerBuilder, so with viewOwner on
     * a folder of another author yields null.
     */
    public CMSAssetModel loadByID(String assetID, String uuid, String firm, String owner) throws WebOSBOException {
        return super.load( (QueryImpl)ownerBuilder(uuid, firm, owner).field( "_id" ).equal( BaseDBStore.getId( assetID )));
    }
    
    /**
     * Base of every owner-scoped folder query: firm is always filtered, and author = owner is
     * added only when viewOwner is on, so with it off every folder of the firm is visible.
     */
    public Query<JSONDB> ownerBuilder(String uuid, String firm, String owner) throws WebOSBOException{
        final Query<JSONDB> query = new QueryImpl<JSONDB>().field( "firm" ).equal( firm );
        if (getConfigure().viewOwner()){
            query.field( "author" ).equal( owner );
        }
        return query;
    }
    
    /**
     * category may be a category name or a folder id. When CommonUtil.isObjectId accepts it, the
     * query matches a folder whose category equals the string or whose _id equals it, so the same
     * call finds a folder by name or by id; otherwise only the name match is used.
     */
    public CMSAssetModel loadCategory(String uuid, String firm, String type,String category, String owner) throws WebOSBOException {
        Query<JSONDB> query = ownerBuilder(uuid, firm, owner).field( "type" ).equal( type );
        if (CommonUtil.isObjectId( category )){
            query.and( query.or(query.criteria( "category" ).equal( category ), query.criteria( "_id" ).equal( BaseDBStore.getId( category )))); 
        }else {
            query.field( "category" ).equal( category );
        }
        return super.load( (QueryImpl)query );
    }
    /**
     * Unlike the five-argument form, this applies no owner filter and treats category strictly as
     * a name.
     */
    public CMSAssetModel loadCategory(String uuid, String firm, String type,String category) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field( "firm" ).equal( firm )
                .field( "type" ).equal( type ).
                    field( "category" ).equal( category );
            
        return super.load( (QueryImpl)query );
    }
    
//==========Asset Content==========
    public CMSBinaryModel loadAssetByCode(String code) throws WebOSBOException {
       // Returns the file record found by code; no content is written anywhere.
       return getFileBO().loadByCode( code );
    }
    /**
     * Resolves the record by code first and only then hands it to getLast with the target file; an
     * unknown code returns null and nothing is written.
     */
    public CMSBinaryModel loadAssetByCode(String code, File os) throws WebOSBOException {
        CMSBinaryModel model = getFileBO().loadByCode( code );
        if (model != null){
            loadAssetByCode (model, os);
        }
        return model;
     }
    
    public void loadAssetByCode(CMSBinaryModel model, File os) throws WebOSBOException {
        if (model != null){
            getFileBO().getLast( model, os );
        }
    }
    
    /**
     * Unlike the File form, the model goes to getLast without a null check, and getLast's result
     * is returned.
     */
    public CMSBinaryModel loadAssetByCode(CMSBinaryModel model, OutputStream os) throws WebOSBOException {
       return getFileBO().getLast( model, os );
    }
    
    /**
     * Here code goes straight to getLast instead of being resolved through loadByCode first.
     */
    public CMSBinaryModel loadAssetByID(String code, File os) throws WebOSBOException {
        return getFileBO().getLast( code, os );
       
     }
    
    public CMSBinaryModel loadAssetByID(String code, OutputStream os) throws WebOSBOException {
        return getFileBO().getLast( code, os );
        
     }
    
    /**
     * Saves each uploaded file of the action into folder asset and returns the records saved. For
     * slot i the name falls back to the temp file's own name and the type to a MIME type guessed
     * from the extension. A file that throws is logged and skipped, so one bad file does not stop
     * the batch, and a record without a GridFS uuid is left out of the result.
     */
    public List<CMSBinaryModel> addAsset(FileUploadAction action, String asset) throws WebOSBOException{
        List<CMSBinaryModel> result = new ArrayList<CMSBinaryModel>();
        for ( int i = 0; i < action.getFileUpload().size(); i++ ) {

            File uploadedFile = action.getFileUpload().get( i );
            // Null slots are skipped while the index still advances, keeping name and type aligned
            // with the file at the same position.
            if ( uploadedFile != null ) {
                // file gốc
                String originalFileName = action.getFileName( i );
                if ( !StringUtils.hasLength( originalFileName ) ) {
                    originalFileName = uploadedFile.getName();
                }
                logger.debug( "Load content file: {}", originalFileName );
                String fileType = action.getFileType( i );
                // e.g. for report.pdf sent without a declared type, the type is looked up from its
                // extension; a name with no extension leaves fileType null.
                if ( !StringUtils.hasLength( fileType ) ) {
                    // thử detect từ ext
                    String ext = FileUtils.getExtension( originalFileName );
                    if ( StringUtils.hasLength( ext ) ) {
                        fileType = MimeTypeUtil
                                .getMimeTypeByExtention( ext );
                    }
                }
                logger.debug( "Save file with type :{}", fileType );
                try {
                    // Each saved file also triggers a recount of the folder, so a batch of n files
                    // runs n counts.
                    CMSBinaryModel res = addAsset(asset,  originalFileName, fileType, uploadedFile);
    
                    if (res != null && StringUtils.hasLength(res.getGridfsUUID())) {
                        logger.debug("File has been saved/updated {}", res.getUuid());
                        result.add(  res );
                    }
                } catch (Exception e) {
                    // non-rethrow
                    logger.warn("Error while saving file {}: {}", originalFileName, e.getMessage() );
                }

                
            }
        }
        return result;
     }
    
    public CMSBinaryModel addAsset(String asset, String fileName, String fileType, String content) throws WebOSBOException {
        // The recount follows the save so that the folder's stored total already includes the new
        // file.
        CMSBinaryModel model = getFileBO().addAsset( asset, fileName, fileType, content );
        // update category total
        this.updateAssetTotal( asset );
        return model;
     }
    
    public CMSBinaryModel addAsset(String asset, String fileName, String fileType, File content) throws WebOSBOException {
       
        // Same flow as the string form, with the content taken from a file on disk.
        CMSBinaryModel model = getFileBO().addAsset( asset, fileName, fileType, content );
        // update category total
        this.updateAssetTotal( asset );
        return model;
     }
    
    /**
     * Counts the file records whose folder field equals category and returns that count. When
     * category is an object id, the count is also written to that folder's total field; e.g. three
     * files in the folder store total = 3 on it. A category that is not an id is counted but
     * nothing is written.
     */
    public long updateAssetTotal( String category) {
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field( "folder" ).equal( category );
        long total = getFileBO().count( query );
        if ( CommonUtil.isObjectId( category )){
            // A new query is needed because the count filtered files on "folder", while the update
            // targets the folder record itself by _id.
            query = new QueryImpl<JSONDB>();
            query.field( "_id" ).equal( BaseDBStore.getId( category ));
            UpdateImpl<JSONDB> update = new UpdateImpl<JSONDB>();
            update.set( "total", total );
            super.update( update, query );
        }

        return total;
    }
    
    /**
     * Deletes file id only when it belongs to folder asset, then recounts that folder; an unknown
     * id or a file from another folder returns quietly with nothing removed.
     */
    public void removeAsset(final String asset, final String id) throws WebOSBOException {
        CMSBinaryModel existed = getFileBO().load( id );
        if (existed != null){
            if (!existed.getFolder().equals( asset )){
                return;
            }
            getFileBO().remove( id );
            updateAssetTotal(asset);
        }
    }
    
    /**
     * Removes the folders matching the query and then every file record whose folder is one of
     * their uuids. The folders are read before the delete because their uuids are needed
     * afterwards for the file query; when nothing matches, nothing is removed.
     */
    public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
        SearchDTO<CMSAssetModel> assets = super.query( query );
        if (assets != null && assets.getTotal()>0){
            super.remove( query );
            List<String> folderID = new ArrayList<String>();
            for (CMSAssetModel asset : assets.getItems()){
                folderID.add( asset.getUuid() );
            }
            Query<JSONDB> query2 = new QueryImpl<JSONDB>().retrievedFields( false, "content" ).field( "folder" ).in( folderID );
            getFileBO().remove( (QueryImpl)query2 );
        }
        
    }
    /**
     * Removes the folder and then its files by folder uuid, without first checking that the folder
     * exists.
     */
    public void remove(String uuid) throws WebOSBOException {
        super.remove( uuid );
        Query<JSONDB> query2 = new QueryImpl<JSONDB>().retrievedFields( false, "content" ).field( "folder" ).equal( uuid );
        getFileBO().remove( (QueryImpl)query2 );
    }
    
    /**
     * Lists folders in ownerBuilder's scope, adding type and category filters only when each is
     * non-empty; with both empty it lists every visible folder of the firm.
     */
    public SearchDTO<CMSAssetModel> query(String uuid, String firm, String owner, String category, String type) throws WebOSBOException {
        Query<JSONDB> query = this.ownerBuilder( uuid, firm, owner );

        if (StringUtils.hasLength( type )){
            query.field( "type" ).equal( type );
        }
        if (StringUtils.hasLength( category )){
            query.field( "category" ).equal( category );
        }
        
        return super.query( (QueryImpl)query);
    }

    /**
     * Wraps the single firm in a list so both overloads share one query builder.
     */
    public List<String> assetCategory(String uuid,  String firm,  String author, String type, String language) throws WebOSBOException {
        List<String> firms = new ArrayList<String>();
        firms.add( firm );
        return assetCategory( uuid, firms, author, type, language );
    }
    
    /**
     * Returns the distinct category values of the folders that pass builderQueryCategory, with no
     * exclude applied.
     */
    public List<String> assetCategory(String uuid,  List<String> firms,  String author, String type, String language) throws WebOSBOException {
        Query<JSONDB> query = builderQueryCategory( uuid, firms, author, type, language, "" );
        return super.distinct( "category", (QueryImpl)query );
    }
    /**
     * Same filter as assetCategory, but returns whole folders mapped to CMSAssetDTO instead of
     * category names.
     */
    public SearchDTO<CMSAssetDTO> queryPubCategory(String uuid,   List<String> firms,  String author, String type, String language) throws WebOSBOException {
        QueryImpl<JSONDB> query = builderQueryCategory( uuid, firms, author, type, language, "" );
        return super.query( query, CMSAssetDTO.class );
    }
    /**
     * exclude matters only when an author is given and viewOwner is off.
     */
    public SearchDTO<CMSAssetModel> queryCategory(String uuid,  String firm,   String author, String type, String language, String exclude) throws WebOSBOException {
        return queryCategory( uuid, Arrays.asList( new String[]{firm} ),   author, type, language, exclude );
    }
    public SearchDTO<CMSAssetModel> queryCategory(String uuid,  List<String> firms,   String author, String type, String language, String exclude) throws WebOSBOException {
        QueryImpl<JSONDB> query = builderQueryCategory( uuid, firms, author, type, language, exclude );
        return super.query( query );
    }
    
    /**
     * Visibility rules for listings. With an author and viewOwner on, only that author's folders
     * are returned. With an author and viewOwner off, folders whose author equals exclude are left
     * out, but only if exclude is set. Without an author and with viewOwner on, only published folders are
     * returned. Otherwise the firm and type filters alone apply.
     */
    public QueryImpl<JSONDB> builderQueryCategory(String uuid,  List<String> firms,  String author, String type, String language, String exclude) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field( "firm" ).in( firms )
                .field( "type" ).equal( type );
        
        if (StringUtils.hasLength( author )){
            if (getConfigure().viewOwner()){
                query.field( "author" ).equal( author );
            }else if (StringUtils.hasLength( exclude )){
                query.field( "author" ).notEqual( exclude );
            }
        }else {
            // ! ko có owner
            if (getConfigure().viewOwner()){
                query.field( "published" ).equal( true );
            }
        }
        
        // The language filter is added only when it is non-empty, so an empty language lists
        // folders in every language.
        if (StringUtils.hasLength( language )){
            query.field( "language" ).equal( language );
        }
        return (QueryImpl<JSONDB>)query;
    }

    /**
     * The empty author picks the public branch of builderQueryCategory: with viewOwner on only
     * published folders, otherwise all folders of the firm and type.
     */
    public List<String> assetPubCategory(String uuid,  String firm, String type, String language) throws WebOSBOException {
        return assetCategory( uuid, firm, "", type, language );
    }

    /**
     * Single-firm public listing under the same empty-author rule.
     */
    public SearchDTO<CMSAssetDTO> queryPubCategory(String uuid,  String firm, String type, String language) throws WebOSBOException {
        List<String> firms = new ArrayList<String>();
        firms.add( firm );
        return this.queryPubCategory( uuid, firms, "", type, language );
    }
   
    /**
     * List-of-firms form of the public category names.
     */
    public List<String> assetPubCategory(String uuid,  List<String> firm, String type, String language) throws WebOSBOException {
        return assetCategory( uuid, firm, "", type, language );
    }
//==========Query Folder
    public SearchDTO<CMSBinaryModel> queryAssset(String uuid, String firm, String category, String asset, String owner, int offset, int limit) throws WebOSBOException {
         // Resolves the folder by type and by category name or id under the owner rules, then
         // pages its files ordered by the file field, without the content field. Returns null when
         // the folder is not found or not visible, which is distinct from an empty page; offset
         // and limit apply only when positive.
         CMSAssetModel folder = loadCategory( uuid, firm, asset, category, owner );
        if (folder == null){
            return null;
        }
        Query<JSONDB> query = new QueryImpl<JSONDB>().field( "folder" ).equal( folder.getUuid() )
                .order( "file" ).retrievedFields( false, "content" );
        if (offset > 0){
            query.offset( offset );
        }
        if (limit > 0){
            query.limit( limit );
        }
        return getFileBO().query( (QueryImpl)query );
    }
    
    /**
     * Parameter order here is limit then offset, the reverse of the overload above. asset is a
     * folder id; the folder is loaded only as a visibility check, and files are then matched on
     * the asset string itself.
     */
    public SearchDTO<CMSBinaryModel> queryAssset(String uuid, String firm, String asset, String owner, int limit, int offset) throws WebOSBOException {
        CMSAssetModel folder = loadByID( asset, uuid, firm, owner );
       if (folder == null){
           return null;
       }
       Query<JSONDB> query = new QueryImpl<JSONDB>().field( "folder" ).equal( asset )
               .order( "file" ).retrievedFields( false, "content" );
       if (offset > 0){
           query.offset( offset );
       }
       if (limit > 0){
           query.limit( limit );
       }
       return getFileBO().query( (QueryImpl)query );
   }

    public SearchDTO<CMSBinaryModel> queryAsset(String uuid, String firm, String search, String category, String asset,
                String owner, int offset, int limit) throws WebOSBOException {
            // Delegates with the default ordering on the file field.
            return queryAsset( uuid, firm, search, category, asset, owner, offset, limit, "file" );
    }
    /**
     * Same as queryAssset plus a free-text search and a sort chosen by the caller; an empty order
     * falls back to the file field.
     */
    public SearchDTO<CMSBinaryModel> queryAsset(String uuid, String firm, String search, String category, String asset,
            String owner, int offset, int limit, String order) throws WebOSBOException {
        CMSAssetModel folder = loadCategory( uuid, firm, asset, category, owner );
       if (folder == null){
           return null;
       }
       Query<JSONDB> query = new QueryImpl<JSONDB>().field( "folder" ).equal( folder.getUuid() )
               .retrievedFields( false, "content" );
       if (StringUtils.hasLength( order )){
           query.order( order );
       }else {
           query.order( "file" );
       }
       // search is applied with like to both fieldname and brief under an or, so a file is kept
       // when either field matches.
       if (StringUtils.hasLength( search )){
           query.or(query.criteria( "fieldname" ).like( search ), 
                   query.criteria( "brief" ).like( search )); 
       }
       if (offset > 0){
           query.offset( offset );
       }
       if (limit > 0){
           query.limit( limit );
       }
       return getFileBO().query( (QueryImpl)query );
    }

// PUB front-end
    public SearchDTO<CMSBinaryModel> queryPubAssset(String uuid, String firm, String category, String asset, int offset, int limit) throws WebOSBOException {
        // Delegates with the default ordering on the file field.
        return queryPubAssset( uuid, firm, category, asset, offset, limit, "file" );
    }
    /**
     * Front-end file listing with no author check. It finds every folder of the firm and type,
     * published only when viewOwner is on, matching _id when category is a valid ObjectId and the
     * category name otherwise. It then pages the files of all those folders together, and returns
     * null when no folder matches.
     */
    public SearchDTO<CMSBinaryModel> queryPubAssset(String uuid, String firm, String category, String asset, int offset, int limit, String order) throws WebOSBOException {
         Query<JSONDB> query = new QueryImpl<JSONDB>().field( "firm" ).equal( firm )
                 .field( "type" ).equal( asset );
         if (getConfigure().viewOwner()){
             query.field( "published" ).equal( true );
         }
         if (ObjectId.isValid( category )){
             query.field( "_id" ).equal( BaseDBStore.getId( category ) );
         }else {
             query.field( "category" ).equal( category );
         }
         SearchDTO<CMSAssetModel> folders = super.query( (QueryImpl)query );
         if (folders == null || folders.getTotal() <=0){
             return null;
         }
         List<String> folderId = new ArrayList<String>();
         for (CMSAssetModel folder : folders.getItems()){
             folderId.add( folder.getUuid() );
         }

        // Files from several folders share one page, so offset and limit count across all of them.
        Query<JSONDB> queryChildren = new QueryImpl<JSONDB>().field( "folder" ).in( folderId )
                .order( order ).retrievedFields( false, "content" );
        if (offset > 0){
            queryChildren.offset( offset );
        }
        if (limit > 0){
            queryChildren.limit( limit );
        }
        return getFileBO().query( (QueryImpl)queryChildren );
     }
    /**
     * Variant that matches category only by name and sorts files by position ascending, then file;
     * the folder list comes from the inherited one-argument distinct, and an empty list returns
     * null.
     */
    public SearchDTO<CMSBinaryModel> queryPubAsset(String uuid, String firm, String category, String asset, int offset, int limit) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field( "firm" ).equal( firm )
                .field( "type" ).equal( asset )
                .field( "category" ).equal( category );
        if (getConfigure().viewOwner()){
            query.field( "published" ).equal( true );
        }
        List<String> folderId = distinct( (QueryImpl<JSONDB>)query);
        if (CollectionUtils.isEmpty( folderId )){
            return null;
        }
        
       Query<JSONDB> queryChildren = new QueryImpl<JSONDB>().retrievedFields( false, "content" ).field( "folder" ).in( folderId )
               .order( "+position,file" );
       // Here an offset of 0 is also passed on, while the other listings apply offset only when it
       // is positive; a negative offset is still skipped.
       if (offset >= 0){
           queryChildren.offset( offset );
       }
       if (limit > 0){
           queryChildren.limit( limit );
       }
       return getFileBO().query( (QueryImpl)queryChildren );
    }
    
    

    

//======================

    
    @Override
    protected Class<CMSAssetModel> getClassConvetor() {
        // Tells the base class to map stored records to CMSAssetModel.
        return CMSAssetModel.class;
    }

    @Override
    public void init() {
        // Creates the indexes on this store, e.g. firm,type,category for the lookups in add and
        // loadCategory, and firm,type,published,category for the public listings.
        this.ensureIndex( "firm" );
        this.ensureIndex( "folder" );
        this.ensureIndex( "folder,file" );
        this.ensureIndex( "folder,file,brief" );
        this.ensureIndex( "folder,file,fieldname" );
        this.ensureIndex( "folder,file,fieldname,brief" );
        
        this.ensureIndex( "firm,type" );
        this.ensureIndex( "firm,type,category" );
        this.ensureIndex( "firm,type,language" );
        this.ensureIndex( "firm,category,author" );
        this.ensureIndex( "firm,type,published" );
        this.ensureIndex( "firm,type,author" );
        this.ensureIndex( "firm,type,published,language" );
        this.ensureIndex( "firm,type,published,category" );
        this.ensureIndex( "firm,type,author,language" );
        this.ensureIndex( "firm,author" );
        this.ensureIndex( "firm,author,type" );
        this.ensureIndex( "firm,author,type,category" );
    }



}
