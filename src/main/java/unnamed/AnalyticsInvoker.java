package unnamed;

import android.os.Parcelable;

import se.synenia.media.reader.reporting.Analytics;

public final class AnalyticsInvoker implements SingleArgFunction {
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
                AnalyticsContext context = (AnalyticsContext) obj;
                AnalyticsTarget target = (AnalyticsTarget) this.parcelable;
                return Analytics.reportTarget(target, this.firstInt, this.longValue, this.secondInt, context);
            default:
                AnalyticsContext alternateContext = (AnalyticsContext) obj;
                AlternateAnalyticsTarget alternateTarget = (AlternateAnalyticsTarget) this.parcelable;
                return Analytics.reportAlternateTarget(alternateTarget, this.firstInt, this.longValue, this.secondInt, alternateContext);
        }
    }
}
