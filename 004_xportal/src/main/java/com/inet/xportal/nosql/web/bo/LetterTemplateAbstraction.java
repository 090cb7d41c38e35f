/*
 * Builds and sends notifications over several channels for an organization usually resolved from
 * the site in the current web context: rule lookups, SMS, push, activity, Zalo and email letters.
 * The template-based push and activity overloads fetch a NotifyTemplate by organization, language
 * and code from the service context, render its message with velocity variables and hand the text
 * to the lotus proxy. The letter overloads all end in two methods that share letterMessage to
 * build an AckMessageImpl, then differ only in the message type set before the
 * EmailMessageProvider bean sends it. Many senders catch any Throwable and report the failure
 * inside a NotifyResult instead of throwing. Templates for an organization are seeded through
 * initiate, and subclasses may override variableBuilder to adjust variables before some letter
 * sends.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.TemplateInitiate;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.provider.EmailMessageProvider;
import com.inet.xportal.nosql.web.provider.ZaloMessageProvider;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.protocol.MessageType;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.model.NotifyTemplate;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.TemplateUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T is the value type of every variable map; velocity rendering takes any T, but mapCopy keeps
 * only String values, so other types reach a raw letter only through a template.
 */
public abstract class LetterTemplateAbstraction<T> implements TemplateInitiate {

    protected static final Logger logger = LoggerFactory.getLogger(LetterTemplateAbstraction.class);

    /**
     * process the variable
     *
     * @param language
     * @param variables
     */
    protected void variableBuilder(String language, Map<String, T> variables) {
    }



    // CORE MESSAGE
    public List<String> ruleNotify(String appclication, String domain, String recipient) {
        // Resolves the organization from the context site; when no site is loaded, an empty id is
        // passed on as the alias.
        return ruleNotify(getOrganId(), appclication, domain, recipient);
    }

    public List<String> ruleNotify(String alias, String appclication, String domain, String recipient) {
        try {
            AckMessageImpl message = new AckMessageImpl();
            // The alias is the only thing set on the message, so notifyRule receives the
            // organization through the message's alias list.
            message.getAlias().add(alias);
            return SiteProfileUtil.lotusProxy().notifyRule(appclication, domain, recipient, message);
        } catch (Throwable ex) {
            // Any failure, Errors included, yields an empty list rather than null, so callers can
            // iterate the result without checks.
            logger.warn("ruleNotify message fail.", ex);
            return new ArrayList<>();
        }
    }

    public NotifyResult smsNotify(SiteDataModel site, String message, String recipient, Map<String, String> variables) {
        // Wraps the single recipient in a list and sends with no firm profile.
        return smsNotify(site, null, message, CollectionUtils.asList(recipient), variables);
    }

    public NotifyResult smsNotify(SiteDataModel site, String message, List<String> recipient,
            Map<String, String> variables) {
        return smsNotify(site, null, message, recipient, variables);
    }

    public NotifyResult smsNotify(SiteDataModel firm, FirmProfileDTO profile, String message, List<String> recipient,
            Map<String, String> variables) {
        // The message is stamped with the current time, the sender fields are fixed literals, and
        // the variables go along as given, not rendered here.
        AckMessageImpl ackMessage = new AckMessageImpl(message, "iSMS", "", "Example Sender",
                variables, System.currentTimeMillis());
        // Every recipient is carried as an alias of the one message.
        ackMessage.getAlias().addAll(recipient);
        try {
            // Header and organization are both derived from the site and optional profile, and the
            // language is fixed to vi.
            return SiteProfileUtil.lotusProxy().notifySMS(SiteProfileUtil.headerBuilder(firm, profile, null),
                    SiteProfileUtil.getOrganId(firm, profile), "vi", ackMessage);
        } catch (Throwable ex) {
            logger.warn("SMS message {} was not sent.", ackMessage, ex);
            // On failure the result keeps the built message plus the exception text, so the caller
            // can tell what was not sent.
            return new NotifyResult(ackMessage, ex.getMessage());
        }
    }

    public NotifyResult pushNotify(String messageType, String message, String title, String recipient) {
        return pushNotify(messageType, message, title, CollectionUtils.asList(recipient));
    }

    public NotifyResult pushNotify(String messageType, String message, String title, List<String> recipient) {
        // Null variables mean the message text is sent exactly as given.
        return pushNotify(messageType, message, title, recipient, null);
    }

