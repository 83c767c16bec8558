/*
 * Parcelable holder for an attachment's local and server file names plus a type code, for passing
 * between Android components; the no-argument constructor starts both names as empty strings.
 */
package com.meldevo.wificlient.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
	
    public static final int TYPE_IMAGE = 1;
	
	private int type = TYPE_IMAGE;
	
	private String localFileName;
	
	private String serverFileName;
	
	public Attachment(){
		localFileName = "";
		serverFileName = "";
	}
	
	/**
	 * Reads the two names in the same order writeToParcel writes them; type keeps its field
	 * default, TYPE_IMAGE, since only the names are read.
	 */
	private Attachment(Parcel in) {
		localFileName = in.readString();
		serverFileName = in.readString();
	}

	public int getType() {
		return type;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public String getServerFileName() {
		return serverFileName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public void setServerFileName(String serverFileName) {
		this.serverFileName = serverFileName;
	}

	@Override
	public String toString() {
		return "FileAttachment [type=" + type + ", localFileName=" + localFileName + ", serverFileName=" + serverFileName
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localFileName);
		dest.writeString(serverFileName);
	}

	/**
	 * Android uses CREATOR to rebuild single instances and arrays of them from a parcel.
	 */
	public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
		@Override
		public Attachment createFromParcel(Parcel in) {
			return new Attachment(in);
		}

		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};

}
