/*
 * Holds the portal's process-wide settings, read from an INI stream, and answers typed questions
 * about them. The single enum constant owns one INIConfigure. Its load method clears and reparses
 * the stream and copies entries from [main], [mongodb], [track], [captcha], [module] and
 * [register] into fields. It also creates the handler classes named there and pushes static-path
 * and language settings into the WebContext cache. Most accessors read those fields through ini(),
 * so they reflect the latest load, and before any load they return the field initializers. The
 * enum also pairs bracketed code paths, snaps requested sizes to a configured matrix and matches
 * file extensions against the configured image and font lists.
 */
package com.inet.xportal.web.deployer;

import com.inet.xportal.common.profile.SimpleUserProfile;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.cache.GeoIPManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.cluster.ClusterFactory;
import com.inet.xportal.web.cluster.jgroup.JGroupFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.impl.DefaultClusterSessionHandler;
import com.inet.xportal.web.deployer.impl.DefaultPackageHandler;
import com.inet.xportal.web.deployer.impl.DefaultSiteDeployHandler;
import com.inet.xportal.web.deployer.impl.DefaultWidgetExHandler;
import com.inet.xportal.web.deployer.impl.DesignPageMagicHandler;
import com.inet.xportal.web.designer.WidgetDynamicHandler;
import com.inet.xportal.web.filter.BigDataAnalytics;
import com.inet.xportal.web.filter.FileUploadFilter;
import com.inet.xportal.web.filter.SimpleServiceContext;
import com.inet.xportal.web.filter.SubfirmSynchService;
import com.inet.xportal.web.provider.MongoDBProvider;
import com.inet.xportal.web.util.PasswordUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.tika.parser.external.ExternalParser;

/**
 * Cung cấp các thông số cơ bản cho hệ thống
 *
 */
public enum ConfigureLoader {
    /**
     * The only constant. Its INIConfigure is created once with the enum and shared by every
     * caller, so calling load through ini() changes what all accessors return.
     */
    INSTANCE;

    /**
     * Final, so reconfiguring means calling load again on this holder; the holder itself is never
     * replaced.
     */
    private final INIConfigure instance = new INIConfigure();

    public INIConfigure ini() {
        return instance;
    }

    public List<String[]> tokenize(String codePath) {
        List<String[]> pages = new ArrayList<>();
        String[] tokens = StringUtils.tokenizeToStringArray(codePath, "[]");
        if (tokens != null && tokens.length > 0) {
            for (int i = 0; i + 1 < tokens.length; i = i + 2) {
                pages.add(new String[]{tokens[i], tokens[i + 1]});
            }
        }
        return pages;
    }
    
    /**
     * Uses the same bracket pairing as tokenize. The space-separated fallback, which pairs each
     * word with an empty pattern, runs only when the bracket split yields no tokens at all.
     */
    public List<String[]> tokenizeEx(String codePath) {
        List<String[]> pages = new ArrayList<>();
        String[] tokens = StringUtils.tokenizeToStringArray(codePath, "[]");
        if (tokens != null && tokens.length > 0) {
            for (int i = 0; i + 1 < tokens.length; i = i + 2) {
                pages.add(new String[]{tokens[i], tokens[i + 1]});
            }
        } else {
            tokens = StringUtils.tokenizeToStringArray(codePath,  " ");
            if (tokens != null && tokens.length > 0) {
                for (int i = 0; i < tokens.length; i = i + 1) {
                    pages.add(new String[]{tokens[i], ""});
                }
            }
        }
        return pages;
    }

    /**
     * Always starts with a dot after a load that set extension; .iws before that.
     */
    public String getExtension() {
        return ini().extension;
    }

    /**
     * Null unless [main] set url.seo.pattern together with extension.
     */
    public Pattern getUrlSEOPattern() {
        return ini().xurlPattern;
    }

    /**
     * @return đúng để triển khai sử dụng bộ nén
     */
    public boolean compressor() {
        return ini().compressor;
    }

    /**
     * @return true để chạy Server trong môi trường cluster
     */
    public boolean cluster() {
        return ini().cluster;
    }

    /**
     * @return số luồng (thread) lọc cho job queue
     */
    public int queueThreadNo() {
        return ini().queueThreadNo;
    }

    /**
     * @return tên cụm (cluster)
     */
    public String clusterGroup() {
        // An empty or unset cluster.group falls back to the web context name held in the
        // WebContext cache.
        return StringUtils.hasLength(ini().clusterGroup) ? ini().clusterGroup : WebContext.INSTANCE.cache().getWebContext();
    }

    /**
     * @return lớp xử lý cụm (cluster)
     */
    public ClusterFactory clusterFactory() {
        return ini().clusterFactory;
    }

    /**
     * @return đúng để triển khai chế độ Master
     */
    public boolean clusterMaster() {
        return ini().clusterMaster;
    }

    /**
     * @return I/O protection against SQL injection, XSS, CSRF...
     */
    public boolean wafApplied() {
        return ini().wafApplied;
    }

    /**
     * @return define computer for protection against SQL injection
     */
    public boolean quotation() {
        return ini().quotation;
    }

    /**
     * @return biến môi trường sản xuất hoặc phát triển
     */
    public boolean production() {
        return ini().production;
    }

    public String mercury() {
        return ini().mercury;
    }

    /**
     * @return đúng để bật socket chat client / Server để cập nhật dữ liệu thời gian thực
     */
    public boolean socket() {
        return ini().socket;
    }

    public boolean translation() {
        return ini().translation;
    }

    /**
     * @return support for xss attach
     */
    public boolean xssattack() {
        return ini().xssattack;
    }

    /**
     * @return support for csrf attach
     */
    public boolean csrfattack() {
        return ini().csrfattack;
    }

    /**
     * @return multi-(sso) login on the same browser
     */
    public boolean ssoattack() {
        return ini().ssoattack;
    }

    /**
     * sử dụng / bỏ qua CMD của các hệ thống ứng dụng phụ trợ
     *
     * @return truth or false
     */
    public boolean performance() {
        return ini().performance;
    }

    /**
     * Phương thức lưu trữ dữ liệu: null - tệp . Không - DB
     *
     * @return mode
     */
    public String storageMode() {
        // Comes from the storage key of [module], not [main]; it is file until a load sets it.
        return ini().storageMode;
    }

    /**
     * @return share site
     */
    public boolean siteShare() {
        return ini().siteShare;
    }

    /**
     * Xác định cơ sở dữ liệu SQL sẽ sử dụng trong Cụm
     *
     * @return Cơ sở dữ liệu xid
     */
    public String sqldatabase() {
        return ini().sqldatabase;
    }

