package com.smart.gome.youku.view;

import android.os.Message;

/**
 * Wi-Fi channel picker of one band (24 for 2.4G, 5 for 5G). The first entry is "automatic"
 * (channel 0), the others are channel numbers. It is given the current channel and sends the
 * chosen one with what = channel and arg1 = band.
 */
public class ChannelListView extends BottomView {
	private final int band;

	public ChannelListView(int band) {
		this.band = band;
	}

	@Override
	protected int positionOf(String[] items, int channel) {
		if (channel == 0) {
			return 0;
		}
		for (int i = 1; i < items.length; i++) {
			if (items[i].equals(String.valueOf(channel))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected Message choiceMessage(String[] items, int position) {
		Message msg = new Message();
		msg.what = position == 0 ? 0 : Integer.parseInt(items[position]);
		msg.arg1 = band;
		return msg;
	}
}
