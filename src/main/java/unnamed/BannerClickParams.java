package unnamed;

public final class BannerClickParams {
    public final String bannerType;
    public final String destinationUrl;

    public BannerClickParams(String bannerType, String destinationUrl) {
        Checks.checkParameterNotNull(bannerType, "bannerType");
        Checks.checkParameterNotNull(destinationUrl, "destinationUrl");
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

        if (!Checks.areEqual(this.bannerType, other.bannerType)) {
            return false;
        } else {
            return Checks.areEqual(this.destinationUrl, other.destinationUrl);
        }
    }

    @Override
    public final int hashCode() {
        int result = this.bannerType.hashCode();
        result = result * 31 + this.destinationUrl.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        String type = this.bannerType;
        String url = this.destinationUrl;
        return "BannerClickParams(bannerType=" + type + ", destinationUrl=" + url + ")";
    }
}
