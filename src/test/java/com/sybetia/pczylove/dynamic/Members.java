package com.sybetia.pczylove.dynamic;

import static com.sybetia.pczylove.TestServers.as;
import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.model.PhotoBean;
import com.sybetia.pczylove.util.HttpFormData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Members' dynamics, set up over HTTP the way other phones would, and the feed rows that show them. */
final class Members {
	private Members() {
	}

	/** Posts a dynamic for the member; returns its id. */
	static String post(JsonObject m, String content) {
		return as(m, "api/Dynamic/SaveDynamic?", "Content", content).getAsJsonObject("Data").get("DcID").getAsString();
	}

	/** Posts a dynamic with this many photos, uploaded as the app uploads them; returns its id. */
	static String postWithPhotos(JsonObject m, String content, int photos) throws Exception {
		ArrayList<PhotoBean> files = new ArrayList<PhotoBean>();
		for (int i = 0; i < photos; i++) {
			PhotoBean photo = new PhotoBean();
			File f = png(i);
			photo.setFileName(f.getName());
			photo.setFileByte(Files.readAllBytes(f.toPath()));
			files.add(photo);
		}
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("CusID", id(m));
		fields.put("CookCode", cook(m));
		fields.put("Content", content);
		return JsonParser.parseString(HttpFormData.post(files, fields, "api/Dynamic/SaveDynamic?")).getAsJsonObject()
				.getAsJsonObject("Data").get("DcID").getAsString();
	}

	static void like(JsonObject m, String dynamicId) {
		as(m, "api/Dynamic/Like?", "DynamicId", dynamicId);
	}

	static void comment(JsonObject m, String dynamicId, String content) {
		as(m, "api/Dynamic/ReplyDynamic2?", "DynamicId", dynamicId, "content", content, "ReplyCommentID", "0",
				"ReplyNickName", m.get("NickName").getAsString());
	}

	/** What the backend now answers for one dynamic (ResultCode, Message, Data). */
	static JsonObject dynamic(JsonObject viewer, String dynamicId) {
		return as(viewer, "api/Dynamic/GetDynamicById?", "DynamicID", dynamicId);
	}

	static void follow(JsonObject m, JsonObject friend) {
		as(m, "api/Friend/AddFriend?", "toId", id(friend));
	}

	/** A small PNG picture file, different per index. */
	static File png(int i) throws Exception {
		BufferedImage img = new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0xff0000 + i);
		File f = File.createTempFile("photo" + i + "-", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}

	/** The home screen's recommended feed, once it is built and shows this dynamic (row 0 is the banner). */
	static ListView feed(HomeActivity home, String content) {
		ListView feed = home.getSupportFragmentManager().findFragmentByTag("TAB0").getView()
				.findViewById(R.id.lv_dynamic_fragment_find);
		TestServers.waitFor(() -> feed.getAdapter() != null && row(feed, content) > 0);
		return feed;
	}

	/** The feed row showing this dynamic, or -1. */
	static int row(ListView feed, String content) {
		ListAdapter rows = feed.getAdapter();
		for (int i = 1; i < rows.getCount() - 1; i++) {
			if (((Dynamic) rows.getItem(i - 1)).getDyContent().equals(content)) {
				return i;
			}
		}
		return -1;
	}

	/** The list's row at this position as laid out on screen, scrolled to first. */
	static View shown(ListView list, int position) {
		list.setSelection(position);
		TestServers.waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
