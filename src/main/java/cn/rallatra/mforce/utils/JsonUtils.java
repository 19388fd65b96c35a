package cn.rallatra.mforce.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The shared Gson instances. getGson escapes HTML characters as Gson does by default; getRawGson
 * writes every character as it is (the form sent over the push channel).
 */
public final class JsonUtils
{

    private static final Gson GSON = new Gson();

    private static final Gson RAW_GSON = new GsonBuilder().disableHtmlEscaping().create();

    private JsonUtils()
    {
    }

    public static Gson getGson()
    {
        return GSON;
    }

    public static Gson getRawGson()
    {
        return RAW_GSON;
    }
}
