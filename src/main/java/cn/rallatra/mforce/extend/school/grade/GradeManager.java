/*
 * Turns stored grade data into table rows and sends grade requests whose successful responses are
 * saved locally. Two static loaders read a JSON report stored as a Setting under a user and key,
 * and build ScoreRow or ClassSummaryRow rows from it. queryGradeRows reads message rows through a
 * cursor and builds one GradeRow from each parsable preview. The four request methods each fill a
 * GradeActionParams and submit it through a dispatcher created on first use. onResponse then
 * writes a successful report into the settings store under a key built from those parameters, so
 * the loaders can read it back by the same user and key.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.report.GradeSummary;
import cn.rallatra.mforce.extend.school.report.ScoreReport;
import cn.rallatra.mforce.extend.school.report.ScoreTable;
import cn.rallatra.mforce.extend.school.report.StudentRankItem;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.rallatra.mforce.widget.common.table.TableHeaderBase;
import cn.ixdevan.sxyf.R;
import cn.ixdevan.sxyf.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 成绩管理器
 */
public final class GradeManager extends ContextHolder implements ActionClickListener {

	/**
	 * Column names for the cursor projection; their order in projection fixes the index constants
	 * below.
	 */
	private static String msgIdColumn = "msgId";
	private static String behaviorIdColumn = "behaviorId";
	private static String previewColumn = "preview";
	private static String localStatusColumn = "localStatus";
	private static String extensionTypeColumn = "extensionType";
	private static String summaryColumn = "summary";
	/**
	 * Cursor column indexes in projection order: msgId 0, behaviorId 1, preview 2, localStatus 3,
	 * extensionType 4, summary 5.
	 */
	private static int colIndexFirst = 0;
	private static int colIndexSecond = 1;
	private static int colIndexThird = 2;
	private static int colIndexFourth = 3;
	private static int colIndexFifth = 4;
	private static int colIndexSixth = 5;
	/**
	 * Shown by every row class in this package when a value is missing; it is package-private so
	 * those classes can share it.
	 */
	static String emptyPlaceholder = "——";
	/**
	 * Null until the first sendRequest, which creates it; later requests reuse it.
	 */
	private GradeManagerDispatcher dispatcher;
	/**
	 * queryGradeRows reads columns by position, so reordering this array requires changing the
	 * index constants too.
	 */
	private String[] projection = { msgIdColumn, behaviorIdColumn,
			previewColumn, localStatusColumn, extensionTypeColumn, summaryColumn };

	public GradeManager(Context context) {
		super(context);
	}

	/**
	 * Pairs this manager with the caller's listener in a CallbackWrapper, which becomes the
	 * callback stored in the request header.
	 */
	private ActionClickListener wrapCallback(ActionClickListener listener) {
		return new CallbackWrapper(this, listener);
	}

	/**
	 * 从成绩表信息中加载列表数据
	 * @param context
	 * @param key 主键
	 * @param userId 用户号码
	 */
	public static ArrayList<TableDataSource> loadScoreRows(Context context, String key, String userId) {
		// Returns an empty list, never null, when no setting exists, its value is empty, the JSON
		// fails to parse, or the report has no card or no rows. Otherwise it returns one ScoreRow
		// per StudentRankItem, in stored order.
		Setting setting = Setting.findByUserAndKey(context, userId, key);
		ArrayList<TableDataSource> dataSources = new ArrayList<TableDataSource>();
		if (setting != null) {
			String json = setting.getValue();
			if (StringUtils.isEmpty(json)) {
				// no data
			} else {
				ScoreReport scoreReport = ScoreReport.parse(json);
				if (scoreReport == null) {
					// no data
				} else {
					ScoreTable reportCard = scoreReport.getReportCard();
					if (reportCard == null) {
						// no data
					} else {
						List<StudentRankItem> dataRows = reportCard.getRows();
						if (dataRows == null || dataRows.isEmpty()) {
							// no data
						} else {
							for(StudentRankItem studentRankInfo : dataRows){
								/*
								 * 一条用户的成绩信息
								 */
								dataSources.add(new ScoreRow(context, studentRankInfo));
							}
						}
					}
				}
				
			}
		}
		return dataSources;
	}
	
