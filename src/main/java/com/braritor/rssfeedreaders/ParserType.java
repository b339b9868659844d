/*
 * Lists the feed parser kinds that the parser factory accepts.
 */
package com.braritor.rssfeedreaders;

public enum ParserType {
	ANDROID_SAX
}
