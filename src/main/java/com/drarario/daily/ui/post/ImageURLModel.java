/*
 * A Parcelable value holding an image's id and URL. Its type field marks an entry as the add
 * button when it equals ADD_TYPE.
 */
package com.drarario.daily.ui.post;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageURLModel implements Parcelable {
	private String imgId;// 图片id
	private String imgUrl;// 图片地址

	public final static String ADD_TYPE = "add";
	private String type;// 类型, ADD_TYPE 为添加按钮

	public String getType() {
		return type;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public String toString() {
		return "ImageURL [imgId=" + imgId + ", imgUrl=" + imgUrl + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Fields are written in the order imgId, then imgUrl. The Parcel constructor reads them in
		// the same order, so the two must change together. type is not written.
		out.writeString(imgId);
		out.writeString(imgUrl);
	}

	public static final Parcelable.Creator<ImageURLModel> CREATOR = new Parcelable.Creator<ImageURLModel>() {
		public ImageURLModel createFromParcel(Parcel source) {
			return new ImageURLModel(source);
		}

		public ImageURLModel[] newArray(int size) {
			return new ImageURLModel[size];
		}
	};

	public ImageURLModel() {
	}

	public ImageURLModel(Parcel in) {
		imgId = in.readString();
		imgUrl = in.readString();
	}
}
