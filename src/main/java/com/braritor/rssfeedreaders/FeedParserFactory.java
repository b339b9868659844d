package com.braritor.rssfeedreaders;

public class FeedParserFactory {

	/** The feed that the next parser reads. */
	public static String feedUrl;

	public static FeedParser getParser(ParserType type) {
		return new AndroidSaxFeedParser(feedUrl);
	}
}
