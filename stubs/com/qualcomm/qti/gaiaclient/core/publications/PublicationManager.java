// Plain stand-in for the Qualcomm GAIA client's PublicationManager: hands upgrade publications to the subscribers.
package com.qualcomm.qti.gaiaclient.core.publications;

import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PublicationManager {
    private final List<UpgradeSubscriber> mSubscribers = new CopyOnWriteArrayList<>();

    public void subscribe(UpgradeSubscriber subscriber) {
        mSubscribers.add(subscriber);
    }

    public void unsubscribe(UpgradeSubscriber subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void publishProgress(UpgradeProgress progress) {
        for (UpgradeSubscriber subscriber : mSubscribers) {
            subscriber.onProgress(progress);
        }
    }
}
