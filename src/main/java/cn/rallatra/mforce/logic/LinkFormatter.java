package cn.rallatra.mforce.logic;

/**
 * Makes a link that a chat text holds openable: one without a scheme ("www.example.org") gets
 * "http://".
 */
public final class LinkFormatter {

    private LinkFormatter() {
    }

    public static String format(String text) {
        if (text == null) {
            return null;
        }
        return text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? text : "http://" + text;
    }
}
