/*
 * Fetches the feed URL and streams it through an android.sax element tree of rss, channel and
 * item. An item's start creates a Message, each child's end text sets one field on it, and the
 * item's end appends it, so messages come back in feed order. It opens the network connection
 * itself, so it must run off the Android main thread. Any network or parse error is rethrown
 * unchecked.
 */
package com.braritor.rssfeedreaders;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads an RSS 2.0 feed's items (title, link, description, pubDate) with android.sax.
 */
public class AndroidSaxFeedParser implements FeedParser {

	private String feedUrl;

	public AndroidSaxFeedParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	@Override
	public List<Message> parse() {
		final List<Message> messages = new ArrayList<Message>();
		// A one-slot array lets the anonymous listeners share and replace the item being built,
		// which they could not do with a local variable.
		final Message[] current = new Message[1];
		RootElement root = new RootElement("rss");
		Element item = root.getChild("channel").getChild("item");
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				current[0] = new Message();
			}
		});
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				messages.add(current[0]);
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].setTitle(body);
			}
		});
		item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].setLink(body);
			}
		});
		item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].setDescription(body);
			}
		});
		item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].setDate(body);
			}
		});
		try {
			InputStream in = new URL(feedUrl).openStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// android.sax matches elements by namespace and local name, so the reader must report
			// namespaces.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(root.getContentHandler());
			reader.parse(new InputSource(in));
			in.close();
		} catch (Exception e) {
			// Any failure discards the items already read.
			throw new RuntimeException(e);
		}
		return messages;
	}
}
