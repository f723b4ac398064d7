/*
 * Runs queued tasks one at a time on a worker thread that the constructor starts, sharing one
 * progress monitor and one OverwriteDialog across tasks. Callers add tasks and then call refresh.
 * Tasks added while the worker waits do not run until the next refresh. The worker drains the
 * queue and shows each failure in a dialog without stopping. It then closes the monitor, posts
 * onIdle and waits again.
 */
package com.syrolia.rpm.ftp.tasks;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.dialogs.DualProgressMonitor;
import com.syrolia.rpm.ftp.ui.OverwriteDialog;

import java.text.MessageFormat;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class TaskQueue implements Runnable {
    // Added to on the Swing thread and taken from on the worker, so it is a concurrent queue.
    private Queue<Task> pending = new ConcurrentLinkedQueue<Task>();
    private DualProgressMonitor progressMonitor;
    private QueueListener listener;
    private OverwriteDialog overwriteDialog;
    private Thread worker;

    public final void setUploading(boolean uploading) {
        if (uploading)
            progressMonitor.setTitle(Messages.getString("ui.uploading.title"));
        else
            progressMonitor.setTitle(Messages.getString("ui.downloading.title"));
    }

    public TaskQueue(JFrame owner, Action cancel) {
        progressMonitor = new DualProgressMonitor(owner, cancel);
        overwriteDialog = new OverwriteDialog(owner);
        worker = new Thread(this);
        worker.start();
    }
    public final void setListener(QueueListener l) {
        listener = l;
    }

    public final void addTask(Task task) {
        pending.add(task);
        progressMonitor.extendTask();
    }

    /**
     * Because this method is synchronized, it blocks until the worker is inside wait(), which
     * releases the monitor; run holds the monitor for the whole drain.
     */
    public final synchronized void refresh() {
        overwriteDialog.resetResult();
        progressMonitor.resetProgress(pending.size());
        notifyAll();
    }

    public final void clear() {
        pending.clear();
    }

    public final void reset() {
        clear();
        progressMonitor.close();
    }

    public final synchronized void run() {
        while (true) {
            Task task;
            while ((task = pending.poll()) != null) {
                try {
                    // Tasks may call addTask or clear on this queue. The poll loop picks up added
                    // tasks and ends once clear empties the queue.
                    task.execute(this, progressMonitor, overwriteDialog);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(overwriteDialog,
                            ex.getLocalizedMessage(),
                            MessageFormat.format(Messages.
                            getString("ui.tasklist.error.title"),
                            task.getDescription()),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            progressMonitor.close();
            if (listener != null)
                SwingUtilities.invokeLater(listener::onIdle);
            // An interrupt or spurious wakeup just runs the loop over an empty queue, which closes
            // the monitor and fires onIdle again.
            waitForTask();
        }
    }

    private synchronized void waitForTask() {
        try {
            wait();
        } catch (InterruptedException interrupt) {
            // ignore
        }
    }
}
