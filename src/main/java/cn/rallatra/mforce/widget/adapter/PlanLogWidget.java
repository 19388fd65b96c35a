package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.core.Widget;

public class PlanLogWidget extends Widget {
}
