/*
 * Immutable value pair of a banner type and a destination URL, compared and hashed field by field.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class BannerClickParams {
    public final String bannerType;
    public final String destinationUrl;

    public BannerClickParams(String bannerType, String destinationUrl) {
        // Both arguments are checked at construction, so equals, hashCode and toString can read
        // the fields without null checks.
        Intrinsics.checkNotNullParameter(bannerType, "bannerType");
        Intrinsics.checkNotNullParameter(destinationUrl, "destinationUrl");
        this.bannerType = bannerType;
        this.destinationUrl = destinationUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BannerClickParams)) {
            return false;
        }
        BannerClickParams other = (BannerClickParams)obj;

        if (!Intrinsics.areEqual(this.bannerType, other.bannerType)) {
            return false;
        } else {
            return Intrinsics.areEqual(this.destinationUrl, other.destinationUrl);
        }
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as 31 * hash(bannerType) + hash(destinationUrl). This agrees
        // with equals, which compares the same two fields.
        int result = this.bannerType.hashCode();
        result = result * 31 + this.destinationUrl.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "BannerClickParams(bannerType=" + this.bannerType + ", destinationUrl=" + this.destinationUrl + ")";
    }
}
