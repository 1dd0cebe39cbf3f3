package se.synenia.media.reader.reporting;

/** The statistics module a reporter was set up for by Analytics.initReportersBasedOnConfig. */
public final class StatisticsModule {
}
