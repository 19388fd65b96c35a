/*
 * Abstract base type that declares no members, so subclasses inherit nothing from it.
 */
package cn.rallatra.mforce.extend.school.loader;

public abstract class AbstractContactSource {
}
