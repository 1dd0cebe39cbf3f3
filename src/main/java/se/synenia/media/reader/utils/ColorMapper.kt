/*
 * Extension functions turn the optional color strings in start-page component params and section
 * metadata into color ints. Each one resolves a default color resource against the context's theme
 * and passes it, with the field's string, to the private ifNull helper, which forwards both to
 * ColorParser.parseColor. Because the default is an argument, its resource is looked up on every
 * call, even when a custom string is present.
 */
package se.synenia.media.reader.utils

import android.content.Context

import se.synenia.media.reader.R
import se.synenia.media.reader.widget.startpage.PublicationComponentPresenter
import se.synenia.prenly.domain.model.Section
import se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams

import unnamed.ColorParser
import unnamed.ThemeHelper

/**
 * Header, body and subheader text of a single-issue component all fall back to the same
 * startPageSingleIssueTextDefault resource, so editing that resource changes all three defaults
 * together.
 */
fun PublicationComponentPresenter.PublicationComponentParams.SingleIssueParams.getParsedTextColorHeader(context: Context) =
    textColorHeader.ifNull(R.color.startPageSingleIssueTextDefault.color(context), context)

fun PublicationComponentPresenter.PublicationComponentParams.SingleIssueParams.getParsedTextColorBody(context: Context) =
    textColorBody.ifNull(R.color.startPageSingleIssueTextDefault.color(context), context)

fun PublicationComponentPresenter.PublicationComponentParams.SingleIssueParams.getParsedTextColorSubheader(context: Context) =
    textColorSubheader.ifNull(R.color.startPageSingleIssueTextDefault.color(context), context)

/**
 * The single-issue background has its own default resource, separate from the text color default.
 */
fun PublicationComponentPresenter.PublicationComponentParams.SingleIssueParams.getParsedBackgroundColor(context: Context) =
    backgroundColor.ifNull(R.color.startPageSingleIssueBackgroundDefault.color(context), context)


/**
 * Each latest-issue text color has its own default resource, unlike the single-issue text colors,
 * which share one.
 */
fun PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams.parsedTitleTextColor(context: Context) =
    titleTextColor.ifNull(R.color.startPageIssueHeaderTitleDefault.color(context), context)

fun PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams.parsedInfoTextColor(context: Context) =
    infoTextColor.ifNull(R.color.startPageIssueHeaderSubtitleDefault.color(context), context)

fun PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams.parsedDescriptionTextColor(context: Context) =
    descriptionTextColor.ifNull(R.color.startPageIssueHeaderDescriptionDefault.color(context), context)

fun PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams.parsedButtonTextColor(context: Context) =
    buttonTextColor.ifNull(R.color.startPageIssueHeaderButtonTextDefault.color(context), context)

/**
 * The general background and the description background share the
 * startPageIssueHeaderTextBackgroundDefault fallback.
 */
fun PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams.parsedBackgroundColor(context: Context) =
    backgroundColor.ifNull(R.color.startPageIssueHeaderTextBackgroundDefault.color(context), context)

fun PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams.parsedDescriptionBackgroundColor(context: Context) =
    descriptionBackgroundColor.ifNull(R.color.startPageIssueHeaderTextBackgroundDefault.color(context), context)

/**
 * The button background default is separate from the text background default used by the two
 * functions above.
 */
fun PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams.parsedButtonBackgroundColor(context: Context) =
    buttonBackgroundColor.ifNull(R.color.startPageIssueHeaderButtonBackgroundDefault.color(context), context)


/**
 * The image background falls back to black, while the episode and overall backgrounds fall back to
 * white.
 */
fun PodcastStartPageComponentParams.parsedPodcastImageBackgroundColor(context: Context) =
    podcastImageBackgroundColor.ifNull(R.color.black.color(context), context)

fun PodcastStartPageComponentParams.parsedPodcastEpisodeBackgroundColor(context: Context) =
    podcastEpisodeBackgroundColor.ifNull(R.color.white.color(context), context)

fun PodcastStartPageComponentParams.parsedBackgroundColor(context: Context) =
    backgroundColor.ifNull(R.color.white.color(context), context)

/**
 * Header, description and label text share the startPageAudioPlayableComponentItemTextDefault
 * fallback.
 */
fun PodcastStartPageComponentParams.parsedHeaderTextColor(context: Context) =
    headerTextColor.ifNull(R.color.startPageAudioPlayableComponentItemTextDefault.color(context), context)

fun PodcastStartPageComponentParams.parsedDescriptionTextColor(context: Context) =
    descriptionTextColor.ifNull(R.color.startPageAudioPlayableComponentItemTextDefault.color(context), context)

fun PodcastStartPageComponentParams.parsedTextLabelColor(context: Context) =
    textLabelColor.ifNull(R.color.startPageAudioPlayableComponentItemTextDefault.color(context), context)

/**
 * The link text falls back to the right-side button text default rather than the item text default
 * used above.
 */
fun PodcastStartPageComponentParams.parsedPodcastsLinkTextColor(context: Context) =
    podcastsLinkTextColor.ifNull(R.color.startPageComponentRightSideButtonTextDefault.color(context), context)

/**
 * The play and queue icons share the startPageAudioPlayableComponentItemButtonDefault fallback.
 */
fun PodcastStartPageComponentParams.parsedPlayIconColor(context: Context) =
    playIconColor.ifNull(R.color.startPageAudioPlayableComponentItemButtonDefault.color(context), context)

fun PodcastStartPageComponentParams.parsedQueueIconColor(context: Context) =
    queueIconColor.ifNull(R.color.startPageAudioPlayableComponentItemButtonDefault.color(context), context)


/**
 * meta is read with a safe call, so a section without meta hands a null string to ifNull, the same
 * as a missing primaryColor.
 */
fun Section.getPrimaryColor(
    context: Context,
) = this.meta?.primaryColor.ifNull(R.color.section_primary_color_default.color(context), context)

/**
 * Resolves a color resource ID to a color int through Resources.getColor with the context's theme,
 * so theme-dependent color resources follow the current theme. An ID with no matching resource
 * makes Resources throw NotFoundException.
 */
private fun Int.color(context: Context): Int = context.resources.getColor(this, context.theme)

// The custom color string is ignored when the context's theme requires the default colors.
private fun String?.ifNull(defaultValue: Int, context: Context): Int =
    ColorParser.parseColor(defaultValue, if (ThemeHelper.useDefaultColors(context)) null else this)
