package cn.rallatra.mforce.logic.transport.data;

public interface Displayable {
    String getName();

    String getDescription();

    String getLogo();

}