    public NotifyResult pushNotify(String messageType, String message, String title, List<String> recipient,
            Map<String, T> variables) {
        // Rendering is skipped for null or empty maps, so velocity markers in the message are sent
        // literally when no variables are supplied.
        if (!CollectionUtils.isEmpty(variables)) {
            message = TemplateUtil.velocityVariables(message, variables);
        }
        // No try block here: proxy failures propagate to the caller, unlike the template-based
        // overloads.
        SiteProfileUtil.lotusProxy().notifyUpdate(messageType, message, title, recipient);
        return new NotifyResult(message);
    }

    public NotifyResult pushNotify(String language, String template, String messageType, String title,
            List<String> recipient, Map<String, T> variables) {
        // Takes the organization from the context site; an empty id also makes pushTemplate fall
        // back to it.
        return pushNotify(getOrganId(), language, template, messageType, title, recipient, variables);
    }

    public NotifyResult pushNotify(String organId, String language, String template, String messageType,
            String title, List<String> recipient, Map<String, T> variables) {
        try {
            // An empty organId makes pushTemplate fall back to the context organization.
            NotifyTemplate messageTemplate = pushTemplate(organId, language, template);
            if (messageTemplate != null) {
                // Unlike the direct overloads, variables are applied even when null or empty.
                String messageData = TemplateUtil.velocityVariables(messageTemplate.getMessage(), variables);
                logger.debug("Message {} will be sent by {}.", messageData, title);
                SiteProfileUtil.lotusProxy().notifyUpdate(messageType, messageData, title, recipient);
                return new NotifyResult(messageData);
            } else {
                logger.warn("Template of language: {} and code : {} is empty.", language, template);
                // A missing template returns an empty message with an error text rather than
                // throwing.
                return new NotifyResult("", "Template is not found.");
            }
        } catch (Throwable ex) {
            logger.warn("Push message fail.", ex);
            // Lookup or proxy failures become an error result carrying the exception message.
            return new NotifyResult("", ex.getMessage());
        }
    }

    public NotifyResult pushNotify(String messageType, String title, Map<String, T> variables, String subtitle,
            String target, String image, String message, List<String> recipient, Map<String, String> pushOption,
            Map<String, String> extras) {
        // Same rule as the shorter overload: no variables means no rendering.
        if (!CollectionUtils.isEmpty(variables)) {
            message = TemplateUtil.velocityVariables(message, variables);
        }
        logger.debug("Message {} will be sent by {}.", message, target);
        // pushOption and extras pass through unchanged.
        SiteProfileUtil.lotusProxy().notifyUpdate(messageType, title, subtitle, target, image, message, recipient,
                pushOption, extras);
        return new NotifyResult(message);
    }

    public NotifyResult activityNotify(String messageType, String organId, String language, String template,
            String title, String subtitle, String target, String image, long expired, String windowView,
            String redirectURL, List<String> recipient, Map<String, T> variables, Map<String, String> extras) {
        try {
            NotifyTemplate messageTemplate = pushTemplate(organId, language, template);
            if (messageTemplate != null) {
                // Renders the stored template, then hands the text to the content-based
                // activityNotify, which adds the social keys.
                String messageData = TemplateUtil.velocityVariables(messageTemplate.getMessage(), variables);
                logger.debug("Message {} will be sent by {}.", messageData, target);
                return activityNotify(messageType, organId, title, subtitle, target, image, messageData, expired,
                        windowView, redirectURL, recipient, extras);
            } else {
                logger.warn("Template of language: {} and code : {} is empty.", language, template);
                // A missing template yields an empty message with an error text; nothing is sent.
                return new NotifyResult("", "Template is not found.");
            }
        } catch (Throwable ex) {
            logger.warn("activityNotify message fail.", ex);
            return new NotifyResult("", ex.getMessage());
        }
    }

