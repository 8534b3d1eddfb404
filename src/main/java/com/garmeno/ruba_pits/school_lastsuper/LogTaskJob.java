/*
 * Wraps a LogTask in a Quartz Job that starts it on the AsyncTask thread pool with a user name,
 * password and log text. One constructor takes all values directly, including an Activity. The
 * other reads the credentials from default SharedPreferences, uses a fixed log text and leaves
 * activity null. execute builds a new LogTask on every run, so the job can fire repeatedly.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garmeno.ruba_pits.school_lastsuper.LogTask.LogErrorDelegate;
import com.garmeno.ruba_pits.school_lastsuper.LogTask.LogTask;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LogTaskJob implements Job {
    private String _username;
    private String _password;
    private String _log;
    private LogErrorDelegate delegate;
    private SharedPreferences prefs;
    private Activity activity;

    public LogTaskJob(String username, String password, String log, LogErrorDelegate _delegate, Activity act) {
        _username = username;
        _password = password;
        _log = log;
        delegate = _delegate;
        activity = act;
    }

    /**
     * Reads the same userName and password keys that MainActivity saves after a successful login.
     */
    public LogTaskJob(Context context, LogErrorDelegate _delegate) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        delegate = _delegate;
        _username = prefs.getString("userName", "");
        _password = prefs.getString("password", "");
        _log = "tesssst";
        Log.d("LogTaskJob: ", "Inialized");

    }


    public void execute(JobExecutionContext context) throws JobExecutionException {
        System.err.println("Hello World!  MyJob is executing.");

        // A new task is built for each run because an AsyncTask instance can be executed only
        // once.
        LogTask task = new LogTask(_username, _password, _log, delegate, activity);
        // A failure to start the task is only logged; execute never throws JobExecutionException.
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
