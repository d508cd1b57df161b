/*
 * Converts stickers between the Sticker model and database rows: toContentValues builds the column
 * values for a write, and parseCursor rebuilds a Sticker from the row the cursor points at.
 * Keywords travel as a JSON string array through the injected Gson instance, and booleans are
 * written as column values and read back by comparing with 1.
 */
package com.zalvono.dschat.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dschat.data.model.Sticker;

import javax.inject.Inject;

public class StickerHelper {

	private Gson mGson;

	@Inject
	StickerHelper(Gson gson) {
		mGson = gson;
	}

	ContentValues toContentValues(Sticker s, boolean isEmojiOneSticker) {
		ContentValues values = new ContentValues();
		values.put("category_id", s.categoryId());
		values.put("is_emoji", s.isEmoji());
		values.put("category_name", s.categoryName());
		// Keywords are stored as one JSON text column, which parseCursor reads back as a String
		// array.
		values.put("keywords", mGson.toJson(s.keywords()));
		values.put("name", s.name());
		values.put("sticker_id", s.stickerId());
		values.put("support_skin", s.supportSkin());
		// Zero position and zero recent are left out of the values, so an update through them
		// keeps the stored column instead of writing zero.
		if (s.position() != 0) {
			values.put("position", s.position());
		}
		if (s.recent() != 0) {
			values.put("recent", s.recent());
		}
		// This flag comes from the caller, not from the sticker, and parseCursor does not read it
		// back.
		values.put("is_emoji_one", isEmojiOneSticker);
		return values;
	}

	/**
	 * Reads only the current row; the caller has to move the cursor to it first.
	 */
	Sticker parseCursor(Cursor cursor) {
		int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
		boolean isEmoji = cursor.getInt(cursor.getColumnIndex("is_emoji")) == 1;
		String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int stickerId = cursor.getInt(cursor.getColumnIndex("sticker_id"));
		boolean supportSkin = cursor.getInt(cursor.getColumnIndex("support_skin")) == 1;
		int position = cursor.getInt(cursor.getColumnIndex("position"));
		long recent = cursor.getLong(cursor.getColumnIndex("recent"));

		Sticker.Builder builder = new Sticker.Builder()
				.categoryId(categoryId)
				.isEmoji(isEmoji)
				.categoryName(categoryName)
				.name(name)
				.stickerId(stickerId)
				.supportSkin(supportSkin)
				.position(position)
				.recent(recent);
		String keywordsJson = cursor.getString(cursor.getColumnIndex("keywords"));
		// A null keywords column leaves the builder's keywords unset instead of calling Gson.
		if (keywordsJson != null) {
			String[] keywords = mGson.fromJson(keywordsJson, new TypeToken<String[]>() {
			}.getType());
			builder.keywords(keywords);
		}
		return builder.build();
	}

}
