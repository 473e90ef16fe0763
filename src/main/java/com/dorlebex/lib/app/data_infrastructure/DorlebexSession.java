/*
 * Holds the state of one session: the parent's account data, the active kid's data and ID, three
 * mode flags, and a scratch list of desktop items. It can be sent as an Android Parcelable, but
 * the parcel carries only the parent and kid fields. The active kid ID, the flags and the desktop
 * items are not written, so a session rebuilt from a parcel starts with them unset. setKidData
 * keeps the active kid ID in step with the kid data.
 */
package com.dorlebex.lib.app.data_infrastructure;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DorlebexSession implements Parcelable {
    private final String TAG = DorlebexSession.class.getSimpleName();

    /**
     * This list is created once and never replaced. setTempDesktopItems copies into it, and
     * getTempDesktopItems hands out this same instance, so callers see later changes.
     */
    private ArrayList<AppData> mDesktopItems = new ArrayList<AppData>();

    /**
     * Byte encoding for booleans in the parcel; on reading, any byte other than FALSE counts as
     * true.
     */
    private static final byte TRUE = (byte) 1;
    private static final byte FALSE = (byte) 0;

    public static final Parcelable.Creator<DorlebexSession> CREATOR = new Parcelable.Creator<DorlebexSession>() {

        @Override
        public DorlebexSession createFromParcel(Parcel source) {
            return new DorlebexSession(source);
        }

        @Override
        public DorlebexSession[] newArray(int size) {

            return new DorlebexSession[size];
        }
    };
    private ParentData mParentData;
    private KidData mKidData;
    private String mActiveKidID;
    private boolean mIsValidateUserRequired, mIsBlockModeActivated, mIsLockModeActivated;

    public DorlebexSession() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later value. New parent and kid objects are always
     * built here.
     */
    public DorlebexSession(Parcel in) {

        mParentData = new ParentData();
        mParentData.setParentID(in.readString());
        mParentData.setEmail(in.readString());
        mParentData.setPassword(in.readString());
        mParentData.setLanguage(in.readString());
        mParentData.setIsSwapKidsRequirePassword(in.readByte() != FALSE);
        mParentData.setIsGuest(in.readByte() != FALSE);
        mParentData.setRegistrationStatus(ParentData.REGISTRATION_STATUS.convertValueToObject(in.readInt()));
        mParentData.setIsCanShowPromoted(in.readByte() != FALSE);

        mKidData = new KidData();
        mKidData.setKidID(in.readString());
        mKidData.setKidBirthDate(in.readString());
        mKidData.setKidName(in.readString());
        mKidData.setKidGender(KidData.KID_GENDER
                .createFromString(in.readString()));
        mKidData.setCoinsBalance(in.readInt());
    }

    /**
     * Sets only the active kid ID; the parent and kid data stay null until they are set.
     */
    public DorlebexSession(String activeKidID) {
        mActiveKidID = activeKidID;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mParentData.getParentID());
        dest.writeString(mParentData.getEmail());
        dest.writeString(mParentData.getPassword());
        dest.writeString(mParentData.getLanguage());
        dest.writeByte(mParentData.getIsSwapKidsRequirePassword() ? TRUE : FALSE);
        dest.writeByte(mParentData.getIsGuest() ? TRUE : FALSE);
        dest.writeInt(mParentData.getRegistrationStatus().getValue());
        dest.writeByte(mParentData.getIsCanShowPromoted() ? TRUE : FALSE);

        dest.writeString(mKidData.getKidID());
        dest.writeString(mKidData.getKidBirthDate());
        dest.writeString(mKidData.getKidName());
        // Gender is written as its string value and read back through createFromString;
        // registration status travels as an int.
        dest.writeString(mKidData.getKidGender().getValue());
        dest.writeInt(mKidData.getCoinsBalance());
    }

    public void setIsBlockModeActivated(boolean isBlockModeActivated) {
        mIsBlockModeActivated = isBlockModeActivated;
    }

    public void setIsLockModeActivated(boolean isLockModeActivated) {
        mIsLockModeActivated = isLockModeActivated;
    }

    public boolean getIsBlockModeActivated() {
        return mIsBlockModeActivated;
    }

    public boolean getIsLockModeActivated() {
        return mIsLockModeActivated;
    }

    public void setIsValidateUserRequired(boolean isValidateUserRequired) {
        mIsValidateUserRequired = isValidateUserRequired;
    }

    public boolean getIsValidateUserRequired() {
        return mIsValidateUserRequired;
    }

    public KidData getKidData() {
        return mKidData;
    }

    public void setParentData(ParentData parentData) {
        mParentData = parentData;
    }

    /**
     * Passing null clears the active kid ID. Otherwise the ID is copied from the kid at this
     * moment, so later changes to the kid's ID are not reflected here.
     */
    public void setKidData(KidData kidData) {
        mKidData = kidData;

        if (mKidData == null) {
            mActiveKidID = null;
        } else {
            mActiveKidID = mKidData.getKidID();
        }
    }

    public ParentData getParentData() {
        return mParentData;
    }

    public String getActiveKidID() {
        return mActiveKidID;
    }

    public void clearTempDesktopItems() {
        mDesktopItems.clear();
    }

    public ArrayList<AppData> getTempDesktopItems() {
        return mDesktopItems;
    }

    /**
     * Replaces the contents rather than the list. Passing the list returned by getTempDesktopItems
     * empties it, because that list is cleared before the copy.
     */
    public void setTempDesktopItems(ArrayList<AppData> desktopItems) {
        mDesktopItems.clear();
        mDesktopItems.addAll(desktopItems);
    }
}
