package cn.rallatra.android.framework.util;

/**
 * Null-safe string tests and joins.
 */
public final class StringUtils
{

    private StringUtils()
    {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(CharSequence text)
    {
        return text == null || text.length() == 0;
    }

    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean isEqual(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when both are null or both hold the same characters, case ignored.
     */
    public static boolean equalsIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * True when text is not null and the whole of it matches the regular expression.
     */
    public static boolean matches(String text, String regex)
    {
        return text != null && regex != null && text.matches(regex);
    }

    /**
     * True when text is not null and holds only digits ("" included).
     */
    public static boolean isNumeric(String text)
    {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The parts one after another; null parts are left out.
     */
    public static String concat(String... parts)
    {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    builder.append(part);
                }
            }
        }
        return builder.toString();
    }

    /**
     * first, second and the rest one after another, as concat does.
     */
    public static String join(String first, String second, String... rest)
    {
        String tail = concat(rest);
        return concat(first, second, tail);
    }
}
