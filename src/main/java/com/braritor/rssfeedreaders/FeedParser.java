/*
 * Declares one call, parse, that reads a feed into a list of messages.
 */
package com.braritor.rssfeedreaders;

import java.util.List;

public interface FeedParser {
	List<Message> parse();
}
