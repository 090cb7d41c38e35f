/*
 * Resolves plugin services and organisation data for task forms, renders a form's templates, turns
 * request values into typed form data, and parses member JSON into task roles. getPluginAction
 * builds on getPluginServiceDTO, which tries the firm's key and then the "SYSTEM" key. getOrganId
 * delegates to getZone, which updateWFContext also uses. requestDataBuilder relies on
 * prefixMatched to skip file parameters. The string form of taskRoleUpdate passes each parsed JSON
 * object to the list form, which drops incomplete and duplicate roles.
 */
package com.inet.xportal.itask.utils;

import com.inet.base.util.FileUtils;
import com.inet.xportal.itask.cache.PluginServiceManager;
import com.inet.xportal.itask.data.PluginServiceDTO;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.itask.data.TaskRole;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.datatype.impl.StringDtType;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIFormUtil {

    protected static final Logger logger = LoggerFactory.getLogger(UIFormUtil.class);

    /**
     * Looks up the firm-specific key first and then the key built for "SYSTEM". It returns null
     * when neither key is non-empty and present in the service cache.
     */
    public static PluginServiceDTO getPluginServiceDTO(String firmPrefix, PluginServiceType type) {
        String syskey = PluginServiceManager.INSTANCE.keyBuilder(firmPrefix, type);
        // The hasLength guard keeps contains and getItem from being called when keyBuilder yields
        // a null or empty key.
        if (StringUtils.hasLength(syskey) && PluginServiceManager.INSTANCE.service().contains(syskey)) {
            return PluginServiceManager.INSTANCE.service().getItem(syskey);
        }

        // fall back to the system wide plugin service
        String defkey = PluginServiceManager.INSTANCE.keyBuilder("SYSTEM", type);
        if (StringUtils.hasLength(defkey) && PluginServiceManager.INSTANCE.service().contains(defkey)) {
            return PluginServiceManager.INSTANCE.service().getItem(defkey);
        }
        return null;
    }

    public static String getPluginAction(String firmPrefix, PluginServiceType type) {
        PluginServiceDTO dto = getPluginServiceDTO(firmPrefix, type);
        // Gives an empty string rather than null when no service DTO is resolved.
        return (dto != null ? dto.getService() : "");
    }

    /**
     * The organisation id is the same value as the zone: the sub-firm's organi id when a sub-firm
     * is given, otherwise the site's.
     */
    public static String getOrganId(SiteDataModel sp, SubFirmProfile sf) {
        return getZone(sp, sf);
    }

    /**
     * A non-null sub-firm always wins; sp must be non-null whenever sf is null.
     */
    public static String getOrgName(SiteDataModel sp, SubFirmProfile sf) {
        if (sf != null) {
            return sf.getName();
        }
        return sp.getName();
    }

    public static String getZone(SiteDataModel sp, SubFirmProfile sf) {
        if (sf != null) {
            return sf.getOrganiId();
        }
        return sp.getOrganiId();
    }

    /**
     * Writes the same "zone" and "context" keys into the action's request parameters and into
     * params, each only when that target is non-null. sp must be non-null whenever either target
     * is given, because its firm context is read in both branches.
     */
    public static void updateWFContext(final SiteDataModel sp, final SubFirmProfile sf, final AbstractBaseAction action, final Map<String, Object> params) {
        if (action != null) {
            action.getRequestParams().put("zone", getZone(sp, sf));
            action.getRequestParams().put("context", sp.getFirmContext());
        }
        if (params != null) {
            params.put("zone", getZone(sp, sf));
            params.put("context", sp.getFirmContext());
        }
    }

    /**
     * Builds a file name from the prefix and the extension of the attachment name.
     *
     * @param prefix
     * @param attachName
     * @return
     */
    public static String getFileName(String prefix, String attachName) {
        // An empty prefix returns attachName unchanged. With prefix "report" and an extension
        // "pdf" the result is "report.pdf". With no extension the result is just "report".
        if (StringUtils.hasLength(prefix)) {
            String extension = FileUtils.getExtension(attachName);
            if (StringUtils.hasLength(extension)) {
                return prefix + "." + extension;
            }
            return prefix;
        }
        return attachName;
    }

    /**
     * Returns a two-element array: [0] the rendered main content and [1] the rendered mobile
     * content, or "" when the form has none. It runs the steps in order: expose the request data,
     * run the data services, evaluate the templates, attach the scripts. action and form must be
     * non-null.
     */
    public static String[] formUIContentBuilder(final JSONObject param, final TaskUIForm form, final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String[] massContent = new String[]{"", ""};
        if (param != null) {
            // Puts the request data on the value stack under "formreqdata" before the data
            // services and templates run, so both can read it. This is the same name the attach
            // service passes to zformMakeup.
            action.getValueStack().set("formreqdata", param);
        }

        if (!CollectionUtils.isEmpty(form.getDataservices())) {
            for (String dataservice : form.getDataservices()) {
                try {
                    // A failing data service is only logged, so the remaining services and the
                    // template evaluation still run.
                    action.serviceExecute(dataservice);
                } catch (Throwable t) {
                    logger.warn("Service {} is fail executed. {}", dataservice, t);
                }
            }
        }
        logger.debug("The original formInfo: {}", form);
        StringWriter output = new StringWriter();
        try {
            // A failed evaluation records a violation on the action and aborts with
            // WebOSBOException, so no partial content is returned.
            action.evaluation(output, params, form.getContent(), "ERROR!");
        } catch (Throwable t) {
            logger.error("evaluation content fail", t);
            action.getViolation().add(new ViolationDTO("DESIGN_NAME", "DESIGN_NAME", 1, "DESIGN_NAME_CHAR_SPECIAL"));
            throw new WebOSBOException("Bad request!");
        }

        massContent[0] = output.toString();
        logger.debug("After generation massContent length: {}", massContent.length);
        try {
            output.close();
        } catch (Throwable t) {
            //EMPTY
        }

        // Mobile content is rendered only when the form has it; otherwise massContent[1] keeps its
        // initial "".
        if (StringUtils.hasLength(form.getMcontent())) {
            output = new StringWriter();
            try {
                action.evaluation(output, params, form.getMcontent(), "ERROR!");
            } catch (Throwable t) {
                logger.error("evaluation content fail", t);
                action.getViolation().add(new ViolationDTO("DESIGN_FORM", "DESIGN_FORM", 1, "DESIGN_HAS_CHAR_SPECIAL"));
                throw new WebOSBOException("Bad request!");
            }
            massContent[1] = output.toString();
            try {
                output.close();
            } catch (Throwable t) {
                //EMPTY
            }
        }

        if (StringUtils.hasLength(form.getJsfunction())) {
            // The function script is attached before the mask script, and each is attached only
            // when non-empty.
            action.attachJs("", form.getJsfunction());
        }

        if (StringUtils.hasLength(form.getJsmask())) {
            action.attachJs("", form.getJsmask());
        }
        return massContent;
    }

    /**
     * Without file rules, only datatype names starting with "FILE" exclude a parameter.
     */
    public static void requestDataBuilder(final JSONObject param, final Map<String, String> attributes, final Map<String, Object> params) {
        requestDataBuilder(param, null, attributes, params);
    }

    /**
     * Skips null values, parameters with no entry in attributes, empty datatype names, datatypes
     * starting with "FILE", and names that match a fileRules prefix. An empty attributes or params
     * map returns at once and leaves param untouched. param must be non-null once any parameter
     * qualifies.
     */
    public static void requestDataBuilder(final JSONObject param, final List<String> fileRules, final Map<String, String> attributes, final Map<String, Object> params) {
        if (CollectionUtils.isEmpty(attributes) || CollectionUtils.isEmpty(params)) {
            return;
        }
        for (String n : params.keySet()) {
            Object value = params.get(n);
            logger.debug("Parameter: {} with value : {}", n, value);

            if (value != null && attributes.containsKey(n)) {
                String dtname = attributes.get(n);
                logger.debug("Parameter: {} with datatype : {}", n, dtname);

                if (StringUtils.hasLength(dtname) && !dtname.startsWith("FILE") && !prefixMatched(n, fileRules)) {
                    Object dtType = DtTypeBuilder.buildDtType(dtname);
                    // An unknown datatype name falls back to StringDtType, so the value is still
                    // stored, as a string.
                    if (dtType == null) {
                        dtType = new StringDtType();
                    }

                    ((DtType) dtType).setValue(value);
                    logger.debug("Map {} name with value : {}", n, ((DtType) dtType).getValue());
                    // String values are HTML-escaped before storing, so "<b>" is stored as
                    // "&lt;b&gt;"; other types are stored as their converted value.
                    if (dtType instanceof StringDtType) {
                        param.put(n, StringEscapeUtils.escapeHtml(((StringDtType) dtType).getValue()));
                    } else {
                        param.put(n, ((DtType) dtType).getValue());
                    }
                }
            }
        }
    }

    /**
     * True when paramName starts with any entry; a null or empty list gives false. For example,
     * ["att_"] matches "att_1" but not "file_att_".
     */
    public static boolean prefixMatched(final String paramName, final List<String> fileExt) {
        if (CollectionUtils.isEmpty(fileExt)) {
            return false;
        }
        for (String e : fileExt) {
            if (paramName.startsWith(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as prefixMatched, but on the end of the name; for example, [".pdf"] matches
     * "doc.pdf".
     */
    public static boolean subfixMatched(final String paramName, final List<String> fileExt) {
        if (CollectionUtils.isEmpty(fileExt)) {
            return false;
        }
        for (String e : fileExt) {
            if (paramName.endsWith(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convert component data into definitions list.
     *
     * @param members
     * @return
     */
    public static List<TaskRole> taskRoleUpdate(final String members) {
        final List<TaskRole> list = new ArrayList<>();
        if (StringUtils.hasLength(members)) {
            logger.debug("member data : {}", members.length());
            // Wrapping the input as {items:...} lets one parse accept either a JSON array or a
            // single object. Any other value type yields an empty list.
            final Object object = net.sf.json.JSONObject.fromObject("{items:" + members + "}").get("items");
            if (object instanceof JSONArray) {
                final int memberSize = ((JSONArray) object).size();
                for (int i = 0; i < memberSize; i++) {
                    taskRoleUpdate(list, ((JSONArray) object).getJSONObject(i));
                }
            } else if (object instanceof JSONObject) {
                taskRoleUpdate(list, (JSONObject) object);
            }
        }

        return list;
    }

    public static void taskRoleUpdate(final List<TaskRole> list, final JSONObject object) {
        logger.debug("taskRoleUpdate: {}", object);
        // Entries without both username and nodeName are dropped without error; role is optional.
        if (object == null || !object.has("username") || !object.has("nodeName")) {
            return;
        }
        TaskRole role = new TaskRole();
        role.setUsername(object.getString("username"));
        role.setTaskName(object.getString("nodeName"));
        if (object.has("role")) {
            role.setRole(object.getString("role"));
        }
        // Duplicates are detected with list.contains, so what counts as a duplicate depends on
        // TaskRole's equals.
        if (!list.contains(role)) {
            list.add(role);
        }
    }
}
