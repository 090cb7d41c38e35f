package com.inet.xportal.web.deployer;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ModuleResDTO;
import com.inet.xportal.web.data.ResourceLoaderDTO;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.ImageScaleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation to access Deployed files.
 */
public class ResourceFileServer {

    protected static final Logger logger = LoggerFactory.getLogger( ResourceFileServer.class );

    /**
     * Returns the content last modified version of a deployed module. This value
     * is used to generate the page version for cache control.
     *
     * @param deployed deploy information
     * @return 0 if not available.
     */
    public final long getModified( ModuleResDTO deployed )
    {
        // A null argument gives 0, the same as "not available".
        if( deployed != null )
        {
            // A positive stored version wins over the file timestamp. The file is read only when
            // the version is 0 or negative.
            if( deployed.getVersion() > 0 )
            {
                return deployed.getVersion();
            }
            String filename = DeployHandler.getResourcePath( deployed.getFilename() );
            File f = new File( filename );
            // A missing or empty resource file counts as unavailable, so 0 is returned rather than
            // its timestamp.
            if( f.exists() && f.length() > 0 )
            {
                return f.lastModified();
            }
        }
        return 0;
    }

    /**
     * Explicit content directory. When null or empty, contentDir falls back to the configured file
     * server root.
     */
    private String dir;

    public void setContentDir( String content )
    {
        this.dir = content;
    }

    /**
     * Returns the default directory based on settings.
     * 
     * @return in case of error an absolute path
     */
    protected final String contentDir()
    {
        // hasLength treats null and "" alike, so both select the configured root.
        return StringUtils.hasLength( dir ) ? dir : ConfigureLoader.INSTANCE.fileserverRoot();
    }

    /**
     * Initialize a external storages engine.
     * 
     * @return true initialise was successfully, false if not exist a storage engine
     */
    public boolean storageEngineStart()
    {
        // This base class has no external storage. Overrides return true when they start one.
        return false;
    }

    /**
     * Refresh the content of the storage engine.
     */
    public void storageRefresh()
    {
        // Sets the cache version to the current time, so anything keyed on that version sees a new
        // value.
        WebContext.INSTANCE.cache().setVersion( System.currentTimeMillis() );
    }

    /**
     * Returns the use of the resources from a external server.
     * 
     * @return true if files delivered by a 3th rd. server.
     */
    public final boolean staticServer()
    {
        return WebContext.INSTANCE.cache().staticServer();
    }

    /**
     * Shutdown a external storage engine.
     */
    public void storageEngineClose()
    {

    }

    /**
     * Provides a cloud resource from cloud server system.
     * 
     * @param name resource access from client side
     * @return a resource entry or null
     */
    public ResourceLoaderDTO cloudResource(String name)
    {
        // Without a cloud server there is no entry, so null is returned.
        return null;
    }

    /**
     * Checks the current resource version whether this already exist at the resource
     * storage. The storage have to have the same or a newer version.
     * 
     * @param type resource type script or less store id or siteID
     * @param siteID Site ID or empty
     * @param name resource name
     * @param version timestamp of the current resource version
     * @return true is already resource is available
     */
    public boolean resourceDeployed(String type, String siteID, String name, long version)
    {
        // The base always reports the resource as present. The write and delete methods below
        // therefore always call the FileDeployer variant that writes or removes content.
        return true;
    }

    /**
     * Marks the resource that it is already available at the resource storage that
     * no further extra processing is required.
     * 
     * @param name resource
     * @return true if marker was set
     */
    public boolean resourceStorage(String name)
    {
        // Nothing is marked here. The base always reports success.
        return true;
    }

    /**
     * Returns the queue result from the storage engine of the location have to query
     * a resource.
     * 
     * @return must create resource file
     */
    public boolean resourceNeedQuery(String type, String resourcePath, long version)
    {
        // The base always asks the caller to create the resource file.
        return true;
    }

    /**
     * Removes a PaaS module.
     * 
     * @param module application name
     */
    public void removeModule(String module)
    {

    }

