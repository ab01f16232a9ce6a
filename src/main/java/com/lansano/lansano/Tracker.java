/*
 * Groups one tracker's name with its list of Track objects and makes the pair Parcelable. The list
 * is written after a flag byte: 0x01 when present, 0x00 when null. The Parcel constructor reads
 * that byte to restore either a new list or null, and each Track inside goes through its own
 * Parcelable code.
 */
package com.lansano.lansano;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Tracker implements Parcelable {
    /**
     * Starts empty, but the constructor and setListaTracks can replace it with any list, including
     * null.
     */
    private ArrayList<Track> listaTracks=new ArrayList<Track>();
    private String trackerName;        

	public Tracker(String trackerName,ArrayList<Track> listaTracks) {
		super();
		this.trackerName=trackerName;
		// Stores the caller's list reference itself, so later changes the caller makes to that
		// list show up here.
		this.listaTracks = listaTracks;
	}
	
	@Override
	public String toString() {
		return "Tracker [trackerName=" + trackerName + ", listaTracks=" + listaTracks + "]";
	}
		
	public String toStringCust() {
		return "Tracker [trackerName=" + trackerName + "\n-  listaTracks=" + listaTracks.toString() + "]";	
	}

	public String getTrackerName() {
		return trackerName;
	}

	public void setTrackerName(String trackerName) {
		this.trackerName = trackerName;
	}

	public ArrayList<Track> getListaTracks() {
		return listaTracks;
	}

	public void setListaTracks(ArrayList<Track> listaTracks) {
		this.listaTracks = listaTracks;
	}	
	

	public static final Parcelable.Creator<Tracker> CREATOR = new Parcelable.Creator<Tracker>() {
        public Tracker createFromParcel(Parcel in) {
            return new Tracker(in);
        }

        public Tracker[] newArray(int size) {
            return new Tracker[size];
        }
    };
	protected Tracker(Parcel in) {	        
		trackerName = in.readString();
		if (in.readByte() == 0x01) {
            listaTracks = new ArrayList<Track>();
            // Track's class loader lets readList find Track.CREATOR for each element.
            in.readList(listaTracks, Track.class.getClassLoader());
        } else {
            listaTracks = null;
        }
	}
	
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trackerName);
		if (listaTracks == null) {
           dest.writeByte((byte) (0x00));
       } else {
           dest.writeByte((byte) (0x01));
           dest.writeList(listaTracks);
       }				
	}

	
}
