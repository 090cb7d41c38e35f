/*
 * Manages uploaded prediction models per application name and runs them as Python scripts.
 * `uploadModel` replaces a model's stored files and variables and saves the record. It then
 * deploys the files into a per-name folder under the home path's "openAI" directory and broadcasts
 * the change. Other cluster nodes receive it through `broadcast` and redeploy with a cleaned
 * folder, while `afterStartup` restores missing script files. `predict` builds a JSON argument
 * from the declared variables, runs the script and parses its printed output as JSON.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.message.OpenAIMessage;
import com.inet.xportal.nosql.web.model.DataSSOpenAI;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BeanAfterStartupInvoke;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.CmmdOutputHandler;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("DataSSOpenAIBO")
public class DataSSOpenAIBO extends MagicContentBO<DataSSOpenAI> implements BeanInitiateInvoke, BeanAfterStartupInvoke, BroadcastInvoke {

    /**
     * Holds the model files, keyed by the file uuids kept in each record's models map.
     */
    @Inject
    private FileBO fileBO;

    @Inject
    public DataSSOpenAIBO(@ContentContext(context = "CloudFirm") MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-datassopenai");
    }

    /**
     * The name is the application passed to `uploadModel` and the organId passed to `predict`.
     */
    public DataSSOpenAI loadByName(String name) {
        return super.load(new QueryImpl().field("name").equal(name));
    }

    /**
     * Returns null when the upload holds no files; otherwise returns the saved record, new or
     * reused.
     */
    public DataSSOpenAI uploadModel(String application, FileUploadAction action, Map<String, Object> params) {
        DataSSOpenAI businessItem = null;
        if (!CollectionUtils.isEmpty(action.getFileUpload())) {
            businessItem = this.loadByName(application);
            if (businessItem == null) {
                businessItem = action.getModel(DataSSOpenAI.class);
                businessItem.setName(application);
                businessItem.setPrediction("");
            } else {
                // On re-upload the previous files are deleted from storage by their uuid keys, so
                // only files in this upload remain.
                for (String name : businessItem.getModels().keySet()) {
                    this.fileBO.remove(name);
                }
                // The prediction script is cleared and then set again only if this upload includes
                // a ".py" file.
                businessItem.setPrediction("");
                businessItem.getModels().clear();
            }
            FileInfoModel fileInfo;
            for (int i = 0; i < action.getFileUpload().size(); i++) {
                File fInput = action.getFileUpload().get(i);
                if (fInput != null) {
                    String fileName = action.getFileName(i);
                    fileInfo = this.fileBO.getFileModel(fInput, action.getFileType(i), fileName);
                    fileInfo.setFolder(businessItem.getUuid());
                    // Models maps the new file uuid to the original file name, which `deployModel`
                    // later uses as the file name on disk.
                    String fileUuid = this.fileBO.add(fInput, fileInfo);
                    businessItem.getModels().put(fileUuid, fileName);
                    // If several ".py" files are uploaded, the last one becomes the prediction
                    // script.
                    if (StringUtils.hasLength(fileName) && fileName.endsWith(".py")) {
                        businessItem.setPrediction(fileName);
                    }
                }
            }
            // parameters prefixed with "_" declare the prediction variables
            for (String key : params.keySet()) {
                // For example, "_age" stores variable "age"; an empty value removes that variable
                // instead.
                if (key.startsWith("_")) {
                    String val = XParamUtils.getString(key, params);
                    if (StringUtils.hasLength(val)) {
                        businessItem.getVariables().put(key.substring(1), val);
                    } else {
                        businessItem.getVariables().remove(key.substring(1));
                    }
                }
            }
            // A reused record already has a uuid and is updated; a new one is added and gets the
            // returned uuid.
            if (StringUtils.hasLength(businessItem.getUuid())) {
                super.update(businessItem.getUuid(), businessItem);
            } else {
                businessItem.setUuid(super.add(businessItem));
            }
            // Deployment and broadcast happen only once a prediction script is known, so an upload
            // without a ".py" file is saved but not deployed.
            if (StringUtils.hasLength(businessItem.getName()) && StringUtils.hasLength(businessItem.getPrediction())) {
                this.broadcastInvoke(businessItem.getName(), businessItem.getModels());
            }
        }
        return businessItem;
    }

    /**
     * Returns an empty JSON object when the model is missing, its script path leaves the model
     * folder, execution throws, or the output is empty or starts with "ERROR".
     */
    public JSONObject predict(String organId, Map<String, Object> params) {
        DataSSOpenAI businessItem = StringUtils.hasLength(organId) ? this.loadByName(organId) : null;
        if (businessItem != null) {
            JSONObject objParams = new JSONObject();
            // Only declared variables are sent: each parameter present in `params` is converted
            // using the stored variable value, and absent ones are left out.
            if (!CollectionUtils.isEmpty(businessItem.getVariables())) {
                Object obj;
                for (String key : businessItem.getVariables().keySet()) {
                    obj = params.get(key);
                    if (obj != null) {
                        objParams.put(key, DtTypeBuilder.buildDtType(businessItem.getVariables().get(key), obj).getValue());
                    }
                }
            }
            File modelFolder = new File(DataSSOpenAIBO.openAIPath(organId));
            // Both checks must pass: the model folder lies under "openAI" in the home path, and
            // the script file lies inside that model folder.
            if (!DataSSOpenAIBO.isWithin(new File(SystemUtil.getHomePath(), "openAI"), modelFolder)
                    || !DataSSOpenAIBO.isWithin(modelFolder, new File(modelFolder, businessItem.getPrediction()))) {
                logger.warn("Predition model {} has an invalid location", organId);
                return new JSONObject();
            }
            // The parameters travel as one Base64-encoded JSON argument, so their content adds no
            // extra command-line tokens.
            String script = "python " + DataSSOpenAIBO.openAIPath(organId) + "/" + businessItem.getPrediction() + " " + Base64.encodeToString(objParams.toString().getBytes());
            final StringBuffer value = new StringBuffer();
            logger.debug("Prediction {} is executing with params: {}", script, objParams);
            try {
                CmmdOutputHandler outputHandler = new CmmdOutputHandler() {

                    @Override
                    public void handler(String str) {
                        // Every output chunk is appended, so the result is the full concatenated
                        // script output.
                        value.append(str);
                    }

                };
                outputHandler.execute(script);
            } catch (Throwable e) {
                logger.warn("Predition {} was executed fail.", script, e);
                return new JSONObject();
            }
            String results = value.toString();
            logger.debug("Value : {} ", results);
            if (StringUtils.hasLength(results) && !results.startsWith("ERROR")) {
                // Output that passes the checks is parsed as a JSON object.
                return JSONObject.fromObject(results);
            }
        } else {
            logger.warn("Predition model {} was not found", organId);
        }
        return new JSONObject();
    }

    @Override
    public void afterStartup() {
        Query query = new QueryImpl();
        // Matches records whose "appnames" equals the current application or whose "appnames" is
        // empty.
        query.and(query.or((Criteria) query.criteria("appnames").equal(WebContext.INSTANCE.cache().getApplication()), (Criteria) query.criteria("appnames").sizeEq(0)));
        SearchDTO<DataSSOpenAI> model = super.query((QueryImpl) query);
        if (model != null && model.getTotal() > 0) {
            for (DataSSOpenAI item : model.getItems()) {
                String openAIPath = DataSSOpenAIBO.openAIPath(item.getName());
                File pyFile = new File(openAIPath, item.getPrediction());
                // Redeploys without cleaning only when the prediction script is missing or
                // zero-length, so existing folders are otherwise left as they are.
                if (!pyFile.exists() || pyFile.length() <= 0) {
                    this.deployModel(item.getName(), false, item.getModels());
                }
            }
        }
    }

    /**
     * Writes each stored model file into the model's folder under its original name; `clean` first
     * empties the folder of older files.
     */
    private void deployModel(String name, boolean clean, Map<String, String> models) {
        String openAIPath = DataSSOpenAIBO.openAIPath(name);
        File modelFolder = new File(openAIPath);
        // Refuses any name whose folder would fall outside the "openAI" directory.
        if (!DataSSOpenAIBO.isWithin(new File(SystemUtil.getHomePath(), "openAI"), modelFolder)) {
            logger.warn("Predition model {} has an invalid location", name);
            return;
        }
        if (clean && modelFolder.isDirectory()) {
            try {
                FileUtils.cleanDirectory(new File(openAIPath));
            } catch (IOException e) {
            }
        }
        if (!CollectionUtils.isEmpty(models)) {
            for (String fileUuid : models.keySet()) {
                File fOutput = new File(openAIPath, models.get(fileUuid));
                // A stored file name such as "../x" would resolve outside the folder and is
                // skipped.
                if (!DataSSOpenAIBO.isWithin(modelFolder, fOutput)) {
                    logger.warn("Model file {} has an invalid location", models.get(fileUuid));
                    continue;
                }
                this.fileBO.getLast(fileUuid, fOutput);
            }
        }
    }

    /**
     * Returns false on any canonicalisation error, so a path that cannot be resolved counts as
     * outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator stops prefix matches. For a base of /h/openAI, /h/openAI2/m
            // does not match, and the base path itself is not counted as within.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected Class<DataSSOpenAI> getClassConvetor() {
        return DataSSOpenAI.class;
    }

    @Override
    public void init() {
        this.ensureIndex("name,appnames");
    }

    public static String openAIPath(String application) {
        return FileUtil.pathBuilder(SystemUtil.getHomePath(), "openAI", application);
    }

    /**
     * Nodes other than the management server deploy locally at once; the message then asks cluster
     * nodes to redeploy with a clean folder.
     */
    private void broadcastInvoke(String name, Map<String, String> models) {
        if (!ConfigureLoader.INSTANCE.serviceContext().isMngmServer()) {
            this.deployModel(name, true, models);
        }
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(DataSSOpenAIBO.class, new OpenAIMessage(name, models)));
    }

    @Override
    public void broadcast(Object object) {
        // Other message types are ignored.
        if (object != null && object instanceof OpenAIMessage) {
            OpenAIMessage openAIMessage = (OpenAIMessage) object;
            this.deployModel(openAIMessage.getName(), true, openAIMessage.getModels());
        }
    }
}
