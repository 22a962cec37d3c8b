package SelriRex;

import java.util.regex.Pattern;

/**
 * A regular expression with options numbered as .NET's RegexOptions: 1 IgnoreCase, 2 Multiline,
 * 16 Singleline, 32 IgnorePatternWhitespace (4, ExplicitCapture, has no Java counterpart).
 */
public class RegexPattern {
	private final Pattern pattern;

	public RegexPattern(String regex, int options) {
		// Only bits 1, 2, 16 and 32 are read, so 4 and any other bit has no effect.
		int flags = 0;
		if ((options & 1) != 0) flags |= Pattern.CASE_INSENSITIVE;
		if ((options & 2) != 0) flags |= Pattern.MULTILINE;
		if ((options & 16) != 0) flags |= Pattern.DOTALL;
		if ((options & 32) != 0) flags |= Pattern.COMMENTS;
		// Throws PatternSyntaxException when regex is invalid.
		pattern = Pattern.compile(regex, flags);
	}

	public RegexMatcher matcher(String text) {
		return new RegexMatcher(pattern.matcher(text));
	}
}
