/*
 * Fetches the HMS ODID synchronously with a time limit and remembers the outcome. fetchOdidSync
 * requests the ODID task from OpenDevice. fetchOdid wraps a polling Callable in a FutureTask on
 * one background thread and waits up to 10 seconds for the result's id. The first outcome, a real
 * id or NONE after any failure, is cached in odid, so a failed fetch is never retried on this
 * object.
 */
package ru.pelraro.mrgservice.internal.identifier.huawei;

import android.content.Context;

import c.c.c.a.i;

import com.huawei.hms.opendevice.OpenDevice;
import com.huawei.hms.support.api.opendevice.OdidResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mrgservice.MRGSLog;

class OdidFetcher {

    private static final String TAG = OdidFetcher.class.getSimpleName();
    private static final String NONE = "00000000-0000-0000-0000-000000000000";

    /**
     * Blocking Callable that checks the wrapped task every 500 ms until it reports completion,
     * then returns its result.
     */
    private static class TaskExecutor implements Callable<OdidResult> {

        final i<OdidResult> task;

        TaskExecutor(i<OdidResult> task) {
            this.task = task;
        }

        @Override
        public OdidResult call() throws Exception {
            // Poll until the Huawei task completes
            while (!task.isComplete()) {
                // Cancelling the future makes sleep throw InterruptedException, which ends this
                // loop.
                Thread.sleep(500);
            }
            return task.getResult();
        }
    }

    /**
     * One thread for the object's whole lifetime, so fetches run on it one at a time.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private String odid = null;

    private String fetchOdid(i<OdidResult> odidTask) throws InterruptedException, ExecutionException, TimeoutException {
        // The FutureTask itself is submitted, so get and cancel act on the same future that the
        // thread runs.
        final FutureTask<OdidResult> futureTask = new FutureTask<>(new TaskExecutor(odidTask));
        executorService.submit(futureTask);
        // Throws TimeoutException if the task has not completed within 10 seconds. fetchOdidSync
        // turns that into NONE. The task is then cancelled, which interrupts the polling thread.
        try {
            // If the result is null, getId throws NullPointerException, which fetchOdidSync also
            // turns into NONE.
            return futureTask.get(10, TimeUnit.SECONDS).getId();
        } finally {
            futureTask.cancel(true);
        }
    }

    public synchronized String fetchOdidSync(Context context) {
        // Non-null after the first call, so later calls return without any HMS request.
        if (odid != null) {
            return odid;
        }

        try {
            final i<OdidResult> odidTask = OpenDevice.getOpenDeviceClient(context).getOdid();
            odid = fetchOdid(odidTask);
            return odid;
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " getAdvertisingIdInfo odid failed: " + e);
            odid = NONE;
            return NONE;
        }
    }
}
