package com.wellarix.epubreader;

import android.webkit.JavascriptInterface;

import com.wellarix.epubreader.model.MagazineTOCItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleWebInterface {

	ArticleReaderActivity activity;

	public ArticleWebInterface(ArticleReaderActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void getTopOffset(int offsetHeight,int offsetTop, String documentID) {
	}

	@JavascriptInterface
	public void hideFragmentsDone() {
		// JavaScript bridge calls arrive off the UI thread, so the activity callback is posted to
		// it.
		activity.runOnUiThread(() -> activity.webViewDidLoadHandler());
	}


	@JavascriptInterface
	public void onScroll (int scrollTop, int scrollHeight) {
		// Make sure to do the Sidebar updates on the UI thread
		activity.runOnUiThread(() -> {
			if (activity != null){
				activity.scrollHeight = scrollHeight;
				activity.scrollTop = scrollTop;
				activity.updateTitle();
			}
		});
	}

	@JavascriptInterface
	public void magazineScrollPos (int[] positionArr ) {
		// Make sure to do the Sidebar updates on the UI thread
		activity.runOnUiThread(() -> {
			// Entry x of positionArr is the top of tocItems entry x, so both must be in the same
			// order. Each item ends one pixel before the next starts, e.g. tops 0,400,900 give
			// bottoms 399,899.
			int arrCount = positionArr.length;
			for (int x = 0; x < arrCount; x++) {
				activity.tocItems.get(x).offsetTop = positionArr[x];
				if (x > 0) activity.tocItems.get(x - 1).offsetBottom = positionArr[x] - 1;
			}
			// The first item is pinned to the page top, and the last runs to the full scroll
			// height. An article without sections reports no positions.
			if (arrCount > 0) {
				activity.tocItems.get(0).offsetTop = 0;
				activity.tocItems.get(arrCount - 1).offsetBottom = activity.scrollHeight;
			}
			activity.tableOfContent.createSidebarList();
			activity.updateTitle();
			activity.scrollToSavedPosition();
		});
	}

	@JavascriptInterface
	public void getCurrentPosition(int currentPosition) {
		if (activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}



	@JavascriptInterface
	public void magazineTOC (String tocText) {
		// Make sure to do the Sidebar updates on the UI thread
		activity.runOnUiThread(() -> {
			try {
				JSONArray articles = new JSONArray(tocText);
				StringBuilder body = new StringBuilder();
				for (int x = 0; x < articles.length(); x++) {
					JSONObject articleItem = (JSONObject) articles.get(x);
					String itemId = articleItem.getString("documentId");
					String itemTitle = articleItem.getString("title");
					int itemOrder = articleItem.getInt("order");
					int itemLevel = articleItem.getInt("level");
					activity.tocItems.add(new MagazineTOCItem(itemTitle, itemLevel, itemOrder, itemId));
					// Ids are joined with a trailing comma, e.g. "a,b,". The page answers through
					// magazineScrollPos.
					body.append(itemId).append(",");
				}
				// After tocItems is populated, get location of each item
				activity.addToQueue("getMagazineScrollPos('" + body + "')");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		});
	}
}