    /**
     * send an activity status message.
     */
    public NotifyResult activityNotify(String messageType, String organId, String title, String subtitle,
            String target, String image, String content, long expired, String windowView, String redirectURL,
            List<String> recipient, Map<String, String> extras) {
        // Working on a fresh map keeps the caller's extras untouched by the keys added below; null
        // extras start from an empty map.
        Map<String, String> data = (null != extras ? new HashMap<>(extras) : new HashMap<>());
        // These four entries overwrite any same-named keys from extras.
        data.put("socialSubject", "REF#");
        data.put("socialOrgid", organId);
        data.put("socialType", MessageType.Type.NOTIFY.name());
        // The expiry is sent as text, so 0 becomes "0".
        data.put("socialExpired", "" + expired);

        Map<String, String> option = new HashMap<>();
        // Only non-empty values are sent; with neither, an empty option map still goes to the
        // proxy.
        if (StringUtils.hasLength(windowView)) {
            option.put("windowview", windowView);
        }
        if (StringUtils.hasLength(redirectURL)) {
            option.put("redirectURL", redirectURL);
        }

        logger.debug("Message {} will be sent by {}.", content, target);
        SiteProfileUtil.lotusProxy().notifyUpdate(messageType, title, subtitle, target, image, content, recipient,
                option, data);
        return new NotifyResult(content);
    }

    public NotifyResult pushNotify(String messageType, String language, String template, Map<String, T> variables,
            String title, String subtitle, String target, String image, List<String> recipient,
            Map<String, String> option, Map<String, String> extra) {
        // messageType is tried as a site id: an ObjectId of a stored site gives that site's
        // organization, anything else the context site's.
        return pushNotify(messageType, getOrganId(messageType), language, template, variables, title, subtitle,
                target, image, recipient, option, extra);
    }

    public NotifyResult pushNotify(String messageType, String organId, String language, String template,
            Map<String, T> variables, String title, String subtitle, String target, String image,
            List<String> recipient, Map<String, String> option, Map<String, String> extra) {
        try {
            // An empty organId again falls back to the context organization inside pushTemplate.
            NotifyTemplate messageTemplate = pushTemplate(organId, language, template);
            if (messageTemplate != null) {
                String messageData = TemplateUtil.velocityVariables(messageTemplate.getMessage(), variables);
                logger.debug("Message {} will be sent by {}.", messageData, target);
                SiteProfileUtil.lotusProxy().notifyUpdate(messageType, title, subtitle, target, image, messageData,
                        recipient, option, extra);
                return new NotifyResult(messageData);
            } else {
                logger.warn("Template of language: {} and code : {} is empty.", language, template);
                return new NotifyResult("", "Template is not found.");
            }
        } catch (Throwable ex) {
            logger.warn("Push message fail.", ex);
            return new NotifyResult("", ex.getMessage());
        }
    }

    public NotifyResult zaloNotify(String image, String address, String language, String target,
            List<String> recipient, Map<String, Object> variables) {
        // The provider is looked up under "zalo-provider" from OverrideFactory on every call and
        // the call is delegated whole; the cast requires the registered service to implement
        // ZaloMessageProvider.
        return ((ZaloMessageProvider) OverrideFactory.INSTANCE.service(ZaloMessageProvider.class, "zalo-provider"))
                .zaloNotify(image, address, language, target, recipient, variables);
    }

    public NotifyResult zaloNotify(String messageType, String attachment, String content, String image, String message,
            String template, List<String> recipient, Map<String, Object> variables) {
        return ((ZaloMessageProvider) OverrideFactory.INSTANCE.service(ZaloMessageProvider.class, "zalo-provider"))
                .zaloNotify(messageType, attachment, content, image, message, template, recipient, variables);
    }

    // LETTER MESSAGE

    public NotifyResult letterNotify(SiteDataModel site, String language, String template, String recipient,
            Map<String, T> variables) {
        // Sends without attachments.
        return letterNotify(site, language, template, recipient, variables, null);
    }

    public NotifyResult letterQueue(SiteDataModel site, String language, String template, String recipient,
            Map<String, T> variables) {
        return letterQueue(site, language, template, recipient, variables, null);
    }

    public NotifyResult letterNotify(SiteDataModel site, String language, String template, String recipient,
            Map<String, T> variables,
            Map<String, String> attachments) {
        // Site-based overloads skip variableBuilder and start with an empty subject, which
        // letterMessage replaces with the template's subject when it has one.
        return letterNotify(site, null, language, template, "",
                CollectionUtils.asList(recipient), variables, attachments);
    }

    public NotifyResult letterQueue(SiteDataModel site, String language, String template, String recipient,
            Map<String, T> variables,
            Map<String, String> attachments) {
        return letterQueue(site, null, language, template, "",
                CollectionUtils.asList(recipient), variables, attachments);
    }