    /**
     * Stored at the local drive or an external storage a less resource.
     * 
     * @param content data
     * @param siteID id site id else from cloud
     * @param module name
     * @param name resource
     * @param version timestamp or version value
     * @return the stored file name
     */
    public String writeLess(String siteID, String module, String name, String content, long version)
    {
        String uri;
        // module goes in as the site id and name as the resource name. When this returns false,
        // only the target name is computed and nothing is written.
        if( resourceDeployed( "less", module, name, version ) )
        {
            uri = FileDeployer.less( siteID, module, name, content );
        }
        else
        {
            uri = FileDeployer.lessName( module, name );
        }
        return uri;
    }

    /**
     * Deletes a less file from system.
     * 
     * @param name resource
     */
    public String deleteLess(String siteID, String module, String name)
    {
        // Version 0 is passed because a delete has no content version to compare.
        if( resourceDeployed( "less", siteID, module, 0 ) )
        {
            return FileDeployer.less( siteID, module, name );
        }
        return FileDeployer.lessName( siteID, module );
    }

    /**
     * Stored at the local drive or an external storage a theme resource.
     * 
     * @param content data
     * @param siteID id site id else from cloud
     * @param module name
     * @param name resource
     * @param version timestamp or version value
     * @return the stored file name
     */
    public String writeTheme(String siteID, String module, String name, String content, long version)
    {
        String uri;
        // Same rule as writeLess, checked under the "theme" type.
        if( resourceDeployed( "theme", module, name, version ) )
        {
            uri = FileDeployer.theme( siteID, module, name, content );
        }
        else
        {
            uri = FileDeployer.themeName( module, name );
        }
        return uri;
    }

    /**
     * Deletes a theme file from system.
     * 
     * @param name resource
     */
    public String deleteTheme(String siteID, String module, String name)
    {
        // Same rule as deleteLess, checked under the "theme" type.
        if( resourceDeployed( "theme", siteID, module, 0 ) )
        {
            return FileDeployer.theme( siteID, module, name );
        }
        return FileDeployer.themeName( siteID, module );
    }

    /**
     * Stores a widget <module>/<name> at the local drive or an external storage.
     * 
     * @param content data
     * @param siteID id site id or from cloud
     * @param module name
     * @param name resource name
     * @param version timestamp or version value
     * @return the stored file name
     */
    public String writeWidget(String siteID, String module, String name, String content, long version)
    {
        String uri;
        // Same rule as writeLess, checked under the "widget" type.
        if( resourceDeployed( "widget", module, name, version ) )
        {
            uri = FileDeployer.widget( siteID, module, name, content );
        }
        else
        {
            uri = FileDeployer.widgetName( module, name );
        }
        return uri;
    }

    /**
     * Deletes a widget file from system.
     * 
     * @param name resource
     */
    public String deleteWidget(String siteID, String module, String name)
    {
        if( resourceDeployed( "widget", siteID, module, 0 ) )
        {
            return FileDeployer.widget( siteID, module, name );
        }
        return FileDeployer.widgetName( siteID, module );
    }

    /**
     * Stores a page from cloud storage.
     * 
     * @param content data
     * @param siteID id site path or from cloud
     * @param module name
     * @param name resource
     * @param version timestamp or version value
     * @return the stored file name
     */
    public String writePage(String siteID, String module, String name, String content, long version)
    {
        String uri;
        // Same rule as writeLess, checked under the "page" type.
        if( resourceDeployed( "page", module, name, version ) )
        {
            uri = FileDeployer.page( siteID, module, name, content );
        }
        else
        {
            uri = FileDeployer.pageName( module, name );
        }
        return uri;
    }

    /**
     * Delete a page file from system.
     * 
     * @param name resource
     */
    public String deletePage(String siteID, String module, String name)
    {
        if( resourceDeployed( "page", siteID, module, 0 ) )
        {
            return FileDeployer.page( siteID, module, name );
        }
        return FileDeployer.pageName( siteID, module );
    }

    /**
     * Stores a designer resource <name>.
     * 
     * @param store id site id from local or cloud
     * @param data content
     * @param version timestamp or version value
     * @return the stored file name
     */
    public String writeDesign(String store, String data, long version)
    {
        String uri;
        // Designer resources are not tied to a site, so an empty siteID is passed.
        if( resourceDeployed( "designer", "", store, version ) )
        {
            uri = FileDeployer.design( store, data );
        }
        else
        {
            uri = FileDeployer.designName( store );
        }
        return uri;
    }

