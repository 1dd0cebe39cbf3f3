/*
 * Immutable record of the title, publication and article identifiers plus the playback figures for
 * an audio stop, with value-based equals, hashCode and toString over all eleven fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ArticleAudioStopParams {
   public final String articleName;
   public final String articleSlug;
   public final String articleUid;
   /**
    * Nullable, unlike the two int playback fields.
    */
   public final Integer audioDuration;
   public final int playbackPosition;
   public final int playedDuration;
   public final String publicationDate;
   public final String publicationSlug;
   public final String publicationUid;
   public final String titleSlug;
   public final String titleUid;

   public ArticleAudioStopParams(
           String titleUid,
           String titleSlug,
           String publicationDate,
           String publicationSlug,
           String publicationUid,
           String articleUid,
           String articleName,
           String articleSlug,
           int playbackPosition,
           Integer audioDuration,
           int playedDuration
   ) {
      // Only titleUid, publicationSlug, publicationUid, articleUid and articleSlug are required,
      // and a null for any of them throws here; the other strings and audioDuration may be null.
      Intrinsics.checkNotNullParameter(titleUid, "titleUid");
      Intrinsics.checkNotNullParameter(publicationSlug, "publicationSlug");
      Intrinsics.checkNotNullParameter(publicationUid, "publicationUid");
      Intrinsics.checkNotNullParameter(articleUid, "articleUid");
      Intrinsics.checkNotNullParameter(articleSlug, "articleSlug");
      this.titleUid = titleUid;
      this.titleSlug = titleSlug;
      this.publicationDate = publicationDate;
      this.publicationSlug = publicationSlug;
      this.publicationUid = publicationUid;
      this.articleUid = articleUid;
      this.articleName = articleName;
      this.articleSlug = articleSlug;
      this.playbackPosition = playbackPosition;
      this.audioDuration = audioDuration;
      this.playedDuration = playedDuration;
   }

   @Override
   public boolean equals(Object other) {
      // Compares every field with null-aware checks for the strings and the Integer; two instances
      // are equal only if all eleven fields match.
      if (this == other) {
         return true;
      } else if (!(other instanceof ArticleAudioStopParams)) {
         return false;
      } else {
         ArticleAudioStopParams params = (ArticleAudioStopParams)other;
         if (!Intrinsics.areEqual(this.titleUid, params.titleUid)) {
            return false;
         } else if (!Intrinsics.areEqual(this.titleSlug, params.titleSlug)) {
            return false;
         } else if (!Intrinsics.areEqual(this.publicationDate, params.publicationDate)) {
            return false;
         } else if (!Intrinsics.areEqual(this.publicationSlug, params.publicationSlug)) {
            return false;
         } else if (!Intrinsics.areEqual(this.publicationUid, params.publicationUid)) {
            return false;
         } else if (!Intrinsics.areEqual(this.articleUid, params.articleUid)) {
            return false;
         } else if (!Intrinsics.areEqual(this.articleName, params.articleName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.articleSlug, params.articleSlug)) {
            return false;
         } else if (this.playbackPosition != params.playbackPosition) {
            return false;
         } else if (!Intrinsics.areEqual(this.audioDuration, params.audioDuration)) {
            return false;
         } else {
            return this.playedDuration == params.playedDuration;
         }
      }
   }

   @Override
   public int hashCode() {
      // Folds the fields with multiplier 31 over the same fields that equals compares, so equal
      // objects hash equally; titleUid is hashed directly because the constructor rejects null for
      // it.
      int result = HashCodes.addString(HashCodes.addString(HashCodes.addString(HashCodes.addString(HashCodes.addString(titleUid.hashCode() * 31, 31, titleSlug), 31, publicationDate), 31, publicationSlug), 31, publicationUid), 31, articleUid);
      // A null articleName contributes 0.
      result = HashCodes.addString((result + (articleName == null ? 0 : articleName.hashCode())) * 31, 31, articleSlug);
      result = DataClassHelpers.addInt(playbackPosition, result, 31);
      // A null audioDuration contributes 0; playedDuration is then added last without a further
      // multiply.
      result = (result + (audioDuration != null ? audioDuration.hashCode() : 0)) * 31;
      return Integer.hashCode(playedDuration) + result;
   }

   @Override
   public String toString() {
      // Builds text of the form ArticleAudioStopParams(titleUid=..., ..., playedDuration=...) with
      // the fields in constructor order.
      StringBuilder builder = DataClassHelpers.openToString("ArticleAudioStopParams(titleUid=", titleUid, ", titleSlug=", titleSlug, ", publicationDate=");
      ToStringParts.appendFields(builder, publicationDate, ", publicationSlug=", publicationSlug, ", publicationUid=");
      ToStringParts.appendFields(builder, publicationUid, ", articleUid=", articleUid, ", articleName=");
      ToStringParts.appendFields(builder, articleName, ", articleSlug=", articleSlug, ", playbackPosition=");
      return ToStringParts.closeWithInt(builder.append(playbackPosition).append(", audioDuration=").append(audioDuration).append(", playedDuration="), playedDuration, ")");
   }
}
