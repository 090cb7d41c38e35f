package com.inet.xportal.module.web.util;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.api.MngmFactory;
import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.data.PriceDTO;
import com.inet.xportal.module.web.data.PriceType;
import com.inet.xportal.module.web.data.ReportUserDTO;
import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.module.web.model.DepartmentLevel;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.ContactDTO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.ProxyServiceManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Firm service common util functions.
 *
 */
public class FirmServiceUtil
{

    private static final Logger logger = LoggerFactory.getLogger(FirmServiceUtil.class);

    /**
     * Retrieve {@linkplain MngmFactory} service by {@linkplain ProxyServiceManager#INSTANCE} and service key
     * {@linkplain MngmFactory}.
     *
     * @return firm factory service
     * @throws Exception
     *         if any error.
     */
    public static MngmFactory proxyMngm() throws Exception
    {
        return ProxyServiceManager.INSTANCE.service(MngmFactory.class);
    }

    /**
     * Check firm management is remote service or local.
     *
     * @return {@code true} if management services is remote service call; {@code false} if management services is
     *         local.
     * @throws Exception
     *         if error to load the management factory.
     */
    public static boolean proxyRemote() throws Exception
    {
        return ProxyServiceManager.INSTANCE.remote(MngmFactory.class);
    }

    /**
     * Create the email template key by application.
     *
     * @return email template key.
     */
    public static String appEmailKey()
    {
        // The key is the application name plus ".email". For example, application "study" gives
        // "study.email".
        return WebContext.INSTANCE.cache().getApplication() + ".email";
    }

    /**
     * Retrieve the reset password page of this application.
     *
     * @return reset password page of this application.
     */
    public static String passResetPage()
    {
        // Exactly one configured page is required. None or several give "", so no ambiguous link
        // is built.
        List<String> pages = SiteProfileUtil.pageService(null, "ACCOUNT-PASSWORD-RESET");
        if (CollectionUtils.isEmpty(pages) || pages.size() != 1)
        {
            return "";
        }
        CloudServiceConfigBO serviceConfig = WebContext.INSTANCE.cache()
                .getBean(CloudServiceConfigBO.class);

        return PageUtil.uriBuilder(new String[] { serviceConfig.getCloudMngmUrl(), pages.get(0) + XUriManager.INSTANCE.getExtension(), "" });
    }

    /**
     * Generate the management restful serivce path. If the result is empty, means it's a stand alone page.
     *
     * @param organId
     *        iFactory organization id.
     * @param uuid
     *        widget uuid.
     */
    public static String cloudRestPath(String organId, String uuid)
    {
        CloudServiceConfigBO serviceConfig = WebContext.INSTANCE.cache().getBean(
                CloudServiceConfigBO.class);
        String endPoint = serviceConfig.mngmRestAPIPath();
        // An empty endpoint is returned unchanged and signals a stand-alone page. The organization
        // id and uuid are appended only to a configured endpoint.
        if (StringUtils.hasLength(endPoint))
        {
            endPoint = PageUtil.uriBuilder(new String[] { endPoint, organId, uuid });
        }
        return endPoint;
    }

    /**
     * Retrieve API Key for current user role.
     *
     * @param organInformation
     *        organization information
     * @param application
     *        application.
     * @param action
     *        base action to check the roles.
     * @return API roles.
     * @throws Exception
     *         if any error.
     */
    public static Map<String, String> clientKey(FirmInformation organInformation, String application,
            AbstractBaseAction action) throws Exception
    {
        Map<String, String> keys = new HashMap<String, String>();
        // Both the API key and the secret must be non-empty. A pair with only one of them falls
        // through to the sub-admin branch.
        ClientPairKey pairKey = proxyMngm().userApiKey(null, SecurityUtil.getPrincipal(), application,
                organInformation.getCloudDomain());
        if (pairKey != null && StringUtils.hasLength(pairKey.getApikey())
                && StringUtils.hasLength(pairKey.getSecretkey()))
        {
            keys.put("apikey", pairKey.getApikey());
            keys.put("seckey", pairKey.getSecretkey());
            logger.debug("User {} found of {} application", pairKey.getApikey(), application);
        }
        else if (action.matchedRoles(new String[] { "$sub_admin" }))
        {
            keys.put("apikey", organInformation.getOrganId());
            keys.put("seckey", organInformation.getSecret());
            logger.debug("Subrole {} found of {} application", organInformation.getOrganId(), application);
        }
        return keys;
    }

    /**
     * Retrieve Theme information from profiles.
     *
     * @param themeJson
     *        themes.
     * @return {@link JSONObject} if available; otherwise {@code null}
     */
    public static JSONObject themePublished(Object themeJson)
    {
        // Only a JSON object that has both a "themeName" and a "uuid" key counts as a published
        // theme.
        if (themeJson != null && themeJson instanceof JSONObject)
        {
            JSONObject jsonTheme = (JSONObject) themeJson;
            return jsonTheme == null || !JSONUtils.hasKey(jsonTheme, "themeName")
                    || !JSONUtils.hasKey(jsonTheme, "uuid") ? null : jsonTheme;
        }
        return null;
    }

    /**
     * Check policy restriction with giving policy name.
     *
     * @param policy
     *        policy name.
     * @param restrictions
     *        restrict
     * @return {@link RestrictValue} with policy defined.; otherwise {@code null} not defined.
     */
    public static RestrictValue getPolicy(String policy, List<RestrictValue> restrictions)
    {
        if (restrictions != null)
        {
            for (RestrictValue restrict : restrictions)
            {
                // The match is case-insensitive and the first match wins. Every entry must have a
                // non-null policy; a null policy argument matches nothing.
                if (restrict.getPolicy().equalsIgnoreCase(policy))
                {
                    return restrict;
                }
            }
        }
        return null;
    }

    /**
     * Generate organization DTO object by firm information.
     *
     * @param organ
     *        organization DB object.
     * @return organization information.
     */
    public static OrganizationDTO organizationDTO(FirmInformation organ)
    {
        OrganizationDTO organiDTO = new OrganizationDTO();
        // A null organization yields an empty DTO, not null.
        if (organ != null)
        {
            organiDTO.setOrganId(organ.getOrganId());
            organiDTO.setPrefix(organ.getUriPrefix());
            organiDTO.setAccountDomain(getAccountDomain(organ));
            organiDTO.setUsername(organ.getUsername());
            organiDTO.setExpired(organ.getExpiredDate());
            organiDTO.setWeekOnMonday(organ.isWeekOnMonday());
            organiDTO.setMemberRestricted(organ.isMemberRestricted());
        }
        return organiDTO;
    }

