/*
 * Turns app analytics calls into named tracking events. Each log method null-checks its parameter
 * object, wraps it in an event block and hands the block, with a fixed event name, to sendEvent.
 * sendEvent drops everything while analyticsComponent is null. Otherwise it reads the consent
 * store's current opt-out flag and, only when not opted out, fills an EventBuilder through the
 * block, sends the built event and logs whether sending failed. setupConsent pushes consent
 * changes into the same store.
 */
package unnamed;

import android.content.Context;

import co.touchlab.kermit.Logger;
import co.touchlab.kermit.Severity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import se.synenia.media.reader.consentmanagement.ConsentManagementReport;
import se.synenia.media.reader.reporting.StatisticsModule;

public final class PrenlyAnalyticsReporter implements AnalyticsReporter {

    /**
     * Null until assigned; while null, sendEvent sends nothing and setupConsent only records the
     * flag.
     */
    public AnalyticsComponent analyticsComponent;
    public ConsentManagementReport consentReport;
    public final EventTracker eventTracker;
    public StatisticsModule statisticsModule;
    /**
     * Last cpConsentGranted value; it is stored even when no component exists.
     */
    public boolean consentGranted;

    public PrenlyAnalyticsReporter(Context context) {
        this.eventTracker = new EventTracker(context, 3);
    }

    @Override
    public void setupConsent(boolean cpConsentGranted, boolean statisticsOptOut) {
        AnalyticsComponent component = this.analyticsComponent;
        if (component != null) {
            // ConsentUpdate takes the opt-out flag first and the consent flag second, the reverse
            // of this method's parameter order.
            component.consentStore.update(new ConsentUpdate(statisticsOptOut, cpConsentGranted));
        }
        this.consentGranted = cpConsentGranted;
    }

    @Override
    public void setConsentReport(ConsentManagementReport consentReport) {
        this.consentReport = consentReport;
    }

    @Override
    public void dispatch() {
    }

    @Override
    public void logAppOpen(AppOpenParams params) {
        Intrinsics.checkNotNullParameter(params, "appOpenParams");
        // Every log method follows this pattern: a null check on its parameters, then one block
        // type and one fixed event name per event kind.
        this.sendEvent(new AppOpenBlock(params), "prenly_app_open");
    }

    @Override
    public void logArticleAudioStart(ArticleAudioStartParams params) {
        Intrinsics.checkNotNullParameter(params, "articleAudioStartParams");
        this.sendEvent(new ArticleAudioStartBlock(params), "article_audio_start");
    }

    @Override
    public void logArticleAudioStop(ArticleAudioStopParams params) {
        Intrinsics.checkNotNullParameter(params, "articleAudioStopParams");
        this.sendEvent(new ArticleAudioStopBlock(params), "article_audio_stop");
    }

    @Override
    public void logArticleOpen(ArticleOpenParams params) {
        Intrinsics.checkNotNullParameter(params, "articleOpenParams");
        this.sendEvent(new ArticleOpenBlock(params), "article_open");
    }

    @Override
    public void logArticleView(ArticleViewParams params) {
        Intrinsics.checkNotNullParameter(params, "articleViewParams");
        this.sendEvent(new ArticleViewBlock(params), "article_view");
    }

    @Override
    public void logBannerClick(BannerClickParams params) {
        Intrinsics.checkNotNullParameter(params, "bannerClickParams");
        this.sendEvent(new BannerClickBlock(params), "banner_click");
    }

    @Override
    public void logExternalAudioStart(ExternalAudioStartParams params) {
        Intrinsics.checkNotNullParameter(params, "externalAudioStartParams");
        this.sendEvent(new ExternalAudioStartBlock(params), "external_audio_start");
    }

    @Override
    public void logExternalAudioStop(ExternalAudioStopParams params) {
        Intrinsics.checkNotNullParameter(params, "externalAudioStopParams");
        this.sendEvent(new ExternalAudioStopBlock(params), "external_audio_stop");
    }

    @Override
    public void logFavoriteAdded(FavoriteChangedParams params) {
        Intrinsics.checkNotNullParameter(params, "favoriteChangedParams");
        // Add and remove share the block type; the int argument and the event name tell them
        // apart.
        this.sendEvent(new FavoriteChangeBlock(params, 2),
                "favorite_title_add");
    }

    @Override
    public void logFavoriteRemoved(FavoriteChangedParams params) {
        Intrinsics.checkNotNullParameter(params, "favoriteChangedParams");
        this.sendEvent(new FavoriteChangeBlock(params, 3),
                "favorite_title_remove");
    }

    @Override
    public void logPodcastEpisodeStart(PodcastEpisodeStartParams params) {
        Intrinsics.checkNotNullParameter(params, "podcastEpisodeStartParams");
        this.sendEvent(new PodcastEpisodeStartBlock(params), "podcast_episode_start");
    }

