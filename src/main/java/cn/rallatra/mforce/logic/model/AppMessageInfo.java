package cn.rallatra.mforce.logic.model;

/**
 * What a message of an app tells about itself: its app, its id and the extra it carries (such as
 * a position).
 */
public interface AppMessageInfo {

    String getAppId();

    String getId();

    Object getMessageExtra();
}
