/*
 * Plain holder with a setter for every field, but getters only for id, phone, dateTime and
 * comment. lng, lat, emergency and battery can be set but not read back through this class.
 */
package za.co.braletix.familyalert;

// One history row of table details: a member's report as CommentsDataSource reads it.
public class tracks {
	/**
	 * The row id, which the history test passes as text to getData.
	 */
	private long id;
	private String phone, dateTime, comment, lng, lat, emergency, battery;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setLong(String lng) {
		this.lng = lng;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setEmergency(String emergency) {
		this.emergency = emergency;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}
}
