/*
 * Checks the colour parsers on start-page params and sections, and the top-bar mappers. A valid
 * hex string becomes its colour int; a malformed, empty or missing one yields the matching colour
 * resource. The last test runs under the night qualifier, where even valid custom colours give way
 * to the resource defaults.
 */
package se.synenia.media.reader.utils

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import se.synenia.media.reader.R
import se.synenia.media.reader.widget.startpage.PublicationComponentPresenter.PublicationComponentParams.LatestIssueParams
import se.synenia.media.reader.widget.startpage.PublicationComponentPresenter.PublicationComponentParams.SingleIssueParams
import se.synenia.prenly.domain.model.Section
import se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams
import unnamed.ColorMappers

@RunWith(RobolectricTestRunner::class)
class ColorMapperTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Reads the colour through the application context, so expectations follow whatever the test
     * resources define.
     */
    private fun resource(id: Int) = context.getColor(id)

    @Test
    fun customColourElseItsResourceDefault() {
        // The header colour is valid eight-digit ARGB; the body string is not hex at all.
        val params = SingleIssueParams(textColorHeader = "#80FF0000", textColorBody = "#XYZ")
        // The alpha survives: #80FF0000 becomes 0x80FF0000.
        assertEquals(0x80FF0000.toInt(), params.getParsedTextColorHeader(context))
        // The unparseable body colour falls back to its resource, like the background that was
        // never set.
        assertEquals(resource(R.color.startPageSingleIssueTextDefault), params.getParsedTextColorBody(context))
        assertEquals(resource(R.color.startPageSingleIssueBackgroundDefault), params.getParsedBackgroundColor(context))
        assertEquals(Color.BLUE, LatestIssueParams(buttonBackgroundColor = "#0000FF").parsedButtonBackgroundColor(context))
        assertEquals(resource(R.color.startPageIssueHeaderTextBackgroundDefault), LatestIssueParams().parsedDescriptionBackgroundColor(context))
        assertEquals(resource(R.color.black), PodcastStartPageComponentParams().parsedPodcastImageBackgroundColor(context))
        // A section with no meta gets the default primary colour resource.
        assertEquals(resource(R.color.section_primary_color_default), Section(meta = null).getPrimaryColor(context))
        assertEquals(Color.GREEN, Section(Section.Meta("#00FF00")).getPrimaryColor(context))
        assertEquals(Color.BLACK, ColorMappers.toTopBarTextColor("#000000").resolve(context))
        assertEquals(resource(R.color.startPageTopBarBackgroundDefault), ColorMappers.toTopBarBackgroundColor(null).resolve(context))
    }

    @Test
    fun emptyColourGivesItsResourceDefault() {
        // An empty string is treated like a missing colour: the resource default is returned and
        // nothing is thrown.
        assertEquals(resource(R.color.navigationBarTextDefault), ColorMappers.toTopBarTextColor("").resolve(context))
    }

    @Test
    @Config(qualifiers = "night")
    fun nightThemeOfADarkModeVariantKeepsTheDefaults() {
        // Under night, even the valid #FF0000 is ignored in favour of black.
        assertEquals(resource(R.color.black), PodcastStartPageComponentParams(podcastImageBackgroundColor = "#FF0000").parsedPodcastImageBackgroundColor(context))
        assertEquals(resource(R.color.navigationBarTextDefault), ColorMappers.toTopBarTextColor("#000000").resolve(context))
    }
}
