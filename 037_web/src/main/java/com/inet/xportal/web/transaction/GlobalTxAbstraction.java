package com.inet.xportal.web.transaction;

import com.inet.xportal.transaction.TxBase;

/**
 * 系統全域事務容器類別
 */
public abstract class GlobalTxAbstraction implements TxBase {

    /**
     * 分開過程二段式容器
     * 
     * @see UserTransaction
     */
    abstract public void start(boolean join);

    /**
     * 分開過程二段式容器
     * 
     * @see UserTransaction
     */
    @Override
    public void commit() {
        // Commit and rollback only delegate to the database step. JTASupported calls start(true)
        // before them.
        dbCommit();
    }

    /**
     * 分開過程二段式容器
     * 
     * @see UserTransaction
     */
    @Override
    public void rollback() {
        // JTASupported calls this even when an earlier bean's rollback failed.
        dbRollback();
    }

    /**
     * 資料庫提交 . <br>
     */
    protected abstract void dbCommit();

    /**
     * 資料庫回滾 . <br>
     */
    protected abstract void dbRollback();
}
