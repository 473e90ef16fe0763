/*
 * One kid of the parent's account, as read from a KIDINFO element of the login reply or from the
 * local kids table: id, name, gender, avatar, desktop background and the daily timer limits.
 */
package com.dorlebex.communication.beans.responses.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorlebex.communication.beans.ResponseBean;
import com.dorlebex.ui.infrastructure.BitmapUtils;

import org.xml.sax.Attributes;

public class Kid extends ResponseBean
{
	/** Kinds of image saved for a kid. */
	public enum BackgroundImageType { BACKGROUND }

	private static final String KID_ID = "kidID";
	private static final String KID_NAME = "kidName";
	private static final String KID_GENDER = "kidGender";
	private static final String IS_TIMER = "isTimer";
	private static final String DAILY_TIME_LIMIT = "dailyTimeLimit";
	private static final String DAILY_START_TIME_LIMIT = "dailyStartTimeLimit";
	private static final String DAILY_END_TIME_LIMIT = "dailyEndTimeLimit";
	private static final String KID_AVATAR = "kidAvatar";
	private static final String DESKTOP_BACKGROUND = "desktopBackground";

	private String _id;
	private String _name;
	private String _gender;
	private boolean _isTimer;
	private String _dailyTimeLimit;
	private String _dailyStartTimeLimit;
	private String _dailyEndTimeLimit;
	private String _avatar;
	private String _desktopBackground;
	private boolean _isDeleted;

	public Kid()
	{
	}

	public Kid(String id, String name, String gender, boolean isTimer, String dailyTimeLimit,
			String dailyStartTimeLimit, String dailyEndTimeLimit, String avatar, String desktopBackground)
	{
		_id = id;
		_name = name;
		_gender = gender;
		_isTimer = isTimer;
		_dailyTimeLimit = dailyTimeLimit;
		_dailyStartTimeLimit = dailyStartTimeLimit;
		_dailyEndTimeLimit = dailyEndTimeLimit;
		_avatar = avatar;
		_desktopBackground = desktopBackground;
	}

	/** Reads the KIDINFO attributes; a flag is true unless it is "0", as in Parent. */
	@Override
	public void populate(String inputXML, Attributes attributes)
	{
		_id = attributes.getValue(KID_ID);
		_name = attributes.getValue(KID_NAME);
		_gender = attributes.getValue(KID_GENDER);
		String isTimer = attributes.getValue(IS_TIMER);
		_isTimer = isTimer != null && !isTimer.equals(LoginResponse.XML_BOOLEAN_FALSE_VALUE);
		_dailyTimeLimit = attributes.getValue(DAILY_TIME_LIMIT);
		_dailyStartTimeLimit = attributes.getValue(DAILY_START_TIME_LIMIT);
		_dailyEndTimeLimit = attributes.getValue(DAILY_END_TIME_LIMIT);
		_avatar = attributes.getValue(KID_AVATAR);
		_desktopBackground = attributes.getValue(DESKTOP_BACKGROUND);
	}

	public String getId() { return _id; }

	public String getName() { return _name; }

	public String getGender() { return _gender; }

	public boolean getIsTimer() { return _isTimer; }

	public String getDailyTimeLimit() { return _dailyTimeLimit; }

	public String getDailyStartTimeLimit() { return _dailyStartTimeLimit; }

	public String getDailyEndTimeLimit() { return _dailyEndTimeLimit; }

	public String getAvatar() { return _avatar; }

	public String getDesktopBackground() { return _desktopBackground; }

	/** The avatar image, from the saved copy or else downloaded from its URL; null when neither works. */
	public Drawable getAvatarDrawable(Context context)
	{
		Bitmap avatar = BitmapUtils.getFromFSOrURL(_avatar, "Avatar", _id, context);
		return avatar == null ? null : new BitmapDrawable(context.getResources(), avatar);
	}

	public boolean getIsDeleted() { return _isDeleted; }

	public void setIsDeleted(boolean isDeleted) { _isDeleted = isDeleted; }
}
