package SelriRex;

import java.util.regex.Matcher;

/**
 * The matches of a RegexPattern in a text.
 */
public class RegexMatcher {
	private final Matcher matcher;

	RegexMatcher(Matcher matcher) {
		this.matcher = matcher;
	}

	public boolean find() {
		return matcher.find();
	}

	public String group(int group) {
		// Group 0 is the whole match. Matcher throws IllegalStateException if no find has
		// succeeded.
		return matcher.group(group);
	}
}
