/*
 * Boots and tears down the web platform as a servlet context listener that is also the RESTEasy
 * bootstrap. Startup marks the platform read-only, records the context paths and loads
 * /WEB-INF/icloud.properties. Unless the licence check reports expiry, deploy then opens the
 * storage engine, runs the scanners and registrations, bootstraps RESTEasy, rebuilds the parent
 * site, runs the dependency-ordered bean phases and starts the scheduler, and only then lifts
 * read-only mode. Both bean phases share one ordering routine, beanExecution, and each phase runs
 * inside a single JTA transaction.
 */
package com.inet.xportal.web.listener;

import com.inet.xportal.web.bigqueue.BigQueueProcess;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.JsonRpcManager;
import com.inet.xportal.web.cache.LevelDBManager;
import com.inet.xportal.web.cache.ListenerManager;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.cache.RoleManager;
import com.inet.xportal.web.cache.ScriptBundleManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.impl.EhcacheManager;
import com.inet.xportal.web.cache.impl.InfinispanManager;
import com.inet.xportal.web.cluster.jgroup.JGroupsChannel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultSiteDeployHandler;
import com.inet.xportal.web.interfaces.BeanAfterStartupInvoke;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BeanReleaseInvoke;
import com.inet.xportal.web.license.ExpiredRegistration;
import com.inet.xportal.web.message.CleanerFileMessage;
import com.inet.xportal.web.notification.NotifyManager;
import com.inet.xportal.web.scanner.ScannerFactory;
import com.inet.xportal.web.scheduler.SmartScheduler;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.socket.SocketClient;
import com.inet.xportal.web.startup.BeanAfterStartupManager;
import com.inet.xportal.web.startup.BeanReleaseManager;
import com.inet.xportal.web.startup.BeanStartupManager;
import com.inet.xportal.web.transaction.JTASupported;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.BeanInitiationUtil;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.struts2.StrutsStatics;
import org.jboss.resteasy.plugins.server.servlet.ResteasyBootstrap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 系统启动配置类
 * </p>
 */
@WebListener
public final class WebContextListener extends ResteasyBootstrap implements ServletContextListener, StrutsStatics
{

    protected static final Logger  LOG            = LoggerFactory.getLogger(WebContextListener.class);

    /**
     * Assigned from the event in contextInitialized before deploy is called; deploy and its
     * scanning and site calls read it, so deploy must not run before that assignment.
     */
    private ServletContext         servletContext = null;

    /**
     * Each bean phase and the release loop on shutdown runs as one transaction on this object:
     * begin, then commit or rollback.
     */
    @Inject
    private JTASupported           jta;

    /**
     * Started in deploy once the site, the init beans and the second scan are in place; shut down
     * after the service context is marked stopped.
     */
    @Inject
    private SmartScheduler         scheduler;

    /**
     * Receives the clean-all temporary-file message during deploy.
     */
    @Inject
    private PushEventBO            eventBO;

    /**
     * Used only when the configuration enables clustering: initialised with the site modules after
     * the JGroups channel is fetched, and released first on shutdown.
     */
    @Inject
    private SocketClient           socket;

    /**
     * Started as the last step of deploy, after read-only mode is lifted, and closed on shutdown
     * before LevelDB.
     */
    @Inject
    private BigQueueProcess        bigqueue;

    /**
     * Consulted once, right after the configuration load; on expiry nothing of deploy runs.
     */
    @Inject
    private ExpiredRegistration    expiredBO;

    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        LOG.info("cloud resteasy configure setup");
        // Set before the superclass bootstrap runs inside deploy, so RESTEasy sees scanning
        // enabled; under the servlet API setInitParameter leaves an already set value untouched
        // and returns false.
        event.getServletContext().setInitParameter("resteasy.scan", "true");

        String firmPrefix = event.getServletContext().getInitParameter("firm.prefix");
        LOG.debug("Firm prefix from context parameter: {}", firmPrefix);
        // An absent or empty firm.prefix falls back to smartcloud; this value seeds the site
        // prefix now and is the prefix handed to the site query in deploy.
        if (!StringUtils.hasLength(firmPrefix))
        {
            firmPrefix = "smartcloud";
        }
        // 开放本系统为只读状态（启动完成后，会去除只读）.Open wedeploy.
        WebContext.INSTANCE.cache().setWebdeploy(true);
        // set default site prefix.
        WebContext.INSTANCE.cache().setSitePrefix(firmPrefix);