    public boolean fileserver() {
        return ini().fileserver;
    }

    /**
     * @return true if deploy /node/modules in local folder
     */
    public final boolean localStatic() {
        // Read from the WebContext cache, which load sets from the fileserver keys, not from this
        // holder's own fields.
        return WebContext.INSTANCE.cache().localStatic();
    }

    /**
     * @return Cho dù mô tả trang web nằm trong hệ thống tập tin
     */
    public boolean localSiteContent() {
        // A file server forces false. Otherwise the result is localSite, which load sets to false
        // when the file server handler's storage engine starts and to true when it doesn't.
        return fileserver() ? false : ini().localSite;
    }

    public String getStaticPrefix() {
        return ini().staticPrefix;
    }

    public String getStaticPath() {
        return WebContext.INSTANCE.cache().getStaticPath();
    }

    /**
     * @return true if use remote theme
     */
    public boolean remoteTheme() {
        return ini().remoteTheme;
    }

    public boolean resetpass() {
        return ini().resetpass;
    }

    /**
     * Both this and resetByEmail require resetpass. Load reads resetpass.device and
     * resetpass.email only while resetpass is true, so with resetpass off they keep earlier
     * values, which are masked here.
     */
    public boolean resetOnDevice() {
        return ini().resetpass && ini().deviceProtected;
    }

    public boolean resetByEmail() {
        return ini().resetpass && ini().emailProtected;
    }

    public String fileserverPath() {
        return ini().fileserverPath;
    }

    public String fileserverRoot() {
        return ini().fileserverRoot;
    }

    /**
     * Returns the array itself, null until setFilesMatrix is called.
     */
    public int[] filesMatrix() {
        return ini().filesMatrix;
    }

    public boolean onlineMode() {
        return ini().onlineMode;
    }

    /**
     * Online editing counts as available only when onlinedit.wspath and onlinedit.folder were both
     * set to non-empty values; the onlineMode flag is separate and not checked here.
     */
    public boolean onlineState() {
        return StringUtils.hasLength(ini().onlineWsPath) && StringUtils.hasLength(ini().onlineFolder);
    }

    public String onlineFolder() {
        return ini().onlineFolder;
    }

    public String onlineWsPath() {
        return ini().onlineWsPath;
    }

    public int onlineMaxSession() {
        return ini().onlineSession;
    }

    public long ssoTokenExpired() {
        return ini().ssoTokenExpired;
    }

    public long oauthTokenExpired() {
        return ini().oauthTokenExpired;
    }

    /**
     * Snaps a requested size to the nearest value in the configured matrix. down ends as the last
     * entry, in array order, that is not above the size, and up as the smallest entry above it. If
     * only one of them exists it is returned; if both exist the closer wins and a tie goes to up.
     * With matrix {100, 200, 400}, "250" gives down 200 and up 400, and 50 < 150 returns "200".
     * "300" is 100 from each side and returns "400". "50" has only up and returns "100".
     */
    public String filesMatrix(String size) {
        try {
            int sz = Integer.parseInt(size);
            int down = 0, up = 0;
            for (int fs : filesMatrix()) {
                if (sz >= fs) {
                    down = fs;
                } else if (up == 0 || fs < up) {
                    up = fs;
                }
            }
            if (down > 0 && up == 0) {
                return "" + down;
            }
            if (down == 0 && up > 0) {
                return "" + up;
            }
            if (up > 0 && down > 0) {
                return (sz - down) >= (up - sz) ? "" + up : "" + down;
            }
        } catch (Throwable t) {
        }
        // Reached when the size isn't an integer, when the matrix is null so iterating it throws
        // inside the try, or when the bounds found aren't positive; each of these gives an empty
        // string.
        return "";
    }

    /**
     * @return true if mã hóa chuỗi truy vấn trước khi gửi đến máy khách
     */
    public boolean queryStringEncrypted() {
        // Only the presence of a non-empty encryptionKey counts; its content is not checked.
        return StringUtils.hasLength(ini().encryptionKey);
    }

    public String photoNotAvailable() {
        return ini().photoNotAvailable;
    }

    /**
     * @return cho dù trang tài nguyên sẽ được lưu ở chế độ bộ nhớ đệm
     */
    public boolean resourceCache() {
        return ini().resourceCache;
    }

