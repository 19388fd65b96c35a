/*
 * Declares an empty final class with no fields or methods.
 */
package cn.rallatra.mforce.extend.school.loader;

public final class ResourceHolder
{
}
