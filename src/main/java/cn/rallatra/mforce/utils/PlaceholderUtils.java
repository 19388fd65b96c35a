/*
 * Declares a final class with no fields or methods.
 */
package cn.rallatra.mforce.utils;

public final class PlaceholderUtils
{
}