	/**
	 * 从排名表信息中加载列表数据
	 * @param context
	 * @param key 主键
	 * @param userId 用户号码
	 * @param tableHeader 表头名称
	 */
	public static ArrayList<TableDataSource> loadRankRows(Context context, String key, String userId, String tableHeader) {
		// Produces at most two items: a ClassSummaryRow for the report card, then a header only
		// when tableHeader is non-empty. Without a usable report the list is empty and the header
		// is not added either.
		Setting setting = Setting.findByUserAndKey(context, userId, key);
		ArrayList<TableDataSource> dataSources = new ArrayList<TableDataSource>();
		if (setting != null) {
			String json = setting.getValue();
			if (StringUtils.isEmpty(json)) {
				// no data
			} else {
				ScoreReport scoreReport = ScoreReport.parse(json);
				if (scoreReport == null) {
					// no data
				} else {
					ScoreTable reportCard = scoreReport.getReportCard();
					if (reportCard == null) {
						// no data
					} else {
						/*
						 * 一条班级汇总信息
						 */
						ClassSummaryRow rankRow = new ClassSummaryRow(reportCard);
						dataSources.add(rankRow);
						if (!StringUtils.isEmpty(tableHeader)) {
							/*
							 *  添加表头
							 */
							TableHeaderBase title = new TableHeaderBase(tableHeader);
							dataSources.add(title);
						}
					}
				}
				
			}
		}
		return dataSources;
	}

	/**
	 * The dispatcher is created on the first request and reused after that. Returns true when
	 * submit gives a non-negative result.
	 */
	private boolean sendRequest(int action, Object data, ActionClickListener callback) {
		if (dispatcher == null) {
			dispatcher = new GradeManagerDispatcher(this);
		}
		ResponseHeader header = new ResponseHeader();
		header.setType(action);
		header.setParams(data);
		header.setCallback(callback);
		int result = dispatcher.submit(header);
		return result >= 0;
	}