    public NotifyResult letterNotify(String organId, String language, String template, String title,
            Map<String, T> variables) {
        // The title argument is used as the single recipient, with an empty subject.
        return letterNotify(organId, language, template, "", CollectionUtils.asList(title), variables);
    }

    public NotifyResult letterQueue(String organId, String language, String template, String title,
            Map<String, T> variables) {
        return letterQueue(organId, language, template, "", CollectionUtils.asList(title), variables);
    }

    public NotifyResult letterNotify(String organId, String language, String template, String title,
            Map<String, T> variables, Map<String, String> attachments) {
        return letterNotify(organId, language, template, "", CollectionUtils.asList(title), variables, attachments);
    }

    public NotifyResult letterQueue(String organId, String language, String template, String title,
            Map<String, T> variables, Map<String, String> attachments) {
        return letterQueue(organId, language, template, "", CollectionUtils.asList(title), variables, attachments);
    }

    public NotifyResult letterNotify(String organId, String language, String template, String subject,
            String recipient, Map<String, T> variables, List<String> list) {
        // Sends to the one recipient, without attachments.
        return letterNotify(organId, language, template, subject, CollectionUtils.asList(recipient), variables);
    }

    public NotifyResult letterQueue(String organId, String language, String template, String subject,
            String recipient, Map<String, T> variables, List<String> list) {
        return letterQueue(organId, language, template, subject, CollectionUtils.asList(recipient), variables);
    }

    public NotifyResult letterNotify(String organId, String language, String template, String subject,
            List<String> list, Map<String, T> variables) {
        // Sends without attachments.
        return letterNotify(organId, language, template, subject, list, variables, null);
    }

    public NotifyResult letterQueue(String organId, String language, String template, String subject,
            List<String> list, Map<String, T> variables) {
        return letterQueue(organId, language, template, subject, list, variables, null);
    }

    public NotifyResult letterNotify(String organId, String language, String template, List<String> list,
            Map<String, T> variables, Map<String, String> attachments) {
        // Uses an empty subject.
        return letterNotify(organId, language, template, "", list, variables, attachments);
    }

    public NotifyResult letterQueue(String organId, String language, String template, List<String> list,
            Map<String, T> variables, Map<String, String> attachments) {
        return letterQueue(organId, language, template, "", list, variables, attachments);
    }

    public NotifyResult letterNotify(String organId, String language, String template, String subject,
            List<String> list, Map<String, T> variables,
            Map<String, String> attachments) {
        // The site comes from the current web context, and letterMessage derives the organization
        // from it.
        SiteBO site = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        SiteDataModel model = site.loadByContext();
        // variableBuilder gets the caller's own map before rendering, so any entries a subclass
        // adds are visible to the caller afterwards.
        variableBuilder(language, variables);
        return letterNotify(model, null, language, template, subject, list, variables, attachments);
    }

    public NotifyResult letterQueue(String organId, String language, String template, String subject,
            List<String> list, Map<String, T> variables,
            Map<String, String> attachments) {
        SiteBO site = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        SiteDataModel model = site.loadByContext();
        variableBuilder(language, variables);
        return letterQueue(model, null, language, template, subject, list, variables, attachments);
    }

    public NotifyResult letterNotify(String template, String title, Map<String, T> variables) {
        // With null site and firm, the organization comes from SiteProfileUtil.getOrganId(null,
        // null); if that is empty, emailTemplate falls back to the context organization, and the
        // language is vi.
        return letterNotify(null, null, "vi", template, "", CollectionUtils.asList(title), variables,
                null);
    }

    public NotifyResult letterQueue(String template, String title, Map<String, T> variables) {
        return letterQueue(null, null, "vi", template, "", CollectionUtils.asList(title), variables,
                null);
    }

    public NotifyResult letterNotify(String template, List<String> list, Map<String, T> variables) {
        return letterNotify(null, null, "vi", template, "", list, variables, null);
    }

    public NotifyResult letterQueue(String template, List<String> list, Map<String, T> variables) {
        return letterQueue(null, null, "vi", template, "", list, variables, null);
    }

    public NotifyResult letterNotify(String template, String subject, List<String> list, Map<String, T> variables) {
        return letterNotify(null, null, "vi", template, subject, list, variables, null);
    }

    public NotifyResult letterQueue(String template, String subject, List<String> list, Map<String, T> variables) {
        return letterQueue(null, null, "vi", template, subject, list, variables, null);
    }

