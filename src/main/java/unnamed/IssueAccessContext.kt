package unnamed

import se.synenia.media.reader.screens.titlepage.TitlePageViewModel
import se.synenia.prenly.domain.model.IssueIdentifier

/** What the title page's issue-access-denied handlers act on: its view model and the issue denied. */
class IssueAccessContext(val viewModel: TitlePageViewModel, val issue: IssueIdentifier)
