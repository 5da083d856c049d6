// Replacement for badabing.lib's crash reporter, written from its callers: an uncaught error
// offers an e-mail report with its stack trace, then goes on to the handler that was there before.
package badabing.lib.handler;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final String subject;
    private final String email;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(Context context, String subject, String email,
            Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.subject = subject;
        this.email = email;
        this.previous = previous;
    }

    public static void register(Context context, String subject, String email) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context.getApplicationContext(),
                subject, email, Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            Intent report = new Intent(Intent.ACTION_SEND);
            report.setType("message/rfc822");
            report.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
            report.putExtra(Intent.EXTRA_SUBJECT, subject);
            report.putExtra(Intent.EXTRA_TEXT, trace.toString());
            Intent chooser = Intent.createChooser(report, subject);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } finally {
            if (previous != null)
                previous.uncaughtException(thread, error);
        }
    }
}
