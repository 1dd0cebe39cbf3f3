package se.synenia.media.reader.screens.mycontent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import se.synenia.media.reader.utils.ArrayUtils;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.IssueInfo;

class MyContentIssueInfoSorter {

	private MyContentIssueInfoSorter() {
		// Utility class
	}

	/**
	 * Create map of insert issue identifiers grouped on downloaded date.
	 *
	 * @param issues All issues
	 * @return Map<date downloaded, List of insert identifiers>
	 */
	private static Map<DateTime, List<IssueIdentifier>> mapInsertIssues(List<IssueInfo> issues) {
		// Keyed by download date; when several issues share a date, the last one with inserts
		// replaces the earlier entry.
		Map<DateTime, List<IssueIdentifier>> insertMap = new HashMap<>();

		for (IssueInfo issue : issues) {
			List<IssueInfo> inserts = issue.getInsertIssues();
			if (inserts != null && !inserts.isEmpty()) {
				insertMap.put(issue.getDownloadedDate(), ArrayUtils.convert(inserts, IssueInfo::getIdentifier));
			}
		}

		return insertMap;
	}

	/**
	 * Sort all IssueInfos on download date, starting with the most recent, newest.
	 * Issues downloaded at the same date are sorted with regards to their
	 * insert positions amongst the issues downloaded at that date.
	 *
	 * @param issues To be sorted
	 * @return Sorted list
	 */
	public static List<IssueInfo> sortIssuesOnDownloadDate(List<IssueInfo> issues) {
		Map<DateTime, List<IssueIdentifier>> insertMap = mapInsertIssues(issues);

		// Sorts the given list in place, newest download date first, and returns that same list;
		// null issues and null dates come first.
		issues.sort(((o1, o2) -> {
			if (o1 == o2) {
				return 0;
			}
			else if (o1 == null) {
				return -1;
			}
			else if (o2 == null) {
				return 1;
			}

			DateTime dateIssue1 = o1.getDownloadedDate();
			DateTime dateIssue2 = o2.getDownloadedDate();

			if (dateIssue1 == null) {
				return dateIssue2 == null ? 0 : -1;
			}
			else if (dateIssue2 == null) {
				return 1;
			}
			else if (dateIssue1.equals(dateIssue2)) {
				List<IssueIdentifier> inserts = insertMap.get(dateIssue1);
				if (inserts == null) {
					inserts = Collections.emptyList();
				}
				// indexOf gives -1 for identifiers not in the list, so such issues sort before
				// listed inserts; positions 0 and 2 give -2, keeping the first ahead.
				int insertPosition1 = inserts.indexOf(o1.getIdentifier());
				int insertPosition2 = inserts.indexOf(o2.getIdentifier());

				return insertPosition1 - insertPosition2;
			}

			return -dateIssue1.compareTo(dateIssue2);
		}));
		return issues;
	}
}
