package com.inet.xportal.ooo.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.ooo.model.ConvertQueue;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * convert Queue
 */
@Named("ConvertQueueBO")
public class ConvertQueueBO extends MagicContentBO<ConvertQueue> {

    // Guards the read and update of the processing counters.
    private static final Object QUEUE_LOCK = new Object();

    @Inject
    protected ConvertQueueBO(@ContentContext(context = "CloudOoo") MagicContentBF magicContentBF) {
        super(magicContentBF, "ooo-convert-queue");
    }

    /**
     * Retrieve by engine
     *
     * @param engine is string
     * @return ConvertQueue
     * @throws WebOSBOException for catch error
     */
    public ConvertQueue loadByEngine(String engine) throws WebOSBOException {
        return super.load(new QueryImpl().field("engine").equal(engine));
    }

    /**
     * Update queue
     *
     * @param engine is server is used
     * @param count  is updated number
     * @throws WebOSBOException for catch error
     */
    public void queueUpdate(String engine, int count) throws WebOSBOException {
        // All errors are swallowed, so a failed counter update never hides the conversion result
        // and nothing propagates to the caller.
        try {
            synchronized (QUEUE_LOCK) {
                ConvertQueue convertQueue = loadByEngine(engine);
                if (convertQueue != null) {
                    convertQueue.setProcessing(convertQueue.getProcessing() + count);
                    // Clamp at zero so extra decrements cannot leave a negative count, which
                    // engineProcess would no longer select.
                    if (convertQueue.getProcessing() < 0) {
                        convertQueue.setProcessing(0);
                    }
                    super.update(convertQueue.getUuid(), convertQueue);
                }
            }
        } catch (Throwable e) {
            //skip error
        }
    }

    /**
     * Engine stopped
     *
     * @param engine is engine off
     * @throws WebOSBOException for catch error
     */
    public void engineStopped(String engine) throws WebOSBOException {
        ConvertQueue convertQueue = loadByEngine(engine);
        if (convertQueue != null) {
            // Removing the entry takes the engine out of selection in engineProcess.
            super.remove(convertQueue.getUuid());
        }
    }

    /**
     * Retrieve the engine with the fewest processing jobs and count one more job on it
     *
     * @return is string
     * @throws WebOSBOException for catch error
     */
    public String engineProcess() throws WebOSBOException {
        synchronized (QUEUE_LOCK) {
            // Lowest processing count first; only entries with processing >= 0 are candidates.
            SearchDTO search = super.query((QueryImpl) ((Query) new QueryImpl().field("processing")
                    .greaterThanOrEq(0)).order("processing"));
            if (search != null && search.getTotal() > 0) {
                ConvertQueue convertQueue = (ConvertQueue) search.getItems().get(0);
                // This +1 is paired with the -1 in the finally block of ConvertUtilBO's request;
                // this read and update share a lock with queueUpdate.
                convertQueue.setProcessing(convertQueue.getProcessing() + 1);
                super.update(convertQueue.getUuid(), convertQueue);
                return convertQueue.getEngine();
            }
        }
        // An empty string means no engine is registered.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    protected Class<ConvertQueue> getClassConvetor() {
        return ConvertQueue.class;
    }
}
