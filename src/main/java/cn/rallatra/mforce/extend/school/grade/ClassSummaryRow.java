/*
 * Adapts one ScoreTable into a single table row. getValue maps a column key to one of the table's
 * summary strings. Any unmatched key, and any key when the table is null, yields the shared
 * GradeManager placeholder. The row can be checked but not edited, has no row key and never
 * reports a change, and setValue and release do nothing.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.mforce.extend.school.report.ScoreTable;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.rallatra.mforce.widget.common.table.TableItem;

/**
 * 一条班级成绩汇总信息
 */
public final class ClassSummaryRow implements TableItem, TableDataSource {

	/**
	 * 成绩汇总信息
	 */
	private ScoreTable classSummary;
	
	public  ClassSummaryRow(ScoreTable classSummary){
		this.classSummary = classSummary;
	}
	
	@Override
	public String getValue(int i, String s, boolean hasDrawedChild) {
		// Each branch checks for a null table before reading it, so a row built with null shows
		// the placeholder in every column instead of throwing.
		String outString = null;
		if ("gradeMaxScore".equals(s) || 
				"className".equals(s)) {//年级内最高分-班级名称
			outString = classSummary == null ? GradeManager.emptyPlaceholder : classSummary.getGradeMaxScore();
		} else if ("classMaxScore".equals(s)) {//班级内最高分
			outString = classSummary == null ? GradeManager.emptyPlaceholder : classSummary.getClassMaxScore();
		} else if ("classAvgScore".equals(s)) {//班级内平均分
			outString = classSummary == null ? GradeManager.emptyPlaceholder : classSummary.getClassAvgScore();
		} else if ("gradeAvgScore".equals(s)) {//年级内平均分
			outString = classSummary == null ? GradeManager.emptyPlaceholder : classSummary.getGradeAvgScore();
		} else if ("classRank".equals(s)) {//班级排名
			// The rank is boxed, so a missing rank also shows the placeholder; otherwise it is
			// converted with String.valueOf, e.g. 3 becomes "3".
			outString = classSummary == null || classSummary.getClassRank() == null ? GradeManager.emptyPlaceholder : String.valueOf(classSummary.getClassRank());
		} else if ("gradeRank".equals(s)) {//年级排名
			// The gradeRank column always gets the placeholder, whatever the table holds.
			outString = GradeManager.emptyPlaceholder;
		} else {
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
