package com.android.foundation.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generic row of a list or a selection popup: a title, two lines of detail, a checked flag and
 * the object the row stands for (tag, kept in memory only; a parcel does not carry it).
 */
public class FNUIEntity implements Parcelable {

	public Long primaryKey;
	public Object tag;
	private String title;
	private String detail1;
	private String detail2;
	private boolean checked;

	public FNUIEntity() {
	}

	protected FNUIEntity(Parcel in) {
		primaryKey = (Long) in.readValue(Long.class.getClassLoader());
		title = in.readString();
		detail1 = in.readString();
		detail2 = in.readString();
		checked = in.readByte() != 0;
		detail3 = in.readString();
		detail4 = in.readString();
		detail5 = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail1() {
		return detail1;
	}

	public void setDetail1(String detail1) {
		this.detail1 = detail1;
	}

	public String getDetail2() {
		return detail2;
	}

	public void setDetail2(String detail2) {
		this.detail2 = detail2;
	}

	public Long getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(Long primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The text a list shows for the row: the title, or detail1 when there is no title.
	 */
	public String displayText() {
		return title != null && !title.isEmpty() ? title : (detail1 != null ? detail1 : "");
	}

	@Override
	public String toString() {
		return displayText();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(primaryKey);
		dest.writeString(title);
		dest.writeString(detail1);
		dest.writeString(detail2);
		dest.writeByte((byte) (checked ? 1 : 0));
		dest.writeString(detail3);
		dest.writeString(detail4);
		dest.writeString(detail5);
	}

	public static final Creator<FNUIEntity> CREATOR = new Creator<FNUIEntity>() {
		@Override
		public FNUIEntity createFromParcel(Parcel in) {
			return new FNUIEntity(in);
		}

		@Override
		public FNUIEntity[] newArray(int size) {
			return new FNUIEntity[size];
		}
	};

	/** Key of the category a filter entry belongs to (kept in memory only). */
	public Long parentPK;

	public void setParentPK(Long parentPK) {
		this.parentPK = parentPK;
	}

	private String detail3, detail4, detail5;

	public String getDetail3() {
		return detail3;
	}

	public void setDetail3(String detail3) {
		this.detail3 = detail3;
	}

	public String getDetail4() {
		return detail4;
	}

	public void setDetail4(String detail4) {
		this.detail4 = detail4;
	}

	public String getDetail5() {
		return detail5;
	}

	public void setDetail5(String detail5) {
		this.detail5 = detail5;
	}
}
