package com.inet.xportal.web.deployer;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Internal only process for handling templates.
 * 
 */
public class TemplateDeployer
{

	/**
	 * Remove a sub folder
	 * 
	 * @param root package
	 * @param folder
	 */
	public static void fdelete(String root, String... folder)
	{
		String configPath = FileUtil.pathBuilder( root, folder );
		File deleteFile = new File( configPath );
		// A folder that cannot be deleted is left in place. Its files are overwritten by the next
		// copy.
		if( deleteFile.exists() )
		{
			try
			{
				FileUtil.deleteFolder( deleteFile );
			}
			catch( IOException e )
			{
			    // lock this file. All files from this folder will be overwriting
			}
		}
	}

	/**
	 * Extract any folder of the deployment package to the local system.
	 * 
	 * @param root platform
	 * @param zipStream
	 * @param match package path
	 * @param folder
	 */
	public static void fcopy(String root, JarInputStream zipStream, String match, String... folder)
	{
		try
		{
			zipStream.skip( 0 );
			JarEntry zipEntity;
			// Only file entries whose name starts with match are written. Directories and other
			// entries are skipped. Any read or write error ends the extraction with an exception.
			while( (zipEntity = zipStream.getNextJarEntry()) != null )
			{
				String zipEntityName = zipEntity.getName();
				if( !zipEntity.isDirectory() && zipEntityName.startsWith( match ) )
				{
					byte[] data = ZipHelper.readContent( zipStream, zipEntity );
					if( data != null )
					{
						// The full entry name, including the match prefix, becomes the path below
						// the target folders.
						fcopy( root, data, zipEntityName, folder );
					}
				}
			}
		}
		catch( Exception e )
		{
		    throw new IllegalStateException( "Cannot extract deployment package", e );
		}
	}

	/**
	 * Stores a file into the system.
	 * 
	 * @param defaultFolder starting project folder
	 * @param buf binary data
	 * @param entryName entry name
	 * @param folderPath sub folder path
	 */
	private static void fcopy(String defaultFolder, byte[] buf, String entryName, String... folderPath)
	{
		String[] entryPath = entryName.split( "/" );
		// Segments are split on "/" here and on "\" in hasParentSegment, so ".." is rejected in
		// either form.
		if( hasParentSegment( entryPath ) )
		{
		    // entries must stay inside the target folder
		    return;
		}
		int l = folderPath == null ? 0 : folderPath.length;
		// Target folders followed by all entry segments except the last, which is the file name.
		// With folderPath ["a"] and entry "x/y/f.txt", the folders are a/x/y and the file is
		// f.txt.
		String[] pathFolder = new String[l + entryPath.length - 1];
		for( int i = 0; i < pathFolder.length; i++ )
		{
			if( i < l )
			{
				pathFolder[i] = folderPath[i];
			}
			else
			{
				pathFolder[i] = entryPath[i - l];
			}
		}
		String folder = FileUtil.folderBuilder( defaultFolder, pathFolder );
		try
		{
			FileUtil.writeFile( folder, entryPath[entryPath.length - 1], buf, true );
		}
		catch( IOException e )
		{
		    throw new UncheckedIOException( e );
		}
	}

	/**
	 * Checks whether any of the path segments refers to a parent folder.
	 * 
	 * @param segments path segments
	 * @return true if a parent folder reference exists
	 */
	private static boolean hasParentSegment(String[] segments)
	{
		for( String segment : segments )
		{
			// The regex "\\\\" matches a single backslash.
			for( String part : segment.split( "\\\\" ) )
			{
				// Trimming also catches ".." surrounded by spaces.
				if( "..".equals( part.trim() ) )
				{
					return true;
				}
			}
		}
		return false;
	}
}
