/*
 * Turns raw chat text into a Spannable by finding links, hashtags, user mention tokens, phone
 * numbers, @channel/@here and :name: emoji codes, and attaching spans to them. parseNormal runs
 * the passes in a fixed order on one SpannableStringBuilder. Titled links and user mentions
 * rewrite the text, so every later pass sees the rewritten text and its offsets. Passes that
 * rewrite text first collect their matches and then apply them from last to first, which keeps the
 * offsets of earlier matches valid. The injected DatabaseHelper supplies user and sticker lookups
 * and is also handed to each link span.
 */
package com.zalvono.dschat.data.local;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.PhoneUtil;
import com.zalvono.dschat.widget.AtMentionSpan;
import com.zalvono.dschat.widget.HashtagSpan;
import com.zalvono.dschat.widget.MentionSpan;
import com.zalvono.dschat.widget.PhoneNumberSpan;
import com.zalvono.dschat.widget.StickerSpan;
import com.zalvono.dschat.widget.SyURLSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class SpannableParser {

	private final DatabaseHelper mDatabaseHelper;

	@Inject
	public SpannableParser(DatabaseHelper databaseHelper) {
		mDatabaseHelper = databaseHelper;
	}

	/**
	 * Parse Message
	 * <p>
	 * 1. Titled URLs and URLs
	 * 2. Hashtags and user mentions (unless skipped)
	 * 3. Phone numbers
	 * 4. At-mentions
	 * 5. Emoji
	 *
	 * @param text The text to parse content
	 * @return Parsed message
	 */
	public Spannable parseNormal(String text) {
		return parseNormal(text, false, true);
	}

	public Spannable parseNormal(String text, boolean skipTag) {
		return parseNormal(text, skipTag, true);
	}

	public Spannable parseNormal(String text, boolean skipTag, boolean enablePreview) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		parseTitleURL(spannableStringBuilder, enablePreview);
		parseURL(spannableStringBuilder, enablePreview);
		if (!skipTag) {
			parseHashtag(spannableStringBuilder);
			parseMention(spannableStringBuilder);
		}
		parsePhoneNumber(spannableStringBuilder);
		parseAtMention(spannableStringBuilder);
		parseEmoji(spannableStringBuilder);
		return spannableStringBuilder;
	}

	private void parseTitleURL(SpannableStringBuilder spannable, boolean enablePreview) {
		// Matches <url|title>: the URL part ends on a character other than ?, :, comma, period or
		// semicolon, followed by a pipe and the shortest title up to the first >.
		String titleUrlPatternStr = "<(https?|line)://[-a-zA-Z0-9+&@#/%?=~_!:,.;\\u0080-\\u9fff\\u005B\\u005D]*[-a-zA-Z0-9+&@#/%=~_!\\u0080-\\u9fff\\u005B\\u005D]\\|.+?>";
		Pattern titleUrlPattern = Pattern.compile(titleUrlPatternStr);

		String urlPatternStr = "(https?|line)://[-a-zA-Z0-9+&@#/%?=~_!:,.;\\u0080-\\u9fff\\u005B\\u005D]*[-a-zA-Z0-9+&@#/%=~_!\\u0080-\\u9fff\\u005B\\u005D]";
		Pattern urlPattern = Pattern.compile(urlPatternStr);
		Matcher titleUrlMacher = titleUrlPattern.matcher(spannable);

		List<TitleUrl> titleUrlS = new ArrayList<>();
		while (titleUrlMacher.find()) {
			int start = titleUrlMacher.start();
			int end = titleUrlMacher.end();
			String title_url = titleUrlMacher.group();

			// The bare URL pattern is run again inside the match to split it; its first find
			// begins just after the leading <.
			Matcher urlMacher = urlPattern.matcher(title_url);
			if (urlMacher.find()) {
				int index = urlMacher.end();
				String url = urlMacher.group();
				String title = title_url.substring(index + 1, title_url.length() - 1);
				// Inserting at index 0 reverses the list, so the loop below replaces the last
				// match first and the stored offsets of earlier matches stay correct after each
				// length change.
				titleUrlS.add(0, new TitleUrl(start, end, title, url));
			}
		}

		for (TitleUrl titleUrl : titleUrlS) {
			spannable.replace(titleUrl.start, titleUrl.end, titleUrl.title);
			// The span covers only the title, because the text between start and end now holds the
			// title instead of the bracket syntax.
			int end = titleUrl.start + titleUrl.title.length();
			spannable.setSpan(new SyURLSpan(titleUrl.url, enablePreview, mDatabaseHelper), titleUrl.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Holds one titled-link match: its offsets in the text before replacement, the title to show
	 * and the URL for the span.
	 */
	private static class TitleUrl {

		public int start = 0;
		public int end = 0;
		public String title = "";
		public String url = "";

		TitleUrl(int start, int end, String title, String url) {
			this.start = start;
			this.end = end;
			this.title = title;
			this.url = url;
		}
	}

	private void parseURL(SpannableStringBuilder spannable, boolean enablePreview) {
		String pattern_urls = "(https?|line)://[-a-zA-Z0-9+&@#/%?=~_!:,.;\\u0080-\\u9fff\\u005B\\u005D]*[-a-zA-Z0-9+&@#/%=~_!\\u0080-\\u9fff\\u005B\\u005D]";
		Pattern pattern = Pattern.compile(pattern_urls);
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			String url = matcher.group();
			// Adding a span does not change the text, so the matcher can keep scanning the same
			// builder.
			spannable.setSpan(new SyURLSpan(url, enablePreview, mDatabaseHelper), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void parseHashtag(SpannableStringBuilder spannableStringBuilder) {
		// A tag must start the text or follow whitespace, and the lookahead rejects a # followed
		// by punctuation such as another #, @ or a bracket. In the whitespace case the match, and
		// so the span, includes that leading whitespace character.
		String pattern_hashtag = "^(#(?![~!@\\{\\}<>`\\|?#$%\\^&*\\(\\)\\+\\\\\\[\\]'\":;,/=]+)\\S+)|\\s(#(?![~!@\\{\\}<>`\\|?#$%\\^&*\\(\\)\\+\\\\\\[\\]'\":;,/=]+)\\S+)";
		Pattern hashtagPattern = Pattern.compile(pattern_hashtag);
		Matcher hastagMatcher = hashtagPattern.matcher(spannableStringBuilder);

		while (hastagMatcher.find()) {
			int start = hastagMatcher.start();
			int end = hastagMatcher.end();
			// Group 1 holds the tag when it starts the text, group 2 when it follows whitespace;
			// either way the tag text includes the #.
			String hashtag = hastagMatcher.group(1);
			if (hashtag == null) {
				hashtag = hastagMatcher.group(2);
			}
			// The limit counts the #, so at most 32 characters may follow it; longer tags get no
			// span. Example: "hi #foo" matches " #foo" at 2..7, the tag "#foo" has length 4 and
			// the span covers 2..7.
			if (hashtag.length() <= 33) {
				spannableStringBuilder.setSpan(new HashtagSpan(hashtag), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private void parsePhoneNumber(SpannableStringBuilder spannableStringBuilder) {
		// Number detection and the region come from PhoneUtil; a null result means there is
		// nothing to mark.
		Iterable<PhoneNumberMatch> phoneNumberMatches = PhoneUtil.findNumbers(spannableStringBuilder, PhoneUtil.getRegionCode());
		if (phoneNumberMatches == null) {
			return;
		}
		for (PhoneNumberMatch phoneNumberMatch : phoneNumberMatches) {
			int start = phoneNumberMatch.start();
			int end = phoneNumberMatch.end();
			String phoneNumber = phoneNumberMatch.rawString();
			// rawString is the number exactly as it appears in the text.
			spannableStringBuilder.setSpan(new PhoneNumberSpan(phoneNumber), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void parseMention(SpannableStringBuilder spannableStringBuilder) {
		// Matches tokens such as @u:42, whose digits are the user id looked up below.
		String mentionPatternStr = "@u:(\\d+)";
		Pattern mentionPattern = Pattern.compile(mentionPatternStr);
		Matcher mentionMatcher = mentionPattern.matcher(spannableStringBuilder);

		List<Mention> mentions = new ArrayList<>();
		while (mentionMatcher.find()) {
			try {
				int start = mentionMatcher.start();
				int end = mentionMatcher.end();
				int userId = Integer.parseInt(mentionMatcher.group(1));
				// Reversed order again, since replacing a token with a name changes the length of
				// the text after it.
				mentions.add(0, new Mention(start, end, userId));
			} catch (NumberFormatException e) {
				// ids that do not fit in an int are skipped
			}
		}

		for (Mention mention : mentions) {
			int start = mention.start;
			int end = mention.end;
			int userId = mention.userId;

			// A user missing from the database leaves the raw token in the text, with no span.
			User user = mDatabaseHelper.getUser(userId);
			if (user != null) {
				String text = "";
				// Humans are shown by username and bots by nickname.
				switch (user.type()) {
					case "human":
						text = "@" + user.username();
						break;
					case "bot":
						text = "@" + user.nickname();
						break;
					default:
						break;
				}
				// Example: in "hi @u:42" the token spans 3..8; if user 42 is human with username
				// "abc", the text becomes "@abc", end is 3 + 4 = 7 and the span covers 3..7.
				end = start + text.length();
				spannableStringBuilder.replace(start, mention.end, text);
				spannableStringBuilder.setSpan(new MentionSpan(text, userId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Holds one matched token's offsets at match time and the parsed user id.
	 */
	private static class Mention {

		public int start = 0;
		public int end = 0;
		public int userId = 0;

		Mention(int start, int end, int userId) {
			this.start = start;
			this.end = end;
			this.userId = userId;
		}
	}

	private void parseAtMention(SpannableStringBuilder spannableStringBuilder) {
		// Only @channel and @here are matched, at the start of the text or after whitespace; as
		// with hashtags, the whitespace case puts that character inside the span.
		String atMentionPatternStr = "^(@channel|@here)|\\s(@channel|@here)";
		Pattern mentionPattern = Pattern.compile(atMentionPatternStr);
		Matcher mentionMatcher = mentionPattern.matcher(spannableStringBuilder);

		List<AtMention> mentions = new ArrayList<>();
		while (mentionMatcher.find()) {
			int start = mentionMatcher.start();
			int end = mentionMatcher.end();
			// Group 1 is set for a match at the start of the text, group 2 otherwise.
			String name = mentionMatcher.group(1);
			if (name == null) {
				name = mentionMatcher.group(2);
			}
			// These spans leave the text unchanged, so their offsets hold in any order.
			mentions.add(0, new AtMention(start, end, name));
		}

		for (AtMention atMention : mentions) {
			int start = atMention.start;
			int end = atMention.end;
			String name = atMention.name;
			spannableStringBuilder.setSpan(new AtMentionSpan(name), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static class AtMention {

		public int start = 0;
		public int end = 0;
		public String name = "";

		AtMention(int start, int end, String name) {
			this.start = start;
			this.end = end;
			this.name = name;
		}
	}

	private void parseEmoji(SpannableStringBuilder spannableStringBuilder) {
		// Matches codes such as :smile:, made of letters, digits and underscores between two
		// colons.
		String pattern_emoji = ":([a-zA-Z0-9_]+):";
		Pattern emojiPattern = Pattern.compile(pattern_emoji);
		Matcher emojiMatcher = emojiPattern.matcher(spannableStringBuilder);

		List<StickerValue> stickers = new ArrayList<>();
		while (emojiMatcher.find()) {
			int start = emojiMatcher.start();
			int end = emojiMatcher.end();
			// group(0) is the whole code with its colons and goes to the span; group(1) is the
			// bare name used for the lookup.
			String value = emojiMatcher.group(0);
			String name = emojiMatcher.group(1);
			stickers.add(0, new StickerValue(start, end, value, name));
		}

		for (StickerValue sticker : stickers) {
			int start = sticker.start;
			int end = sticker.end;
			String value = sticker.value;
			String name = sticker.name;
			// Only names that the sticker table knows and marks as emoji get a span; others remain
			// plain text, and this pass never changes the text.
			Sticker stickerByName = mDatabaseHelper.getStickerByName(name);
			if (stickerByName != null && stickerByName.isEmoji()) {
				spannableStringBuilder.setSpan(new StickerSpan(value), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static class StickerValue {

		public int start = 0;
		public int end = 0;
		public String value = "";
		public String name = "";

		StickerValue(int start, int end, String value, String name) {
			this.start = start;
			this.end = end;
			this.value = value;
			this.name = name;
		}
	}
}