    @Override
    public void logPodcastEpisodeStop(PodcastEpisodeStopParams params) {
        Intrinsics.checkNotNullParameter(params, "podcastEpisodeStopParams");
        this.sendEvent(new PodcastEpisodeStopBlock(params), "podcast_episode_stop");
    }

    @Override
    public void logPublicationOpen(PublicationOpenParams params) {
        Intrinsics.checkNotNullParameter(params, "publicationOpenParams");
        this.sendEvent(new PublicationOpenBlock(params), "publication_open");
    }

    @Override
    public void logPushNotificationOpen(PushNotificationOpenParams params) {
        Intrinsics.checkNotNullParameter(params, "pushNotificationOpenParams");
        this.sendEvent(new PushNotificationOpenBlock(params), "prenly_push_notification_open");
    }

    @Override
    public void logReplicaBoxLinkClick(ReplicaBoxLinkClickParams params) {
        Intrinsics.checkNotNullParameter(params, "replicaBoxLinkClickParams");
        this.sendEvent(new ReplicaBoxLinkClickBlock(params), "replica_box_link_click");
    }

    @Override
    public void logReplicaBoxLinkView(ReplicaBoxLinkViewParams params) {
        Intrinsics.checkNotNullParameter(params, "replicaBoxLinkViewParams");
        this.sendEvent(new ReplicaBoxLinkViewBlock(params), "replica_box_link_view");
    }

    @Override
    public void logReplicaPageOpen(ReplicaPageOpenParams params) {
        Intrinsics.checkNotNullParameter(params, "replicaPageOpenParams");
        this.sendEvent(new ReplicaPageOpenBlock(params), "replica_page_open");
    }

    @Override
    public void logReplicaPagesView(ReplicaPagesViewParams params) {
        Intrinsics.checkNotNullParameter(params, "replicaPagesViewParams");
        this.sendEvent(new ReplicaPagesViewBlock(params), "replica_pages_view");
    }

    @Override
    public void logTitleOpen(TitleOpenParams params) {
        Intrinsics.checkNotNullParameter(params, "titleOpenParams");
        this.sendEvent(new TitleOpenBlock(params), "title_open");
    }

    @Override
    public void logTitlesOverviewOpen(TitlesOverviewOpenParams params) {
        Intrinsics.checkNotNullParameter(params, "titlesOverviewOpenParams");
        this.sendEvent(new StaticEventBlock(10),
                "titles_overview_open");
    }

    /**
     * Opt-out is read from the store's current state on every call, so a consent update that
     * reaches that state affects the next event.
     */
    public final void sendEvent(Function1 block, String eventName) {
        AnalyticsComponent component = this.analyticsComponent;
        if (component != null) {
            // The block is wrapped with this reporter before the opt-out check but is invoked only
            // on the sending path.
            EventBlock eventBlock =
                    new EventBlock(25, this, block);
            ConsentStore consentStore = component.consentStore;
            StateHolder options = consentStore.state;
            ConsentState preferencesState = options.flow.getValue();
            boolean optedOut = preferencesState.settings.optedOut;
            EventSender sender;
            Logger logger;
            String tag;
            Severity level;
            // Opted-out events are dropped after a debug log; the block never runs, so no event
            // data is built.
            if (optedOut) {
                logger = component.logger;
                tag = logger.getTag();
                level = Severity.Debug;
                // Each log message is built only when the logger's minimum severity allows that
                // level.
                if (logger.getConfig().getMinSeverity().compareTo(level) <= 0) {
                    logger.processLog(level, tag, null,
                            "Prenlytics opt out a new event with name: `" + eventName + "`");
                }
            } else {
                sender = component.sender;
                EventBuilder builder = new EventBuilder(eventName);
                // Running the block fills the builder's properties, context, user, session and
                // extra data, which are then passed into the sent event.
                eventBlock.invoke(builder);
                Object sendEventResult = sender.send(new TrackedEvent(eventName, builder.properties, builder.contextData,
                        builder.userData, builder.sessionData, builder.extras));
                // Only a FailedResult counts as failure; any other return value is logged as sent.
                if (sendEventResult instanceof FailedResult) {
                    logger = component.logger;
                    tag = logger.getTag();
                    level = Severity.Error;
                    if (logger.getConfig().getMinSeverity().compareTo(level) <= 0) {
                        logger.processLog(level, tag, null,
                                "Prenlytics can't send a new event with name: `" + eventName + "`");
                    }
                } else {
                    logger = component.logger;
                    tag = logger.getTag();
                    level = Severity.Debug;
                    if (logger.getConfig().getMinSeverity().compareTo(level) <= 0) {
                        logger.processLog(level, tag, null,
                                "Prenlytics sent a new event with nane: `" + eventName + "`");
                    }
                }
            }
        }
    }

}
