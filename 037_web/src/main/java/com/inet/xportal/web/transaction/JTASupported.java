/*
 * Ties a JTA UserTransaction to the global transaction beans registered in GlobalTxManager. begin
 * starts the JTA transaction, then starts each registered bean and keeps the beans in the
 * containers map. commit and rollback first finish those beans and release the bound request
 * context, then finish the JTA transaction. The same map backs a Weld bound request context that
 * begin activates outside any request scope, so begin must run before commit or rollback for the
 * beans to be reached.
 */
package com.inet.xportal.web.transaction;

import com.inet.xportal.transaction.TxBase;
import com.inet.xportal.web.cache.GlobalTxManager;
import com.inet.xportal.web.context.WebContext;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Named;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.jboss.weld.context.bound.BoundRequestContext;

/**
 * JTA 交易支援
 */
@Named(value = "JTASupported")
public final class JTASupported implements TxBase {

    /**
     * Used when begin gets a timeout of zero or less; UserTransaction takes the timeout in
     * seconds.
     */
    final static int TRANSACTION_TIMEOUT = 15000;
    @Resource
    private UserTransaction tx;

    @Inject
    private BoundRequestContext scopeCtx;

    /**
     * Stays null until a begin finds registered beans; commit, rollback and releaseBoundContext
     * skip bean and scope work while it is null.
     */
    private Map<String, Object> containers = null;

    /**
     * 重新設定事務
     * 
     * @see javax.transaction.UserTransaction
     * @return boolean
     */
    public boolean begin() {
        // Returns false if starting a transaction fails; work already started is then rolled
        // back.
        return begin(TRANSACTION_TIMEOUT);
    }

    /**
     * 重新設定事務
     * 
     * @see javax.transaction.UserTransaction
     * @param timeoutSeconds - 最大事務秒計
     * @return boolean
     */
    public boolean begin(int timeoutSeconds) {
        boolean started = false;
        try {
            // A new transaction is begun only when none is active or completing, for example in
            // STATUS_NO_TRANSACTION. If one is already active, or tx was not injected, nothing is
            // started and begin still returns true.
            if ( tx != null && 
                    tx.getStatus() != Status.STATUS_ACTIVE 
                    && tx.getStatus() != Status.STATUS_COMMITTING 
                    && tx.getStatus() != Status.STATUS_PREPARING 
                    && tx.getStatus() != Status.STATUS_PREPARED
                    && tx.getStatus() != Status.STATUS_MARKED_ROLLBACK
                    && tx.getStatus() != Status.STATUS_ROLLING_BACK
                    ) {

                if (timeoutSeconds > 0) {
                    tx.setTransactionTimeout(timeoutSeconds);
                } else {
                    tx.setTransactionTimeout(TRANSACTION_TIMEOUT);
                }
                tx.begin();
                started = true;
                // Beans are started only when GlobalTxManager has registrations.
                if (GlobalTxManager.INSTANCE.tx().cacheSize() > 0) {
                    containers = new HashMap<String, Object>();
                    // When there is no web request scope and the bound context is not active yet,
                    // it is activated with containers as its storage. A failure here is ignored
                    // and the beans are still started.
                    if (!WebContext.INSTANCE.webReqScope()) {
                        if (!WebContext.INSTANCE.boundReqScope(scopeCtx) && scopeCtx != null) {
                            try {
                                scopeCtx.activate();
                                scopeCtx.associate(containers);
                            } catch (Throwable t) {
                            }
                        }
                    }
                    // Each key names a registered class, which is resolved to a bean through
                    // WebContext and started with join set to true.
                    for (String key : GlobalTxManager.INSTANCE.tx().keySet()) {
                        GlobalTxAbstraction bean = (GlobalTxAbstraction) WebContext.INSTANCE.cache()
                                .getBean(GlobalTxManager.INSTANCE.get(key));
                        // If a bean fails to start, the remaining beans are skipped, the started
                        // work is rolled back and begin returns false.
                        bean.start(true);
                        containers.put(key, bean);
                    }
                }
            }
        } catch (Throwable th) {
            // started is set only after tx.begin succeeded, so rollback is not called for a
            // transaction this call never opened.
            if (started) {
                rollback();
            }
            return false;
        }
        return true;
    }

    /**
     * 事務提交管理
     * 
     * @see javax.transaction.UserTransaction
     */
    @Override
    public void commit() {
        // Global beans are committed before the JTA transaction. A failure in one does not stop
        // the others; the first is thrown once all were tried, before the JTA transaction is
        // committed, so the caller rolls back.
        if (GlobalTxManager.INSTANCE.tx().cacheSize() > 0) {
            if (containers != null) {
                Throwable failed = null;
                for (Object object : containers.values()) {
                    try {
                        ((GlobalTxAbstraction) object).commit();
                    } catch (Throwable t) {
                        if (failed == null) {
                            failed = t;
                        }
                    }
                }
                // The bound context is released after all beans have been tried, even when one of
                // them failed.
                releaseBoundContext();
                if (failed != null) {
                    throw new IllegalStateException("Global commit failed", failed);
                }
            }
        }
        try {
            // A transaction marked rollback-only is rolled back here instead of committed.
            if (tx != null && tx.getStatus() == Status.STATUS_ACTIVE) {
                tx.commit();
            } else if (tx != null && tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                tx.rollback();
            }
        } catch (Throwable th) {
            throw new IllegalStateException("JTA commit failed", th);
        }
    }

    /**
     * 事務回滾管理
     * 
     * @see javax.transaction.UserTransaction
     */
    @Override
    public void rollback() {
        // Bean rollback failures are ignored, so every bean and then the JTA transaction are still
        // rolled back.
        if (GlobalTxManager.INSTANCE.tx().cacheSize() > 0) {
            if (containers != null) {
                for (Object object : containers.values()) {
                    try {
                        ((GlobalTxAbstraction) object).rollback();
                    } catch (Throwable t) {
                    }
                }
                releaseBoundContext();
            }
        }
        try {
            // Only an active or rollback-only transaction is rolled back, and errors from tx are
            // ignored.
            if (tx != null && (tx.getStatus() == Status.STATUS_ACTIVE || tx.getStatus() == Status.STATUS_MARKED_ROLLBACK)) {
                tx.rollback();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Releases the bound request context
     */
    @PreDestroy
    public void releaseBoundContext() {
        // Runs only when begin created containers and the bound context is active. invalidate,
        // deactivate and dissociate are each tried separately, so a failure in one still lets the
        // others run. Through @PreDestroy, the container also calls this method on destruction.
        if (containers != null) {
            if (WebContext.INSTANCE.boundReqScope(scopeCtx)) {
                try {
                    scopeCtx.invalidate();
                } catch (Throwable t) {
                }
                try {
                    scopeCtx.deactivate();
                } catch (Throwable t) {
                }
                try {
                    scopeCtx.dissociate(containers);
                } catch (Throwable t) {
                }
            }
        }
    }
}