	/**
	 * 从成绩表中查询出所有的成绩数据
	 * @param context
	 * @param userId 用户号码
	 * @param msgId 信息索引
	 * @param behaviorId 行为号码
	 * @param recieverId 接受者ID
	 */
	public final ArrayList<TableDataSource> queryGradeRows(Context context, String userId,
						String msgId, String behaviorId, String recieverId) {
		// Queried with projection, so the column indexes used below follow that array's order.
		Cursor c = MessageQuery.query(context, userId, msgId, behaviorId, recieverId, projection);
		// Stays null when the cursor has no rows; the fallback after the loop turns null or empty
		// into the no-data header list.
		ArrayList<TableDataSource> dataSources = null;
		int count = BaseDao.getCount(c);
		if (count > 0) {
			dataSources = new ArrayList<TableDataSource>();
			while (c.moveToNext()) {
				String preview = c.getString(colIndexThird);
				// A row with an empty preview is skipped entirely and produces no GradeRow.
				if (StringUtils.isEmpty(preview)) {
					continue;
				}

				boolean validValue = false;
				String extensionType = c.getString(colIndexFifth);
				// A record is created for each row, but it is added only if its preview parses and
				// validValue becomes true.
				GradeRecord gradeRecord = new GradeRecord(this);

				// Extension type "1" or an empty value means the preview is parsed as a
				// ScoreReport. Any other value parses it as a GradeSummary, which also supplies
				// grade and class ranks.
				if ("1".equals(extensionType) || StringUtils.isEmpty(extensionType)){
					ScoreReport scoreReport = ScoreReport.parse(preview);//解析出成绩信息
					if (scoreReport != null) {
						Integer fact = scoreReport.getFactCount();
						Integer classCount = scoreReport.getClassStudentCount();
						// Missing counts default to 0 instead of null, while an empty average,
						// rank or score defaults to the placeholder.
						if (fact == null)
							gradeRecord.setFactCount(0);
						else
							gradeRecord.setFactCount(fact);
						if (classCount == null)
							gradeRecord.setClassStudentCount(0);
						else
							gradeRecord.setClassStudentCount(classCount);
						
						String averageScore = scoreReport.getAvgScore();
						if (StringUtils.isEmpty(averageScore)) {
							gradeRecord.setAvgScore(emptyPlaceholder);
						} else {
							gradeRecord.setAvgScore(averageScore);
						}
						String rank = scoreReport.getRank();
						if (StringUtils.isEmpty(rank)) {
							gradeRecord.setRank(emptyPlaceholder);
						} else {
							gradeRecord.setRank(rank);
						}	
						// The grade student count, class count, total count and type are copied as
						// they come, without defaults.
						gradeRecord.setGradeStudentCount(scoreReport.getGradeStudentCount());

						String score = scoreReport.getScore();
						if (StringUtils.isEmpty(score)) {
							gradeRecord.setScore(emptyPlaceholder);
						} else {
							gradeRecord.setScore(score);
						}
						gradeRecord.setClassCount(scoreReport.getClassCount());
						gradeRecord.setTotalCount(scoreReport.getTotalCount());
						gradeRecord.setType(scoreReport.getType());
						validValue = true;
					}
				}else{
					GradeSummary gradeSummary = GradeSummary.parse(preview);
					// An unparsable summary leaves validValue false, so this cursor row is
					// dropped.
					if (gradeSummary == null) {
						
					} else {
						String averageScore = gradeSummary.getAvgScore();
						String type = gradeSummary.getType();
						
						if (StringUtils.isEmpty(averageScore)) {
							gradeRecord.setAvgScore(emptyPlaceholder);
						} else {
							gradeRecord.setAvgScore(String.valueOf(averageScore));
						}
						String rank = gradeSummary.getRank();
						if (StringUtils.isEmpty(rank)) {
							gradeRecord.setRank(emptyPlaceholder);
						} else {
							gradeRecord.setRank(String.valueOf(rank));
						}	
						Integer fact = gradeSummary.getFactCount();
						if (fact == null)
							gradeRecord.setFactCount(0);
						else
							gradeRecord.setFactCount(fact);
							
						Integer classStudentCount = gradeSummary.getClassStudentCount();
						if (classStudentCount == null)
							gradeRecord.setClassStudentCount(0);
						else
							gradeRecord.setClassStudentCount(classStudentCount);
						gradeRecord.setGradeStudentCount(gradeSummary.getGradeStudentCount());

						String score = gradeSummary.getScore();
						if (StringUtils.isEmpty(score)) {
							gradeRecord.setScore(emptyPlaceholder);
						} else {
							gradeRecord.setScore(score);
						}
						
						gradeRecord.setClassCount(gradeSummary.getClassCount());
						gradeRecord.setTotalCount(gradeSummary.getTotalCount());
						gradeRecord.setGradeRank(gradeSummary.getGradeRank());
						gradeRecord.setClassRank(gradeSummary.getClassRank());
						
						gradeRecord.setType(type);
						validValue = true;
					}
				}
				
				// Cursor fields are read only for accepted rows and set on the record before it is
				// wrapped in a GradeRow.
				if (validValue) {
					String msgId0 = c.getString(colIndexFirst);
					String behaviorIdAttr = c.getString(colIndexSecond);
					int localStatue = c.getInt(colIndexFourth);
					String summary = c.getString(colIndexSixth);
					gradeRecord.setMsgId(msgId0);
					gradeRecord.setBehaviorId(behaviorIdAttr);
					gradeRecord.setLocalStatus(localStatue);
					gradeRecord.setSummary(summary);
					gradeRecord.setExtensionType(extensionType);

					/*
					 * 一条用户的成绩信息
					 */
					GradeRow gradeDataSource = new GradeRow(context, gradeRecord);
					dataSources.add(gradeDataSource);
				}
			}
		}
		// Closed after the loop whether or not any rows were found.
		BaseDao.closeCursor(c);
		// Callers therefore always get a non-empty list: either grade rows or a single
		// unselectable header with the no-data text from resources.
		if (dataSources == null || dataSources.isEmpty()) {
			dataSources = new ArrayList<TableDataSource>();
			/*
			 * 表的头部说明-无数据
			 */
			String tableHeader = context.getString(R.string.widget_information_table_no_data);
			TableHeaderBase tableHeaderDataSource = new TableHeaderBase(tableHeader);
			// The no-data header is added unselectable.
			tableHeaderDataSource.setSelectable(false);
			
			dataSources.add(tableHeaderDataSource);
		}
		return dataSources;
	}

