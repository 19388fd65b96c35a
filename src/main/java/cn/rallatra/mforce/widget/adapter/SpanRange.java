package cn.rallatra.mforce.widget.adapter;

/**
 * A span of text, start inclusive and end exclusive, to be styled.
 */
final class SpanRange {

    int start;

    int end;
}