    /**
     * The organization LOGO URL.
     *
     * @param prefix
     *            URI prefix.
     * @return LOGO URL.
     */
    public static String firmLogoUrl(String prefix)
    {
        return FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), new String[] { "comapny",
                prefix + ".png" });
    }

    /**
     * Retrieve organization information from local cache.
     *
     * @param prefix
     *        organization URI prefix.
     * @return organization information.
     */
    public static OrganizationDTO organizationCache(String prefix)
    {
        // A null or empty prefix returns null without touching the cache.
        if (!StringUtils.hasLength(prefix))
        {
            return null;
        }
        logger.debug("organizationCache : {}", prefix);
        // A cache hit returns whatever was stored for the prefix, including organizations built
        // only from local subfirm data.
        if (OrganizationManager.INSTANCE.organization().contains(prefix))
        {
            return OrganizationManager.INSTANCE.organization().getItem(prefix);
        }
        FirmInformation organization = null;
        try
        {
            // The local site model is loaded first. Its prefix and organization id decide whether
            // the lookup runs against the site, a subfirm, or management by prefix.
            SiteDataModel model = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
            // if it's same context, return site object. or if it's same prefix
            if (WebContext.INSTANCE.cache().localContext(prefix) || model.getPrefix().equals(prefix))
            {
                // load cloud data by organization id
                organization = proxyMngm().organization(model, model.getOrganiId());
                logger.debug("It's {} is local context: {}", prefix, organization);
            }
            else // else, verify the prefix from subfirm
            {
                SubFirmProfile subfirm = WebContext.INSTANCE.cache().getBean(
                        SubFirmProfileBO.class).loadByPrefix(prefix);
                logger.debug("Check from subfirm {}", subfirm);
                // if record exists, then load from cloud server. or load by request
                if (subfirm != null)
                {
                    organization = proxyMngm().organization(model, subfirm.getOrganiId());
                    // Management returned no usable record for a known subfirm, so an organization
                    // is built from the local subfirm data and cached under the requested prefix.
                    // Later calls are answered from the cache check above and do not consult
                    // management again while that entry stays cached.
                    if (organization == null || !StringUtils.hasLength(organization.getOrganId()))
                    {
                        // default organization ID
                        OrganizationDTO orgn = new OrganizationDTO();
                        /**
                         * If it's still not found with organization, firm is loaded from subfirm locally. Account
                         * domain should be build from subfirm and identity domain(cloud).
                         */
                        orgn.setAccountDomain(SiteProfileUtil.getAccountDomain(model, subfirm.getPrefix()));
                        orgn.setOrganId(subfirm.getOrganiId());
                        orgn.setPrefix(subfirm.getUriPrefix());
                        if (subfirm.getContactor() != null)
                        {
                            orgn.setUsername(subfirm.getContactor().getUsername());
                        }
                        orgn.setExpired(subfirm.getExpiredDate());
                        orgn.setWeekOnMonday(subfirm.isWeekOnMonday());
                        orgn.setMemberRestricted(subfirm.isMemberRestricted());
                        OrganizationManager.INSTANCE.organization().setItem(prefix, orgn);
                        logger.debug("Subfirm {} is cached but not created from management!", prefix);
                        return orgn;
                    }
                }
                else
                {
                    // The prefix is neither the local context nor a known subfirm, so management
                    // is asked to resolve it directly.
                    organization = FirmServiceUtil.proxyMngm().orgByPrefix(model, prefix, null);
                    logger.debug("Prefix {} is checked from management {}", prefix, organization);
                }
            }

            // A failed lookup is not cached. An unknown prefix therefore reaches management again
            // on every call.
            if (organization == null || !StringUtils.hasLength(organization.getOrganId()))
            {
                return null;
            }
            OrganizationDTO orgn = organizationDTO(organization);
            OrganizationManager.INSTANCE.organization().setItem(prefix, orgn);
            return orgn;
        }
        catch (Throwable e)
        {
            logger.error("Fail to load organization " + prefix, e);
            return null;
        }
    }

    /**
     * Retrieving organization ID from profile or site object.
     *
     * @param site
     *        site object.
     * @param firm
     *        current firm object.
     * @return organiztion id.
     */
    public static String getOrganId(SiteDataModel site, FirmProfileDTO firm)
    {
        return SiteProfileUtil.getOrganId(site, firm);
    }

    /**
     * Retrieving organization name from firmw object and site object.
     *
     * @param site
     *        site object.
     * @param firm
     *        current firm object.
     * @return organisation name
     */
    public static String getOrganName(SiteDataModel site, FirmProfileDTO firm)
    {
        // A non-null firm wins even when its name is empty; the site is used only when the firm is
        // null.
        if (firm != null)
        {
            return firm.getName();
        }
        if (site != null)
        {
            return site.getName();
        }
        return "";
    }

    /**
     * Retrieving firm category from profile or site object.
     *
     * @param site
     *        site object.
     * @param firm
     *        current firm object.
     * @return a list of firm category.
     */
    public static List<String> getCategory(SiteDataModel site, FirmProfileDTO firm)
    {
        if (firm != null)
        {
            // The split does not trim, so "a, b" gives ["a", " b"]. Arrays.asList returns a
            // fixed-size list, whereas the empty cases return a modifiable ArrayList.
            return StringUtils.hasLength(firm.getIndustry()) ? Arrays.asList(firm.getIndustry().split(",")) : new ArrayList<String>();
        }
        if (site != null)
        {
            return StringUtils.hasLength(site.getIndustry()) ? Arrays.asList((site.getIndustry().split(","))) : new ArrayList<String>();
        }
        return new ArrayList<String>();
    }

    /**
     * Retrieving firm geolocation from profile or site object.
     *
     * @param site
     *        site object.
     * @param firm
     *        current firm object.
     * @return an array of firm coordinates[latitude, longitude].
     */
    public static double[] getCoordinate(SiteDataModel site, FirmProfileDTO firm)
    {
        if (firm != null)
        {
            // A zero in either coordinate counts as unset and returns null.
            return firm.getLatitude() == 0 || firm.getLongitude() == 0 ? null : new double[] { firm.getLatitude(),
                    firm.getLongitude() };
        }
        if (site != null)
        {
            return site.getLatitude() == 0 || site.getLongitude() == 0 ? null : new double[] { site.getLatitude(),
                    site.getLongitude() };
        }
        return null;
    }

    /**
     * Retrieving contact email account from site object and firm object.
     *
     * @param site
     *        site object.
     * @param firm
     *        firm object.
     * @return email address of organisation.
     */
    public static String getOrganEmail(SiteDataModel site, FirmProfileDTO firm)
    {
        // The site email is used only when the firm's email is empty. A null firm email with a
        // null site returns null, not "".
        String email = "";
        if (firm != null)
        {
            email = firm.getEmail();
        }
        if (site != null && !StringUtils.hasLength(email))
        {
            email = site.getEmail();
        }
        return email;
    }

    /**
     * Get firm prefix from application.
     *
     * @param action
     *        request from user.
     * @return organization prefix.
     */
    public static String getFirmPrefix(AbstractBaseAction action)
    {
        return action.getFirmPrefix();
    }

    /**
     * Get firm prefix from site and current firm.
     *
     * @param site
     *        site object.
     * @param firm
     *        firm object.
     * @return organization prefix.
     */
    public static String getFirmPrefix(SiteDataModel site, FirmProfileDTO firm)
    {
        // "smartcloud" is returned only when the firm is null and the site gives no prefix. A
        // non-null firm with an empty prefix and a null site returns that empty value.
        String prefix = "smartcloud";
        if (firm != null)
        {
            prefix = firm.getPrefix();
        }
        if (site != null && !StringUtils.hasLength(prefix))
        {
            prefix = site.getPrefix();
        }
        return prefix;
    }

    /**
     * Build JSON object from organiation object.
     *
     * @param organizationBO
     *        organization object.
     * @param simple
     *        {@code false} details information.
     * @return {@link JSONObject} with basic info.
     */
    public static JSONObject firmInfoBuilder(FirmInformation organizationBO, boolean simple)
    {
        // The simple form carries only id, name, prefix and e-mail quota. The detailed form adds
        // the contact fields.
        if (simple)
        {
            JSONObject info = new JSONObject();
            info.put("organId", organizationBO.getOrganId());
            info.put("orgName", organizationBO.getOrgName());
            info.put("prefix", organizationBO.getUriPrefix());
            info.put("emailQuota", organizationBO.getEmailQuota());
            return info;
        }
        return firmInfoBuilder(organizationBO);
    }

    /**
     * Build JSON object from organiation object.
     *
     * @param organizationBO
     *        organization object.
     * @return {@link JSONObject} with basic info.
     */
    public static JSONObject firmInfoBuilder(FirmInformation organizationBO)
    {
        // Any failure, including a null organization, yields an empty JSON object.
        try
        {
            // build account for using.
            ContactDTO contactDTO = new ContactDTO();
            contactDTO.copy(organizationBO);

            JSONObject orgInfo = JSONUtil.getJSONObject(contactDTO);
            orgInfo.put("organId", organizationBO.getOrganId());
            orgInfo.put("orgName", organizationBO.getOrgName());
            orgInfo.put("prefix", organizationBO.getUriPrefix());
            orgInfo.put("emailQuota", organizationBO.getEmailQuota());
            return orgInfo;
        }
        catch (Throwable e)
        {
            return new JSONObject();
        }
    }

    /**
     * Hide secrets of organization object.
     *
     * @param organization the organization object that should be hide the secret.
     */
    public static void firmHideInfo(FirmInformation organization)
    {
        // The default hides the organization secret and Mercury keys as well.
        firmHideInfo(organization, false);
    }

    /**
     * Hide secrets of organization object.
     *
     * @param organization
     *        the organization object that should be hide the secret.
     * @param platform
     *        {@code false} hide payeer info.
     */
    public static void firmHideInfo(FirmInformation organization, boolean platform)
    {
        // With platform set to true, the organization secret and Mercury keys are kept. SMS ids,
        // policies and profiles are always cleared, in place on the given object.
        if (!platform)
        {
            organization.setSecret("");
            organization.setMercuryAPIKey("");
            organization.setMercurySecret("");
        }
        organization.setSmsAccountID("");
        organization.setSmsProviderID("");
        organization.getPolicies().clear();
        organization.getProfiles().clear();
    }

    /**
     * Build organization JSON for payment service.
     *
     * @param organization
     *        the organization object that should be hide the secret.
     * @return the organization JSON map.
     */
    public static JSONObject payeerBuilder(FirmInformation organization)
    {
        // build account for using.
        ContactDTO contactDTO = new ContactDTO();
        // Unlike firmInfoBuilder, exceptions here propagate. The id is written under "payeerID"
        // rather than "organId".
        contactDTO.copy(organization);

        JSONObject orgInfo = JSONUtil.getJSONObject(contactDTO);
        orgInfo.put("payeerID", organization.getOrganId());
        orgInfo.put("orgName", organization.getOrgName());
        return orgInfo;
    }

    /**
     * Build the detail information for checkout process.
     *
     * @param description
     *        given detail description
     * @param shipping
     *        given shipping price
     * @param items
     *        given detail items
     * @return {@link JSONObject} of details information with items
     */
    public static JSONObject paymentDetailBuilder(String description, float shipping, JSONObject... items)
    {
        return paymentDetailBuilder(description, 0F, 0F, shipping, items);
    }

    /**
     * Build the detail information for checkout process.
     *
     * @param description
     *        given detail description
     * @param shipping
     *        given shipping price
     * @param tax
     *        given tax amount
     * @param subtotal
     *        subtotal price
     * @param items
     *        given detail items
     * @return {@link JSONObject} of details information with items
     */
    public static JSONObject paymentDetailBuilder(String description, float shipping, float tax, float subtotal,
            JSONObject... items)
    {
        JSONObject details = new JSONObject();
        paymentDetailBuilder(details, description, shipping, tax, subtotal, CollectionUtils.asList(items));
        return details;
    }

    /**
     * Build the detail information for checkout process.
     *
     * @param details
     *        given content holder of information.
     * @param description
     *        given detail description
     * @param shipping
     *        given shipping price
     * @param tax
     *        given tax amount
     * @param subtotal
     *        subtotal price
     * @param items
     *        given detail items
     */
    public static void paymentDetailBuilder(JSONObject details, String description, float shipping, float tax,
            float subtotal, List<JSONObject> items)
    {
        // Shipping and tax are written only when positive, while subtotal is always written, even
        // when zero. For example, shipping 0, tax 2.5 and subtotal 10 give {description, subtotal:
        // 10, tax: 2.5}.
        details.put("description", description);
        if (shipping > 0)
        {
            details.put("shipping", shipping);
        }
        details.put("subtotal", subtotal);
        if (tax > 0)
            details.put("tax", tax);
        // With no items, the "items" key is left out entirely rather than written as an empty
        // array.
        if (!CollectionUtils.isEmpty(items))
        {
            JSONArray itemList = new JSONArray();
            for (JSONObject item : items)
            {
                itemList.add(item);
            }
            details.put("items", itemList);
        }
    }

    /**
     * Build the detail item for checkout process.
     *
     * @param description
     *        given item description
     * @param quantity
     *        number of items
     * @param price
     *        given price
     * @return {@link JSONObject} of item information
     */
    public static JSONObject paymentItemBuilder(String description, int quantity, float price)
    {
        // The subtotal is quantity times price with zero tax. For example, 3 × 4.5 gives 13.5.
        return paymentItemBuilder(description, quantity, price, 0, quantity * price);
    }

    /**
     * Build the detail item for checkout process.
     *
     * @param description
     *        given item description
     * @param quantity
     *        number of items
     * @param price
     *        given price
     * @param subtotal
     *        total price
     * @return {@link JSONObject} of item information
     */
    public static JSONObject paymentItemBuilder(String description, int quantity, float price, float subtotal)
    {
        return paymentItemBuilder(description, quantity, price, 0, subtotal);
    }

    /**
     * Build the detail item for checkout process.
     *
     * @param description
     *        given item description
     * @param quantity
     *        number of items
     * @param price
     *        given price
     * @param tax
     *        given tax of this item
     * @param subtotal
     *        total price = quantity * price + tax
     * @return {@link JSONObject} of item information
     */
    public static JSONObject paymentItemBuilder(String description, int quantity, float price, float tax, float subtotal)
    {
        JSONObject item = new JSONObject();
        item.put("description", description);
        item.put("quantity", quantity);
        // Tax is written only when positive. The subtotal is stored as given and is not recomputed
        // from quantity, price and tax.
        if (tax > 0)
        {
            item.put("tax", tax);
        }
        item.put("price", price);
        item.put("subtotal", subtotal);
        return item;
    }

    /**
     * The the period of the subscription is calculated from the current time by the given price. The longest allowed
     * subscription is yearly subscription.
     *
     * @param priceType
     *        price type.
     * @return the expired time of the subscription.
     */
    public static long expiredPeriod(String priceType)
    {
        return expiredPeriod(Calendar.getInstance(), priceType);
    }

    /**
     * The the period of the subscription is calculated from given base time by the given price. The longest allowed
     * subscription is yearly subscription.
     *
     * @param baseTime
     *        given base time.
     * @param priceType
     *        price type.
     * @return the expired time of the subscription.
     */
    public static long expiredPeriod(Calendar baseTime, String priceType)
    {
        // This changes the given Calendar in place. Only MONTHLY and QUATERLY are matched;
        // anything else, including null, YEARLY, ONETIME or an unknown name, adds one year.
        // Calendar.add clamps the day, so Jan 31 plus one month gives the last day of February.
        if (PriceType.MONTHLY.name().equals(priceType))
        {
            baseTime.add(Calendar.MONTH, 1);
        }
        else if (PriceType.QUATERLY.name().equals(priceType))
        {
            baseTime.add(Calendar.MONTH, 3);
        }
        else
        {
            baseTime.add(Calendar.YEAR, 1);
        }
        return baseTime.getTimeInMillis();
    }

    /**
     * Estimate the price of service in different modes.
     *
     * @param price
     *        price object contains monthly, quarterly, yearly and onetime price.
     * @param priceType
     *        price type.
     * @return price in month, quarter or year; otherwise the onetime amount.
     */
    public static float estimation(PriceDTO price, PriceType priceType) throws WebOSBOException
    {
        // A null type, or one not matched below, falls back to the one-time amount. The price must
        // be non-null.
        if (priceType != null)
        {
            if (PriceType.MONTHLY.equals(priceType))
            {
                return price.getMonthly();
            }
            else if (PriceType.QUATERLY.equals(priceType))
            {
                return price.getQuarterly();
            }
            else if (PriceType.YEARLY.equals(priceType))
            {
                return price.getYearly();
            }
        }
        return price.getAmount();
    }

    /**
     * Generate the price object from given parameters.
     *
     * @param params
     *        given parameters.
     * @return price object.
     */
    public static PriceDTO priceBuilder(Map<String, Object> params)
    {
        PriceDTO priceDTO = new PriceDTO();
        // Parameter keys are the lowercase enum names, so the quarterly key is "quaterly" to match
        // the constant's spelling. Missing values become 0.
        priceDTO.setMonthly(XParamUtils.getFloat(PriceType.MONTHLY.name().toLowerCase(), params, Float.valueOf(0F)));
        priceDTO.setQuarterly(XParamUtils.getFloat(PriceType.QUATERLY.name().toLowerCase(), params, Float.valueOf(0F)));
        priceDTO.setYearly(XParamUtils.getFloat(PriceType.YEARLY.name().toLowerCase(), params, Float.valueOf(0F)));
        priceDTO.setAmount(XParamUtils.getFloat(PriceType.ONETIME.name().toLowerCase(), params, Float.valueOf(0F)));
        return priceDTO;
    }

    /**
     * Update the firm profile by latest organization data from IFactory service.
     *
     * @param organization
     *        organization data.
     * @param firmProfile
     *        firm profile object.
     * @return {@code true} if the profile was updated; {@code false} without any changeing.
     */
    public static boolean profileUpdate(FirmInformation organization, FirmProfileDTO firmProfile)
    {
        // Only an organization with a uuid is copied. Otherwise the profile is left unchanged and
        // false is returned.
        if (organization != null && StringUtils.hasLength(organization.getUuid()))
        {
            firmProfile.setName(organization.getOrgName());
            firmProfile.setOrganiId(organization.getOrganId());
            firmProfile.setIndustry(organization.getIndustry());
            firmProfile.setAddress1(organization.getAddress1());
            firmProfile.setAddress2(organization.getAddress2());
            firmProfile.setDistrict(organization.getDistrict());
            firmProfile.setCity(organization.getCity());
            firmProfile.setCountry(organization.getCountry());
            firmProfile.setState(organization.getState());
            firmProfile.setEmail(organization.getEmail());
            firmProfile.setLogo(organization.getLogo());
            firmProfile.setCloudDomain(organization.getCloudDomain());
            firmProfile.setSubdomain(organization.isSubdomain());
            firmProfile.setLanguageUsed(organization.getLanguageUsed());
            firmProfile.setAccountPrefix(organization.isAccountPrefix());
            firmProfile.setAcctPrxDomain(organization.getAcctPrxDomain());
            firmProfile.setShareDomain(organization.getOrgPrxDomain());
            // The management center field takes the organization secret, and the camel and secret
            // keys take the Mercury keys.
            firmProfile.setMngmcenter(organization.getSecret());
            firmProfile.setCamelAPIKey(organization.getMercuryAPIKey());
            firmProfile.setSecretkey(organization.getMercurySecret());
            firmProfile.setUriPrefix(organization.getUriPrefix());
            firmProfile.setExpiredDate(organization.getExpiredDate());
            firmProfile.setByteDataUsed(organization.getByteDataUsed());
            firmProfile.setEmailQuota(organization.getEmailQuota());
            firmProfile.setWeekOnMonday(organization.isWeekOnMonday());
            firmProfile.setMemberRestricted(organization.isMemberRestricted());
            if (firmProfile.getContactor() != null)
            {
                firmProfile.getContactor().setUsername(organization.getUsername());
            }
            // Coordinates are copied only when exactly two values are present, read as [latitude,
            // longitude].
            if (organization.getCoordinate() != null && organization.getCoordinate().length == 2)
            {
                firmProfile.setLatitude(organization.getCoordinate()[0]);
                firmProfile.setLongitude(organization.getCoordinate()[1]);
            }
            return true;
        }
        return false;
    }

    /**
     * Add the found application redirects to the cloud redirects.
     *
     * @param cloudRedirects
     *        cloud application redirects.
     * @param communityRedirects
     *        community application redirects.
     * @param redirects
     *        application redirects.
     */
    public static void informationBuilder(List<AppRedirect> cloudRedirects, List<AppRedirect> communityRedirects,
            SearchDTO<AppRedirect> redirects)
    {
        // Only the cloud list grows, and it must be mutable. Nothing is appended when the total is
        // zero, even if items are present.
        if (redirects != null && redirects.getTotal() > 0)
        {
            List<AppRedirect> redirectAPPs = redirects.getItems();
            cloudRedirects.addAll(redirectAPPs);
        }
    }

    /**
     * Generate FirmInformation from client request parameters.
     *
     * @param firmDao
     *        {@link FirmInformationBO} object.
     * @param cloudDomain
     *        current cloud domain.
     * @param action
     *        base action.
     * @param params
     *        parameters.
     * @return {@link FirmInformation} object.
     * @throws WebOSBOException
     *         if any errors.
     */
    public static FirmInformation profileBuilder(FirmInformationBO firmDao, String cloudDomain,
        AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        // The order of checks matters. The id is handled first. The name must be present before a
        // prefix is derived from it. The prefix uniqueness check comes after derivation, so a
        // derived prefix is checked too.
        FirmInformation organization = action.getModel(FirmInformation.class);
        if (!StringUtils.hasLength(organization.getOrganId()))
        {
            // A generated id is not checked against existing organizations; only a caller-supplied
            // id is.
            organization.setOrganId(StringUUID.uniqueToken());
        }
        else if (firmDao.existsOrganId(organization.getOrganId()))
        {
            logger.error("Organization {} is existed.", organization.getOrganId());
            // Each rejection records a violation on the action before throwing, so the caller can
            // report which field failed.
            action.getViolation().add(new ViolationDTO("ORGANIZATION_ID", "ORGANIZATION_ID", 1,
                    "ORGANIZATION_EXISTED"));
            throw new WebOSBOException("Bad request!");
        }
        if (!StringUtils.hasLength(organization.getOrgName()))
        {
            logger.error("Organization name is required.");
            action.getViolation().add(new ViolationDTO("ORGANIZATION_NAME", "ORGANIZATION_NAME", 1,
                    "ORGANIZATION_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        if (!StringUtils.hasLength(organization.getUriPrefix()))
        {
            organization.setUriPrefix(PageUtil.urlBuilder(organization.getOrgName()));
        }
        if (firmDao.existsPrefix(organization.getUriPrefix()))
        {
            logger.error("Organization {} is existed.", organization.getUriPrefix());
            action.getViolation().add(new ViolationDTO("ORGANIZATION_PREFIX", "ORGANIZATION_PREFIX", 1,
                    "ORGANIZATION_PREFIX_EXISTED"));
            throw new WebOSBOException("Bad request!");
        }
        // The cloud domain is always overwritten with the argument, whatever the request carried.
        organization.setCloudDomain(cloudDomain);
        if (!StringUtils.hasLength(organization.getSecret()))
        {
            organization.setSecret(StringUUID.uniqueToken());
        }
        if (!StringUtils.hasLength(organization.getLanguageUsed()))
        {
            organization.setLanguageUsed(action.getMultilangual());
        }
        return organization;
    }

    /**
     * Generate organization query by user input.
     *
     * @param query
     *            oganization query
     * @param keyword
     *            organization with prefix, id or name like the keyword must be found.
     */
    public static void keywordBuilder(Query<JSONDB> query, String keyword)
    {
        if (StringUtils.hasLength(keyword))
        {
            // A match on any one of id, name or URI prefix is enough, and that condition is and-ed
            // with the query's existing criteria. An empty keyword leaves the query unchanged.
            query.and(query.or(query.criteria("organId").like(keyword), query.criteria("orgName").like(keyword),
                    query.criteria("uriPrefix").like(keyword)));
        }
    }

    /**
     * Build header with firm object and given header map.
     *
     * @param site
     *        site object.
     * @param headers
     *        given headers.
     * @return header with firm profile if not empty.
     */
    public static Map<String, String> headerBuilder(SiteDataModel site, Map<String, String> headers)
    {
        return headerBuilder(site, null, headers);
    }

    /**
     * Build header with firm object and given header map.
     *
     * @param site
     *        site object
     * @param firmProfile
     *        firm profile object.
     * @param headers
     *        given headers.
     * @return header with firm profile if not empty.
     */
    public static Map<String, String> headerBuilder(SiteDataModel site, FirmProfileDTO firmProfile,
            Map<String, String> headers)
    {
        return SiteProfileUtil.headerBuilder(site, firmProfile, headers);
    }

    /**
     * Merge headers that is neither of them is null.
     *
     * @param headerA
     *            parent header to be merged.
     * @param headerB
     *            child header to merge
     * @return merged headers.
     */
    public static Map<String, String> headerBuilder(Map<String, String> headerA, Map<String, String> headerB)
    {
        return SiteProfileUtil.headerBuilder(headerA, headerB);
    }

    /**
     * Create header map. Put the organization API key and secret to the header unless the given headers already have
     * both of them.
     *
     * @param site
     *        site object
     * @param headers
     *        given headers.
     * @return merged header.
     */
    public static Map<String, String> headerBuilder(FirmInformation site, Map<String, String> headers)
    {
        // The given headers are copied, so the caller's map is never modified. A null map yields a
        // new map.
        Map<String, String> map = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
        // The caller's key pair is kept only when both keys are present. If only one is present,
        // both are replaced. For example, {_apikey: "x"} becomes {_apikey: organId, _seckey:
        // secret}.
        if (site != null && (!map.containsKey("_apikey") || !map.containsKey("_seckey")))
        {
            map.put("_apikey", site.getOrganId());
            map.put("_seckey", site.getSecret());
        }
        return map;
    }

    /**
     * Copy or merge data from organization bean to the firm profile object.
     *
     * @param organization
     *            organization bean with updating information.
     * @param firmProfile
     *            firm profile to make updates.
     */
    public static void copy2Profile(FirmInformation organization, FirmProfileDTO firmProfile)
    {
        // Every field is overwritten, including with null. The prefix and the URI prefix both take
        // the organization's URI prefix.
        firmProfile.setName(organization.getOrgName());
        firmProfile.setOrganiId(organization.getOrganId());
        firmProfile.setPrefix(organization.getUriPrefix());
        firmProfile.setShareDomain(organization.getOrgPrxDomain());

        // cloud domain
        firmProfile.setCloudDomain(organization.getCloudDomain());
        firmProfile.setAccountPrefix(organization.isAccountPrefix());
        firmProfile.setAcctPrxDomain(organization.getAcctPrxDomain());
        firmProfile.setSubdomain(organization.isSubdomain());

        firmProfile.setUriPrefix(organization.getUriPrefix());

        // localization
        firmProfile.setLanguageUsed(organization.getLanguageUsed());

        // profiles
        firmProfile.setCountry(organization.getCountry());
        firmProfile.setCity(organization.getCity());
        firmProfile.setState(organization.getState());
        firmProfile.setAddress1(organization.getAddress1());
        firmProfile.setAddress2(organization.getAddress2());
        firmProfile.setPhone(organization.getPhone());
        firmProfile.setEmail(organization.getEmail());
        firmProfile.setLogo(organization.getLogo());
    }

    /**
     * Database object convert.
     *
     * @param firmProfile
     *            firm profile object.
     * @return subfirm object.
     */
    public static SubFirmProfile copy2Subfirm(FirmProfileDTO firmProfile)
    {
        // A null profile gives null.
        if (firmProfile == null)
            return null;
        SubFirmProfile subFirmProfile = new SubFirmProfile();
        subFirmProfile.copyProfile(firmProfile);
        return subFirmProfile;
    }

    /**
     * Database object convert.
     *
     * @param organization
     *            organization object.
     * @return subfirm object.
     */
    public static SubFirmProfile copy2Subfirm(FirmInformation organization)
    {
        if (organization == null)
            return null;
        SubFirmProfile subFirmProfile = new SubFirmProfile();
        copy2Profile(organization, subFirmProfile);
        return subFirmProfile;
    }

    /**
     * Convert to site DB object.
     *
     * @param organization
     *        organization object from management service.
     * @return {@link SiteDataModel} or {@code NULL} if the organization is {@code null}.
     */
    public static SiteDataModel copy2Site(FirmInformation organization)
    {
        if (organization == null)
        {
            return null;
        }
        SiteDataModel sdm = new SiteDataModel();
        copy2Profile(organization, sdm);
        sdm.setFirmContext(organization.getUriPrefix());
        // The prefix is fixed to "smartcloud", while the firm context carries the organization's
        // URI prefix. The domain and account builders below receive a site of this shape.
        sdm.setPrefix("smartcloud");
        return sdm;
    }

    /**
     * Application redirect information builder.
     *
     * @param site
     *        sites profile information.
     * @return {@link List} of {@link AppRedirect}.
     */
    public static List<AppRedirect> contextBuilder(SiteDataModel site)
    {
        List<AppRedirect> redirects = redirectBuilder(site);
        if (!CollectionUtils.isEmpty(redirects))
        {
            for (AppRedirect redirect : redirects)
            {
                // put available convergence object to the redirect DTO.
                if (ConvergeServiceManager.INSTANCE.services().cacheSize() > 0)
                {
                    // The raw-type cast assumes every cache key is a String.
                    for (String key : (Set<String>) (Set) ConvergeServiceManager.INSTANCE.services().getKeys())
                    {
                        ConvergeService service = ConvergeServiceManager.INSTANCE.services()
                                .getItem(key);
                        if (!redirect.getConverge().contains(service.getType()))
                        {
                            if (!StringUtils.hasLength(service.getApplication()))
                            {
                                redirect.getConverge().add(service.getType());
                                continue;
                            }
                            if ("_##".equals(service.getApplication())
                                    || service.getApplication().equals(redirect.getAppname()))
                            {
                                redirect.getConverge().add(service.getType());
                            }
                        }
                    }
                }
                // put available expose services to the redirect object.
                if (DiscoveryServiceManager.INSTANCE.services().cacheSize() > 0)
                {
                    for (String key : (Set<String>) (Set) DiscoveryServiceManager.INSTANCE.services().getKeys())
                    {
                        ExposeMethodDTO methodDTO = DiscoveryServiceManager.INSTANCE.services()
                                .getItem(key);
                        // clone with new object to do not affact other request.
                        ExposeMethod method = methodDTO.clone();
                        // indexOf relies on ExposeMethod equality, so a method equal to one
                        // already listed is not added again.
                        if (redirect.getExposes().indexOf(method) < 0)
                        {
                            redirect.getExposes().add(method);
                        }
                    }
                }
            }
        }
        return redirects;
    }

    /**
     * Retrieving HTTP port.
     *
     * @return HTTP port.
     */
    public static int jbossPort()
    {
        return CommonUtil.getJBossHttpPort();
    }

    /**
     * Retrieve available broadcast information from cloud configuration.
     *
     * @return available broadcast information.
     */
    public static String broadcast()
    {
        return SiteProfileUtil.broadcast();
    }

    /**
     * Get remote server widgetname by appname
     *
     * @param site
     *            site object
     * @param appname
     *            application name
     * @return widget name
     */
    public static String getAppWidget(SiteDataModel site, String appname)
    {
        return SiteProfileUtil.getAppWidget(site, appname);
    }

    /**
     * Get remote server icon by appname
     *
     * @param site
     *            site object
     * @param appname
     *            application name
     * @return icon uri
     */
    public static String getAppIcon(SiteDataModel site, String appname)
    {
        return SiteProfileUtil.getAppIcon(site, appname);
    }

    /**
     * Retrieving logo URI by application name or path.
     *
     * @param app
     *            application name or URI path.
     * @return application URI
     */
    public static String appLogo(String app)
    {
        return appLogo(ConfigureLoader.INSTANCE.ini().getAppDefine(), app);
    }

    /**
     * Retrieving logo URI by application name or path.
     *
     * @param appSection
     *            applications' section. Example: admin, study
     * @param app
     *            application name or URI path.
     * @return application URI
     */
    public static String appLogo(Ini.Section appSection, String app)
    {
        return SiteProfileUtil.appLogo(appSection, app);
    }

    /**
     * Retrieving LOGO URI by application.
     *
     * @param appSection
     *            section of applications.
     * @param appname
     *            application name or application allowed module name.
     * @param defVal
     *            default appname if not found.
     * @return LOGO URI.
     */
    public static String appLogo(Ini.Section appSection, String appname, String defVal)
    {
        return SiteProfileUtil.appLogo(appSection, appname, defVal);
    }

    /**
     * Retrieving application redirect URL by application name. The system will load icon of with application name from
     * current website URL.
     *
     * @param appname
     *        application name or module name.
     * @param defVal
     *        default value if not found.
     * @return application redirect URL.
     */
    public static String appLogo(String appname, String defVal)
    {
        return SiteProfileUtil.appLogo(appname, defVal);
    }

    /**
     * Application redirect information builder.
     *
     * @param site
     *        sites profile information.
     * @return {@link List} of {@link AppRedirect}.
     */
    public static List<AppRedirect> redirectBuilder(SiteDataModel site)
    {
        return SiteProfileUtil.redirectBuilder(site);
    }

    /**
     * Retrieve home page by current organization. By the way, in this method, the function will save the current to
     * session.
     *
     * @param prefix
     *        current organization prefix.
     * @param pageKey
     *        page key
     * @param base
     *        current webactioSupport to return URL.
     * @param params
     *        parameters.
     */
    public static void redirectHomeIndex(String prefix, String pageKey, AbstractBaseAction base, Map<String, Object> params)
    {
        // Only a single matching page is used. Otherwise the action is left untouched, including
        // its saved-request flag.
        List<String> pages = SiteProfileUtil.pageService(XParamUtils.getString("module", params),
                pageKey);
        if (pages == null || pages.size() != 1)
        {
            return ;
        }

        // set context saved
        base.setRedirectToSavedRequest(true);
        // here would return the redirect homepage from firm page
        if (StringUtils.hasLength(prefix))
        {
            // The organization prefix becomes the leading path segment of the page.
            base.setRedirectPage(PageUtil.uriBuilder(new String[] { prefix, pages.get(0) }));
        }
        else
        {
            base.setRedirectPage(pages.get(0));
        }
    }

    /**
     * Build account DNS from organization prefix and global account domain.
     *
     * @param firm
     *            the organization sonfiguration data.
     * @return account domain.
     */
    public static String getAccountDomain(FirmInformation firm)
    {
        // Unlike getOrgDomain, this needs a non-null firm.
        return SiteProfileUtil.getAccountDomain(copy2Subfirm(firm), firm.getAcctPrxDomain());
    }

    /**
     * Build organization domain from organization prefix and global account domain.
     *
     * @param firm
     *            the organization sonfiguration data.
     * @return organization share domain.
     */
    public static String getOrgDomain(FirmInformation firm)
    {
        if (firm == null)
            return "";

        return SiteProfileUtil.getOrgDomain(copy2Site(firm), firm.getOrgPrxDomain());
    }

    /**
     * Build user full login account and prefix.
     *
     * @param firm
     *            the firm information config data.
     * @param account
     *            user login account
     * @return full account.
     */
    public static String fullAccountBuilder(FirmInformation firm, String account)
    {
        if (firm == null)
            return account;
        return SiteProfileUtil.fullAccountBuilder(copy2Site(firm), account);
    }

    /**
     * Calculate the parent department of each user.
     *
     * @param users
     *            users key-value pairs
     * @param departments
     *            departments saver.
     */
    public static void departmentBuilder(Map<String, ReportUserDTO> users, SearchDTO<DepartmentLevel> departments)
    {
        // Nothing happens when there are no users or no departments.
        if (CollectionUtils.isEmpty(users) || (departments == null || departments.getTotal() <= 0))
        {
            return;
        }

        // build each user's department
        for (String userid : users.keySet())
        {
            String userDepartment = departmentBuilder(userid, departments);
            // Users found in no department keep their current department value.
            if (StringUtils.hasLength(userDepartment))
            {
                users.get(userid).setDepartment(userDepartment);
            }
        }
    }

    /**
     * Calculate user's login times.
     *
     * @param users
     *            organization all user EL.
     * @param logins
     *            organals user EL logins.
     * @return organization total login.
     */
    public static int loginBuilder(Map<String, ReportUserDTO> users, Map<String, Integer> logins)
    {
        int oLogin = 0;
        // The total counts only users present in both maps, and logins for unknown users are
        // ignored. For example, users {a, b} with logins {a: 3, c: 5} give 3, and user a gets
        // login 3.
        if (CollectionUtils.isEmpty(logins) || CollectionUtils.isEmpty(users))
            return oLogin;
        for (String keey : users.keySet())
        {
            if (logins.containsKey(keey))
            {
                oLogin += logins.get(keey);
                users.get(keey).setLogin(logins.get(keey).intValue());
            }
        }
        return oLogin;
    }

    /**
     * The user maybe belongs to multiple departments in the same level.
     *
     * @param userid
     *            user EL
     * @param departments
     *            organization departments of this level.
     * @return user departments in this level.
     */
    public static String departmentBuilder(String userid, SearchDTO<DepartmentLevel> departments)
    {
        String names = "";
        String split = "";
        for (DepartmentLevel dept : departments.getItems())
        {
            // Membership uses MemberDTO equality with the user id in both fields. Names are joined
            // by commas in iteration order, for example "Sales,Support". The result is "" when the
            // user belongs to no department.
            if (dept.getMembers().contains(new MemberDTO(userid, userid)))
            {
                names += split;
                names += dept.getName();
                split = ",";
            }
        }
        return names;
    }

    /**
     * Load organization profile and build distinct domain address.
     *
     * @param organ
     *            organal model.
     * @return distinct domin address.
     */
    public static JSONObject profileLoad(FirmInformation organ)
    {
        JSONObject json = JSONObject.fromObject(organ);
        // add distinct domain
        String accountDomain = getAccountDomain(organ);
        // Each domain key is added only when the built domain is non-empty.
        if (StringUtils.hasLength(accountDomain))
        {
            json.put("accountDomain", accountDomain);
        }

        // add sharing domain
        String organDomain = getOrgDomain(organ);
        if (StringUtils.hasLength(organDomain))
        {
            json.put("orgDomain", organDomain);
        }

        return json;
    }

    /**
     * Merge profile object to the cached information.
     *
     * @param organ
     *            organal information
     * @param firmProfile
     *            profile with data.
     */
    public static void profileMerge(FirmInformation organ, SiteDataModel firmProfile)
    {
        // Every field is overwritten from the site profile, including with null, and the
        // organization id is replaced as well.
        organ.setLanguageUsed(firmProfile.getLanguageUsed());
        organ.setAddress1(firmProfile.getAddress1());
        organ.setAddress2(firmProfile.getAddress2());
        organ.setCity(firmProfile.getCity());
        organ.setDistrict(firmProfile.getDistrict());
        organ.setCountry(firmProfile.getCountry());
        organ.setEmail(firmProfile.getEmail());
        organ.setPhone(firmProfile.getPhone());
        organ.setFax(firmProfile.getFax());
        organ.setState(firmProfile.getState());
        organ.setPobox(firmProfile.getPobox());
        organ.setZipcode(firmProfile.getZipcode());
        organ.setWebsite(firmProfile.getWebsite());
        organ.setOrgName(firmProfile.getName());
        organ.setOrganId(firmProfile.getOrganiId());
    }

    /**
     * Merge profile object to the cached information.
     *
     * @param organ
     *            organal information
     * @param firmProfile
     *            profile with data.
     */
    public static void profileMerge(FirmInformation organ, FirmInformation firmProfile)
    {
        // Unlike the site variant, this also copies the payment method and the week settings.
        organ.setLanguageUsed(firmProfile.getLanguageUsed());
        organ.setAddress1(firmProfile.getAddress1());
        organ.setAddress2(firmProfile.getAddress2());
        organ.setCity(firmProfile.getCity());
        organ.setDistrict(firmProfile.getDistrict());
        organ.setCountry(firmProfile.getCountry());
        organ.setEmail(firmProfile.getEmail());
        organ.setPhone(firmProfile.getPhone());
        organ.setFax(firmProfile.getFax());
        organ.setState(firmProfile.getState());
        organ.setPobox(firmProfile.getPobox());
        organ.setZipcode(firmProfile.getZipcode());
        organ.setWebsite(firmProfile.getWebsite());
        organ.setOrgName(firmProfile.getOrgName());
        organ.setOrganId(firmProfile.getOrganId());
        organ.setPaymentMethodID(firmProfile.getPaymentMethodID());
        organ.setWeekOnMonday(firmProfile.isWeekOnMonday());
        // keep the current secret when the given one is empty
        if (StringUtils.hasLength(firmProfile.getSecret()))
        {
            organ.setSecret(firmProfile.getSecret());
        }
        organ.setWeekDay(firmProfile.getWeekDay());
        organ.setDayHour(firmProfile.getDayHour());
    }

    /**
     * Build application object from DB redirect object.
     *
     * @param redirect
     *        DB redirect object.
     * @return {@link ApplicationDTO} object.
     */
    public static ApplicationDTO applicationBuilder(AppRedirect redirect)
    {
        ApplicationDTO application = new ApplicationDTO();
        // Community applications get an empty firm context, but the web context set below still
        // takes the redirect's firm context.
        if (redirect.isCommunity())
        {
            application.setFirmContext("");
        }
        else
        {
            application.setFirmContext(redirect.getFirmContext());
        }
        if (StringUtils.hasLength(redirect.getIndex()))
        {
            // the index contains prefix, it must be replaced by organization prefix
            if (redirect.getIndex().indexOf("/{prefix}/") > 0)
            {
                // if its module URI prefix, the index should be like:
                // http://app.example/pane/{prefix}/module/views
                if (StringUtils.hasLength(redirect.getUriPrefix())
                        && !redirect.getUriPrefix().equals(WebContext.INSTANCE.cache().getWebContext()))
                {
                    application.setHomepage(redirect.getIndex().replace("{prefix}", redirect.getUriPrefix()));
                }
                else
                {
                    application.setHomepage(redirect.getIndex().replace("{prefix}", "smartcloud"));
                }
            }
            else
            {
                application.setHomepage(redirect.getIndex());
            }
        }
        else
        {
            // Without an index, the domain serves as the homepage.
            application.setHomepage(redirect.getDomain());
        }

        application.setDomain(redirect.getDomain());
        application.setOrganId(redirect.getOrganId());
        application.setWebContext(redirect.getFirmContext());
        if (StringUtils.hasLength(redirect.getIcon()))
        {
            application.setIcon(redirect.getIcon());
        }
        if (StringUtils.hasLength(redirect.getDescription()))
        {
            application.setName(redirect.getDescription());
        }
        else
        {
            application.setName(redirect.getAppname());
        }
        // The module is the URI prefix when set; otherwise it is the firm context.
        if (StringUtils.hasLength(redirect.getUriPrefix()))
        {
            application.setModule(redirect.getUriPrefix());
        }
        else
        {
            application.setModule(redirect.getFirmContext());
        }
        application.setPattern(redirect.getAppname());
        application.setWidget(redirect.getWidget());
        application.setPrefixUri(redirect.getUriPrefix());
        return application;
    }
}
