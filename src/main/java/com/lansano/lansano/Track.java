/*
 * Holds one position report from a tracker: name, time, coordinates kept as text, speed, battery,
 * alert and extra text, plus map data derived from them. It is a clustering item whose marker sits
 * at getPosition, and it is Parcelable so it can pass between Android components. Both the full
 * constructor and the Parcel constructor build position by parsing the latitude and longitude
 * strings, so those must hold valid decimal numbers. angleToNext and alpha are filled in only
 * through their setters or from a parcel.
 */
package com.lansano.lansano;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Track implements ClusterItem, Parcelable{

	private String trackerName;
	private Date dateTrack;
	private String latitude;
	private String longitude;
	private String speed;
	private int battery;
	private String alert;
	private String other;
	
	private LatLng position;
	private float angleToNext;
	private float alpha;
	
	public Track(String trackerName, Date dateTrack, String latitude,
			String longitude, String speed, int battery, String alert,
			String other) {
		super();
		this.trackerName = trackerName;
		this.dateTrack = dateTrack;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.battery = battery;
		this.alert = alert;
		this.other = other;
		
		// Position is computed once here; later calls to setLatitude or setLongitude do not change
		// it, only setPosition does.
		setPosition(new LatLng(getLatitudeAsDouble(), getLongitudeAsDouble()));		
	}
	
	/**
	 * Leaves every field unset, including position, so getPosition returns null until setPosition
	 * is called.
	 */
	public Track(){
		
	}

	/**
	 * Joins name, date, coordinates and the extra text with commas; speed, battery and alert are
	 * left out.
	 */
	public String toStringComas(){
		return trackerName+","+dateTrack+","+latitude+","+longitude+","+other;
	}
	
	@Override
	public String toString() {
		return "Track [trackerName=" + trackerName + ", dateTrack="
				+ dateTrack + ", latitude=" + latitude + ", longitude="
				+ longitude + ", speed=" + speed + ", battery=" + battery
				+ ", alert=" + alert + ", other=" + other+", position=" + position + ", angleToNext=" + angleToNext
				+ "]";
	}

	public String getTrackerName() {
		return trackerName;
	}

	public void setTrackerName(String trackerName) {
		this.trackerName = trackerName;
	}

	public Date getDateTracks() {
		return dateTrack;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getDateTrackCustomized(Context mContext) {
		SimpleDateFormat formato= new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm:ss");
		// Any locale whose string form starts with "es", such as es_ES, switches to the Spanish
		// pattern with "de" between day, month and year; all other locales use the month-first
		// pattern.
		if(mContext.getResources().getConfiguration().locale.toString().startsWith("es")){
			formato= new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy HH:mm:ss");
		}
		return formato.format(dateTrack);
	}

	public void setDateTrack(Date dateTracks) {
		this.dateTrack = dateTracks;
	}
	

	public String getLatitude() {
		return latitude;
	}
	public Double getLatitudeAsDouble() {
		// Throws NumberFormatException for text that is not a number and NullPointerException when
		// latitude is null.
		return Double.parseDouble(latitude);
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public Double getLongitudeAsDouble() {
		return Double.parseDouble(longitude);
	}
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
	
	/**
	 * Returns the same field as getDateTracks.
	 */
	public Date getDateTrack() {
		return dateTrack;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	
	@Override
	public LatLng getPosition() {		
		return position;
	}

	public float getAngleToNext() {
		return angleToNext;
	}

	public void setAngleToNext(float angleToNext) {
		this.angleToNext = angleToNext;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
	        public Track createFromParcel(Parcel in) {
	            return new Track(in);
	        }
	
	        public Track[] newArray(int size) {
	            return new Track[size];
	        }
	    };
	
	protected Track(Parcel in) {	        
		trackerName = in.readString();
		long tmpDateTrack = in.readLong();
		// -1 marks a date that was null when written, matching writeToParcel.
		dateTrack = tmpDateTrack != -1 ? new Date(tmpDateTrack) : null;
		latitude = in.readString();
		longitude = in.readString();
		speed = in.readString();
		battery = in.readInt();
		alert = in.readString();
		other = in.readString();
		// Position is not in the parcel. It is rebuilt from the coordinates read just above, so
		// this line must come after them.
		position = new LatLng(getLatitudeAsDouble(),getLongitudeAsDouble());
		angleToNext = in.readFloat();
		alpha = in.readFloat();
		
	}
	
	@Override
	public int describeContents() { return 0; }

	/**
	 * Fields are written in the exact order the Parcel constructor reads them. Position is left
	 * out because it is derived from latitude and longitude.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trackerName);
		dest.writeLong(dateTrack != null ? dateTrack.getTime() : -1L);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(speed);
		dest.writeInt(battery);
		dest.writeString(alert);
		dest.writeString(other);
		dest.writeFloat(angleToNext);
		dest.writeFloat(alpha);		
	}

	
}