    public NotifyResult letterNotify(String template, String subject, List<String> list, Map<String, T> variables,
            Map<String, String> attachments) {
        return letterNotify(null, null, "vi", template, subject, list, variables, attachments);
    }

    public NotifyResult letterQueue(String template, String subject, List<String> list, Map<String, T> variables,
            Map<String, String> attachments) {
        return letterQueue(null, null, "vi", template, subject, list, variables, attachments);
    }

    public NotifyResult letterNotify(SiteDataModel site, FirmProfileDTO firm, String language, String template,
            String title, List<String> list, Map<String, T> variables,
            Map<String, String> attachments) {
        // A null message means the named template was not found.
        AckMessageImpl ackMessage = letterMessage(site, firm, language, template, title, list, variables, attachments);
        if (ackMessage != null) {
            // ACK is the only difference from letterQueue, which sets REGISTER; both go through
            // the same provider send.
            ackMessage.setMessageType(MessageType.Type.ACK);
            try {
                // The bean lookup sits inside the try, so a missing provider is reported in the
                // result instead of thrown.
                EmailMessageProvider mail = WebContext.INSTANCE.cache().getBean(EmailMessageProvider.class);
                mail.send(site, firm, language, ackMessage);
                return new NotifyResult(ackMessage);
            } catch (Throwable ex) {
                logger.warn("Email of message {} was not sent.", ackMessage, ex);
                return new NotifyResult(ackMessage, ex.getMessage());
            }
        } else {
            // Nothing is sent when no message could be built.
            return new NotifyResult("", "Message is empty.");
        }
    }

    public NotifyResult letterQueue(SiteDataModel site, FirmProfileDTO firm, String language, String template,
            String title, List<String> list, Map<String, T> variables,
            Map<String, String> attachments) {
        AckMessageImpl ackMessage = letterMessage(site, firm, language, template, title, list, variables, attachments);
        if (ackMessage != null) {
            // REGISTER replaces ACK; everything else matches letterNotify.
            ackMessage.setMessageType(MessageType.Type.REGISTER);
            try {
                EmailMessageProvider mail = WebContext.INSTANCE.cache().getBean(EmailMessageProvider.class);
                mail.send(site, firm, language, ackMessage);
                return new NotifyResult(ackMessage);
            } catch (Throwable ex) {
                logger.warn("Email of message {} was not sent.", ackMessage, ex);
                return new NotifyResult(ackMessage, ex.getMessage());
            }
        } else {
            return new NotifyResult("", "Message is empty.");
        }
    }

    protected final void mapCopy(Map<String, String> target, Map<String, T> variables) {
        // Only non-null String values are copied; for example, name set to "An" and age set to 30
        // copies just name.
        if (!CollectionUtils.isEmpty(variables)) {
            for (String key : variables.keySet()) {
                Object value = variables.get(key);
                if (value != null && value instanceof String) {
                    String data = XParamUtils.getString(value);
                    target.put(key, data);
                }
            }
        }
    }

    protected final AckMessageImpl letterMessage(SiteDataModel site, FirmProfileDTO firm, String language,
            String template, String title, List<String> list, Map<String, T> variables,
            Map<String, String> attachments) {
        // A null or empty language defaults to vi.
        language = (!StringUtils.hasLength(language) ? "vi" : language);
        AckMessageImpl ackMessage = null;
        // With a template code, the body comes from the rendered stored template; without one, the
        // variables themselves become the message map.
        if (StringUtils.hasLength(template)) {
            NotifyTemplate messageTemplate = emailTemplate(SiteProfileUtil.getOrganId(site, firm), language, template);
            // Returning null here tells letterNotify and letterQueue to report an empty message.
            if (messageTemplate == null) {
                logger.warn("The template of language: {} and code : {} is empty.", language, template);
                return ackMessage;
            } else if (StringUtils.hasLength(messageTemplate.getSubject())) {
                title = messageTemplate.getSubject();
            }
            // The message starts with an empty map and a zero timestamp; the body is added below
            // only when present.
            ackMessage = new AckMessageImpl(null, title, "", "", new HashMap<>(), 0L);
            logger.debug("Template message: {}", messageTemplate.getMessage());
            // An empty template body leaves the message map without a body entry.
            if (StringUtils.hasLength(messageTemplate.getMessage())) {
                ackMessage.getMessage()
                        .put("body", TemplateUtil.velocityVariables(messageTemplate.getMessage(), variables));
            }
        } else {
            // Here the template argument is null or empty and is passed to the constructor as is.
            ackMessage = new AckMessageImpl(template, title, "", "", new HashMap<>(), 0L);
            mapCopy(ackMessage.getMessage(), variables);
        }
        // Every address in the list becomes an alias of the message.
        ackMessage.getAlias().addAll(list);
        // attachment keys become message variants
        if (!CollectionUtils.isEmpty(attachments)) {
            ackMessage.getVariants().addAll(attachments.keySet());
            // Attachment values merge into the message map and overwrite a body or variable entry
            // with the same key.
            ackMessage.getMessage().putAll(attachments);
        }
        return ackMessage;
    }

