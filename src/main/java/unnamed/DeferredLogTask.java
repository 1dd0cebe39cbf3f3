package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.ProcessUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

public final class DeferredLogTask implements Runnable {

    public final int mode;
    public final int level;
    public final Object logger;
    public final Object throwable;
    public final Object extra;
    public final Object payload;
    public final String message;

    public DeferredLogTask(String message, ResponseCallback logger, int level, IOException throwable, byte[] payload, Map extra) {
        mode = 1;
        Preconditions.checkNotNull(logger);
        this.logger = logger;
        this.level = level;
        this.throwable = throwable;
        this.payload = payload;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PersistedConfig persistedConfig = ((ServiceHost) ((ServiceLogger) extra).host).persistedConfig;
                ServiceHost.ensureInitialized(persistedConfig);
                if (!persistedConfig.initialized) {
                    Log.println(Log.ERROR, ((ServiceLogger) extra).getLogTag(),
                            "Persisted config not initialized. Not logging error/warn");
                    return;
                }

                ServiceLogger serviceLogger = (ServiceLogger) extra;
                char processMarker = serviceLogger.processMarker;
                if (processMarker == '\u0000') {
                    ServiceConfig config = ((ServiceHost) serviceLogger.host).config;
                    if (config.isMainProcess == null) {
                        synchronized (config) {
                            if (config.isMainProcess == null) {
                                Context context = ((ServiceHost) config.host).context;
                                ApplicationInfo applicationInfo =
                                        context.getApplicationInfo();
                                String currentProcess = ProcessUtils.getMyProcessName();
                                if (applicationInfo != null) {
                                    String processName = applicationInfo.processName;
                                    config.isMainProcess = processName != null && processName.equals(currentProcess);
                                }

                                if (config.isMainProcess == null) {
                                    config.isMainProcess = true;
                                    config.getLogger().warning.log(
                                            "My process not in the list of running processes");
                                }
                            }
                        }
                    }

                    if (config.isMainProcess) {
                        ((ServiceLogger) extra).processMarker = 67;
                    } else {
                        ((ServiceLogger) extra).processMarker = 99;
                    }
                }

                ServiceLogger versionLogger = (ServiceLogger) extra;
                if (versionLogger.versionCode < 0L) {
                    versionLogger.versionCode = 97001L;
                }

                char levelCode = "01VDIWEA?".charAt(this.level);
                ServiceLogger prefixLogger = (ServiceLogger) extra;
                char marker = prefixLogger.processMarker;
                long version = prefixLogger.versionCode;
                String formatted = ServiceLogger.formatMessage(true, this.message,
                        this.logger, this.throwable, this.payload);
                String entry = BuilderOutlines.appendAndFinish(new StringBuilder("2").append(levelCode).append(marker).append(version), ":", formatted);
                if (entry.length() > 1024) {
                    entry = entry.substring(0, 1024);
                }

                SampledValueRecord record = persistedConfig.errorRecord;
                if (record != null) {
                    String valueKey = (String) record.valueKey;
                    String countKey = (String) record.countKey;
                    PersistedConfig owner = (PersistedConfig) record.owner;
                    owner.checkState();
                    if (((PersistedConfig) record.owner).getPreferences()
                            .getLong((String) record.timestampKey, 0L) == 0L) {
                        record.resetTimestamp();
                    }

                    String stored = entry;
                    if (entry == null) {
                        stored = "";
                    }

                    long count = owner.getPreferences().getLong(countKey, 0L);
                    if (count <= 0L) {
                        SharedPreferences.Editor editor = owner.getPreferences().edit();
                        editor.putString(valueKey, stored);
                        editor.putLong(countKey, 1L);
                        editor.apply();
                    } else {
                        // Each new entry replaces the stored one with probability 1 / (count + 1).
                        long random = owner.getUtils().getRandom().nextLong() & Long.MAX_VALUE;
                        long newCount = count + 1L;
                        int replace = random < Long.MAX_VALUE / newCount ? 1 : 0;
                        SharedPreferences.Editor edit = owner.getPreferences().edit();
                        if (replace != 0) {
                            edit.putString(valueKey, stored);
                        }

                        edit.putLong(countKey, newCount);
                        edit.apply();
                    }
                }

                return;
            }
            default: {
                ResponseCallback callback = (ResponseCallback) this.logger;
                String message = this.message;
                int level = this.level;
                Throwable throwable = (Throwable) this.throwable;
                byte[] payload = (byte[]) this.payload;
                Map extra = (Map) this.extra;
                switch (callback.kind) {
                    case 0:
                        callback.target.onResponse(message, level, throwable, payload, extra);
                        break;
                    default:
                        callback.target.onResult(true, level, throwable, payload);
                        break;
                }

            }
        }
    }

    public DeferredLogTask(ServiceLogger extra, int level, String message, Object logger,
                    Object throwable, Object payload) {
        mode = 0;
        this.level = level;
        this.message = message;
        this.logger = logger;
        this.throwable = throwable;
        this.payload = payload;
        this.extra = extra;
    }
}