        String oath = event.getServletContext().getInitParameter("client.oauth");
        CloudAASService.INSTANCE.cache().setOauthClient(XParamUtils.getBoolean(oath, false));

        // A JVM-wide system property, so it is visible to everything else running in the same JVM.
        System.setProperty("org.jpedal.jai", "true");

        // 初始化上下文与web地址.
        this.servletContext = event.getServletContext();
        LOG.debug("Web context {} ", servletContext.getContextPath());
        WebContext.INSTANCE.cache().setCtxPath(servletContext.getContextPath());
        WebContext.INSTANCE.cache().setWebPath(NetworkUtil.getWebPath(servletContext));

        // static path defaults to the web path.
        WebContext.INSTANCE.cache().setStaticPath(WebContext.INSTANCE.cache().getWebPath());

        // 配置文件的加载.load configure file.
        ConfigureLoader.INSTANCE.ini().load(servletContext.getResourceAsStream("/WEB-INF/icloud.properties"));
        // On expiry the read-only flag is cleared and startup returns, so the storage engine,
        // RESTEasy, scheduler, cluster socket and queue are never started.
        if (expiredBO.expired())
        {
            // license expired: stop deploying.
            WebContext.INSTANCE.cache().setWebdeploy(false);
            return;
        }
        deploy(event, firmPrefix);
    }

    /**
     * The start behind the licence check: storage engine, scanners, registrations, RESTEasy, site,
     * beans, scheduler and the release of read-only mode.
     */
    private void deploy(ServletContextEvent event, String firmPrefix)
    {
        // Quotation is switched off for the whole deploy and restored in the finally block
        // whatever happens in between.
        boolean originquotation = ConfigureLoader.INSTANCE.quotation();
        ConfigureLoader.INSTANCE.ini().setQuotation(false);

        // start storage engine.
        ConfigureLoader.INSTANCE.getFsHandler().storageEngineStart();
        // Declared outside the try so the cluster and release steps after the finally can use
        // them; those steps are reached only when the try completes normally, so both are assigned
        // by then.
        DefaultSiteDeployHandler deploy;
        long startms;
        try
        {

        // scan Web URL.
        ConfigureLoader.INSTANCE.ini().setScanWebURL(AnnotationUtil.scanWebURL(servletContext));

        // init role module.
        RoleManager.INSTANCE.roleBuilderAccount(ConfigureLoader.INSTANCE.ini().getSection("role"));
        // 认证模块配置的载入.init authentication configuration.
        CloudAASService.INSTANCE.buildAccount(ConfigureLoader.INSTANCE.ini().getSection("caas"),
                ConfigureLoader.INSTANCE.ini().getSection("account"));
        // 平台静态资源的注册.register app
        WebContext.INSTANCE.cache().registerApplication(ConfigureLoader.INSTANCE.ini().getAppDefine());

        // import static resources.
        ConfigureLoader.INSTANCE.getFsHandler().staticImport(WebContext.INSTANCE.cache().getWebPath());

        LOG.info("Load ScannerFactory ...");
        // The web URLs are scanned again here; this result feeds the scanner, JSON-RPC and
        // notification registration and replaces the value stored above.
        URL[] ss = AnnotationUtil.scanWebURL(servletContext);
        ScannerFactory scan = new ScannerFactory();
        // A failure in this first scanner pass aborts startup: it is rethrown, the finally still
        // closes the storage engine and restores quotation, and the read-only flag stays set.
        try
        {
            scan.scannerExecution(ss);
        }
        catch (Throwable e)
        {
            LOG.error("Error when scanning services:", e);
            throw new RuntimeException(e);
        }
        ConfigureLoader.INSTANCE.ini().setScanWebURL(ss);

        // json-rpc register
        try
        {
            // JSON-RPC and notification registration are optional: their failures are only logged
            // and startup continues.
            LOG.info("Json-rpc registered...");
            JsonRpcManager.INSTANCE.register(event.getServletContext(), ss);
        }
        catch (Throwable e)
        {
            LOG.warn("Json-rpc is registered failt.", e);
        }
        // message notify
        try
        {
            LOG.info("Message notify registered...");
            NotifyManager.INSTANCE.register(event.getServletContext(), ss);
        }
        catch (Throwable e)
        {
            LOG.warn("Message notify is registered failt.", e);
        }

        // Registered sub-listeners get the event before RESTEasy is bootstrapped by the superclass
        // call below.
        for (String key : ListenerManager.INSTANCE.listener().getKeys())
        {
            LOG.debug("Listener {} is registered...", key);
            ListenerManager.INSTANCE.get(key).contextInitialized(event);
        }

        // Bootstraps RESTEasy, which reads the resteasy.scan parameter set at the start of
        // contextInitialized.
        super.contextInitialized(event);

        long lastms = System.currentTimeMillis();
        LOG.info("Services configuration...");
        // 服务接口配置/拦截器.
        DataServiceManager.INSTANCE.register(ConfigureLoader.INSTANCE.ini().getSection("service"));

        // 站点资源的重载.sites Reload.
        deploy = ConfigureLoader.INSTANCE.ini().getSiteHandler();
        // The result maps site id to a String array; only the first key in the key set's iteration
        // order is used, so the map must hold at least one entry. Index 0 is the prefix, and
        // indexes 1 and 2 go straight to deploy.execute.
        Map site = deploy.query(servletContext, firmPrefix, null, false);
        // 获取第一个元素的key.
        String siteid = (String) new ArrayList<>(site.keySet()).get(0);
        // [0] site prefix
        String[] parent = (String[]) site.get(siteid);
        LOG.info("Build {} site after spent {} time.", parent[0], (System.currentTimeMillis() - lastms));

        // 后续的后处理只会是对父站点的处理.
        long parentms = System.currentTimeMillis();
        WebContext.INSTANCE.cache().setSitePrefix(parent[0]);
        // The parent site becomes the current site here, though beanExecution may replace it with
        // the first cached site whose prefix is not xsite.
        WebContext.INSTANCE.cache().setSiteID(siteid);
        // 0 --Initialization.
        beanExecution(BeanStartupManager.INSTANCE.bean(), 0);
        // 清除依赖关系,让系统不可以再关注.
        BeanStartupManager.INSTANCE.bean().clear();

        // 清除关联.
        deploy.getPageLinkHandler().removeAll(null);
        // Deploys the parent site, passing its id as both of the first two id arguments, after the
        // page links were cleared above.
        deploy.execute(servletContext, siteid, siteid, parent[0], parent[1], parent[2]);
        LOG.info("Redirect page register after spent {} time...", (System.currentTimeMillis() - parentms));

        long redirectms = System.currentTimeMillis();
        // Redirect pages come from the redirect section of the loaded configuration.
        RedirectPageManager.INSTANCE.register(ConfigureLoader.INSTANCE.ini()
                .getSection("redirect"));

        try
        {
            // A second scanner pass with the extra flag set; unlike the first pass, its failure is
            // only logged and startup goes on.
            scan.scannerExecution(ss, true);
        }
        catch (Throwable e)
        {
            LOG.error("Error when scanning services:", e);
        }

        scheduler.start();

        ScriptBundleManager.INSTANCE.reload();

        // CAS重定向平台地址
        CloudSecurityContext.INSTANCE.cache().reloadCASRedirectUrl();

        // clean temporary files.
        CleanerFileMessage cMessage = new CleanerFileMessage(WebContext.INSTANCE.tmpSystemPath());
        cMessage.setCleanAll(true);
        // The temporary directory is cleaned by posting a clean-all message through the push event
        // service rather than by deleting files here.
        eventBO.message(cMessage);

        LOG.info("Cloud status updating after spent {} time...", (System.currentTimeMillis() - redirectms));
        long status = System.currentTimeMillis();
        // Marks the service context as started, before the after-startup beans run.
        this.cloudStatusUpdate();

        LOG.info("Bean initiate after spent {} time...", (System.currentTimeMillis() - status));
        // startms is taken here, so the completion log at the end measures only the after-startup
        // beans and the steps after them, not the whole deploy.
        startms = System.currentTimeMillis();
        // 1-- Bean start-up.
        beanExecution(BeanAfterStartupManager.INSTANCE.bean(), 1);
        // 清除依赖关系,让系统不可以再关注.
        BeanAfterStartupManager.INSTANCE.bean().clear();

        }
        finally
        {
            // force to release.
            ConfigureLoader.INSTANCE.getFsHandler().storageEngineClose();
            ConfigureLoader.INSTANCE.ini().setQuotation(originquotation);
        }

        if (ConfigureLoader.INSTANCE.cluster())
        {
            // join the cluster channel now, so the node hears its peers before it sends anything.
            JGroupsChannel.INSTANCE.getChannel();
            // The socket is given the modules known to the site deploy handler.
            socket.init(deploy.getModules());
        }

        // 开启系统具有可写特征
        WebContext.INSTANCE.cache().setWebdeploy(false);
        // 部署安全释放.safe release.
        deploy.safetyRelease();
        // 异步推送事件处理启动.
        bigqueue.init();
        LOG.info("Data building completed. time spent {}", (System.currentTimeMillis()) - startms);
    }

    /**
     * Also runs when the licence check stopped startup early, so these steps then act on
     * components that deploy never started.
     */
    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
        // release cluster socket.
        if (ConfigureLoader.INSTANCE.cluster())
        {
            socket.release();
        }

        for (String key : ListenerManager.INSTANCE.listener().getKeys())
        {
            LOG.debug("Listener {} is registered...", key);
            ListenerManager.INSTANCE.get(key).contextDestroyed(event);
        }

        // 关闭系统后close
        bigqueue.close();

        // Closed after the queue that is closed just above.
        LevelDBManager.INSTANCE.close();
        // 平台状态为停止状态
        ConfigureLoader.INSTANCE.ini().getServiceContext().stopped();

        // 先行关闭定时
        scheduler.shutdown();

        if (ConfigureLoader.INSTANCE.cluster())
        {
            ConfigureLoader.INSTANCE.clusterFactory().close();
        }

        if (BeanReleaseManager.INSTANCE.existed())
        {
            // All release beans share one transaction: a Throwable from any of them rolls it back
            // and is swallowed, so the beans after it are not released, yet the cache shutdown
            // below still runs.
            try
            {
                jta.begin();
                for (String beanName : BeanReleaseManager.INSTANCE.keySet())
                {
                    // Each name is resolved through the web context bean cache with its registered
                    // class; a null lookup is skipped.
                    BeanReleaseInvoke invoke = (BeanReleaseInvoke) WebContext.INSTANCE.cache().getBean(beanName,
                            BeanReleaseManager.INSTANCE.getClazz(beanName));
                    if (invoke != null)
                    {
                        LOG.debug("Release bean {} executing...", beanName);
                        invoke.release();
                    }
                }
                jta.commit();
            }
            catch (Throwable e)
            {
                // error then rollback.
                jta.rollback();
            }
        }

        // final release.
        InfinispanManager.INSTANCE.shutdown();
        EhcacheManager.INSTANCE.shutdown();
    }

    /**
     * 更新平台状态.update cloud status.
     */
    private void cloudStatusUpdate()
    {
        // Passes a new empty list to started.
        ConfigureLoader.INSTANCE.ini().getServiceContext().started(new ArrayList<>());
    }

    private void beanInit(Class<?> clazz, String beanName)
    {
        LOG.debug("Init bean {} with class {}", beanName, clazz);
        // Looks the bean up by name and class in the web context cache; a null result skips init,
        // and a bean that is not a BeanInitiateInvoke fails the cast, which rolls back the whole
        // phase.
        BeanInitiateInvoke invoke = (BeanInitiateInvoke) WebContext.INSTANCE.cache().getBean(beanName, clazz);
        if (invoke != null)
        {
            invoke.init();
        }
    }

    private void beanAfterStart(Class<?> clazz, String beanName)
    {
        LOG.debug("Start {} bean {} with class {}", beanName, clazz);
        // Same lookup as beanInit, but the bean must be a BeanAfterStartupInvoke and gets
        // afterStartup.
        BeanAfterStartupInvoke invoke = (BeanAfterStartupInvoke) WebContext.INSTANCE.cache().getBean(beanName, clazz);
        if (invoke != null)
        {
            invoke.afterStartup();
        }
    }

    /**
     * 执行bean
     * 
     * @param running
     *            执行的主要的BeanStartup
     * @param beforeafter
     *            1为之后的启动处理,其他为启动bean时的处理.
     */
    private void beanExecution(ConcurrentHashMap<String, Class<?>> running, int beforeafter)
    {
        // An empty map returns at once, leaving the current site as the caller set it.
        if (CollectionUtils.isEmpty(running))
        {
            return;
        }

        // use the first site that is not "xsite" as the current site.
        if (SiteManager.INSTANCE.cache().cacheSize() > 0)
        {
            // Takes the first cached site, in the cache's key order, whose prefix is not xsite; if
            // every cached site is xsite the current site stays as it was.
            for (Object key : SiteManager.INSTANCE.cache().getKeys())
            {
                SiteDTO site = SiteManager.INSTANCE.cache().getItem((String) key);
                if (!"xsite".equals(site.getPrefix()))
                {
                    WebContext.INSTANCE.cache().setSitePrefix(site.getPrefix());
                    WebContext.INSTANCE.cache().setSiteID(site.getUuid());
                    break;
                }
            }
        }
        // Holds each bean's dependency list by name, filled on a bean's first visit and removed
        // once that bean has run.
        Map depends = new HashMap<>();

        LOG.debug("Init {} beans data with dependencies" , running.size());
        long lastms = System.currentTimeMillis();
        try
        {
            // A phase runs in one transaction; any Throwable rolls it back and is rethrown as a
            // RuntimeException, which aborts deploy.
            jta.begin();

            // Each pass runs at least one bean, so the loop ends. Example with A depending on B,
            // visited A then B: pass one sets prevProcessBean to A, skips A, runs B and resets
            // prevProcessBean to null; pass two sets it to A again and runs A, either as ready or
            // as the forced fallback.
            while (running.size() > 0)
            {
                LOG.debug("BeanStartupManager {} ...", running.size());
                // 搜索依赖.
                String prevProcessBean = null;
                // Removing entries inside this loop is allowed because ConcurrentHashMap iterators
                // are weakly consistent and never throw ConcurrentModificationException.
                for (String beanName : running.keySet())
                {
                    long bms = System.currentTimeMillis();
                    Class<?> value = running.get(beanName);
                    LOG.debug("Load bean {} costed {} times", beanName, (System.currentTimeMillis() - bms));
                    // prevProcessBean becomes the first bean visited since the last bean ran in
                    // this pass, or the first of the pass if none has run yet.
                    if (prevProcessBean == null)
                    {
                        prevProcessBean = beanName;
                    }
                    List dep = (List) depends.get(beanName);
                    // Dependencies are computed once per bean through BeanInitiationUtil.depends
                    // and reused in later passes.
                    if (!depends.containsKey(beanName) || dep == null)
                    {
                        LOG.debug("Seaching dependencies...");
                        bms = System.currentTimeMillis();
                        dep = BeanInitiationUtil.depends(value);
                        depends.put(beanName, dep);
                        LOG.debug("Find dependency {} found [" + dep.size() + "] costed {}", beanName,
                                (System.currentTimeMillis() - bms));
                    }

                    // A bean with no dependencies runs now; mode 1 calls afterStartup, any other
                    // mode calls init.
                    if (CollectionUtils.isEmpty(dep))
                    {
                        bms = System.currentTimeMillis();
                        LOG.debug("Init {} bean data ", beanName);
                        if (beforeafter == 1)
                        {
                            this.beanAfterStart(value, beanName);
                        }
                        else
                        {
                            this.beanInit(value, beanName);
                        }
                        LOG.debug("Init {} bean data costed {}", beanName, (System.currentTimeMillis() - bms));
                        running.remove(beanName);
                        // After a run prevProcessBean is reset, so only beans visited later in
                        // this pass can become the fallback.
                        BeanInitiationUtil.cleanDepend(depends, beanName);
                        depends.remove(beanName);
                        // 依赖关系的去除.
                        prevProcessBean = null;
                    }
                }

                // prevProcessBean is null here only when the last visited bean ran, and that pass
                // has already made progress; otherwise this bean runs despite its unresolved
                // dependencies, which also breaks cycles such as A needing B and B needing A.
                if (running.size() > 0 && StringUtils.hasLength(prevProcessBean))
                {
                    long bms = System.currentTimeMillis();
                    LOG.debug("Init {} bean data", prevProcessBean);
                    if (beforeafter == 1)
                    {
                        this.beanAfterStart(running.get(prevProcessBean), prevProcessBean);
                    }
                    else
                    {
                        this.beanInit(running.get(prevProcessBean), prevProcessBean);
                    }
                    running.remove(prevProcessBean);
                    LOG.debug("Init {} bean data costed {}", prevProcessBean, (System.currentTimeMillis() - bms));
                    // 关闭依赖.
                    BeanInitiationUtil.cleanDepend(depends, prevProcessBean);
                    depends.remove(prevProcessBean);
                }
            }

            LOG.info("beans have been initiated {}", depends.size());
            jta.commit();
        }
        catch (Throwable e)
        {
            // error then rollback.
            jta.rollback();
            throw new RuntimeException(e);
        }
    }
}
