/*
 * Wraps one of two analytics reports as a one-argument function, so the report runs only when a
 * reporter is supplied. The constructor captures a target, two ints and a long. The argument
 * passed to invoke is used as the reporter. The variant field decides which report method on
 * Analytics receives these values.
 */
package unnamed;

import android.os.Parcelable;

import kotlin.jvm.functions.Function1;

import se.synenia.media.reader.reporting.Analytics;

public final class AnalyticsInvoker implements Function1 {
    /**
     * 0 selects the plain target report and any other value selects the alternate one, so the
     * caller must store a matching object in parcelable.
     */
    public final int variant;
    public final Parcelable parcelable;
    public final int firstInt;
    public final long longValue;
    public final int secondInt;

    public AnalyticsInvoker(Parcelable parcelable, int firstInt, long longValue, int secondInt, int variant) {
        this.variant = variant;
        this.parcelable = parcelable;
        this.firstInt = firstInt;
        this.longValue = longValue;
        this.secondInt = secondInt;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                AnalyticsReporter reporter = (AnalyticsReporter) obj;
                // Casting parcelable throws ClassCastException when the stored object does not
                // match the type this variant expects.
                AnalyticsTarget target = (AnalyticsTarget) this.parcelable;
                return Analytics.reportTarget(target, this.firstInt, this.longValue, this.secondInt, reporter);
            // Every variant other than 0 lands here, not just 1.
            default:
                AnalyticsReporter alternateReporter = (AnalyticsReporter) obj;
                AlternateAnalyticsTarget alternateTarget = (AlternateAnalyticsTarget) this.parcelable;
                return Analytics.reportAlternateTarget(alternateTarget, this.firstInt, this.longValue, this.secondInt, alternateReporter);
        }
    }
}
