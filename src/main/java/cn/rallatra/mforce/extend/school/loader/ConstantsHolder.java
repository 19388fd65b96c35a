/*
 * Declares an empty final class with no fields, constants or methods.
 */
package cn.rallatra.mforce.extend.school.loader;

public final class ConstantsHolder
{
}
