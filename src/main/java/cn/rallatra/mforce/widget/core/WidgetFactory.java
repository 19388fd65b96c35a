package cn.rallatra.mforce.widget.core;

import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.widget.property.PropertyBag;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the widget that a behavior node names. A node's type is its "type", or its "name" when it
 * has no type; the type is the widget class's name in widget.adapter without a "Widget" ending,
 * starting lower case ("titleBar" for TitleBarWidget, "textShow" for TextShowWidget), plus the
 * few names the title bar and the class header give their children.
 */
final class WidgetFactory {

    private static final String PACKAGE = "cn.rallatra.mforce.widget.adapter.";

    private static final String[] WIDGETS = {
            "AddEntityButtonItem", "AppMsgEventView", "AppMsgList", "AppMsgListFragment",
            "AppMsgListFragment2", "AppMsgListFragment4", "AppMsgListFragment6", "AppMsgListWidget",
            "ApprovalButtonHolder", "ArrowFormItemWidget", "AutoContactNotifyButton",
            "AutoHideNotifyFragment", "AwardPersonFragment", "AwardSelectCard", "BannerImageItem",
            "BaseFormWidget", "CaptionListWidget", "CardBodyWidget", "CardInfoWidget",
            "CardListAdapter", "CardRemarkWidget", "CheckboxWidget", "ClassHistoryFragment",
            "ClassInfoHeader", "ClassSelectFragment", "CommunityListAdapter",
            "ConditionalVisibilityWidget", "ConfirmActionFragment", "ContactAppMsgListFragment",
            "ContactFeedFragment", "ContactListFragment", "ContactListFragment2",
            "ContactListFragment3", "ContactListWidget", "ContactLoaderFragment",
            "ContactNotifyListWidget", "ContentTextFragment", "CourseTitleItem", "CursorListWidget",
            "DateEndWidget", "DateRangeWidget", "DateStartWidget", "DateWidget", "DefaultListWidget",
            "EncourageSelectWidget", "EndTimeCardItem", "EventBar", "EventDetailButton",
            "EventJoinButton", "EventTagSelector", "EventTitleItem", "ExtensionButtonFragment",
            "ExtraSelectWidget", "FillReasonButton", "FlowerRatingFooter", "FollowButtonWidget",
            "FoodCardListView", "FoodListAdapter", "FormItemWidget", "GroupMessageList",
            "GroupNotifyListWidget", "GrowHeightCard", "GrowHeightItem", "GrowthFeedList", "HomepageMessageList",
            "HomepageMsgListFragment", "HrefFileSelector", "InputTextFragment", "ItemGroupListFragment",
            "MediaGridCard", "MediaShowCard", "MemberCard", "MemberGridFragment",
            "MessageCursorListAdapter", "MessageListAdapter", "MetaListWidget", "MsgListFragment",
            "MsgListLoader", "MultiClassSelectWidget", "MultiSelectFormItem", "NewMessageCountWidget",
            "NewShareButton", "NewsList", "NotifyButton", "NotifyButtonFragment", "NotifyItem",
            "NotifyLoaderWidget", "NumberPickerWidget", "OfficialAccountBannerWidget",
            "OrderApprovalWidget", "PhotoPickButton", "PlanLogWidget", "PlanTimeWidget", "PositionCard",
            "PositionPickerFragment", "PostFooterAdapter", "ProductListWidget", "PropertyActionButton",
            "QuestionCardItem", "QuestionDeleteListFragment", "QuestionDetailAdapter",
            "QuestionInputItem", "QuestionListAdapter", "RankListFragment", "RegisterFragment",
            "RegisterIntroFragment", "ReplyListFragment", "ReplyListFragment2", "SalesStageList",
            "SchoolEntitySelector", "ShareMenuButton", "ShareRangeSelector", "SimpleButtonWidget",
            "SocialBannerBar", "StationSelectFragment", "StockInfoButtonItem", "TextBindingWidget",
            "TextCard", "TextFieldWidget", "TextShowWidget", "TimeInfoItem", "TimeRangePickerFragment",
            "TimeTableView", "TitleBarWidget", "UrlResultHandler", "UrlWidget", "ValueTextWidget",
            "VideoFilesCard", "VideoShowCard", "WorkbenchFragment", "WorkbenchListFragment"
    };

    /**
     * Names that the title bar and the class header give the children they attach to their views.
     */
    private static final String[][] ALIASES = {
            {"newCircleButton", "ShareMenuButton"},
            {"addEncourageButton", "AwardSelectCard"}
    };

    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        for (String name : WIDGETS) {
            TYPES.put(typeName(name), PACKAGE + name);
        }
        for (String[] alias : ALIASES) {
            TYPES.put(alias[0], PACKAGE + alias[1]);
        }
        // AppMsgListWidget's type would be appMsgList too: the behaviors' appMsgList is AppMsgList,
        // the list that reads its node ("isHistory", the categories); the other keeps its full name.
        TYPES.put("appMsgList", PACKAGE + "AppMsgList");
        TYPES.put("appMsgListWidget", PACKAGE + "AppMsgListWidget");
        TYPES.put("page", PageWidget.class.getName());
    }

    private WidgetFactory() {
    }

    static String typeName(String className) {
        String name = className.endsWith("Widget") && className.length() > "Widget".length()
                ? className.substring(0, className.length() - "Widget".length()) : className;
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    static String typeOf(PropertyBag property) {
        String type = property.getType();
        return type != null ? type : property.getName();
    }

    /**
     * The widget for the node, its type set; null when no widget has that type.
     */
    static Widget create(PropertyBag property) {
        String type = typeOf(property);
        String className = type != null ? TYPES.get(type) : null;
        if (className == null) {
            return null;
        }
        try {
            Widget widget = (Widget) Class.forName(className).newInstance();
            widget.setWidgetType(type);
            return widget;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            Logger.warn("WidgetFactory", "Cannot make a widget of type " + type, e);
            return null;
        }
    }
}
