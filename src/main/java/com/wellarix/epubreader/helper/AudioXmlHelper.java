/*
 * SAX handler that turns an audio index XML into a list of AudioItem objects plus one AudioTypes
 * record of per-speed directories. startElement opens an item or audioTypes, reads timing
 * attributes and sets previousNode. characters gathers text, and endElement stores it on the
 * current item and appends finished items to itemsList. All three callbacks write the shared item
 * and previousNode fields, so the handler relies on receiving elements in document order from a
 * single parse. Afterwards, getItemsList returns either the full list or a story list filtered
 * lazily from it.
 */
package com.wellarix.epubreader.helper;

import com.wellarix.epubreader.model.AudioItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AudioXmlHelper extends DefaultHandler
{
	/**
	 * The last audioTypes or audio element opened; it decides whether normal, slower and street
	 * elements describe directories or per-item files.
	 */
	private String previousNode;
	/**
	 * Stops characters from appending text that arrives after an end tag; currentValue is reset at
	 * every start tag, so only text after the latest start tag is kept.
	 */
	private Boolean currentElement = false;
	private String currentValue = "";
	private AudioItem item = null;
	private ArrayList<AudioItem> itemsList = new ArrayList<>();
	private ArrayList<AudioItem> storyItemsList = new ArrayList<>();

	public AudioTypes audioType;

	public ArrayList<AudioItem> getItemsList(boolean storyMode) {
		if(storyMode) {
			return getStoryItemsList();
		}
		else {
			return itemsList;
		}
	}

	/**
	 * Filters once and caches the result. The cache is reused only when non-empty, so if no item
	 * has storyMode or skip set, the scan repeats on every call.
	 */
	private ArrayList<AudioItem> getStoryItemsList() {
		if(storyItemsList.size() == 0) {
			for (int i = 0; i < itemsList.size(); i++) {
				AudioItem item = itemsList.get(i);
				// Items marked skip are kept alongside story items.
				if(item.storyMode || item.skip) {
					storyItemsList.add(item);
				}
			}
		}
		return storyItemsList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		currentElement = true;
		currentValue = "";

		switch (localName){
			case "normal":
				if (this.previousNode.equals("audioTypes")) {
					audioType.setNormal(attributes.getValue("dir"));
				}
				else if (attributes.getLength() == 2){
					item.setStartTime(attributes.getValue("start"));
					item.setEndTime(attributes.getValue("end"));
				}
				break;

			case "slower":
				if(this.previousNode.equals("audioTypes")){
					audioType.setSlower(attributes.getValue("dir"));
				}
				else if (attributes.getLength() == 2){
					item.setSlowStartTime(attributes.getValue("start"));
					item.setSlowEndTime(attributes.getValue("end"));
				}
				break;
			case "street":
				if (this.previousNode.equals("audioTypes")){
					audioType.setStreet(attributes.getValue("dir"));
				} else if (attributes.getLength() == 2){
					item.setStreetStartTime(attributes.getValue("start"));
					item.setStreetEndTime(attributes.getValue("end"));
				}
				break;
			case "item":
				item = new AudioItem();
				// parseInt throws NumberFormatException when id is missing or not numeric, which
				// ends the parse.
				item.setId(Integer.parseInt(attributes.getValue("id")));

				String skip = attributes.getValue("skip");
				String story = attributes.getValue("story");

				// An absent attribute leaves the AudioItem default, and any value other than
				// "true" sets false.
				if (skip != null) {
					item.skip = skip.equals("true");
				}
				if (story != null) {
					item.storyMode = story.equals("true");
				}

				break;
			case "audioTypes":
				audioType = new AudioTypes();
				break;

			case "audio":
				if (attributes.getLength() == 2){
					item.setStartTime(attributes.getValue("start"));
					item.setEndTime(attributes.getValue("end"));
				}
				break;
		}

		// Only these two element names update previousNode, so a normal, slower or street element
		// inside audio still sees "audio" after its siblings.
		if(localName.equals("audioTypes") || localName.equals("audio")){
			this.previousNode = localName;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		currentElement = false;

		if (localName.equalsIgnoreCase("title"))
			item.setTitle(currentValue);
		else if (localName.equalsIgnoreCase("audio")) {
			if (currentValue.contains("mp3")) {
				item.hasAudio = true;
			}
			// replaceAll treats the line separator as a regex; for "\n" or "\r\n" this removes
			// those line breaks from the file name.
			String audioName = currentValue.replaceAll( System.getProperty("line.separator")
					, "" );
			item.setAudioName(audioName);
		} else if (localName.equalsIgnoreCase("alternative_title"))
			item.setAlternativeTitle(currentValue);
		else if (localName.equalsIgnoreCase("story_mode_title"))
			item.setStoryModeTitle(currentValue);
		else if (localName.equalsIgnoreCase("normal_mode_title"))
		item.setNormalModeTitle(currentValue);
		else if (localName.equalsIgnoreCase("story"))
			item.setAlternativeTitle(currentValue);
		else if (localName.equalsIgnoreCase("item"))
			itemsList.add(item);
		else if (localName.equalsIgnoreCase("street")) {
			// Per-speed file names are recorded only inside an audio element, and any one of them
			// marks the item as speed-enabled.
			if(previousNode.equals("audio")) {
				if (currentValue.contains("mp3")) {
					item.hasAudio = true;
				}
				String audioName = currentValue.replaceAll(System.getProperty("line.separator")
						, "");
				item.setStreetAudioName(audioName);
				item.speedEnabled = true;
			}
		}
		else if (localName.equalsIgnoreCase("slower")) {
			if(previousNode.equals("audio")) {
				if (currentValue.contains("mp3")) {
					item.hasAudio = true;
				}
				String audioName = currentValue.replaceAll(System.getProperty("line.separator")
						, "");
				item.setSlowAudioName(audioName);
				item.speedEnabled = true;
			}
		}
		else if (localName.equalsIgnoreCase("normal")) {
			if(previousNode.equals("audio")) {
				if (currentValue.contains("mp3")) {
					item.hasAudio = true;
				}
				String audioName = currentValue.replaceAll(System.getProperty("line.separator")
						, "");
				item.setNormalAudioName(audioName);
				item.speedEnabled = true;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may deliver an element's text in several chunks, so chunks are joined rather than
		// replaced.
		if(currentElement)
			currentValue = currentValue + new String(ch, start, length);
	}

	/**
	 * Holds the directory attribute for each speed, filled while the parser is inside audioTypes.
	 */
	public class AudioTypes {
		String street;
		String slower;
		public String normal;

		public String getStreet() {
			return street;
		}

		void setStreet(String street) {
			this.street = street;
		}

		public String getSlower() {
			return slower;
		}

		void setSlower(String slower) {
			this.slower = slower;
		}

		public String getNormal() {
			return normal;
		}

		public void setNormal(String normal) {
			this.normal = normal;
		}
	}
}
