/*
 * Keeps one shared record of a firmware upgrade's state for the UI, and forwards the user's start,
 * abort and confirm actions to the device as requests. prepare creates the single instance and
 * subscribes it to the publication manager; getInstance returns null before prepare and after
 * release. Device events reach the subscriber and are turned into Result values in mUpgradeData,
 * and chunk sizes are stored per type. The public actions are posted to a Handler and later
 * executed through the RequestManager. A failed request is reported through the same stream as an
 * upgrade error.
 */
package com.renmeza.earphonesetup.ota.qcc3046.repository.upgrade;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renmeza.earphonesetup.ota.qcc3046.repository.Result;
import com.renmeza.earphonesetup.ota.qcc3046.repository.system.SystemRepository;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.AbortUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ConfirmUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.StartUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeInfoType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;

public final class UpgradeRepository {

    /**
     * Fallback returned by the chunk-size getters while their LiveData holds no value, for example
     * before the device has reported any size.
     */
    private static final int DEFAULT_CHUNK_SIZE = 250;
    /**
     * Stored as the expected size when the legacy path is chosen, so readers can tell that no
     * chunk size was requested.
     */
    public static final int NO_EXPECTED_VALUE = -1;

    /**
     * Null until prepare runs and again after release.
     */
    private static UpgradeRepository sInstance;

    /**
     * One stream for the whole lifecycle: in-progress updates, success on completion, and errors
     * that carry the last known progress data.
     */
    private final MutableLiveData<Result<UpgradeProgress, UpgradeFail>> mUpgradeData =
            new MutableLiveData<>();

    /**
     * The sizes the device reports, one field per ChunkSizeType; only the SET value can be
     * observed, and the other two are read through getters.
     */
    private final MutableLiveData<Integer> mAvailableSize = new MutableLiveData<>();
    private final MutableLiveData<Integer> mDefaultSize = new MutableLiveData<>();
    private final MutableLiveData<Integer> mSetSize = new MutableLiveData<>();

    /**
     * Written only by executeUpgrade.
     */
    private final MutableLiveData<Integer> mExpectedSize = new MutableLiveData<>();

    private final RequestManager mRequestManager;

    /**
     * A Handler built with no looper is bound to the looper of the thread that runs prepare. Every
     * request is therefore executed on that thread, in the order it was posted.
     */
    private final Handler mHandler = new Handler();

