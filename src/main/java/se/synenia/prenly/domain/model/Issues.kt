/*
 * Issue models of the content API. IssueInfo lists an issue with its parts and inserts, Issue
 * holds an issue's articles, and each derives an IssueIdentifier from its title id and uid. The
 * @get:JvmName on insertIssues renames its getter, so it does not clash on the JVM with
 * getInsertIssues, which turns the inserts into IssueInfo values.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.joda.time.DateTime

/** Names one issue of a title; issueId is the issue's uid. */
data class IssueIdentifier(val titleId: Int, val issueId: String?)

/** An issue as the content API lists it, with its parts and its insert issues. */
@Serializable
data class IssueInfo(
    @SerialName("uid") val uid: String? = null,
    @SerialName("title_id") val titleId: Int,
    @SerialName("publication_date") val publicationDate: String? = null,
    @SerialName("thumbnail") val thumbnail: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("parts") val parts: List<IssuePart?>? = null,
    @get:JvmName("getInsertIssueList")
    @SerialName("insert_issues") val insertIssues: List<InsertIssue?>? = null,
    /** When the issue was downloaded to the device; null when it was not. */
    @Transient val downloadedDate: DateTime? = null,
) {
    /**
     * issueId is null when the listing had no uid.
     */
    val identifier: IssueIdentifier get() = IssueIdentifier(titleId, uid)

    /** The inserts as issues of their own, for Java callers that read only their identifiers. */
    fun getInsertIssues(): List<IssueInfo>? = insertIssues?.filterNotNull()?.map {
        // Null entries are dropped, and each insert keeps only its uid, title, date and thumbnail;
        // parts, name, inserts and downloadedDate stay null.
        IssueInfo(it.issueUid, it.titleId, it.publicationDate, it.thumbnail)
    }
}

@Serializable
data class IssuePart(@SerialName("part_id") val partId: Int, @SerialName("thumbnail") val thumbnail: String? = null)

/** An issue sold with a main issue; publicationDate is null when it is the main issue's. */
@Serializable
data class InsertIssue(
    @SerialName("issue_uid") val issueUid: String? = null,
    @SerialName("title_id") val titleId: Int,
    @SerialName("publication_date") val publicationDate: String? = null,
    @SerialName("thumbnail") val thumbnail: String? = null,
) {
    val issueIdentifier: IssueIdentifier get() = IssueIdentifier(titleId, issueUid)
}

/** An issue's contents, as fetched before it is read or its articles are played. */
@Serializable
data class Issue(
    @SerialName("title_id") val titleId: Int,
    @SerialName("issue_id") val issueId: String,
    @SerialName("name") val name: String? = null,
    @SerialName("publication_date") val publicationDate: String? = null,
    @SerialName("articles") val articles: List<ArticleInfo> = emptyList(),
) {
    val identifier: IssueIdentifier get() = IssueIdentifier(titleId, issueId)

    /**
     * Returns the first article with the id, or null when none has it.
     */
    fun getArticleInfo(articleId: Int): ArticleInfo? = articles.firstOrNull { it.id == articleId }
}

/**
 * Other article fields in a getIssue response are skipped, because the repository's Json ignores
 * unknown keys.
 */
@Serializable
data class ArticleInfo(@SerialName("id") val id: Int, @SerialName("headline") val headline: String? = null)

/** A span of time back from today. */
data class Duration(val years: Int) {
    companion object {
        /**
         * year(3) is Duration(3), three years; years is the only unit.
         */
        fun year(amount: Int) = Duration(amount)
    }
}
