/*
 * Loads recent message rows chosen by an extra selection and keeps at most nine whose preview is
 * non-empty and, for extension types "1" and "2", parses with a non-empty rank. Because it
 * overrides onLoadInBackground rather than loadInBackground, ExtensionListLoader's filter and
 * header step is not part of this method; caching, delivery and observers still come from that
 * parent.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.GradeSummary;
import cn.rallatra.mforce.extend.school.report.ScoreReport;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.BaseDao;

import java.util.ArrayList;

public final class RecentExtensionLoader
  extends ExtensionListLoader
{
  private String selection;
  
  public RecentExtensionLoader(Context context, String schoolId, String classId, String termId, String selection)
  {
    super(context, schoolId, classId, termId);
    this.selection = selection;
  }
  
  @Override
  protected final Cursor queryCursor()
  {
    // Uses the same columns as the parent, so the positional reads below keep their meaning.
    return MessageQuery.queryMessagesBySelection(this.context, this.schoolId, this.classId, this.termId, this.selection, defaultColumns());
  }
  
  // Collects up to nine entries with a usable preview and returns them in reverse cursor order
  @Override
  protected final java.lang.Object onLoadInBackground()
  {
    Cursor cursor = queryCursor();
    ArrayList<AppMessage> messageList = null;
    if (BaseDao.getCount(cursor) > 0)
    {
      messageList = new ArrayList<>();
      int i = 0;
      while (cursor.moveToNext())
      {
        AppMessage message = new AppMessage();
        // i counts kept rows only, so skipped rows do not use up the nine slots; the AppMessage
        // created above is dropped when this breaks.
        if (i >= 9) {
          break;
        }
        String preview = cursor.getString(0);
        String extensionType = cursor.getString(4);
        if (!StringUtils.isEmpty(preview))
        {
          ScoreReport reportScore;
          GradeSummary gradeSummary;
          // A type "2" preview must parse as a GradeSummary and a type "1" preview as a
          // ScoreReport, each with a non-empty rank, or the row is skipped; other types are kept
          // without parsing.
          if ("2".equals(extensionType))
          {
            gradeSummary = GradeSummary.parse(preview);
            if ((gradeSummary == null) || (StringUtils.isEmpty(gradeSummary.getRank())))
              continue;
          } else if ("1".equals(extensionType))
          {
            reportScore = ScoreReport.parse(preview);
            if ((reportScore == null) || (StringUtils.isEmpty(reportScore.getRank())))
              continue;
          }
          messageList.add(message);
          
          message.setPreview(preview);
          message.setGroupRule(cursor.getString(1));
          message.setLocalStatus(cursor.getInt(2));
          message.setLastModifyTimestamp(cursor.getLong(3));
          message.setExtensionType(extensionType);
          message.setSummary(cursor.getString(5));
          i++;
        }
      }
      // Reverses the kept rows, so cursor order m1, m2, m3 becomes m3, m2, m1. A cursor with rows
      // but none kept yields an empty list.
      if ((messageList != null) && (!messageList.isEmpty()))
      {
        ArrayList<AppMessage> list = new ArrayList<>();
        for (int j = messageList.size() - 1; j >= 0; j--) {
          list.add(messageList.get(j));
        }
        messageList = list;
      }
    }
    BaseDao.closeCursor(cursor);
    return messageList;
  }
}