    /**
     * Delete a designer file from system.
     * 
     * @param store id site id or from cloud
     */
    public String deleteDesign(String store)
    {
        if( resourceDeployed( "designer", "", store, 0 ) )
        {
            return FileDeployer.design( store );
        }
        return FileDeployer.designName( store );
    }

    /**
     * Loads a cache resource from the local application module data and writes the
     * result into into output stream.
     * 
     * @param resource resource cache
     * @param out resource result
     */
    public final void loadResource(DeployHandler.ResourceCache resource, OutputStream out)
    {
        try
        {
            // The handler is either a File, read as a zip archive, or a ServletContext. Any other
            // type fails the cast, and that failure is only logged like every other load error.
            if( resource.getHandler() instanceof File )
            {
                DeployHandler.loadZipBinary( out, (File)resource.getHandler(), resource.getName() );
            }
            else
            {
                DeployHandler.loadResBinary( out, (ServletContext)resource.getHandler(), resource.getName() );
            }
        }
        catch( Throwable e )
        {// file can not exist like plugin loading
            logger.warn( "Resource {} load fail.", resource.getName(), e );
        }
    }

    /**
     * Read path from Cloud resource hub and remove the SiteID form system URL. Any
     * site ID get removed. That current site and all sites like the default site
     * of the reference server.
     * 
     * @param path path
     * @return site path
     */
    public final String sitePrefixOff(String path)
    {
        // Uses the site ID of the current cache context.
        return sitePrefixOff( WebContext.INSTANCE.cache().getSiteID(), path );
    }

    /**
     * Read path from Cloud resource hub and remove the SiteID form system URL. Any
     * site ID get removed. That current site and all sites like the default site
     * of the reference server.
     * 
     * @param path path
     * @return site path
     */
    public final String sitePrefixOff(String siteID, String path)
    {
        // A null or empty path gives "" rather than null.
        if( !StringUtils.hasLength( path ) )
        {
            return "";
        }


        // The folder prefix is "smartcloud" for smartcloud paths, otherwise "site".
        String prefix = startPrefix( path );
        if( StringUtils.hasLength( siteID ) )
        {
            // siteID can create without a site access
            logger.debug( "sitePrefixOff {} of path : {}", siteID, path );
            // Everything up to and including the site folder and the separator after it is cut. If
            // the built folder is "site/abc" and the path is "/site/abc/css/a.css", then p is 1
            // and the result is "css/a.css".
            String site = FileUtil.pathBuilder( prefix, siteID );
            int p = path.indexOf( site + "/" );
            if( p >= 0 )
            {
                path = path.substring( p + site.length() + 1 );
            }
            else if( !"100272-0000-222-333-210879".equals( siteID ) )
            {
                site = FileUtil.pathBuilder( prefix, "100272-0000-222-333-210879" );
                p = path.indexOf( site + "/" );
                if( p >= 0 )
                {
                    path = path.substring( p + site.length() + 1 );
                }
            }
        }
        else
        {
            // access module prefix without site folder
            String site = FileUtil.pathBuilder( prefix, "100272-0000-222-333-210879" );
            // Without a site ID, only the fixed fallback site folder is stripped. A path without
            // it is returned unchanged.
            int p = path.indexOf( site + "/" );
            if( p >= 0 )
            {
                path = path.substring( p + site.length() + 1 );
            }
        }
        logger.debug( "sitePrefixOff of path : {}", path );
        return path;
    }

    /**
     * Checks whether is a cloud resource or a session based resource.
     * 
     * @param path
     * @return smartcloud or site
     */
    private String startPrefix(String path)
    {
        // Matches with or without a leading slash.
        if( StringUtils.hasLength( path ) && (path.startsWith( "/smartcloud/" ) || path.startsWith( "smartcloud/" )) )
        {
            return "smartcloud";
        }
        return "site";
    }

    /**
     * Remove a resource from a cloud like smart application access on a local
     * machine.
     * 
     * @param file file
     * @return false
     * @throws WebOSBOException
     */
    private boolean removeFile(String file) throws WebOSBOException
    {
        logger.debug( "File resource deleted : {}", file );
        File deletefile = new File( file );
        // A missing file is not an error. Delete failures are logged, not thrown, and the method
        // always returns false.
        if( deletefile.exists() )
        {
            try
            {
                FileUtil.deleteFolder( deletefile );
            }
            catch( Throwable e )
            {
                logger.warn( "File/Folder is deleted fail!", e );
            }
        }
        return false;
    }

