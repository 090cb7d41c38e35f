/*
 * Shared string and number constants for the CMS web layer. DB_CONTEXT is the qualifier that ties
 * CMSContentBF to the business objects that ask for the CMS content bean. The rest are cache name
 * prefixes, role identifiers, redirect keys, service and template names, and paging defaults.
 */
package com.inet.xportal.cms.web;

public interface CMSConstants
{
    /**
     * CMSContentBF is annotated with this value, and the constructor parameters of the business
     * objects carry it too. Changing it changes which content bean they receive.
     */
    public static final String DB_CONTEXT = "CMSContext";
    
    public static final String CMS_APP_NAME = "calista";

    public static final String CMS_FEATURE = "cmsfeature";
    
    public static final String CMS_LOCAL_NEWS = "LOCALNEWS";
    
    public static final String CMS_PIN_NEWS = "PINNEWS";

    /**
     * Same string as CMS_SERVICE_CONTENTPAGE, so both names refer to one value.
     */
    public static final String CMS_MENU_PLUGIN = "CMSContentPage";
    
    public static final String CMS_MENU_PLUGINTYPE = "MenuItem";
    
    public static final String CMS_MENU_PLUGINKEY = "MenuID-";
    
    /**
     * Each cache name in this group ends in a hyphen, so any text appended after it stays visibly
     * separated from the fixed part.
     */
    public final static String CMS_CACHE_RECENTLY = "CMS-CACHE-RECENTLY-"; 
    
    public final static String CMS_CACHE_HOTNEWS = "CMS-CACHE-HOTNEWS-"; 
    
    public final static String CMS_CACHE_FASTNEWS = "CMS-CACHE-FASTNEWS-"; 
    
    public final static String CMS_CACHE_MENUCONTEXT = "CMS-CACHE-MENUCONTEXT-"; 
    
    public final static String CMS_CACHE_LINK = "CMS-CACHE-LINK-"; 
    
    public final static String CMS_CACHE_CATEGORY = "CMS-CACHE-CATEGORY-"; 
    
    public final static String CMS_CACHE_COMPLAIN = "CMS-CACHE-COMPLAIN-"; 

    public final static String CMS_CACHE_FQA = "CMS-CACHE-FQA-"; 
    
    public final static String CMS_CACHE_SHARE_REVIEWED = "CMS-CACHE-SHARE-REVIEWED-"; 
    
    /**
     * The stored keys start with CMS_NOTIFY_ even though these constant names say REDIRECT, so
     * search by the string value as well as by the name when tracing uses.
     */
    public static final String CMS_REDIRECT_SHORTCUT_URL = "CMS_NOTIFY_SHORTCUT_URL";
    
    public static final String CMS_REDIRECT_REDIRECT_URL = "CMS_NOTIFY_REDIRECT_URL";
    
    public static final String CMS_REDIRECT_MSHORTCUT_URL = "CMS_NOTIFY_MSHORTCUT_URL";

    public static final String CMS_REDIRECT_MREDIRECT_URL = "CMS_NOTIFY_MREDIRECT_URL";

    public static final String CMS_TASK_URL = "CMSTasks";
   
    /**
     * A fully qualified class name held as a plain string, so the compiler does not check that the
     * class exists.
     */
    public static final String CMS_GLOBAL_PACKAGE_TASK = "com.inet.calista.collatask.message.CreateTaskMessage";

    /**
     * Every role identifier in this interface starts with "$".
     */
    public static final String CMS_ROLE_WRITER = "$cms_writer";

    public static final String CMS_ROLE_REVIEW = "$cms_review";
    
    public static final String CMS_ROLE_BILLING = "$cms_billing";
    
    public static final String CMS_ROLE_COMMENT_REVIEW = "$cms_comment_review";
    
    public static final String CMS_ROLE_FQA_REVIEW = "$cms_fqa_review";
    
    public static final String CMS_ROLE_MARKETPLACE = "$cloud_marketplace";
    
    public static final String CMS_ROLE_ADMIN = "$sub_admin";
    
    public static final String CMS_ROLE_USER = "$firm_user";
     
    public static final String CMS_ASSET_FOLDER = "cms_asset";
    
    
    public static final String ROOT_FOLDER = "21-08-21978";

    
    public static final String CMS_ROLE_ONL_EXCH = "$online_exchange";
    public static final String CMS_ROLE_MANAGER_ONL_EXCH = "$manager_online_exchange";
    public static final String CMS_ROLE_ADMIN_ONL_EXCH = "$admin_online_exchange";
    
    public static final String CMS_ROLE_LEGALDOC = "$admin_legaldoc";
    
    public static final String HTML_TEMPLATE_DESIGN = "HTML_TEMPLATE_DESIGN";

    public static final String TEMPLATE_META_PROFILE = "template-meta.profile";

    /**
     * Includes the leading dot, so it is appended straight to a base name.
     */
    public static final String TEMPLATE_DATA_EXTENSION = ".html";

    /**
     * Carries its own leading slash.
     */
    public static final String CMS_PACKAGE_PROFILE = "/package.profile";
    
    public static final String FQA_GROUP_DEFAULT = "GROUP_FQA";
    
    public static final String CMS_GROUP_KNTC = "GROUP_KHIEUNAITOCAO";
    
    public static final int DEFAULT_PAGE_SIZE = 10;
    
    /**
     * DEFAULT_PAGE and DEFAULT_AREA hold the same "--" value.
     */
    public static final String DEFAULT_PAGE = "--"; 
    
    public static final String DEFAULT_AREA = "--"; 
   
    public static final String CMS_SERVICE_ENTRYPAGE = "CMSEntryPage";
    
    public static final String CMS_SERVICE_NEWSPAGE = "CMSNewsPage";
    
    public static final String CMS_SERVICE_ADMINPAGE = "CMSAdminPage";
    
    /**
     * Equal to CMS_MENU_PLUGIN.
     */
    public static final String CMS_SERVICE_CONTENTPAGE = "CMSContentPage";
    
    
    public static final String NO_RATE_APPLIED = "NO-RATE-APPLIED";
   
}
