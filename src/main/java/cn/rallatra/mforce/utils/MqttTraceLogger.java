/*
 * Routes Paho's logging calls to the app's Logger. Severe, warning, info and config calls pass
 * through log, which chooses error, warn or info by level. Fine, finer and finest pass through
 * trace, which logs at debug. Both paths build the text with formatMessage: the message is first
 * looked up as a key in the catalog given to initialise, then filled with inserts. resourceName is
 * the first argument of every Logger call.
 */
package cn.rallatra.mforce.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Paho's trace, written to the app's log (set with Paho's LoggerFactory.setLogger by
 * MessageTransport). Paho passes message keys of its catalog; they are looked up there.
 */
public final class MqttTraceLogger
    implements org.eclipse.paho.client.mqttv3.logging.Logger
{
    /**
     * Null until initialise; while null, formatMessage uses messages as passed.
     */
    private ResourceBundle catalog;
    private String resourceName = "MqttTrace";

    public MqttTraceLogger()
    {
    }

    /**
     * Plain pass-through that trace uses to write at debug level.
     */
    public final void log(String s, String s1)
    {
        Logger.debug(s, s1);
    }

    @Override
    public final void initialise(ResourceBundle messageCatalog, String loggerID, String resourceName)
    {
        this.catalog = messageCatalog;
        // A null resourceName keeps the current name, and loggerID is not used.
        if (resourceName != null)
        {
            this.resourceName = resourceName;
        }
    }

    @Override
    public final void setResourceName(String logContext)
    {
        // Unlike initialise, this assigns the name as given, without a null check.
        this.resourceName = logContext;
    }

    @Override
    public final boolean isLoggable(int level)
    {
        // Every level reports loggable, so callers that check first never skip a message.
        return true;
    }

    @Override
    public final void severe(String sourceClass, String sourceMethod, String msg)
    {
        log(SEVERE, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public final void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts)
    {
        log(SEVERE, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public final void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown)
    {
        log(SEVERE, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public final void warning(String sourceClass, String sourceMethod, String msg)
    {
        log(WARNING, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public final void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts)
    {
        log(WARNING, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public final void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown)
    {
        log(WARNING, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public final void info(String sourceClass, String sourceMethod, String msg)
    {
        log(INFO, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public final void info(String sourceClass, String sourceMethod, String msg, Object[] inserts)
    {
        log(INFO, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public final void info(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown)
    {
        log(INFO, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public final void config(String sourceClass, String sourceMethod, String msg)
    {
        log(CONFIG, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public final void config(String sourceClass, String sourceMethod, String msg, Object[] inserts)
    {
        log(CONFIG, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public final void config(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown)
    {
        log(CONFIG, sourceClass, sourceMethod, msg, inserts, thrown);
    }

    @Override
    public final void fine(String sourceClass, String sourceMethod, String msg)
    {
        // The level is passed on, but trace does not use it, so FINE, FINER and FINEST lines look
        // alike.
        trace(FINE, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public final void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts)
    {
        trace(FINE, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public final void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex)
    {
        trace(FINE, sourceClass, sourceMethod, msg, inserts, ex);
    }

    @Override
    public final void finer(String sourceClass, String sourceMethod, String msg)
    {
        trace(FINER, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public final void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts)
    {
        trace(FINER, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public final void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex)
    {
        trace(FINER, sourceClass, sourceMethod, msg, inserts, ex);
    }

    @Override
    public final void finest(String sourceClass, String sourceMethod, String msg)
    {
        trace(FINEST, sourceClass, sourceMethod, msg, null, null);
    }

    @Override
    public final void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts)
    {
        trace(FINEST, sourceClass, sourceMethod, msg, inserts, null);
    }

    @Override
    public final void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex)
    {
        trace(FINEST, sourceClass, sourceMethod, msg, inserts, ex);
    }

    /**
     * SEVERE goes to Logger.error, WARNING to Logger.warn, INFO and CONFIG to Logger.info.
     */
    @Override
    public final void log(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown)
    {
        // If the catalog maps msg to "sent {0} bytes" and inserts is [12], a call from class A,
        // method b, gives "A.b: sent 12 bytes".
        String text = sourceClass + "." + sourceMethod + ": " + formatMessage(msg, inserts);
        if (level == SEVERE)
        {
            Logger.error(resourceName, text, thrown);
        }
        else if (level == WARNING)
        {
            Logger.warn(resourceName, text, thrown);
        }
        else
        {
            // INFO, CONFIG and any other level land here, and thrown is dropped on this branch.
            Logger.info(resourceName, text);
        }
    }

    /**
     * Trace levels go to Logger.debug.
     */
    @Override
    public final void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex)
    {
        // The exception is appended through its toString, so no stack trace is written.
        log(resourceName, sourceClass + "." + sourceMethod + ": " + formatMessage(msg, inserts)
                + (ex != null ? " " + ex : ""));
    }

    @Override
    public final String formatMessage(String msg, Object[] inserts)
    {
        String text = msg;
        if (catalog != null && msg != null)
        {
            try
            {
                text = catalog.getString(msg);
            }
            catch (MissingResourceException e)
            {
                text = msg;
            }
        }
        // MessageFormat runs only when there are inserts, so text without inserts keeps braces and
        // single quotes as written. With inserts, single quotes act as MessageFormat quoting.
        if (inserts != null && inserts.length > 0 && text != null)
        {
            text = MessageFormat.format(text, inserts);
        }
        return text;
    }

    @Override
    public final void dumpTrace()
    {
        // Nothing is kept back: every line went to the log when it was written.
        Logger.debug(resourceName, "dumpTrace: nothing buffered");
    }
}
