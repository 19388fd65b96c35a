/*
 * CountLoader variant whose count also filters on two extra values, passed along with the usual
 * arguments to MessageCountHelper.countFiltered; caching, observing and throttling are inherited
 * unchanged.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.MessageCountHelper;

/**
 * 扩展数量加载
 */
public final class ExtraCountLoader extends CountLoader
{

  /**
   * Both extras are fixed at construction and used on every load.
   */
  private String extraFirst;
  private String extraSecond;

  public ExtraCountLoader(Context context, String userId, String targetId,
      String type, String keyword, String extraFirst, String extraSecond)
  {
    super(context, userId, targetId, type, keyword);
    this.extraFirst = extraFirst;
    this.extraSecond = extraSecond;
  }

  @Override
  protected final Integer queryCount(Context context, String userId,
      String targetId, String type, boolean includeHidden, String keyword)
  {
    return MessageCountHelper.countFiltered(context, userId, targetId, type,
        includeHidden, keyword, extraFirst, extraSecond);
  }
}
