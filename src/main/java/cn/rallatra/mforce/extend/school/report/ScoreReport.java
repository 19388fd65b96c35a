/*
 * Holds one score report record and converts it to and from JSON through the shared Gson instance
 * from JsonUtils. parse builds an instance from a JSON string and toReportJson writes one back, so
 * fields travel under their Java names. The getters and setters each read or replace a single
 * field and share no other state.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.SyncData;

import com.google.gson.JsonSyntaxException;

import cn.rallatra.mforce.utils.JsonUtils;

public class ScoreReport extends BaseResp {
	/**
	 * Nested sync data read from the same JSON; it has a getter but no setter, so within this
	 * class only parse fills it.
	 */
	private SyncData pimInfo;

	private String type;

	private String course;
	private String score;
	private String rank;
	private String avgScore;
	/**
	 * Counts are Integer rather than int, so a count absent from the JSON stays null and callers
	 * must check it before unboxing.
	 */
	private Integer totalCount;
	private Integer factCount;

	private String rankSwitch;
	private String classId;
	private String className;
	private Integer classCount;
	private Integer classStudentCount;
	private Integer gradeStudentCount;
	private String reportCardName;

	private ScoreTable reportCard;

	/**
	 * Returns null after printing the stack trace when the text does not parse into this shape;
	 * exception types other than JsonSyntaxException are not caught and reach the caller.
	 */
	public static ScoreReport parse(String json) {
		ScoreReport report = null;
		try {
			report = JsonUtils.getGson().fromJson(json, ScoreReport.class);
		} catch (JsonSyntaxException e) {
			report = null;
			e.printStackTrace();
		}
		return report;
	}

	public final SyncData getPimInfo() {
		return pimInfo;
	}

	public final void setReportCard(ScoreTable reportCard) {
		this.reportCard = reportCard;
	}

	public final void setClassName(String className) {
		this.className = className;
	}

	public final String getType() {
		return type;
	}

	public final void setClassId(String classId) {
		this.classId = classId;
	}

	public final Integer getTotalCount() {
		return totalCount;
	}

	public final void setCourse(String course) {
		this.course = course;
	}

	public final Integer getFactCount() {
		return factCount;
	}

	public final void setReportCardName(String reportCardName) {
		this.reportCardName = reportCardName;
	}

	public final Integer getClassStudentCount() {
		return classStudentCount;
	}

	public final void setRankSwitch(String rankSwitch) {
		this.rankSwitch = rankSwitch;
	}

	public final Integer getClassCount() {
		return classCount;
	}

	public final String getScore() {
		return score;
	}

	public final String getAvgScore() {
		return avgScore;
	}

	public final String getRank() {
		return rank;
	}

	public final Integer getGradeStudentCount() {
		return gradeStudentCount;
	}

	public final ScoreTable getReportCard() {
		return reportCard;
	}

	public final String getClassName() {
		return className;
	}

	public final String getClassId() {
		return classId;
	}

	public final String getCourse() {
		return course;
	}

	public final String getReportCardName() {
		return reportCardName;
	}

	public final String getRankSwitch() {
		return rankSwitch;
	}

	/**
	 * Serializes with the same Gson instance parse uses, so the output can be fed back to parse.
	 */
	public final String toReportJson() {
		return JsonUtils.getGson().toJson(this, ScoreReport.class);
	}
}
