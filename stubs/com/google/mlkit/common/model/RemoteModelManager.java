package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for ML Kit's model download service (ML Kit and its model server are not served here):
 * a record of the models downloaded in this process. A download only adds the model to the
 * record; the tasks complete at once and call their listeners on the main thread.
 */
public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    private final Set<Object> downloaded = new LinkedHashSet<>();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the conditions and fetches nothing, completing at once; ML Kit downloads the model
     * and completes the task only when done.
     */
    public synchronized Task<Void> download(Object model, DownloadConditions conditions) {
        downloaded.add(model);
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> isModelDownloaded(Object model) {
        return Tasks.forResult(downloaded.contains(model));
    }

    public synchronized Task<Void> deleteDownloadedModel(Object model) {
        downloaded.remove(model);
        return Tasks.forResult(null);
    }

    public synchronized <T> Task<Set<T>> getDownloadedModels(Class<T> type) {
        Set<T> models = new LinkedHashSet<>();
        for (Object model : downloaded) {
            if (type.isInstance(model)) {
                models.add(type.cast(model));
            }
        }
        return Tasks.forResult(models);
    }
}
