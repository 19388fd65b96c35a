package cn.rallatra.mforce;

/**
 * The editions the code is built for. Callers compare {@link AppConfig#version} with them.
 */
public final class Versions {

    /** The school edition: staff, parents, classes and grades. */
    public static final int SCHOOL = 1;

    private Versions() {
    }
}
