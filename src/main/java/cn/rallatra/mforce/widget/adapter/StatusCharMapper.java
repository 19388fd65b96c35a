/*
 * Reduces a status string to one character. "0", "1" and "2" map to themselves, and any other
 * status maps to its second character, so "31" gives "1".
 */
package cn.rallatra.mforce.widget.adapter;

final class StatusCharMapper extends ItemStatusKeyResolver {
  final AppMsgList owner;
  
  StatusCharMapper(AppMsgList appMsgList) {
    this.owner = appMsgList;
  }
  
  @Override
  public final String resolveStatusKey(Object item, String status) {
    return getStatusKey(status);
  }
  
  @Override
  public final String getStatusKey(String status) {
    return !"1".equals(status) && !"0".equals(status) && !"0".equals(status) && !"1".equals(status) && !"2".equals(status)
        ? String.valueOf(status.charAt(1)) : String.valueOf(status.charAt(0));
  }
}
