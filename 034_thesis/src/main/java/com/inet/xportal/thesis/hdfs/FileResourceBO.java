/*
 * Deletes, reads and writes HDFS files through a connection borrowed from HdfsPoolManager. Each
 * public method opens a pooled connection, fixes the path separator, hands the raw FileSystem to a
 * private helper and returns the connection to the pool in finally. With no connection, delete and
 * write give false and read gives null; other failures close the wrapper and are rethrown as
 * WebOSBOException.
 */
package com.inet.xportal.thesis.hdfs;

import com.inet.xportal.web.exception.WebOSBOException;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The File HDFS
 */
@Named("FileResourceBO")
public class FileResourceBO {

    private static final Logger log = LoggerFactory.getLogger(FileResourceBO.class);

    public boolean fileDelete(String fileUrl) throws WebOSBOException {
        PoolFileSystem fsPool = HdfsPoolManager.INSTANCE.open();
        try {
            if(fsPool == null) return false;
            // server hdfs
            return fileDelete(fsPool.getFs(), new Path(HdfsPoolManager.INSTANCE.pathSeparator(fileUrl)));
        } catch (FileNotFoundException e) {
            // Unlike readBytes, a missing file here is an error, not a quiet result.
            throw new WebOSBOException("fileDelete " + fileUrl + " fail", e);
        } catch (Exception e) {
            // The wrapper is closed before finally hands it back to the pool.
            if (fsPool != null) {
                fsPool.close();
            }
            throw new WebOSBOException("fileDelete " + fileUrl + " fail", e);
        } finally {
            HdfsPoolManager.INSTANCE.close(fsPool);
        }
    }

    /**
     * fileDelete
     * @param fs
     * @param file
     * @throws IOException
     */
    private boolean fileDelete(FileSystem fs, Path file) throws IOException {
        // A missing file counts as deleted and returns true; false comes from a null argument or
        // from delete itself.
        if (file != null && fs != null) {
            log.debug("fileDelete {}", file.getName());
            // file exists
            if (fs.exists(file)) {
                // Deletes recursively, so a directory goes with its contents.
                return fs.delete(file, true);
            }
            // not found
            return true;
        }
        return false;
    }

    /**
     * Read stream
     * @param fs
     * @param file
     * @throws IOException
     */
    private FSDataInputStream readStream(FileSystem fs, Path file) throws IOException {
        if (file != null && fs != null) {
            log.debug("readStream {}", file.getName());
            return fs.open(file);
        }
        return null;
    }

    /**
     * Read bytes data
     * @param fileUrl
     * @throws WebOSBOException
     */
    public byte[] readBytes(String fileUrl) throws WebOSBOException {
        FSDataInputStream file = null;
        PoolFileSystem fsPool = HdfsPoolManager.INSTANCE.open();
        try {
            if (fsPool != null) {
                // server hdfs
                file = readStream(fsPool.getFs(), new Path(HdfsPoolManager.INSTANCE.pathSeparator(fileUrl)));
                if (file != null) {
                    // Reads the whole file into memory in one array.
                    return IOUtils.toByteArray(file);
                }
            }
            return null;
        } catch (FileNotFoundException e) {
            // A missing file yields null, the same result as having no connection.
            return null;
        } catch (Exception e) {
            if (fsPool != null) {
                fsPool.close();
            }
            throw new WebOSBOException("readBytes " + fileUrl + " fail", e);
        } finally {
            // The stream closes before the connection goes back to the pool.
            IOUtils.closeQuietly(file);
            HdfsPoolManager.INSTANCE.close(fsPool);
        }
    }

    /**
     * writerBytes
     * @param fileUrl
     * @param fileData
     * @throws WebOSBOException
     */
    public boolean writerBytes(String fileUrl, byte[] fileData) throws WebOSBOException {
        PoolFileSystem fsPool = HdfsPoolManager.INSTANCE.open();
        try {
            if (fsPool == null) return false;
            // server hdfs
            return writerBytes(fsPool.getFs(), fileUrl, true, fileData);
        } catch (FileNotFoundException e) {
            throw new WebOSBOException("writerBytes " + fileUrl + " fail", e);
        } catch (Throwable e) {
            if (fsPool != null) {
                fsPool.close();
            }
            throw new WebOSBOException("writerBytes " + fileUrl + " fail", e);
        } finally {
            HdfsPoolManager.INSTANCE.close(fsPool);
        }
    }

    /**
     * writerBytes
     * @param fs
     * @param fileUrl
     * @param override
     * @param fileData
     * @throws IOException
     */
    private boolean writerBytes(FileSystem fs, String fileUrl, boolean override, byte[] fileData) throws IOException {
        // Null or empty data writes nothing and reports success, so no empty file is created.
        if (fileData != null && fileData.length > 0) {
            // file in
            return writerBytes(fs, new Path(HdfsPoolManager.INSTANCE.pathSeparator(fileUrl)), override, fileData);
        }
        return true;
    }

    /**
     * writerBytes
     * @param fs
     * @param file
     * @param override
     * @param fileData
     * @throws IOException
     */
    private boolean writerBytes(FileSystem fs, Path file, boolean override, byte[] fileData)
            throws IOException {
        if (fs != null && file != null) {
            // Creates missing parent folders first; writing a/b/c.txt makes a/b if absent.
            if (!fs.exists(file.getParent())) {
                fs.mkdirs(file.getParent());
            }
            // writer
            log.debug("writerBytes {}", file.getName());
            // stream
            FSDataOutputStream write = null;
            try {
                // With override false, create fails when the file already exists.
                write = fs.create(file, override);

                if (write != null) {
                    write.write(fileData);
                    // The explicit close lets a close failure surface as an IOException;
                    // closeQuietly in finally only covers earlier failures.
                    write.close();
                    return true;
                }
                return false;
            } finally {
                IOUtils.closeQuietly(write);
            }
        }
        return false;
    }
}
