// Stand-in for com.eaio.stringsearch.BNDMWildcards of the eaio StringSearch library (not served by any
// registry): a BNDM (backward nondeterministic DAWG matching) search in which '?' in the pattern
// matches any one character. processString prepares the pattern, searchString gives the index of the
// first match in the text, or -1.
package com.eaio.stringsearch;

import java.util.HashMap;
import java.util.Map;

public class BNDMWildcards {

	private static final char WILDCARD = '?';

	/** The prepared pattern: a bit mask per pattern character, and the mask of wildcard positions. */
	private static final class Processed {
		final Map<Character, Long> masks = new HashMap<>();
		long wildcards;
	}

	public Object processString(String pattern) {
		Processed processed = new Processed();
		int m = pattern.length();
		if (m > 63) {
			return processed; // too long for the bit masks: searchString compares directly
		}
		for (int i = 0; i < m; i++) {
			long bit = 1L << (m - 1 - i);
			char c = pattern.charAt(i);
			if (c == WILDCARD) {
				processed.wildcards |= bit;
			} else {
				Long mask = processed.masks.get(c);
				processed.masks.put(c, mask == null ? bit : mask | bit);
			}
		}
		return processed;
	}

	public int searchString(String text, String pattern, Object processed) {
		int n = text.length();
		int m = pattern.length();
		if (m == 0) {
			return 0;
		}
		if (m > 63) {
			for (int pos = 0; pos <= n - m; pos++) {
				int j = 0;
				while (j < m && (pattern.charAt(j) == WILDCARD || pattern.charAt(j) == text.charAt(pos + j))) {
					j++;
				}
				if (j == m) {
					return pos;
				}
			}
			return -1;
		}
		Processed p = (Processed) processed;
		long all = (1L << m) - 1;
		long high = 1L << (m - 1);
		int pos = 0;
		while (pos <= n - m) {
			int j = m;
			int last = m;
			long d = all;
			while (d != 0) {
				Long mask = p.masks.get(text.charAt(pos + j - 1));
				d &= (mask == null ? 0L : mask) | p.wildcards;
				j--;
				if ((d & high) != 0) {
					if (j > 0) {
						last = j;
					} else {
						return pos;
					}
				}
				d = (d << 1) & all;
			}
			pos += last;
		}
		return -1;
	}
}
