package cn.rallatra.mforce.logic.transport.data;

public class NotificationSchedule {

	private String appId;

	private Long companyId;

	private String endHour;

	private String endMinute;

	private String frequency;

	private String id;

	private String startHour;

	private String startMinute;

	private String status;

	private String validWeek;

	public final String getId() {
		return this.id;
	}

	public final String getAppId() {
		return this.appId;
	}

	public final String getValidWeek() {
		return this.validWeek;
	}

	public final String getStartHour() {
		return this.startHour;
	}

	public final String getStartMinute() {
		return this.startMinute;
	}

	public final String getEndHour() {
		return this.endHour;
	}

	public final String getEndMinute() {
		return this.endMinute;
	}

	public final String getFrequency() {
		return this.frequency;
	}
}
