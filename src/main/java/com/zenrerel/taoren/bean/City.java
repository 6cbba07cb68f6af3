package com.zenrerel.taoren.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The city picked by CitySelect1Activity, passed back as the Parcelable "city" extra.
 * Parcelable only: also being Serializable would make putExtra ambiguous.
 */
public class City implements Parcelable {
	public String province;
	public String city;

	public City() {
	}

	private City(Parcel in) {
		province = in.readString();
		city = in.readString();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(province);
		dest.writeString(city);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			return new City(in);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