    private UpgradeRepository(@NonNull RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    private final UpgradeSubscriber mUpgradeSubscriber = new UpgradeSubscriber() {
        @Override
        public void onProgress(@NonNull UpgradeProgress progress) {
            // A completed STATE update is final, so it is written at once with setValue. All other
            // updates go through postValue.
            if (progress.getType() == UpgradeInfoType.STATE && progress.isComplete()) {
                onUpgradeComplete(progress.getState());
                return;
            }
            onUpgradeProgress(progress);
        }

        @Override
        public void onError(@NonNull UpgradeFail fail) {
            onUpgradeError(fail);
        }

        @Override
        public void onChunkSize(@NonNull ChunkSizeType type, int size) {
            // Any chunk-size type other than these three is ignored.
            switch (type) {
                case DEFAULT:
                    mDefaultSize.setValue(size);
                    break;
                case AVAILABLE:
                    mAvailableSize.setValue(size);
                    break;
                case SET:
                    mSetSize.setValue(size);
            }
        }
    };

    public static void prepare(@NonNull PublicationManager publicationManager,
            @NonNull RequestManager requestManager) {
        // A second prepare does nothing, so the first RequestManager is kept and the subscriber is
        // never added twice.
        if (sInstance != null) {
            return;
        }
        sInstance = new UpgradeRepository(requestManager);

        publicationManager.subscribe(sInstance.mUpgradeSubscriber);
    }

    public static void release(@NonNull PublicationManager publicationManager) {
        if (sInstance == null) {
            return;
        }
        // Unsubscribing before the reference is cleared stops further events; after this,
        // getInstance returns null until prepare is called again.
        publicationManager.unsubscribe(sInstance.mUpgradeSubscriber);
        sInstance = null;
    }

    public static @Nullable UpgradeRepository getInstance() {
        return sInstance;
    }

    public void observeUpgrade(
            @NonNull LifecycleOwner owner,
            @NonNull Observer<Result<UpgradeProgress, UpgradeFail>> observer
    ) {
        mUpgradeData.observe(owner, observer);
    }

    public void observeChunkSizes(@NonNull LifecycleOwner owner, @NonNull Observer<Integer> observer) {
        mSetSize.observe(owner, observer);
    }

    public int getAvailableSize() {
        Integer value = mAvailableSize.getValue();
        return (value != null) ? value : DEFAULT_CHUNK_SIZE;
    }

    public int getDefaultSize() {
        Integer value = mDefaultSize.getValue();
        return (value != null) ? value : DEFAULT_CHUNK_SIZE;
    }

    /**
     * Returns -1 after a legacy start, the size from UpdateOptions after a detailed start, and 250
     * if no upgrade has been started.
     */
    public int getExpectedSize() {
        Integer value = mExpectedSize.getValue();
        return (value != null) ? value : DEFAULT_CHUNK_SIZE;
    }

    public void startUpgrade(Context context,
                             String filePath,
                             boolean isBasicUpdatePreferred,
                             boolean pauseOnReboot,
                             boolean transfer,
                             boolean mutualAuthentication,
                             int chunkSize) {
        // The INITIALISATION state is written synchronously, before the request is queued.
        // Observers see the new attempt at once, and an error from an earlier run is no longer
        // returned as previous data.
        resetData();
        mHandler.post(() -> executeUpgrade(context,
                filePath,
                isBasicUpdatePreferred,
                pauseOnReboot,
                transfer,
                mutualAuthentication,
                chunkSize));
    }

    public void abortUpgrade(@NonNull Context context) {
        mHandler.post(() -> executeAbort(context));
    }

    public void confirmUpgrade(@NonNull Context context,
            @NonNull UpgradeConfirmation confirmation, boolean confirmed) {
        mHandler.post(() -> executeConfirmation(context, confirmation, confirmed));
    }

    /**
     * Observers receive null, and a later error will carry no previous progress.
     */
    public void reset() {
        mUpgradeData.setValue(null);
    }

    private void executeUpgrade(Context context,
                                String filePath,
                                boolean isBasicUpdatePreferred,
                                boolean pauseOnReboot,
                                boolean transfer,
                                boolean mutualAuthentication,
                                int chunkSize) {
        boolean developerOptionsAvailable = areDeveloperOptionsAvailable();
        // the detailed options are only used when developer options are on and basic update is not preferred
        boolean doLegacyOTA = !developerOptionsAvailable || isBasicUpdatePreferred;
        UpdateOptions options;
        // Example: developer options off and basic not preferred gives the legacy path with pause
        // false, because the flag is ANDed with developer options. Developer options on and basic
        // not preferred gives the detailed options.
        if (doLegacyOTA) {
            options = new UpdateOptions(developerOptionsAvailable && pauseOnReboot);
        } else {
            options = new UpdateOptions(pauseOnReboot, transfer, mutualAuthentication, chunkSize);
        }
        mExpectedSize.setValue((doLegacyOTA) ? NO_EXPECTED_VALUE : options.getExpectedChunkSize());
        StartUpgradeRequest request = new StartUpgradeRequest(
                filePath,
                options,
                buildUpgradeProgressListener(UpgradeErrorStatus.GAIA_INITIALISATION_ERROR)
        );
        // The application context is passed instead of the caller's context, so a running request
        // keeps no reference to an activity.
        mRequestManager.execute(context.getApplicationContext(), request);
    }

    private boolean areDeveloperOptionsAvailable() {
        return SystemRepository.getInstance().areDeveloperOptionsAvailable();
    }

    private void executeAbort(@NonNull Context context) {
        AbortUpgradeRequest request = new AbortUpgradeRequest();
        mRequestManager.execute(context.getApplicationContext(), request);
    }

    private void executeConfirmation(@NonNull Context context,
            @NonNull UpgradeConfirmation confirmation, boolean confirmed) {
        ConfirmUpgradeRequest request = new ConfirmUpgradeRequest(
                confirmation,
                confirmed,
                buildUpgradeProgressListener(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR)
        );
        mRequestManager.execute(context.getApplicationContext(), request);
    }

    private void onUpgradeComplete(@NonNull UpgradeState state) {
        UpgradeProgress info = UpgradeProgress.state(state);
        mUpgradeData.setValue(Result.success(info));
    }

    private void onUpgradeError(@NonNull UpgradeFail fail) {
        // Combines the failure with the data of the current result, so the UI can still show where
        // the upgrade stopped.
        mUpgradeData.setValue(Result.error(getPreviousUpgradeInfo(), fail));
    }

    private void onUpgradeProgress(@NonNull UpgradeProgress progress) {
        // postValue can be called from any thread. If several updates are posted before the main
        // thread runs, LiveData delivers only the latest one.
        mUpgradeData.postValue(Result.inProgress(progress));
    }

    private @Nullable UpgradeProgress getPreviousUpgradeInfo() {
        Result<UpgradeProgress, UpgradeFail> result = mUpgradeData.getValue();
        return (result == null) ? null : result.getData();
    }

    private void resetData() {
        UpgradeProgress info = UpgradeProgress.state(UpgradeState.INITIALISATION);
        mUpgradeData.setValue(Result.inProgress(info));
    }

    /**
     * Only onError acts: it turns a failed request into an UpgradeFail with the given status.
     * Start requests use the initialisation status and confirmations use the process status; abort
     * requests are sent without a listener.
     */
    private @NonNull RequestListener<Void, Void, Void> buildUpgradeProgressListener(
            UpgradeErrorStatus status) {
        return new RequestListener<Void, Void, Void>() {
            @Override
            public void onProgress(Void progress) {

            }

            @Override
            public void onComplete(Void result) {

            }

            @Override
            public void onError(Void error) {
                onUpgradeError(new UpgradeFail(status));
            }
        };
    }

}
