/*
 * Serves a user's avatar as binary content. The final entry point reads the user code from the
 * request, falling back to the signed-in user, and passes it to photoView. photoView either
 * returns a file-server signal for the avatar path or streams stored bytes, falling back to a
 * default image and finally to an empty stream signal.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.dataservice.AbstractBinaryDataservice;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * A abstract dataservice for get user photo content<br>
 * If cannot get user photo, return default one.<br>
 * If any error happened, return error signal.
 * 
 */
public abstract class UserPhotoViewAbstraction extends AbstractBinaryDataservice {

    /**
     * This method is protected so subclasses can call it with a user code of their own. It tries,
     * in order: the file-server path when one is configured, then the stored avatar bytes, then
     * the bundled default image, and last an empty FileStreamSignal if even the default fails.
     */
    protected WebDataService photoView(String usercode, FileDownloadAction action, Map<String, Object> paramap)
            throws WebOSBOException {
        if (ConfigureLoader.INSTANCE.fileserver()) {
            // With a file server, no bytes are read here; the signal carries a path built with the
            // ".jpeg" extension.
            return new ObjectWebDataservice(new FileServerSignal(SiteProfileUtil.avataPath(usercode, ".jpeg")));
        }
        else {
            InputStream in = null;
            // A null result means there is no stored avatar, and control goes straight to the
            // default image.
            byte[] avatacontent = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAvata(usercode);
            if (avatacontent != null) {
                try {
                    in = new ByteArrayInputStream(avatacontent);
                    // The MIME type is taken from the bytes themselves. Any Throwable raised while
                    // streaming is swallowed, and the default image below is used instead.
                    return new ObjectWebDataservice(
                            service(action, MimeTypeUtil.getMimeTypeByContent(avatacontent), "", in));
                }
                catch (Throwable e) {
                    // fall back to the default photo
                }
                finally {
                    // The stream is closed in finally, even after the return. This relies on
                    // service having finished reading the stream by the time it returns.
                    IOUtils.closeQuietly(in);
                }
            }

            // Reached when there is no stored avatar or when serving it failed. The default is
            // served with the MIME type for the jpg extension.
            try {
                in = SiteProfileUtil.avataDefaultStream();
                return new ObjectWebDataservice(
                        service(action, MimeTypeUtil.getMimeTypeByExtention("jpg"), "", in));
            }
            catch (Throwable ee) {
                // The last resort is an empty stream signal instead of an exception.
                return new ObjectWebDataservice(new FileStreamSignal());
            }
            finally {
                IOUtils.closeQuietly(in);
            }
        }
    }

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> paramap)
            throws WebOSBOException {
        String usercode = XParamUtils.getString("usercode", paramap);
        // A missing or empty usercode means the caller's own photo.
        if (!StringUtils.hasLength(usercode)) {
            usercode = SecurityUtil.getPrincipal();
        }
        // The cast through Object always compiles. At run time it throws ClassCastException unless
        // the action really is a FileDownloadAction.
        return photoView(usercode, (FileDownloadAction) (Object) action, paramap);
    }

}