    public final NotifyTemplate emailTemplate(String codeId) throws WebOSBOException {
        // The empty organization falls back to the context site's organization below.
        return emailTemplate("", codeId);
    }

    public final NotifyTemplate emailTemplate(String organId, String codeId) throws WebOSBOException {
        // Defaults the language to vi.
        return emailTemplate(organId, "vi", codeId);
    }

    public final NotifyTemplate emailTemplate(String organId, String language, String codeId)
            throws WebOSBOException {
        // Any null or empty organization is replaced by the context organization.
        if (!StringUtils.hasLength(organId)) {
            organId = getOrganId();
        }
        // Email templates are keyed by the provider's simple class name, "EmailMessageProvider".
        return ConfigureLoader.INSTANCE.ini().getServiceContext()
                .template(EmailMessageProvider.class.getSimpleName(), organId, language, codeId);
    }

    public final NotifyTemplate pushTemplate(String codeId) throws WebOSBOException {
        // Defaults the organization to the context one and the language to vi.
        return pushTemplate("", "vi", codeId);
    }

    public final NotifyTemplate pushTemplate(String organId, String codeId) throws WebOSBOException {
        return pushTemplate(organId, "vi", codeId);
    }

    public final NotifyTemplate pushTemplate(String organId, String language, String codeId)
            throws WebOSBOException {
        if (!StringUtils.hasLength(organId)) {
            organId = getOrganId();
        }
        // Push templates live under the fixed provider key "UNIFIED-PUSH-PROVIDER".
        return ConfigureLoader.INSTANCE.ini().getServiceContext()
                .template("UNIFIED-PUSH-PROVIDER", organId, language, codeId);
    }

    /**
     * initiatie template for organization
     *
     * @param organ
     * @param resource
     */
    public final void templateInit(String organ, String resource) {
        logger.debug("init template {} into {} organization", resource, organ);
        try {
            // The whole resource is read as text and sent to the proxy for that organization.
            SiteProfileUtil.lotusProxy().templateInitiation("", organ, ResourceUtil.getResourceAsString(resource));
        } catch (Throwable ex) {
            // Failures, including a missing resource, are logged at debug level only and never
            // propagate, so startup continues.
            logger.debug("Proxy load fail.", ex);
        }
    }

    protected boolean siteTemplate() {
        return false;
    }

    /**
     * @info : initiate for template mapping
     */
    @Override
    public void initiate(String resource, int scope) {
        // Scopes 0 and 2 seed the shared "CLOUD-MNGM" organization and scope 1 the context site's
        // organization; any other scope does nothing.
        if (scope == 2 || scope == 0) {
            templateInit("CLOUD-MNGM", resource);
        }
        if (scope == 1) {
            templateInit(getOrganId(), resource);
        }

    }

    protected String getOrganId() {
        SiteBO site = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        SiteDataModel model = site.loadByContext();
        // Returns an empty id when no site is bound to the context.
        return (null != model ? model.getOrganiId() : "");
    }

    protected String getOrganId(String site) {
        // Only a non-empty, ObjectId-shaped value is looked up as a site id; anything else uses
        // the context site.
        if (StringUtils.hasLength(site) && CommonUtil.isObjectId(site)) {
            SiteBO bean = WebContext.INSTANCE.cache().getBean(SiteBO.class);
            SiteDataModel model = bean.load(site);
            // An unknown site id falls back to the context site, and an empty id results if that
            // is also absent.
            if (model == null) {
                model = bean.loadByContext();
            }

            return (null != model ? model.getOrganiId() : "");
        }
        return getOrganId();
    }
}