    public void staticImport(String file)
    {
    }

    /**
     * Import the static files of dir (a folder of type resType under rootDir) into the file server.
     */
    public void staticImport(String resType, String rootDir, File dir) throws WebOSBOException
    {
    }

    /**
     * Delete smart application from the file server.
     * 
     * @param module for example widget
     */
    public void moduleRemove(String module)
    {

    }

    /**
     * Stores a binary resource file at a defined folder.
     * 
     * @param handler export handler
     * @param siteID site id
     * @param type resource type
     * @param module FaaS widget
     * @param entry widget name
     * @return null if fail.
     */
    public final File fileResource(FileDeployAbstraction handler, String siteID, String type, String module,
                                   String entry)
    {
        // resourcePath must supply the folder at [0] and the file name at [1]. With fewer entries
        // nothing is written and null is returned.
        String[] folderpaths = handler.resourcePath( true, siteID, module, entry );


        if( folderpaths == null || folderpaths.length < 2 )
        {
            return null;
        }

        String file = FileUtil.pathBuilder( folderpaths[0], folderpaths[1] );

        logger.debug( "File resource saved to : {}", file );
        File finalfile = new File( file );
        FileOutputStream fos = null;
        try
        {
            // The file is created before the handler loads, so a failed load would leave an empty
            // file. That file is deleted below.
            fos = new FileOutputStream( finalfile );
            // A negative load result means no entry was produced. The file is removed and null is
            // returned.
            if( handler.load( siteID, type, module, entry, fos ) < 0 )
            {
                // no new entry made
                logger.debug( "File load fail. Remove file {}", finalfile );
                if( finalfile.exists() )
                {
                    finalfile.delete();
                }
                return null;
            }
            return finalfile;
        }
        catch( Throwable e )
        {
            logger.warn( "File {} is not created", file, e );
        }
        finally
        {
            // The output stream is closed on every path, with close errors ignored. The handler's
            // load must not keep it.
            IOUtils.closeQuietly( fos );
        }
        return null;
    }

    /**
     * Stores a binary resource file at a defined folder.
     * 
     * @param handler export handler
     * @param siteID site id
     * @param type resource type
     * @param module widget name
     * @param entry widget type
     */
    public File writeResource(FileDeployAbstraction handler, String siteID, String type, String module, String entry)
    {
        return fileResource( handler, siteID, type, module, entry );
    }

    /**
     * Stores a binary resource file at a defined folder.
     * 
     * @param handler the handler
     * @param in resource content
     * @param siteID site id
     * @param type resource type
     * @param module the resource application path
     * @param entry the resource path
     */
    public void writeResource(FileDeployAbstraction handler, InputStream in, String siteID, String type, String module,
                              String entry)
    {
        // Same folder/name rule as fileResource. With fewer than two parts, the method returns
        // silently.
        String[] folderpaths = handler.resourcePath( true, siteID, module, entry );


        if( folderpaths == null || folderpaths.length < 2 )
        {
            return;
        }

        String file = FileUtil.pathBuilder( folderpaths[0], folderpaths[1] );

        logger.debug( "File resource saved to : {}", file );
        FileOutputStream fos = null;
        try
        {
            File finalfile = new File( file );
            fos = new FileOutputStream( finalfile );
            // Only the output stream is closed here. The input stream is left open for the caller.
            IOUtils.copy( in, fos );
        }
        catch( Throwable e )
        {
            logger.warn( "File {} is not created", file, e );
        }
        finally
        {
            IOUtils.closeQuietly( fos );
        }
    }

    /**
     * Remove a resource from a cloud like smart application access on a local
     * machine.
     * 
     * @param handler cloud folder path
     * @param module application
     * @param entry file name
     * @param sizes defined thumbnail sizes
     * @return false
     */
    public boolean deleteResource(FileDeployAbstraction handler, String siteID, String module, String entry,
                                  int[] sizes)
    {
        // Without a handler there is no path to remove.
        if( handler == null )
        {
            return false;
        }
        String[] folderPath = handler.resourcePath( true, siteID, module, entry );
        if( folderPath != null && folderPath.length >= 2 )
        {
            // removeFile always returns false, so this method returns false even after a
            // successful delete.
            return removeFile( FileUtil.pathBuilder( folderPath[0], folderPath[1] ) );
        }
        return false;
    }

