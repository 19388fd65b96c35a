/*
 * Adapts one GradeRecord into a table row for the list built by GradeManager.queryGradeRows.
 * getValue maps column keys to record fields. The rank-style columns fill the shared two-argument
 * rank format with a name or count and a number, and keep the placeholder when either part is
 * empty or zero. Plain getters expose the name, class, summary, remark, course and row id, each
 * with its own default for a missing record. The row is checkable but not editable, has no row
 * key, and ignores setValue and release.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.ixdevan.sxyf.R;

/**
 * 一条用户的成绩信息
 */
public final class GradeRow implements TableItem, TableDataSource {

	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 一条用户的成绩信息
	 */
	private GradeRecord gradeRecord;
	
	/**
	 * The record may be null; every accessor checks for that before reading it.
	 */
	public GradeRow(Context context, GradeRecord record){
		this.context = context;
		gradeRecord = record;
	}
	
	/**
	 * 姓名
	 */
	public String getName() {
		return gradeRecord == null ? "" : gradeRecord.getName();
	}

	@Override
	public String getValue(int i, String s, boolean hasDrawedChild) {
		String outString = null;
		// The name and className columns both show the record's name, or an empty string when
		// there is no record.
		if ("name".equals(s) || "className".equals(s)) {
			String name = getName();
			outString = name;
		} else if ("averageScore".equals(s) || "avgScore".equals(s)) {
			outString = gradeRecord == null ? GradeManager.emptyPlaceholder : gradeRecord.getAverageScore();
		} else if ("rank".equals(s)) {
			// Starts as the placeholder and is replaced only when the rank name is non-empty and
			// the rank number is non-null and non-zero; e.g. a name and 5 fill the format's two
			// arguments.
			outString = outString = GradeManager.emptyPlaceholder;
			if (gradeRecord != null) {
				String rankName = gradeRecord.getRankName();
				Integer rankNumber = gradeRecord.getRankNumber();
				if (!StringUtils.isEmpty(rankName) && rankNumber != null && rankNumber != 0) {
					outString = context.getString(R.string.widget_grade_rank_fmt, rankName, String.valueOf(rankNumber));
				}
			}
		} else if ("gradeRank".equals(s)) {
			outString = outString = GradeManager.emptyPlaceholder;
			if (gradeRecord != null) {
				String gradeRankName = gradeRecord.getGradeRankName();
				if (!StringUtils.isEmpty(gradeRankName)) {
					Integer gradeRankNumber = gradeRecord.getGradeRankNumber();
					if (gradeRankNumber != null && gradeRankNumber != 0) {
						outString = context.getString(R.string.widget_grade_rank_fmt, gradeRankName, String.valueOf(gradeRankNumber));
					}
				}
			}				
		} else if ("examCount".equals(s)) {
			// The exam count is paired with the rank number when that is non-zero, otherwise with
			// the class total. For example, exam count 3 with rank 0 and class total 40 formats 3
			// and 40; if both are null or zero, the placeholder stays.
			outString = outString = GradeManager.emptyPlaceholder;
			if (gradeRecord != null) {
				Integer examCount = gradeRecord.getExamCount();
				Integer classStudentCount = gradeRecord.getClassTotal();
				Integer rankNumber = gradeRecord.getRankNumber();
				if (rankNumber != null && rankNumber != 0) {
					outString = context.getString(R.string.widget_grade_rank_fmt, String.valueOf(examCount), String.valueOf(rankNumber));
				} else {
					if (classStudentCount != null && classStudentCount != 0) {
						outString = context.getString(R.string.widget_grade_rank_fmt, String.valueOf(examCount), String.valueOf(classStudentCount));
					}
				}
			}				
		} else if ("totalScore".equals(s) || "score".equals(s)) {
			outString = gradeRecord == null ? GradeManager.emptyPlaceholder : gradeRecord.getScore();
		} else if ("classRankTotal".equals(s)) {
			// Pairs the class rank name with the class total, not with a rank number; the name
			// must be non-empty and the total non-zero.
			outString = outString = GradeManager.emptyPlaceholder;
			if (gradeRecord != null) {
				String className = gradeRecord.getClassRankName();
				if (!StringUtils.isEmpty(className)) {
					Integer classTotal = gradeRecord.getClassTotal();
					if (classTotal != null && classTotal != 0) {
						outString = context.getString(R.string.widget_grade_rank_fmt, className, String.valueOf(classTotal));
					}
				}
			}
		} else if ("gradeRankTotal".equals(s)) {
			// Uses the same grade rank name as the gradeRank column, but pairs it with the grade
			// total.
			outString = outString = GradeManager.emptyPlaceholder;
			if (gradeRecord != null) {
				String gradeTotalName = gradeRecord.getGradeRankName();
				if (!StringUtils.isEmpty(gradeTotalName)) {
					Integer gradeTotal = gradeRecord.getGradeTotal();
					if (gradeTotal != null && gradeTotal != 0) {
						outString = context.getString(R.string.widget_grade_rank_fmt, gradeTotalName, String.valueOf(gradeTotal));
					}
				}
			}
		}	else {
			// Any column key not matched above shows the placeholder.
			outString = GradeManager.emptyPlaceholder;
		}
		return outString;
	}
	

	@Override
	public void setValue(int i, String s, String s1) {

	}

	@Override
	public boolean isCheckable() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	public String getClassName() {
		return gradeRecord == null ? "" : gradeRecord.getClassName();
	}

	@Override
	public String getRowKey() {
		return null;
	}

	/**
	 * 该条信息的摘要记录
	 */
	public String getSummary() {
		// Summary and remark default to the placeholder, whereas name, class name and course
		// default to an empty string.
		return gradeRecord == null ? GradeManager.emptyPlaceholder : gradeRecord.getSummary();
	}

	/**
	 * 学生的备注
	 */
	public String getRemark() {
		return gradeRecord == null ? GradeManager.emptyPlaceholder : gradeRecord.getRemark();
	}

	/**
	 * 课程名称
	 */
	public String getCourseName() {
		return gradeRecord == null ? "" : gradeRecord.getCourseName();
	}

	/**
	 * 得到行ID
	 */
	public int getRowId() {
		// -1 means there is no record.
		return gradeRecord == null ? -1 : gradeRecord.getRowId();
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void release() {
		
	}

}
