package com.inet.xportal.thesis.ai;

import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.asynclient.FutureAPIResponse;
import com.inet.xportal.web.asynclient.HttpClientContext;
import com.inet.xportal.web.context.WebAutoCloseable;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.asynchttpclient.AsyncHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class Base Client
 */
public class BaseClient extends HttpClientContext implements Closeable {

    /**
     * the logger for this class
     */
    protected static final Logger logger = LoggerFactory.getLogger(BaseClient.class);

    /**
     * The engine config properties
     */
    protected final CloudThesisConfig configBO = WebContext.INSTANCE.cache().getBean(CloudThesisConfig.class);

    /**
     * Built once per instance from the engine config and released by close().
     */
    protected final AsyncHttpClient client;

    protected BaseClient() {
        super();
        client = client(
                configBO.asynUseOpenSsl(),
                configBO.asynThreadsCount(),
                configBO.asynMaxConnections(),
                configBO.asynMaxConnectionsPerHost(),
                configBO.asynConnectTimeout(),
                configBO.asynReadTimeout(),
                configBO.asynRequestTimeout());
        // Registered with WebAutoCloseable, so the client can be closed with other registered
        // resources as well as by an explicit close().
        WebAutoCloseable.register(this);
    }

    @Override
    final public void close() {
        close(client);
    }

    /**
     * Calculating the real path with parent path and shell name
     *
     * @param name shell name
     * @return real path
     */
    final protected String commandPath(String name) {
        // Resolves to <home>/ai/bin/<name>. For example, "train.sh" gives <home>/ai/bin/train.sh.
        return FileUtil.pathBuilder(SystemUtil.getHomePath(), "ai", "bin", name);
    }

    /**
     * Calculating the real path with parent path and shell name
     *
     * @param name shell name
     * @return real path
     */
    final protected String templatePath(String name) {
        return templatePath(name, false);
    }

    /**
     * Calculating the real path with parent path and shell name
     *
     * @param name   shell name
     * @param folder shell name is parent folder
     * @return real path
     */
    final protected String templatePath(String name, boolean folder) {
        // folderBuilder is used when name is a directory, and pathBuilder when it is a file.
        if (folder) {
            return FileUtil.folderBuilder(SystemUtil.getHomePath(), "ai", "template", name);
        } else {
            return FileUtil.pathBuilder(SystemUtil.getHomePath(), "ai", "template", name);
        }
    }

    /**
     * @param path the request path
     * @throws WebOSBOException throw exception
     */
    final protected FutureAPIResponse getEventAsFuture(String path) throws WebOSBOException {
        // client is final, so this fires only if client(...) returned null at construction.
        if (client == null) {
            throw new WebOSBOException("Engine is not registered!");
        }
        return asyncGet(client, path);
    }

    /**
     * Checking path
     *
     * @param path the request path
     * @return 200 code OK
     */
    final protected boolean serviceOK(String path) {
        try {
            // Any failure, including a missing client, reports false instead of throwing.
            return serviceOK(getEventAsFuture(path));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Checking response
     *
     * @param response
     * @return 200 code OK
     */
    final protected boolean serviceOK(FutureAPIResponse response) {
        try {
            // Blocks until the response arrives. Only status 200 counts as OK; a null response or
            // any failure gives false.
            return response != null && response.get().getStatus() == 200;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * response to string
     *
     * @param response
     * @return response string
     * @throws WebOSBOException throw exception
     */
    final protected String getResponseAsString(FutureAPIResponse response) throws WebOSBOException {
        try {
            // A non-200 status throws with the response message as its text. The catch below wraps
            // that exception again, so callers get a WebOSBOException whose cause holds the
            // message. A null response is wrapped the same way.
            int status = response.get().getStatus();
            String msg = response.get().getMessage();
            if (status != 200) {
                throw new WebOSBOException(msg);
            }
            return msg;
        } catch (Throwable e) {
            throw new WebOSBOException(e);
        }
    }

    /**
     * Read file to json object
     *
     * @param file
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    final protected JSONObject readJson(File file) throws FileNotFoundException, IOException {
        // Reads the whole file as one JSON object using FileReader's default charset. The reader
        // is closed even when parsing fails.
        try (Reader reader = new FileReader(file)) {
            return JSONObject.fromObject(IOUtils.toString(reader));
        }
    }
}
