/*
 * Maps nine fixed avatar file names to drawable resources bundled with the app. getHeadTm tells
 * whether a name is one of these built-in avatars. getUserHead turns a matching name into a
 * decoded Bitmap through localHead, which indexes the head array.
 */
package com.common.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.smart.gome.R;

public class UserHeadTemplet {
	private static String ANGRY = "angry.png";
	private static String COOL = "cool.png";
	private static String NAUGHTY = "naughty.png";
	private static String SHY = "shy.png";
	private static String LOVELY = "lovely.png";
	private static String COLOR = "color.png";
	private static String MOVE = "move.png";
	private static String GLAD = "glad.png";
	private static String SAD = "sad.png";

	/**
	 * Order matters here: getUserHead passes fixed indices 0 to 8, so entry i must be the drawable
	 * for the i-th name declared above (for example, "naughty.png" uses index 2).
	 */
	private static int head[] = { R.drawable.angry, R.drawable.cool, R.drawable.naughty, R.drawable.shy,
			R.drawable.lovely, R.drawable.color, R.drawable.move, R.drawable.glad, R.drawable.sad };

	/**
	 * Matching is exact and case-sensitive, and a null argument throws NullPointerException
	 * instead of returning false.
	 */
	public static boolean getHeadTm(String userHead) {
		if ((userHead.equals(ANGRY)) || (userHead.equals(COOL))
				|| (userHead.equals(NAUGHTY)) || (userHead.equals(SHY))
				|| (userHead.equals(LOVELY)) || (userHead.equals(COLOR))
				|| (userHead.equals(MOVE)) || (userHead.equals(GLAD))
				|| (userHead.equals(SAD))) {
			return true;
		}

		return false;
	}

	public static Bitmap getUserHead(String imagepath, Context context) {

		if (imagepath.equals(ANGRY)) {
			return localHead(context, 0);
		} else if (imagepath.equals(COOL)) {
			return localHead(context, 1);
		} else if (imagepath.equals(NAUGHTY)) {
			return localHead(context, 2);
		} else if (imagepath.equals(SHY)) {
			return localHead(context, 3);
		} else if (imagepath.equals(LOVELY)) {
			return localHead(context, 4);
		} else if (imagepath.equals(COLOR)) {
			return localHead(context, 5);
		} else if (imagepath.equals(MOVE)) {
			return localHead(context, 6);
		} else if (imagepath.equals(GLAD)) {
			return localHead(context, 7);
		} else if (imagepath.equals(SAD)) {
			return localHead(context, 8);
		}

		// Any name outside the nine yields null, so callers must cope with a missing bitmap.
		return null;
	}

	private static Bitmap localHead(Context context, int i) {
		// Each call decodes a fresh Bitmap from resources, with no caching between calls.
		return BitmapFactory.decodeResource(context.getResources(), head[i]);
	}

}
