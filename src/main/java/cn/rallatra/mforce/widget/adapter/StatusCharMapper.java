package cn.rallatra.mforce.widget.adapter;

final class StatusCharMapper extends ItemStatusKeyResolver {
  final AppMsgList owner;
  
  StatusCharMapper(AppMsgList appMsgList) {
    this.owner = appMsgList;
  }
  
  @Override
  public final String resolveStatusKey(Object obj, String str) {
    return getStatusKey(str);
  }
  
  /**
   * "0", "1" and "2" map to their first character; any other value maps to its second, e.g. "34"
   * gives "4". Another value shorter than two characters throws.
   */
  @Override
  public final String getStatusKey(String str) {
    return !"1".equals(str) && !"0".equals(str) && !"0".equals(str) && !"1".equals(str) && !"2".equals(str)
        ? String.valueOf(str.charAt(1)) : String.valueOf(str.charAt(0));
  }
}
