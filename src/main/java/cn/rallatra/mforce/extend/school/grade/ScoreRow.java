/*
 * Adapts one StudentRankItem from a stored ScoreReport into a table row, as built by
 * GradeManager.loadScoreRows. getValue maps each column key either to a field copied straight from
 * the item, or to a rank-over-count string built with the shared two-argument rank format. The
 * placeholder is used when a part is missing or zero. The row is not editable, has no row key,
 * never reports a change, and ignores setValue and release.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.StudentRankItem;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.ixdevan.sxyf.R;

/**
 * 每一条学生成绩记录
 */
public final class ScoreRow implements TableDataSource {

	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 每一条学生成绩记录
	 */
	private StudentRankItem scoreRecord;
	
	/**
	 * A null item makes every getValue column show the placeholder.
	 */
	public ScoreRow(Context context, StudentRankItem score){
		this.scoreRecord = score;
		this.context = context;
	}
	
	/**
	 * 姓名
	 */
	public String getName() {
		// Unlike GradeRow, a missing record here yields the placeholder instead of an empty
		// string.
		return scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getName();
	}

	@Override
	public String getValue(int i, String s, boolean hasDrawedChild) {
		String outString = null;
		if ("name".equals(s) || "className".equals(s)) {
			String name = getName();
			outString = name;
		} else if ("score".equals(s)) {
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getScore();
		} else if ("rank".equals(s)) {
			// Returns the item's rank string as it is, without any count.
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getRank();
		} else if ("rankSituation".equals(s)) {
			// Needs a non-empty rank and a non-zero class count; e.g. rank "4" and count 45 fill
			// the format's two arguments.
			outString = outString = GradeManager.emptyPlaceholder;
			if (scoreRecord != null) {
				String rank = scoreRecord.getRank();
				Integer classCount = scoreRecord.getClassCount();
				if (!StringUtils.isEmpty(rank) && classCount != null && classCount != 0) {
					outString = context.getString(R.string.widget_grade_rank_fmt, rank, String.valueOf(classCount));
				}
			}
		} else if ("gradeRank".equals(s)) {
			// The grade rank uses the grade student count as its count.
			outString = outString = GradeManager.emptyPlaceholder;
			if (scoreRecord != null) {
				String gradeRank = scoreRecord.getGradeRank();
				Integer gradeStudentCount = scoreRecord.getGradeStudentCount();
				if (!StringUtils.isEmpty(gradeRank) && gradeStudentCount != null && gradeStudentCount != 0) {
					outString = context.getString(R.string.widget_grade_rank_fmt, gradeRank, String.valueOf(gradeStudentCount));
				}
			}				
		} else if ("classRank".equals(s)) {
			outString = outString = GradeManager.emptyPlaceholder;
			if (scoreRecord != null) {
				String rank = scoreRecord.getRank();
				Integer classCount = scoreRecord.getClassCount();
				Integer classStudentCount = scoreRecord.getClassStudentCount();
				// Count starts at 0, so the final check keeps the placeholder when both class
				// counts are null or zero. For example, classCount 0, classStudentCount 38 and
				// rank "2" format "2" and 38.
				Integer count = 0;
				// 优先取 classCount，否则取 classStudentCount
				if (classCount != null && classCount != 0) {
					count = classCount;
				} else {
					if (classStudentCount != null && classStudentCount != 0) {
						count = classStudentCount;
					}
				}
				if (!StringUtils.isEmpty(rank) && count != null && count != 0) {
					outString = context.getString(R.string.widget_grade_rank_fmt, rank, String.valueOf(count));
				}
			}				
		} else if ("avgScore".equals(s) || "averageScore".equals(s)) {
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getAvgScore();
		} else if ("course".equals(s)) {
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getCourse();
		} else if ("gradeAvgScore".equals(s)) {
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getGradeAvgScore();
		} else if ("classAvgScore".equals(s)) {
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getClassAvgScore();
		} else if ("gradeScoreRank".equals(s)) {
			// gradeScoreRank and classScoreRank return the raw rank strings; gradeScoreRank reads
			// the same field as the gradeRank column, but without its count.
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getGradeRank();
		} else if ("classScoreRank".equals(s)) {
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getClassRank();
		} else if ("classMaxScore".equals(s)) {
			outString = scoreRecord == null ? GradeManager.emptyPlaceholder : scoreRecord.getClassMaxScore();
		} else {
			outString = GradeManager.emptyPlaceholder;
		}
		return outString;
	}

	@Override
	public void setValue(int i, String s, String s1) {

	}

	/**
	 * The remark is the item's student id, or an empty string when there is no item.
	 */
	public String getRemark() {
		if (scoreRecord != null){
			return scoreRecord.getStuId();
		} else{
			return "";
		}
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public String getRowKey() {
		return null;
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void release() {
		
	}
}
