/*
 * Checks that issue infos are ordered by download date, newest first, with never-downloaded issues
 * (null date) ahead of all others. Issues that share a day follow the order in which their main
 * issue lists them as inserts.
 */
package se.synenia.media.reader.screens.mycontent

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.IssueInfo

class MyContentIssueInfoSorterTest {

    private val day1 = DateTime(2024, 5, 1, 0, 0)
    /**
     * Builds an IssueInfo whose inserts are the given uids, each wrapped in an InsertIssue. The
     * second argument 1 is the same for every issue, so it never decides the order.
     */
    private fun issue(uid: String, date: DateTime?, vararg inserts: String) =
        IssueInfo(uid, 1, insertIssues = inserts.map { InsertIssue(it, 1) }, downloadedDate = date)

    @Test
    fun newestDownloadFirstNullsFirstAndSameDayByInsertPosition() {
        val issues = mutableListOf(
            issue("b", day1), issue("old", day1.minusDays(3)), issue("main", day1, "a", "b"),
            issue("a", day1), issue("new", day1.plusDays(1)), issue("none", null),
        )
        val sorted = MyContentIssueInfoSorter.sortIssuesOnDownloadDate(issues)
        // Trace: none has no date, so it leads; new is one day after day1. Then main, a and b
        // share day1 and come in main's insert order a, b, even though b was added first. old,
        // three days earlier, ends the list.
        assertEquals(listOf("none", "new", "main", "a", "b", "old"), sorted.map { it.uid })
    }
}
