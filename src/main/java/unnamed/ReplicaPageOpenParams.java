/*
 * Immutable value object for opening a replica page, with data-class style members. The
 * constructor rejects null for titleUid, titleSlug, publicationSlug, publicationDate and
 * pageViewId, while publicationUid, partSlug and url may be null. equals, hashCode and toString
 * walk the nine fields in the same declaration order.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ReplicaPageOpenParams {

    public ReplicaPageOpenParams(String titleUid,
                                 String titleSlug, String publicationUid,
                                 String publicationSlug, int pageNumber,
                                 String partSlug, String publicationDate,
                                 String pageViewId, String url) {
        Intrinsics.checkNotNullParameter(titleUid, "titleUid");
        Intrinsics.checkNotNullParameter(titleSlug, "titleSlug");
        Intrinsics.checkNotNullParameter(publicationSlug, "publicationSlug");
        Intrinsics.checkNotNullParameter(publicationDate, "publicationDate");
        Intrinsics.checkNotNullParameter(pageViewId, "pageViewId");
        this.titleUid = titleUid;
        this.titleSlug = titleSlug;
        this.publicationUid = publicationUid;
        this.publicationSlug = publicationSlug;
        this.pageNumber = pageNumber;
        this.partSlug = partSlug;
        this.publicationDate = publicationDate;
        this.pageViewId = pageViewId;
        this.url = url;
    }

    public final String titleUid;
    public final String titleSlug;
    public final String publicationUid;
    public final String publicationSlug;
    public final int pageNumber;
    public final String partSlug;
    public final String publicationDate;
    public final String pageViewId;
    public final String url;

    @Override
    public final boolean equals(Object other) {
        // Identity short-circuits; any object of another type, and null, is never equal.
        if (this == other) {
            return true;
        } else if (!(other instanceof ReplicaPageOpenParams)) {
            return false;
        } else {
            ReplicaPageOpenParams that = (ReplicaPageOpenParams) other;
            // Fields are compared with a null-safe equality in declaration order, returning false
            // at the first difference; pageNumber is compared as a plain int.
            if (!Intrinsics.areEqual(this.titleUid,
                    that.titleUid)) {
                return false;
            } else if (!Intrinsics.areEqual(this.titleSlug,
                    that.titleSlug)) {
                return false;
            } else if (!Intrinsics.areEqual(
                    this.publicationUid, that.publicationUid)) {
                return false;
            } else if (!Intrinsics.areEqual(
                    this.publicationSlug,
                    that.publicationSlug)) {
                return false;
            } else if (this.pageNumber != that.pageNumber) {
                return false;
            } else if (!Intrinsics.areEqual(this.partSlug,
                    that.partSlug)) {
                return false;
            } else if (!Intrinsics.areEqual(
                    this.publicationDate, that.publicationDate)) {
                return false;
            } else if (!Intrinsics.areEqual(
                    this.pageViewId, that.pageViewId)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.url,
                        that.url);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Each step folds one more field into the running hash with multiplier 31, starting from
        // titleUid's hash times 31; titleUid is non-null, so its hashCode is called directly.
        int hash =
                FormatOutlines.hashStep(FormatOutlines.hashStep(FormatOutlines.hashStep(this.titleUid.hashCode() * 31, 31, this.titleSlug),
                        31, this.publicationUid), 31, this.publicationSlug);
        // pageNumber enters through an int-specific step, followed by partSlug, publicationDate
        // and pageViewId.
        int hash1 =
                FormatOutlines.hashStep(FormatOutlines.hashStep(FormatOutlines.hashStep(TextOutlines.hashIntStep(this.pageNumber, hash, 31),
                        31, this.partSlug), 31, this.publicationDate),
                        31, this.pageViewId);
        int hash2;
        // url is nullable and contributes 0 when null; it is added without a further multiply, so
        // with url null the result is exactly hash1.
        if (this.url == null) {
            hash2 = 0;
        } else {
            hash2 = this.url.hashCode();
        }

        return hash1 + hash2;
    }

    @Override
    public final String toString() {
        // Renders every field as name=value inside ReplicaPageOpenParams(...); a null field prints
        // as null through StringBuilder.append.
        StringBuilder builder =
                TextOutlines.startBuilder("ReplicaPageOpenParams(titleUid=", this.titleUid,
                        ", titleSlug=", this.titleSlug
                        , ", publicationUid=").append(this.publicationUid
                        ).append(", publicationSlug=").append(this.publicationSlug
                        ).append(", pageNumber=").append(this.pageNumber
                        ).append(", partSlug="
                        ).append(this.partSlug).append(", publicationDate="
                        ).append(this.publicationDate
                        ).append(", pageViewId=").append(
                this.pageViewId
        )
                .append(", url=")
                .append(this.url).append(")");
        return builder.toString();
    }
}
