/*
 * Holds the colours of a latest issue header or single issue component; clearing releases nothing.
 */
package se.synenia.media.reader.widget.startpage

/**
 * Presents a start page publication component; the params carry its configured colours.
 */
class PublicationComponentPresenter(val params: PublicationComponentParams) : StartPageComponentPresenter {

    /**
     * createPresenter passes LatestIssueParams for StartPagePartLatestIssueHeader and
     * SingleIssueParams for StartPagePartSingleIssue. Every colour defaults to null, so a config
     * that gives none builds the params with no arguments.
     */
    sealed class PublicationComponentParams {
        data class SingleIssueParams(
            val textColorHeader: String? = null,
            val textColorBody: String? = null,
            val textColorSubheader: String? = null,
            val backgroundColor: String? = null,
        ) : PublicationComponentParams()

        data class LatestIssueParams(
            val titleTextColor: String? = null,
            val infoTextColor: String? = null,
            val descriptionTextColor: String? = null,
            val buttonTextColor: String? = null,
            val backgroundColor: String? = null,
            val descriptionBackgroundColor: String? = null,
            val buttonBackgroundColor: String? = null,
        ) : PublicationComponentParams()
    }

    override fun onCleared() {}
}