    /**
     * thumbnail from file
     * 
     * @return true if the thumbnail was created
     */
    protected final boolean imageScale(InputStream in, String ext, int size, boolean cut, String detail,
                                       OutputStream out)
    {
        try
        {
            // Sizes below 32 are raised to 32, so a request for 16 yields a 32 pixel image.
            if( size < 32 )
            {
                size = 32;
            }

            if( cut )
            {
                // A square crop without an alignment defaults to "center".
                if( !StringUtils.hasLength( detail ) )
                {
                    detail = "center";
                }
                ImageScaleUtil.squareImage( in, ext, detail, size, 0, out );
            }
            else
            {
                ImageScaleUtil.createImage( in, ext, size, 0, out );
            }
            // Any scaling error is logged and turned into false. Nothing is thrown.
            return true;
        }
        catch( Throwable t )
        {
            logger.warn( "Thumbnail wasn't created. {}", t );
        }
        return false;
    }

    /**
     * Stores a binary resource file at a defined folder.
     * 
     * @param handler the handler
     * @param file the source file
     * @param entry the binary file
     * @param sizes defined files sizes
     * @param cut true for requirement of a square result image otherwise defined by
     *            width
     * @param align azimuth position of the thumb nail
     * @return that stored uri of the file, null on error.
     * @throws WebOSBOException
     */
    public String fileStorage(FileDeployAbstraction handler, File file, String entry, int[] sizes, boolean cut,
                              String align) throws WebOSBOException
    {
        // The base stores nothing and always returns null.
        return null;
    }

    /**
     * Stores a binary resource file at a defined folder.
     * 
     * @param handler the handler
     * @param content the source content
     * @param entry the binary file
     * @param sizes defined files sizes
     * @param cut true for requirement of a square result image otherwise defined by
     *            width
     * @param position position of the thumb nail
     * @return that stored uri of the file, null on error.
     * @throws WebOSBOException
     */
    public String fileStorage(FileDeployAbstraction handler, byte[] content, String entry, int[] sizes, boolean cut,
                              String position) throws WebOSBOException
    {
        // The base stores nothing and always returns null.
        return null;
    }

    /**
     * Stores a binary resource file at a defined folder.
     * 
     * @param handler the handler
     * @param in the source stream
     * @param siteID the binary file
     * @param sizes defined files sizes
     * @param cut true for requirement of a square result image otherwise defined by
     *            width
     * @param position position of the thumb nail
     * @return that stored uri of the file, null on error.
     * @throws WebOSBOException
     */
    public String fileStorage(FileDeployAbstraction handler, InputStream in, String siteID, int[] sizes, boolean cut,
                              String position) throws WebOSBOException
    {
        // The base stores nothing and always returns null.
        return null;
    }

    /**
     * Stores a binary resource file at a defined folder.
     * 
     * @param file the source file
     * @param siteID the binary file
     * @return that stored uri of the file, null on error.
     * @throws WebOSBOException
     */
    public final String fileStorage(File file, String siteID) throws WebOSBOException
    {
        // The site's resource handler must be a FileDeployAbstraction. Any other type fails the
        // cast.
        FileDeployAbstraction handler =
                (FileDeployAbstraction)ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
        // siteID is passed into the entry parameter. Sizes are null, a square cut is requested and
        // the alignment is empty.
        return fileStorage( handler, file, siteID, null, true, "" );
    }

    /**
     * Load the file by name and write it into the given file.
     * 
     * @param handler resource configuration
     * @param name the file name
     * @param file the load result
     * @return true Thumbnail was loaded otherwise not and need self render
     * @throws WebOSBOException in case of IO problems
     */
    public boolean getFile(FileDeployAbstraction handler, String name, File file) throws WebOSBOException
    {
        // Returning false tells the caller to render the file itself.
        return false;
    }

    /**
     * Load the file by name and write rendered output stream.
     * 
     * @param handler resource configuration
     * @param name the file name inside the Smart Applications folder
     * @param out the load result
     * @return true Thumbnail was loaded otherwise not and need self render
     * @throws WebOSBOException in case of IO problems
     */
    public boolean getFile(FileDeployAbstraction handler, String name, OutputStream out) throws WebOSBOException
    {
        // Returning false tells the caller to render the output itself.
        return false;
    }
}