    /**
     * Matches the input against the comma-separated images list, which load lowercases, in three
     * ways: exact equality, the entry equal to the input with a dot in front, or the input ending
     * with the entry. With the default list, PNG is lowercased to png and matches .png by the
     * second test, and photo.JPG becomes photo.jpg and matches .jpg by the third. Entries are not
     * trimmed, so a space after a comma stays part of the next entry.
     */
    public boolean isMatchedImages(String fileExtension) {
        if (!StringUtils.hasLength(fileExtension)) {
            return false;
        }
        if (StringUtils.hasLength(ini().imgExtension)) {
            fileExtension = fileExtension.toLowerCase();

            String[] imgExs = ini().imgExtension.split(",");
            for (String ext : imgExs) {
                if (fileExtension.equals(ext)) {
                    return true;
                } else if (ext.equals("." + fileExtension)) {
                    return true;
                } else if (fileExtension.endsWith(ext)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Runs the same three tests as isMatchedImages and returns the matching entry without its
     * leading dot, so photo.PNG yields png. No match, an empty input or an empty list yields an
     * empty string.
     */
    public String imageExtension(String fileExtension) {
        if (!StringUtils.hasLength(fileExtension)) {
            return "";
        }
        if (StringUtils.hasLength(ini().imgExtension)) {
            fileExtension = fileExtension.toLowerCase();

            String[] imgExs = ini().imgExtension.split(",");
            for (String ext : imgExs) {
                if (fileExtension.equals(ext)) {
                    return ext.startsWith(".") ? ext.substring(1) : ext;
                } else if (ext.equals("." + fileExtension)) {
                    return ext.substring(1);
                } else if (fileExtension.endsWith(ext)) {
                    return ext.startsWith(".") ? ext.substring(1) : ext;
                }
            }
        }
        return "";
    }

    /**
     * Lowercases first, accepts .css and .js suffixes directly, and hands every other extension to
     * the image and font lists.
     */
    public boolean isStaticResource(String fileExtension) {
        if (!StringUtils.hasLength(fileExtension)) {
            return false;
        }
        fileExtension = fileExtension.toLowerCase();
        return fileExtension.endsWith(".css") || fileExtension.endsWith(".js")
                || isMatchedImages(fileExtension)
                || isMatchedFonts(fileExtension);
    }

    /**
     * Runs the same three tests as isMatchedImages against the fonts list. Only the suffix test
     * trims the entry, so an entry written as " .ttf" still matches file.ttf.
     */
    public boolean isMatchedFonts(String fileExtension) {
        if (!StringUtils.hasLength(fileExtension)) {
            return false;
        }
        if (StringUtils.hasLength(ini().fontExtension)) {
            fileExtension = fileExtension.toLowerCase();

            String[] imgExs = ini().fontExtension.split(",");
            for (String ext : imgExs) {
                if (fileExtension.equals(ext)) {
                    return true;
                } else if (ext.equals("." + fileExtension)) {
                    return true;
                } else if (fileExtension.endsWith(ext.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the raw split of the configured list, with entries untrimmed and keeping their dots;
     * an empty setting gives an empty array, never null.
     */
    public String[] getImageExtension() {
        return StringUtils.hasLength(ini().imgExtension) ? ini().imgExtension.split(",") : new String[0];
    }

    public String[] getFontExtension() {
        return StringUtils.hasLength(ini().fontExtension) ? ini().fontExtension.split(",") : new String[0];
    }

    /**
     * Lowercased before splitting, so the default Referer,Host gives referer and host.
     */
    public String[] headerExclusive() {
        return StringUtils.hasLength(ini().headerExclusive) ? ini().headerExclusive.toLowerCase().split(",") : new String[0];
    }

    public DesignPageMagicHandler getDesignHandler() {
        return ini().hdlDesign;
    }

    public ResourceFileServer getFsHandler() {
        return ini().fsHandler;
    }

    /**
     * The big data engine: the BigDataAnalytics bean named by analyticsEngine when the [datalake]
     * section also sets datasource; otherwise the no-op one (no data lake, events dropped).
     */
    public BigDataAnalytics getAnalytics() {
        // [datalake] is read on each call rather than cached, so a later load takes effect at
        // once. The bean name is trimmed before lookup, and a thrown error, a missing bean or a
        // null result all fall through to the built-in engine.
        Ini.Section section = ini().getSection("datalake");
        if (section != null && StringUtils.hasText(section.get("datasource")) && StringUtils.hasText(section.get("analyticsEngine"))) {
            try {
                BigDataAnalytics engine = WebContext.INSTANCE.cache().getBean(section.get("analyticsEngine").trim(), BigDataAnalytics.class);
                if (engine != null) {
                    return engine;
                }
            } catch (Throwable e) {}
        }
        return ini().analytics;
    }

    public boolean ocr() {
        // Needs both a [tesseract] section and Tika's ExternalParser.check reporting that the
        // tesseract command works; the check runs again on each call.
        return ini().getOcr() != null && ExternalParser.check("tesseract");
    }

    /**
     * Looks up the context mapped to an app name, as filled from [mongodb] by load or by the
     * two-argument overload. An unmapped name maps to itself, and null or empty gives an empty
     * string.
     */
    public String nosqlCtxMap(String appName) {
        if (StringUtils.hasLength(appName)) {
            return ini().nosqlctx.containsKey(appName) ? ini().nosqlctx.get(appName) : appName;
        }
        return "";
    }

    /**
     * Writes into the same map that load fills. Load doesn't clear it, but a [mongodb] key with
     * the same app name and a non-empty value replaces this entry on the next load.
     */
    public void nosqlCtxMap(String appName, String ctx) {
        ini().nosqlctx.put(appName, ctx);
    }

    public String getSecureToken() {
        return ini().secureToken;
    }

    public boolean isRequestLog() {
        return ini().requestLog;
    }

    public boolean isRequestAnalytics() {
        return ini().requestAnalytics;
    }

    public boolean appCommunity(String appName) {
        // Reads host.community from the [appcontext] section; a missing section or key gives
        // false.
        return ini().appCommunity(ini().getAppDefine(), appName);
    }

    public FileUploadFilter uploadFilter() {
        return ini().uploadFilter;
    }

    public SimpleServiceContext serviceContext() {
        return ini().serviceContext;
    }

    public boolean chatProfileUpdate() {
        return ini().chatProfileUpdate;
    }

    /**
     * Returns the [vrp-engine] section as parsed, or null when the latest stream had none.
     */
    public Ini.Section vrpSection() {
        return ini().getSection(INIConfigure.VRPSECTION);
    }

    /**
     * Keeps the parsed Ini and every value derived from it. It is a non-static inner class, so its
     * only instance is the one owned by the ConfigureLoader constant.
     */
    public final class INIConfigure {

        private static final String MAIN_SECTION = "main";
        private static final String CAPTCHA_SECTION = "captcha";
        private static final String REGISTER_SECTION = "register";
        private static final String ANALYTIC_SECTION = "track";
        private static final String MONGODB_SECTION = "mongodb";
        private static final String OCR_SECTION = "tesseract";
        private static final String SPHERE_SECTION = "cmstheme";
        private static final String DEPLOY_MODULE_KEY = "module";
        private static final String FILE_ATTRIBUTE = "file";
        private static final String PATH_ATTRIBUTE = "path";
        private static final String PATTERN_ATTRIBUTE = "pattern";
        private static final String APP_SECTION = "appcontext";
        private static final String VRPSECTION = "vrp-engine";

        /**
         * Reused across loads; load clears it before parsing, so sections from an earlier stream
         * don't stay visible.
         */
        private final Ini ini = new Ini();
        /**
         * Maps an app name to a NoSQL context, taken from [mongodb] keys other than provider and
         * provider.config.
         */
        private final Map<String, String> nosqlctx = new HashMap<>();
        /**
         * Maps a module name to a three-slot array: [0] the file or path value, [1] the deploy
         * pattern, [2] the marketplace value. Load fills it from [module] and never clears it
         * between loads.
         */
        private final Map<String, String[]> modules = new HashMap<>();
        private Pattern xurlPattern = null;

        /**
         * Load keeps this dot-prefixed, adding the dot when the configured value lacks one.
         */
        private String extension = ".iws";

        private boolean webEnvironment = true;
        private String cloudDomain = null;

        private String theme = null;

        private String script = null;
        private String widgets = null;
        /**
         * Initial language list; load replaces it with the comma-split language value, entries
         * untrimmed.
         */
        private String[] language = {"vi", "en"};
        private boolean attached = true; //đính kèm modules trong ứng dụng web chạy thời gian

        private String trackEngine = null;
        private String trackCode = null;

        private boolean resetpass = true;
        private boolean deviceProtected = false;
        private boolean emailProtected = true;

        private boolean remoteTheme = false;

        private boolean compressor = true;
        private boolean cluster = false;
        private boolean clusterMaster = false;
        private String clusterGroup = "";
        private ClusterFactory clusterFactory = null;
        private boolean production = true;
        private String mercury = "";
        private boolean wafApplied = true;
        private boolean socket = false;
        private boolean quotation = false;
        private boolean requestLog = false;
        private boolean requestAnalytics = true;
        private boolean convertEngine = true;
        private boolean translation = false;

        private boolean emailEnabled = false;
        private boolean notifyEnabled = true;
        private boolean accountActivated = true;
        private boolean accountPrefix = false;
        private String systemEmail = "info@mail.example";
        private String serverAlias = "shiro-cas";

        private boolean fileserver = false;
        private boolean localSite = true;
        private String fileserverPath;
        private String fileserverRoot = "media";
        private String staticPrefix = "/";

        /**
         * Null until setFilesMatrix is called. Until then ConfigureLoader.filesMatrix(String)
         * returns an empty string, because iterating null throws inside its try.
         */
        private int[] filesMatrix;

        private boolean onlineMode = false;
        private String onlineWsPath;
        private String onlineFolder;
        private int onlineSession = 1024;

        /**
         * Job queue pool size; 16 is also the default passed to XParamUtils.getInteger when load
         * parses queue.thread.max.
         */
        private int queueThreadNo = 16;

        private long ssoTokenExpired = 5000L;
        private long oauthTokenExpired = 30L;

        private boolean xssattack = false;
        private boolean ssoattack = true;
        private boolean csrfattack = false;

        /**
         * Generated once, when the holder is built, by PasswordUtil.ramdomPassword with argument
         * 6; load never changes it.
         */
        private String secureToken = PasswordUtil.ramdomPassword(6);
        private boolean performance = false;
        private String storageMode = "file";
        private boolean siteShare = true;
        private String sqldatabase = "MYSQL";
        private boolean chatProfileUpdate = true;

        /**
         * Null or empty means query strings are not encrypted, and getEncryptionKey(int) then
         * repeats a built-in base key instead.
         */
        private String encryptionKey = null;

        /**
         * Comma-separated entries, each with its leading dot. Load lowercases a replacement from
         * the images or fonts key, and the matching methods rely on that because they lowercase
         * only the input.
         */
        private String imgExtension = ".jpeg,.jpg,.gif,.png,.icon";
        private String fontExtension = ".wotf,.woff,.ttf,.eot,.svg,.otf";
        private String headerExclusive = "Referer,Host";
        private String captchaText = "abchstermkgdyiolpqwznv";
        private String photoNotAvailable = "photo_not_available.png";

        /**
         * Set by load from [register]; stays null when the stream has no [register] section.
         */
        private DefaultSiteDeployHandler hdrSite = null;
        private ModuleExtensionPlugin moduleExtension = new ModuleExtensionPlugin();
        private MongoDBProvider mongoDBProvider = null;

        /**
         * Set only when a site.* entry of [register] names a DesignPageMagicHandler class;
         * otherwise getDesignHandler returns null.
         */
        private DesignPageMagicHandler hdlDesign = null;
        private SimpleUserProfile hdlUserProfile = new SimpleUserProfile();
        private DefaultClusterSessionHandler hdlCluster = new DefaultClusterSessionHandler();
        private SimpleServiceContext serviceContext = new SimpleServiceContext();
        /**
         * Default file server handler. A fileserver.handler class of this type replaces it, and
         * load then uses whichever one is current to set the content dir and decide localSite.
         */
        private ResourceFileServer fsHandler = new ResourceFileServer();

        private boolean resourceCache = false;

        private FileUploadFilter uploadFilter = new FileUploadFilter();
        private SubfirmSynchService subfirmService = new SubfirmSynchService();
        private final BigDataAnalytics analytics = new BigDataAnalytics();
        
        private URL[] scanWebURL = null;
        
        public URL[] getScanWebURL() {
            return scanWebURL;
        }
        
        public void setScanWebURL(URL[] url) {
            this.scanWebURL = url;
        }

        public boolean isWebEnvironment() {
            return webEnvironment;
        }

        public void setWebEnvironment(boolean webEnvironment) {
            this.webEnvironment = webEnvironment;
        }

        public void setQuotation(boolean quotation) {
            this.quotation = quotation;
        }

        public String getRestPrefix() {
            return "/smartcloud/restapi";
        }

        public boolean isAttached() {
            return attached;
        }

        public String getTrackEngine() {
            return trackEngine;
        }

        public String getTrackCode() {
            return trackCode;
        }

        /**
         * Tracking needs both an engine and a code. Load supplies a built-in code whenever the
         * engine is set without one.
         */
        public boolean trackSupported() {
            return StringUtils.hasLength(trackEngine) && StringUtils.hasLength(trackCode);
        }

        public String getCloudDomain() {
            return cloudDomain;
        }

        public String getServerAlias() {
            return serverAlias;
        }

        /**
         * @return the theme
         */
        public String getTheme() {
            return theme;
        }

        /**
         * @return the script
         */
        public String getScript() {
            return script;
        }

        /**
         * @return the widgets
         */
        public String getWidgets() {
            return widgets;
        }

        public String[] getLanguage() {
            return language;
        }

        public void setLanguage(String[] language) {
            this.language = language;
        }

        public void setSocket(boolean socket) {
            this.socket = socket;
        }

        /**
         * Raw configured key; null when encryptionKey was never set.
         */
        public String getEncryptionKey() {
            return encryptionKey;
        }

        /**
         * Stretches a base key to exactly length characters by repeating it and then cutting. A
         * base abc with length 7 grows to abcabcabc and returns abcabca. A non-empty configured
         * encryptionKey is the base, otherwise a built-in key; length 0 returns an empty string,
         * and a negative length makes substring throw.
         */
        public String getEncryptionKey(int length) {
            String baseKey = StringUtils.hasLength(encryptionKey) ? encryptionKey : "DEFAULT_ENCRYPTION_KEY_PLACEHOLDER";
            String key = baseKey;
            int l = key.length();
            // repeat the key until it is long enough
            while (l < length) {
                key += baseKey;
                l = key.length();
            }
            return key.substring(0, length);
        }

        /**
         * Derives a key from the cluster handler's session id through TrippleDesUtil.trippleKey,
         * so the key depends on the request's session. With no request or no session id it returns
         * the configured key, which may be null.
         */
        public String getEncryptionKey(HttpServletRequest request) {
            if (request != null) {
                String token = hdlCluster.getSessionID(request);
                if (StringUtils.hasLength(token)) {
                    return TrippleDesUtil.trippleKey(token);
                }
            }
            return getEncryptionKey();
        }

        public void setFileserverPath(String fileserverPath) {
            this.fileserverPath = fileserverPath;
        }

        public int[] getFilesMatrix() {
            return filesMatrix;
        }

        public void setFilesMatrix(int[] filesMatrix) {
            this.filesMatrix = filesMatrix;
        }

        public String getOnlineWsPath() {
            return onlineWsPath;
        }

        public String getOnlineFolder() {
            return onlineFolder;
        }

        public String getCaptchaText() {
            return captchaText;
        }

        public DefaultSiteDeployHandler getSiteHandler() {
            return hdrSite;
        }

        public ModuleExtensionPlugin getModuleExtension() {
            return moduleExtension;
        }

        public boolean isConvertEngine() {
            return convertEngine;
        }

        public boolean isEmailEnabled() {
            return emailEnabled;
        }

        public boolean isNotifyEnabled() {
            return notifyEnabled;
        }

        public boolean isAccountActivated() {
            return accountActivated;
        }

        public boolean isAccountPrefix() {
            return accountPrefix;
        }

        public String getSystemEmail() {
            return systemEmail;
        }

        public void setSystemEmail(String systemEmail) {
            this.systemEmail = systemEmail;
        }

        public SimpleUserProfile getHdlUserProfile() {
            return hdlUserProfile;
        }

        public DefaultClusterSessionHandler getHdlCluster() {
            return hdlCluster;
        }

        public SimpleServiceContext getServiceContext() {
            return serviceContext;
        }

        public SubfirmSynchService getSubfirmService() {
            return subfirmService;
        }

        /**
         *
         * @param fin input stream
         */
        public void load(InputStream fin) {
            // Clearing first means only sections from this stream are visible afterwards. Fields
            // and the modules and nosqlctx maps are not reset, so a value set only when its key is
            // present keeps what an earlier load gave it.
            ini.clear();
            ini.load(fin);

            Ini.Section section = getMain();
            if (section != null) {
                // Depends only on whether a [cmstheme] section exists, not on its content; like
                // everything in this block, it is evaluated only when [main] exists.
                remoteTheme = getSphere() != null;
                String value;
                // url.seo.pattern is read only inside this check, so it needs the extension key as
                // well. The regex is the configured value followed by XUriManager's extension and
                // an end anchor.
                if (section.containsKey("extension")) {
                    value = section.get("extension");
                    if (StringUtils.hasLength(value)) {
                        value = value.trim();
                        // Normalizes to a leading dot, so iws and .iws both give .iws; an empty
                        // value leaves the previous extension.
                        if (value.startsWith(".")) {
                            extension = value;
                        } else {
                            extension = "." + value;
                        }
                    }
                    if (section.containsKey("url.seo.pattern")) {
                        value = section.get("url.seo.pattern").trim();
                        if (StringUtils.hasLength(value)) {
                            this.xurlPattern = Pattern.compile(value + XUriManager.INSTANCE.getExtension() + "$");
                        }
                    }
                }

                // Each getBooleanValue call sets its field to the given default when the key is
                // absent, and that default can differ from the field initializer. account.prefix
                // starts false but defaults to true here, while waf.protection, ssoattack and
                // convertEngine start true but default to false.
                emailEnabled = getBooleanValue(section, "email.enabled", false);
                if (section.containsKey("email.address")) {
                    systemEmail = section.get("email.address").trim();
                }

                accountActivated = getBooleanValue(section, "account.activated", true);
                accountPrefix = getBooleanValue(section, "account.prefix", true);

                compressor = getBooleanValue(section, "compressor", true);

                // Three cases follow. With fileserver true, only fileserver.root is read, and it
                // in turn unlocks the prefix and handler keys; the WebContext static path and
                // localStatic flag are left alone. With fileserver present but false, or with only
                // fileserver.handler, the handler is read on its own, the static path is set, and
                // localStatic is true exactly when the fileserver key exists. With neither key,
                // localStatic is false and only the static path is set.
                fileserver = getBooleanValue(section, "fileserver", false);
                if (fileserver) {
                    if (section.containsKey("fileserver.root")) {
                        fileserverRoot = section.get("fileserver.root").trim();
                        staticPrefix = section.containsKey("fileserver.prefix") ? section.get("fileserver.prefix").trim() : "/";

                        if (section.containsKey("fileserver.handler")) {
                            // Like every ClassUtils.newInstance call in load, this needs a
                            // loadable class with a no-argument constructor. Shiro throws when it
                            // can't create one, which ends load at that point; a created object of
                            // the wrong type is simply ignored.
                            Object ifs = ClassUtils.newInstance(section.get("fileserver.handler").trim());
                            if (ifs instanceof ResourceFileServer) {
                                fsHandler = (ResourceFileServer) ifs;
                            }
                        }
                    }
                } else if (section.containsKey("fileserver") || section.containsKey("fileserver.handler")) {
                    if (section.containsKey("fileserver.handler")) {
                        Object ifs = ClassUtils.newInstance(section.get("fileserver.handler").trim());
                        if (ifs instanceof ResourceFileServer) {
                            fsHandler = (ResourceFileServer) ifs;
                        }
                    }

                    // The static path is fileserver.root resolved under SystemUtil's home path, or
                    // the web path when no root is configured.
                    if (section.containsKey("fileserver.root")) {
                        fileserverRoot = section.get("fileserver.root").trim();
                        staticPrefix = section.containsKey("fileserver.prefix") ? section.get("fileserver.prefix").trim() : "/";
                        WebContext.INSTANCE.cache().setStaticPath(FileUtil.pathBuilder(SystemUtil.getHomePath(), fileserverRoot));
                    } else {
                        WebContext.INSTANCE.cache().setStaticPath(WebContext.INSTANCE.cache().getWebPath());
                    }

                    if (section.containsKey("fileserver")) {
                        WebContext.INSTANCE.cache().localStatic(true);
                    } else {
                        WebContext.INSTANCE.cache().localStatic(false);
                    }
                } else {
                    WebContext.INSTANCE.cache().localStatic(false);
                    if (section.containsKey("fileserver.root")) {
                        fileserverRoot = section.get("fileserver.root").trim();
                        staticPrefix = section.containsKey("fileserver.prefix") ? section.get("fileserver.prefix").trim() : "/";
                        WebContext.INSTANCE.cache().setStaticPath(FileUtil.pathBuilder(SystemUtil.getHomePath(), fileserverRoot));
                    } else {
                        WebContext.INSTANCE.cache().setStaticPath(WebContext.INSTANCE.cache().getWebPath());
                    }
                }

                // The content dir goes to whichever fsHandler the branches above left in place, so
                // this must come after them.
                if (section.containsKey("fileserver.dir")) {
                    fsHandler.setContentDir(section.get("fileserver.dir").trim());
                }
                // Runs on every load that has a [main] section, even with the default handler. A
                // started storage engine means site content is not local.
                if (fsHandler.storageEngineStart()) {
                    localSite = false;
                } else {
                    localSite = true;
                }
                
                // Forces a leading slash: static becomes /static, and an empty or unset prefix
                // becomes /.
                if (StringUtils.hasLength(staticPrefix)) {
                    if (!staticPrefix.startsWith("/")) {
                        staticPrefix = "/" + staticPrefix;
                    }
                } else {
                    staticPrefix = "/";
                }

                onlineMode = getBooleanValue(section, "onlineMode", false);
                if (section.containsKey("onlinedit.wspath")) {
                    onlineWsPath = section.get("onlinedit.wspath").trim();
                }
                if (section.containsKey("onlinedit.folder")) {
                    onlineFolder = section.get("onlinedit.folder").trim();
                }
                // Only keys that are present overwrite. For maxsession, 1024 is passed to
                // XParamUtils.getInteger as the default.
                if (section.containsKey("onlinedit.maxsession")) {
                    onlineSession = XParamUtils.getInteger(section.get("onlinedit.maxsession").trim(), 1024);
                }

                if (section.containsKey("queue.thread.max")) {
                    queueThreadNo = XParamUtils.getInteger(section.get("queue.thread.max").trim(), 16);
                }

                cluster = getBooleanValue(section, "cluster", false);
                quotation = getBooleanValue(section, "quotation", false);
                production = getBooleanValue(section, "production", true);
                // org.id.pattern is stored as mercury and returned by mercury() unchanged; it
                // isn't compiled here.
                if (section.containsKey("org.id.pattern")) {
                    mercury = section.get("org.id.pattern").trim();
                }
                socket = getBooleanValue(section, "socket", false);
                clusterMaster = getBooleanValue(section, "cluster.master", false);
                wafApplied = getBooleanValue(section, "waf.protection", false);

                // deviceProtected and emailProtected are read only while resetpass is true;
                // otherwise they keep their previous values.
                resetpass = getBooleanValue(section, "resetpass", true);
                if (resetpass) {
                    deviceProtected = getBooleanValue(section, "resetpass.device", false);
                    emailProtected = getBooleanValue(section, "resetpass.email", true);
                }

                // All cluster settings are read only when cluster is true. A cluster.handler of
                // another type is ignored. clusterFactory falls back to a new JGroupFactory when
                // cluster.factory is absent or names another type, so it is non-null whenever
                // cluster is on.
                if (cluster) {
                    if (section.containsKey("cluster.handler")) {
                        Object iCluster = ClassUtils.newInstance(section.get("cluster.handler").trim());
                        if (iCluster instanceof DefaultClusterSessionHandler) {
                            hdlCluster = (DefaultClusterSessionHandler) iCluster;
                        }
                    }
                    if (section.containsKey("cluster.group")) {
                        clusterGroup = section.get("cluster.group").trim();
                    }
                    if (section.containsKey("cluster.factory")) {
                        Object iFactory = ClassUtils.newInstance(section.get("cluster.factory").trim());
                        if (iFactory instanceof ClusterFactory) {
                            clusterFactory = (ClusterFactory) iFactory;
                        } else {
                            clusterFactory = new JGroupFactory();
                        }
                    } else {
                        clusterFactory = new JGroupFactory();
                    }
                }

                // cloud.openid is applied only to a replacement context created from cloud.status;
                // without that key the existing serviceContext keeps its own setting.
                if (section.containsKey("cloud.status")) {
                    Object iService = ClassUtils.newInstance(section.get("cloud.status").trim());
                    if (iService instanceof SimpleServiceContext) {
                        serviceContext = (SimpleServiceContext) iService;
                        serviceContext.setEnableBusiness(getBooleanValue(section, "cloud.openid", false));
                    }
                }

                resourceCache = getBooleanValue(section, "resource.cache", false);
                // A named class of the wrong type leaves the current filter in place; the same
                // holds for subfirm.synch below.
                if (section.containsKey("file.upload.filter")) {
                    Object obj = ClassUtils.newInstance(section.get("file.upload.filter").trim());
                    if (obj instanceof FileUploadFilter) {
                        uploadFilter = (FileUploadFilter) obj;
                    }
                }
                if (section.containsKey("subfirm.synch")) {
                    Object obj = ClassUtils.newInstance(section.get("subfirm.synch").trim());
                    if (obj instanceof SubfirmSynchService) {
                        subfirmService = (SubfirmSynchService) obj;
                    }
                }

                xssattack = getBooleanValue(section, "xssattack", false);
                ssoattack = getBooleanValue(section, "ssoattack", false);
                csrfattack = getBooleanValue(section, "csrfattack", false);

                performance = getBooleanValue(section, "performance", false);
                // requestlog and requestlog.analytics are separate keys, and the second defaults
                // to true even when request logging is off.
                requestLog = getBooleanValue(section, "requestlog", false);
                requestAnalytics = getBooleanValue(section, "requestlog.analytics", true);
                convertEngine = getBooleanValue(section, "convertEngine", false);
                translation = getBooleanValue(section, "translation", false);
                siteShare = getBooleanValue(section, "siteShare", true);
                // Plain string settings are trimmed and replace their field only when their key is
                // present. images and fonts are also lowercased here, while header.exclusive is
                // lowercased later, by headerExclusive.
                if (section.containsKey("sqldatabase")) {
                    sqldatabase = section.get("sqldatabase").trim();
                }
                if (section.containsKey("ssoTokenExpired")) {
                    ssoTokenExpired = XParamUtils.getLong(section.get("ssoTokenExpired").trim(), 5000L);
                }
                if (section.containsKey("oauthTokenExpired")) {
                    oauthTokenExpired = XParamUtils.getLong(section.get("oauthTokenExpired").trim(), 30L);
                }
                if (section.containsKey("encryptionKey")) {
                    encryptionKey = section.get("encryptionKey").trim();
                }
                if (section.containsKey("images")) {
                    imgExtension = section.get("images").trim().toLowerCase();
                }
                if (section.containsKey("fonts")) {
                    fontExtension = section.get("fonts").trim().toLowerCase();
                }
                if (section.containsKey("header.exclusive")) {
                    headerExclusive = section.get("header.exclusive").trim();
                }
                if (section.containsKey("clouddomain")) {
                    cloudDomain = section.get("clouddomain").trim();
                }

                // The language value is used twice: its comma-split entries are appended to the
                // WebContext cache's language collection here, and the same split replaces this
                // holder's language array below.
                if (section.containsKey("language")) {
                    WebContext.INSTANCE.cache().getLanguages().addAll(CollectionUtils.asList(section.get("language").trim().split(",")));
                }
                
                if (section.containsKey("theme")) {
                    theme = section.get("theme").trim();
                }

                if (section.containsKey("script")) {
                    script = section.get("script").trim();
                }

                if (section.containsKey("widgets")) {
                    widgets = section.get("widgets").trim();
                }
                if (section.containsKey("language")) {
                    setLanguage(section.get("language").trim().split(","));
                }
                if (section.containsKey("photo_not_available")) {
                    photoNotAvailable = section.get("photo_not_available").trim();
                }
                // The key is unified_push_profile although the field is chatProfileUpdate; when
                // the key is absent the value is true.
                chatProfileUpdate = getBooleanValue(section, "unified_push_profile", true);
            }

            //setting for nosql
            section = getSection(MONGODB_SECTION);
            // Default provider config name, used when [mongodb] is missing or lacks
            // provider.config.
            String mongoConfig = "mongodb.properties";
            if (section != null) {
                if (section.containsKey("provider")) {
                    Object iProvider = ClassUtils.newInstance(section.get("provider").trim());
                    if (iProvider instanceof MongoDBProvider) {
                        mongoDBProvider = (MongoDBProvider) iProvider;
                    }
                }
                if (section.containsKey("provider.config")) {
                    mongoConfig = section.get("provider.config").trim();
                }

                // Every other [mongodb] key is an app name mapped to a NoSQL context. Empty values
                // are skipped, not stored, so nosqlCtxMap falls back to the app name unless an
                // earlier load mapped it.
                final Set<String> keys = section.keySet();
                for (String appname : keys) {
                    if (!"provider".equalsIgnoreCase(appname) && !"provider.config".equalsIgnoreCase(appname)) {
                        String ctx = section.get(appname).trim();
                        if (StringUtils.hasLength(ctx)) {
                            nosqlctx.put(appname, ctx);
                        }
                    }
                }
            }
            // The provider is created on demand and connected on every load, even without a
            // [mongodb] section; a provider from an earlier load is reused unless provider names a
            // new one.
            if (mongoDBProvider == null) {
                mongoDBProvider = new MongoDBProvider();
            }
            mongoDBProvider.dbConnection(mongoConfig);

            // Tracking is configured only when [track] has analytic. A non-empty engine without a
            // code gets a built-in code; an empty engine leaves trackCode as it was.
            section = getSection(ANALYTIC_SECTION);
            if (section != null && section.containsKey("analytic")) {
                trackEngine = section.get("analytic").trim();
                if (StringUtils.hasLength(trackEngine)) {
                    if (section.containsKey("code")) {
                        trackCode = section.get("code").trim();
                    }
                    if (!StringUtils.hasLength(trackCode)) {
                        trackCode = "ga";
                    }
                }
            }
            // initialized IP-geograhic location
            GeoIPManager.INSTANCE.location("203.0.113.1");

            // A string key with an empty value restores the built-in character set rather than
            // leaving an empty one.
            section = getSection(CAPTCHA_SECTION);
            if (section != null && section.containsKey("string")) {
                captchaText = section.get("string").trim();
                if (!StringUtils.hasLength(captchaText)) {
                    captchaText = "abchstermkgdyiolpqwznv";
                }
            }

            // setting for deploy module package
            section = getSection(DEPLOY_MODULE_KEY);
            // Module keys are grouped by suffix: name.file or name.path fill slot 0, name.pattern
            // slot 1 and name.marketplace slot 2 of modules[name]. attached, storage and plugin
            // are handled first and then skipped by the loop's continue.
            if (section != null) {
                if (section.containsKey("attached")) {
                    // Parsed with Boolean.parseBoolean, unlike the [main] flags, so only a
                    // case-insensitive true enables it.
                    attached = Boolean.parseBoolean(section.get("attached").trim());
                }
                if (section.containsKey("storage")) {
                    storageMode = section.get("storage").trim();
                }
                if (section.containsKey("plugin")) {
                    Object iPlugin = ClassUtils.newInstance(section.get("plugin").trim());
                    if (iPlugin instanceof ModuleExtensionPlugin) {
                        moduleExtension = (ModuleExtensionPlugin) iPlugin;
                    }
                }
                String name, vf[];
                final Set<String> keys = section.keySet();
                for (String key : keys) {
                    // A bare key such as file, with no module prefix, is stored under the name
                    // _##.
                    name = "_##";
                    vf = new String[3];
                    if (key.endsWith(FILE_ATTRIBUTE) || key.endsWith(PATH_ATTRIBUTE)) {
                        // The name is the key minus the suffix and its one-character separator.
                        // path is as long as file, so FILE_ATTRIBUTE's length serves both:
                        // cms.path gives cms.
                        if (key.length() > FILE_ATTRIBUTE.length()) {
                            name = key.substring(0, key.length() - FILE_ATTRIBUTE.length() - 1);
                        }
                        // Reusing the existing array lets the file, pattern and marketplace keys
                        // of one module accumulate into the same three slots, in any order.
                        if (modules.containsKey(name)) {
                            vf = modules.get(name);
                        }
                        vf[0] = section.get(key).trim();
                    } else if (key.endsWith(PATTERN_ATTRIBUTE)) {
                        if (key.length() > PATTERN_ATTRIBUTE.length()) {
                            name = key.substring(0, key.length() - PATTERN_ATTRIBUTE.length() - 1);
                        }
                        if (modules.containsKey(name)) {
                            vf = modules.get(name);
                        }
                        vf[1] = section.get(key).trim();

                        if (!StringUtils.hasLength(vf[1]) || "system".equalsIgnoreCase(vf[1])) {
                            vf[1] = "template[/template/**] font[/font/**] theme[/css/**] widget[/widget/**] page[/page/**] images[/images/**] js[/js/**] graph[/*.xml] less[/**/*.less] profile[/*.profile] message[/message/*.properties]";
                        }

                    } else if (key.endsWith("marketplace")) {
                        if (key.length() > "marketplace".length()) {
                            name = key.substring(0, key.length() - "marketplace".length() - 1);
                        }
                        if (modules.containsKey(name)) {
                            vf = modules.get(name);
                        }
                        vf[2] = section.get(key).trim();

                        // A marketplace entry fills the built-in pattern only while slot 1 is
                        // empty, so a pattern key for the same module still sets slot 1 whether it
                        // is read before or after.
                        if (!StringUtils.hasLength(vf[1])) {
                            vf[1] = "template[/template/**] font[/font/**] theme[/css/**] widget[/widget/**] page[/page/**] images[/images/**] js[/js/**] graph[/*.xml] less[/**/*.less] profile[/*.profile] message[/message/*.properties]";
                        }
                    } else {
                        continue;
                    }
                    // Runs for every matched key, storing a fresh array the first time a name is
                    // seen and storing the shared one again afterwards.
                    modules.put(name, vf);
                }
            }

            // register deploy handlers
            section = getSection(REGISTER_SECTION);
            // [register] is read in two passes. The first may install a DefaultSiteDeployHandler
            // from the site key, and the second attaches site.* handlers to hdrSite, so the first
            // must finish before the second starts.
            if (section != null) {
                final Set<String> keys = section.keySet();
                Object iFactory;
                for (String key : keys) {
                    if ("js".equalsIgnoreCase(key) || "message".equalsIgnoreCase(key) || "site".equalsIgnoreCase(key)) {
                        iFactory = ClassUtils.newInstance(section.get(key).trim());
                        if (iFactory instanceof DefaultSiteDeployHandler && "site".equalsIgnoreCase(key)) {
                            hdrSite = (DefaultSiteDeployHandler) iFactory;
                        }
                    }
                }
                // Without a usable site entry a default site handler is created, so the second
                // pass always has a target; this happens only when [register] exists.
                if (hdrSite == null) {
                    hdrSite = new DefaultSiteDeployHandler();
                }

                for (String key : keys) {
                    // Dispatch is by runtime type in a fixed order and the first match wins, so a
                    // class of several listed types goes to the earliest one; a class matching
                    // none is dropped.
                    if (key.startsWith("site.")) {
                        iFactory = ClassUtils.newInstance(section.get(key).trim());
                        if (iFactory instanceof DefaultWidgetExHandler) {
                            hdrSite.setWidgetExHandler((DefaultWidgetExHandler) iFactory);
                        } else if (iFactory instanceof DefaultPackageHandler) {
                            hdrSite.setPackageHandler((DefaultPackageHandler) iFactory);
                        } else if (iFactory instanceof PageLinkHandler) {
                            hdrSite.setPageLinkHandler((PageLinkHandler) iFactory);
                        } else if (iFactory instanceof UIScriptHandler) {
                            hdrSite.setUIScriptHandler((UIScriptHandler) iFactory);
                        } else if (iFactory instanceof WidgetDynamicHandler) {
                            // Dynamic widget handlers are keyed by the text after site., so
                            // site.chart registers under chart.
                            hdrSite.setWidgetDynamicHandler(key.substring("site".length() + 1), (WidgetDynamicHandler) iFactory);
                        } else if (iFactory instanceof DesignPageMagicHandler) {
                            hdlDesign = (DesignPageMagicHandler) iFactory;
                        } else if (iFactory instanceof SimpleUserProfile) {
                            hdlUserProfile = (SimpleUserProfile) iFactory;
                        } else if (iFactory instanceof DeployHandler) {
                            if (key.endsWith(".images")) {
                                hdrSite.setResourceHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".less")) {
                                hdrSite.setLessHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".theme")) {
                                hdrSite.setThemeHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".widget")) {
                                hdrSite.setWidgetHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".page")) {
                                hdrSite.setPageHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".profile")) {
                                hdrSite.setProfileHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".message")) {
                                hdrSite.setMessageHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".js")) {
                                hdrSite.setScriptHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".font")) {
                                hdrSite.setFontHandler((DeployHandler) iFactory);
                            } else if (key.endsWith(".template")) {
                                hdrSite.setTemplateHandler((DeployHandler) iFactory);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the map this holder keeps using, so changes made by callers show up in later
         * reads.
         */
        public Map<String, String[]> getModules() {
            return modules;
        }

        /**
         * Names of the sections parsed by the latest load.
         */
        public Set<String> sectionNames() {
            return ini.getSectionNames();
        }

        /**
         * Null when the latest stream had no such section.
         */
        public Ini.Section getSection(String section) {
            return ini.getSection(section);
        }

        public Ini.Section getMain() {
            return ini.getSection(MAIN_SECTION);
        }

        public Ini.Section getSphere() {
            return ini.getSection(SPHERE_SECTION);
        }

        /**
         * Returns [bigdata], a different section from the [datalake] one that getAnalytics reads.
         */
        public Ini.Section getBigData() {
            return ini.getSection("bigdata");
        }

        public Ini.Section getOcr() {
            return ini.getSection(OCR_SECTION);
        }

        /**
         * @return the appDefine
         */
        public Ini.Section getAppDefine() {
            return ini.getSection(APP_SECTION);
        }

        /**
         * Returns the host followed by a dot when [appcontext] defines host.homeUrl, so portal
         * gives portal. when portal.homeUrl exists; otherwise an empty string.
         */
        public String appPrefix(Ini.Section appSection, String host) {
            return (appSection != null && appSection.containsKey(host + ".homeUrl")) ? host + "." : "";
        }

        /**
         * Only an explicit host.community value can make this true; it is parsed like the [main]
         * flags, with false as the default.
         */
        public boolean appCommunity(Ini.Section appSection, String host) {
            if (appSection != null && appSection.containsKey(host + ".community")) {
                return getBooleanValue(appSection, host + ".community", false);
            }
            return false;
        }

        /**
         * Splits the application value on commas without trimming entries; a missing section or
         * key gives an empty array.
         */
        public String[] applications(Ini.Section appSection) {
            return appSection != null && appSection.containsKey("application") ? appSection.get("application").trim().split(",") : new String[0];
        }

        /**
         * The section must not be null, because these helpers call it directly without the checks
         * the app helpers above make.
         */
        public Set<String> getKeys(Ini.Section section) {
            return section.keySet();
        }

        public Collection<String> getValues(Ini.Section section) {
            return section.values();
        }

        public String getValue(Ini.Section section, String key) {
            return section.get(key);
        }

        /**
         * A missing section or key yields ds; otherwise the trimmed value is parsed by
         * XParamUtils.getBoolean with ds as its default.
         */
        private boolean getBooleanValue(Ini.Section section, String key, boolean ds) {
            return section != null && section.containsKey(key) ? XParamUtils.getBoolean(section.get(key).trim(), ds) : ds;
        }

    }

}