	@Override
	public final void onResponse(Response response) {
		/**
		 * 得到一个响应头信息
		 */
		ResponseHeader header = response.getHeader();
		if (header != null) {
			/**
			 * 获得到该请求的码
			 */
			int action = header.getType();
			// Only the four action codes used by the request methods below are handled. Their
			// response data must be a ScoreReport and their params a GradeActionParams, or the
			// casts throw ClassCastException.
			switch (action) {
				case 4608:
				case 4609:
				case 4610:
				case 4611:{
					ScoreReport scoreReport = (ScoreReport)response.getData();
					if (scoreReport != null) {
						int status = scoreReport.getResultCode();
						// Only result code 1 is saved; any other code is ignored without logging.
						if (status == 1) {
							GradeActionParams gradeActionParams = (GradeActionParams) header.getParams();
							if (gradeActionParams != null) {
								/**
								 * 用户号码
								 */
								String userId = gradeActionParams.getUserId();
								/**
								 * 学期
								 */
								String termId = gradeActionParams.getTermId();
								/**
								 * 年级ID
								 */
								String gradeId = gradeActionParams.getGradeId();
								String businessId = gradeActionParams.getSchoolId();
								// 存储键：userId-businessId-termId-gradeId
								StringBuilder key = new StringBuilder();
								if (!StringUtils.isEmpty(userId)) {
									key.append(userId);
									key.append("-");
								}
								if (!StringUtils.isEmpty(businessId)) {
									key.append(businessId);
									key.append("-");
								}
								if (!StringUtils.isEmpty(termId)) {
									key.append(termId);
									key.append("-");
								}
								if (!StringUtils.isEmpty(gradeId)) {
									key.append(gradeId);
								}
								String name = key.toString();
								// Save
								ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
								// Looks up an existing setting first, so the batch either updates
								// that row or inserts a new one. The report is re-serialized with
								// toReportJson and stamped with the current formatted time.
								Setting setting = Setting.findByUserAndKey(getContext(), userId, name);
								ContentValues values = new ContentValues();
								Context context = getContext();
								String now = DateUtils.format(new Date());
								String json = scoreReport.toReportJson();
								if (setting != null) {
									values.put("value", json);
									values.put("createTime", now);
									// The update selects by user and key, matching the lookup
									// above.
									String where = "userId=? AND key=?";
									String[] args = { userId, name };
									operations.add(ContentProviderOperation
											.newUpdate(SettingContract.CONTENT_URI)
											.withValues(values).withSelection(where, args)
											.build());
								} else {
									values.put("key", name);
									values.put("userId", userId);
									values.put("value", json);
									values.put("createTime", now);
									operations.add(ContentProviderOperation
											.newInsert(SettingContract.CONTENT_URI)
											.withValues(values).build());
								}
								ContentProviderResult[] results;
								try {
									// The batch holds one operation. It counts as saved only when
									// exactly one result comes back and MFProvider reports the
									// batch successful. Failures are logged or printed here and
									// are not passed to any caller.
									results = context.getContentResolver().applyBatch(
											"cn.ixdevan.sxyf", operations);
									if (results == null || results.length != operations.size()
											|| !MFProvider.isBatchSuccessful(results)) {
										Logger.error("GradeManager", "save failed.");
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								} catch (OperationApplicationException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				break;
				default:
					break;
			}
		}
	}
	
	/**
	 * @param userId 用户号码
	 * @param callback
	 */
	public final boolean requestReset(String userId, ActionClickListener callback){
		// Sets the school id to the same value as the user id; grade and term are not set.
		GradeActionParams params = new GradeActionParams(this);
		params.setUserId(userId);
		params.setSchoolId(userId);
		return sendRequest(4611, params,
				wrapCallback(callback));
	}

	/**
	 * @param userId 用户号码
	 * @param gradeId 年级ID
	 * @param callback
	 */
	public final boolean requestSummary(String userId, String gradeId,
				ActionClickListener callback) {
		// Only the user and grade are set; school and term are left at the GradeActionParams
		// defaults.
		GradeActionParams params = new GradeActionParams(this);
		params.setUserId(userId);
		params.setGradeId(gradeId);
		return sendRequest(4609, params, wrapCallback(callback));
	}

	/**
	 * @param userId 用户号码
	 * @param businessId 该条信息关联的
	 * @param gradeId 年级ID
	 * @param callback
	 */
	public final boolean requestDetail(String userId, String businessId,
				String gradeId, ActionClickListener callback) {
		// User, school and grade are set; the term is left at its default.
		GradeActionParams params = new GradeActionParams(this);
		params.setUserId(userId);
		params.setSchoolId(businessId);
		params.setGradeId(gradeId);
		return sendRequest(4610, params,
				wrapCallback(callback));
	}

	/**
	 * @param userId 用户ID
	 * @param businessId 该条信息关联的
	 * @param gradeId 年级ID
	 * @param termId 学期
	 * @param callback
	 */
	public final boolean requestSave(String userId, String businessId,
				String gradeId, String termId, ActionClickListener callback) {
		// The only request that sets all four parameters that onResponse joins into the storage
		// key.
		GradeActionParams params = new GradeActionParams(this);
		params.setUserId(userId);
		params.setSchoolId(businessId);
		params.setGradeId(gradeId);
		params.setTermId(termId);
		return sendRequest(4608, params, wrapCallback(callback));
	}
}
