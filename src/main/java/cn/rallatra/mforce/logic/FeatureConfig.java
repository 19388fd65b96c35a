package cn.rallatra.mforce.logic;

/**
 * The features of this build that screens may ask about (AppGlobals.featureConfig). The person
 * screen reads it while it lists a contact's properties; no feature is switched by it yet.
 */
public final class FeatureConfig {
}
