/*
 * Describes a found device by channel, name and identifier, and can travel through an Android
 * Parcel. writeToParcel writes the channel as a Serializable followed by the two strings, and
 * CREATOR reads them back in that same order. Any new field must be added at the same position on
 * both sides.
 */
package com.pelteria.robert.comm.api;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable{
	private CommunicationManagerBase.DeviceCommunicationChannel mDevChannel = null;
	private String mName = null;
	private String mIdentifier = null;
	
	
	public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>(){

		@Override
		public DeviceInfo createFromParcel(Parcel source) {
			DeviceInfo devInfo = new DeviceInfo();
			// The cast relies on writeToParcel having put a DeviceCommunicationChannel first.
			devInfo.setDevChannel((CommunicationManagerBase.DeviceCommunicationChannel)source.readSerializable());
			devInfo.setName(source.readString());
			devInfo.setIdentifier(source.readString());
			return devInfo;
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};
	
	public String getName() {
		return mName;
	}

	public void setName(String Name) {
		this.mName = Name;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}

	public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
		return mDevChannel;
	}

	public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel DevChannel) {
		this.mDevChannel = DevChannel;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(mDevChannel);
		dest.writeString(mName);
		dest.writeString(mIdentifier);
	}
}
