/*
 * Adapts a platform JobWorkItem to WorkItem: getIntent returns the item's intent, and complete
 * reports the item as finished through the host's current JobParameters.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;

public final class JobWorkItemWrapper implements WorkItem {
    public final JobServiceHost service;
    public final JobWorkItem workItem;

    public JobWorkItemWrapper(JobServiceHost service, JobWorkItem workItem) {
        this.service = service;
        this.workItem = workItem;
    }

    @Override
    public final void complete() {
        // Under the host's lock, completion is skipped while the host holds no JobParameters.
        synchronized (service.lock) {
            JobParameters jobParameters = service.jobParameters;
            if (jobParameters != null) {
                jobParameters.completeWork(workItem);
            }
        }
    }

    @Override
    public final Intent getIntent() {
        return workItem.getIntent();
    }
}
