/*
 * Maps a fixed set of widget kinds to integer codes, and converts between each constant and its
 * code in both directions; getStringValue gives the code as text, which createFromString turns
 * back into the same constant.
 */
package com.dorlebex.sdk.api.general.enums;

import java.io.Serializable;

public enum WidgetType implements Serializable {

	WIDGET_TYPE_NONE(0),WIDGET_TYPE_FEED(1),WIDGET_TYPE_PANEL(2), WIDGET_TYPE_BANNER(3), WIDGET_TYPE_FLEXI_VIEW(4), WIDGET_TYPE_INTERSTITIAL(5), WIDGET_TYPE_VIDEO_UNIT(6)
	, WIDGET_TYPE_INTERSTITIAL_REWARDED(7), WIDGET_TYPE_TOONS_TV(8);

	private final int value;

	private WidgetType(int value)  {
		this.value = value;
	}

	public int getValue() { return value; }

	public String getStringValue() {
		return value + "";
	}

	/**
	 * Any input that is not one of the codes 1 to 8 gives WIDGET_TYPE_NONE. That covers null, text
	 * parseInt rejects such as "abc" or " 5", and out-of-range codes such as "0" or "9". "5" gives
	 * WIDGET_TYPE_INTERSTITIAL. A new constant needs its own case here.
	 */
	public static WidgetType createFromString(String intValue) {
		WidgetType type = WIDGET_TYPE_NONE;
		if(intValue != null)
		{
			try
			{
				switch(Integer.parseInt(intValue)) {
				    case 1: type = WIDGET_TYPE_FEED;
				           break;

                    case 2: type = WIDGET_TYPE_PANEL;
                        break;

				    case 3: type = WIDGET_TYPE_BANNER;
				           break;

				    case 4: type = WIDGET_TYPE_FLEXI_VIEW;
				           break;

				    case 5: type = WIDGET_TYPE_INTERSTITIAL;
				           break;

				    case 6: type = WIDGET_TYPE_VIDEO_UNIT;
				           break;

					case 7: type = WIDGET_TYPE_INTERSTITIAL_REWARDED;
						break;

					case 8: type = WIDGET_TYPE_TOONS_TV;
						break;
				}
			} catch (Exception ex) {

			}
		}
		return type;
	}
}
