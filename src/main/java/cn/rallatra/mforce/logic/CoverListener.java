/*
 * Told of finished cover downloads: result 0 on success, 1 on failure.
 */
package cn.rallatra.mforce.logic;

public interface CoverListener
{
  void onCoverUpdated(int result, String coverId);
}
